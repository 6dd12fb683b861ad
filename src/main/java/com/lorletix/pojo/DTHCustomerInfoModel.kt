package com.lorletix.pojo

/**
 * Gson fills these fields by name from the dthcustomerinfo reply, so keep the names unchanged.
 */
data class DTHCustomerInfoModel(val message: String,
                                val status: String,
                                val data: Data)
{
    data class Data(val operator: String,
                    val records: List<Record>,
                    val tel: String)

    data class Record(val customerName: String,
                      val status: String,
                      val lastrechargedate: String,
                      val lastrechargeamount: String,
                      val nextRechargeDate: String,
                      val monthlyRecharge: String,
                      val balance: String,
                      val planname: String)
}
