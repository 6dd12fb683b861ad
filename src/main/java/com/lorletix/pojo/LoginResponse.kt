package com.lorletix.pojo

/**
 * Gson fills these fields by name from the sign-in and register replies; only status and message come
 * with a refusal.
 */
data class LoginResponse(val status: String,
                         val message: String,
                         val UserID: String,
                         val Mobile: String,
                         val PackageID: String,
                         val Name: String,
                         val FirstName: String,
                         val LastName: String,
                         val Email: String,
                         val Address: String,
                         val Logo: String,
                         val IPAddress: String)
