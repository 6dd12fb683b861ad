package com.lorletix.util.network

/**
 * ApiEndPoint which provides api corresponding to each endpoint
 */
object ApiEndPoint
{
    /** Define Server String **/
    val ENDPOINT_SERVER_BASE      = "https://appserver.example/api/AndroidServices.aspx/"
    // This is the site root, without the service path that ENDPOINT_SERVER_BASE adds.
    val ENDPOINT_SERVER_BASE_MAIN = "https://appserver.example/"

}
