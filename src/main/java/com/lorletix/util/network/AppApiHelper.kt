package com.lorletix.util.network

import com.lorletix.pojo.CompanyDetailPojo
import com.lorletix.pojo.LoginResponse
import io.reactivex.Observable

class AppApiHelper
{
    // This uses ApiClient's shared Retrofit instance, so every helper goes through the same OkHttp
    // client and base URL.
    val requestInterface  = ApiClient.getClient().create(RequestInterface::class.java)

    /**
     * @param params pass the prams
     * @return the response
     */
    fun performServerLogin(params:String):Observable<List<LoginResponse>>
    {
        return requestInterface.serverLogin(params)
    }

    /**
     * @param param pass the params
     * @return the response
     */
    fun getCompanyLogo(param:String):Observable<List<CompanyDetailPojo>>
    {
        return requestInterface.getLogo(param)
    }

}
