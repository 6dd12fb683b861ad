package com.lorletix.pojo

/**
 * One recharge or bill of the history. Gson maps fields by name from the reply.
 */
data class TransactionHistoryList(val date: String?,
                                  val disputeRemark: String?,
                                  val disputeStatus: String?,
                                  val mobileNo: String?,
                                  val operator: String?,
                                  val rechargeAmount: Double,
                                  val serviceType: String,
                                  val status: String?,
                                  val time: String?,
                                  val transID: String?)
