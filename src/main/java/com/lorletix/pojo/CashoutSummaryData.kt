package com.lorletix.pojo

/**
 * One money transfer of the cashout summary. CashoutSumaryAdapter destructures it by position, so the
 * order of the properties is fixed; Gson maps them by name.
 */
data class CashoutSummaryData(val apichargedAmt: Double,
                              val accountNo: String,
                              val addDate: String,
                              val adminProfit: Double,
                              val amount: Double,
                              val balance: Double,
                              val bankName: String,
                              val beneficiaryName: String,
                              val dtProfit: Double,
                              val failedDate: Any,
                              val index: Int,
                              val ifscCode: String,
                              val ipayid: String,
                              val isFailed: Boolean,
                              val isPending: Boolean,
                              val isSuccess: Boolean,
                              val mdProfit: Double,
                              val memberchargeAmt: Double,
                              val modeofPayment: String,
                              val msrNo: Int,
                              val pendingDate: String,
                              val previousBalance: Double,
                              val rtProfit: Double,
                              val receiptLink: String,
                              val remitterMobile: String,
                              val remitterName: String,
                              val requestAmount: Double,
                              val status: String,
                              val statusCode: String,
                              val successDate: String,
                              val totalAmt: Double,
                              val transactionId: String,
                              val txnStatus: String)
