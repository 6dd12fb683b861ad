/*
 * Holds an operator, phone number, Int status, time and a list of offer records.
 */
package com.lorletix.pojo

data class OffersData(val operator: String,
                   val records: List<OffersRecordList>,
                   val status: Int,
                   val tel: String,
                   val time: Double)
