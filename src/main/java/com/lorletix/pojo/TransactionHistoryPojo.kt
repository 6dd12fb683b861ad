/*
 * Holds a dated list of transaction history entries with a message and status.
 */
package com.lorletix.pojo

data class TransactionHistoryPojo(val Date:String,
                                  val data:List<TransactionHistoryList>,
                                  val message:String,
                                  val status:String
)
