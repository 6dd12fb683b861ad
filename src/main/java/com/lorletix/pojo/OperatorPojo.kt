package com.lorletix.pojo

/**
 * OperatorID and SeviceTypeID are Ints, while OperatorCode stays a String.
 */
data class OperatorPojo(val message: String,
                   val OperatorCode: String,
                   val OperatorID: Int,
                   val OperatorName: String,
                   val Operatorlogo: String,
                   val SeviceTypeID: Int,
                    val status: Int)
