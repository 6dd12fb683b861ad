package com.lorletix.pojo

/**
 * operatorID and SeviceTypeID are Ints, while OperatorCode stays a String.
 */
data class OperatorPojo(val message: String,
                   val OperatorCode: String,
                   val operatorID: Int,
                   val operatorName: String,
                   val operatorlogo: String,
                   val SeviceTypeID: Int,
                    val status: Int)
