package com.lorletix.pojo

/**
 * One top-up credit or debit. factor is "Cr" or "Dr"; Gson maps fields by name.
 */
data class TopupTransferHistoryDetail(val balance: Double,
                                      val date: String,
                                      val factor: String,
                                      val memberid: String,
                                      val name: String,
                                      val narration: String,
                                      val topUpAmount: Double,
                                      val transactionID: String)
