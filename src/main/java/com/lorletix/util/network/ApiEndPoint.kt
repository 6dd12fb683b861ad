package com.lorletix.util.network

/**
 * ApiEndPoint which provides api corresponding to each endpoint
 */
object ApiEndPoint
{
    /** Define Server String **/
    // This is the site root, without the service path that ENDPOINT_SERVER_BASE adds. The system
    // property server.url points runs at another server.
    val ENDPOINT_SERVER_BASE_MAIN = System.getProperty("server.url", "https://appserver.example/")
    val ENDPOINT_SERVER_BASE      = ENDPOINT_SERVER_BASE_MAIN + "api/AndroidServices.aspx/"

}
