/*
 * Wraps an OffersData payload with a message and a String status, unlike OffersData's Int status.
 */
package com.lorletix.pojo

data class OffersModel(val message: String,
                 val status: String,
                val data: OffersData)
