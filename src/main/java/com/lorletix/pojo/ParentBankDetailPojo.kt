/*
 * Holds one bank account's details, including account number, type, branch, IFSC code and holder
 * email.
 */
package com.lorletix.pojo

/**
 * All eight fields are non-null Strings, and data-class equality and copy cover every one of them.
 */
data class ParentBankDetailPojo(val AccountHolderName: String,
                                val AccountNumber: String,
                                val AccountType: String,
                                val BanKName: String,
                                val BankBranch: String,
                                val BankDescription: String,
                                val Email: String,
                                val IFSCCode: String)
