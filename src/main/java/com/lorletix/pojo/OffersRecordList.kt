/*
 * Holds a single record, not a list: a description paired with an rs value.
 */
package com.lorletix.pojo

data class OffersRecordList(val desc: String,
                     val rs: String)
