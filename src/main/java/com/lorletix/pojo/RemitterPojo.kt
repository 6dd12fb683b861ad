package com.lorletix.pojo

/**
 * The remitter and its limits, in the order the remitter reply is read.
 */
data class RemitterPojo(val id: String,
                        val name: String,
                        val mobile: String,
                        val address: String,
                        val pincode: String,
                        val city: String,
                        val state: String,
                        val kycStatus: String,
                        val consumedLimit: String,
                        val remainingLimit: String,
                        val kycDocs: String,
                        val verified: String,
                        val remitterLimit: String,
                        val total: String,
                        val consumed: String,
                        val remaining: String)
