package com.lorletix.pojo

/**
 * Gson fills these fields by name from the fetchbillamount reply. circle is the consumer's circle.
 */
data class FetchBillAmountModel(val status: String,
                                val amount: String,
                                val message: String,
                                val circle: String)
