package com.lorletix.pojo

/**
 * A remitter's beneficiary, in the order the remitter reply is read.
 */
data class BeneficiaryPojo(val id: String,
                           val name: String,
                           val mobile: String,
                           val account: String,
                           val bank: String,
                           val status: String,
                           val lastSuccessDate: String,
                           val lastSuccessName: String,
                           val lastSuccessImps: String,
                           val ifsc: String,
                           val imps: String)
