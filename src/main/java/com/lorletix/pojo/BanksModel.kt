package com.lorletix.pojo

/**
 * Status and message of the bank list reply; its data array is read separately.
 */
data class BanksModel(val status: String,
                      val message: String)
