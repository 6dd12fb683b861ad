package com.lorletix.pojo

/**
 * Gson fills these fields by name from the company logo reply.
 */
data class CompanyDetailPojo(val status: String,
                             val message: String,
                             val Logo: String)
