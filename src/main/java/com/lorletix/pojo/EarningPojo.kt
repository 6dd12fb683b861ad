package com.lorletix.pojo

/**
 * A day's sales and earnings, or one transaction's amount and earning when a day is opened.
 */
data class EarningPojo(val date: String,
                       val sales: String,
                       val charges: String,
                       val id: String)
