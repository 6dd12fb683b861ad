package com.lorletix.util.network

import com.lorletix.pojo.CompanyDetailPojo
import com.lorletix.pojo.LoginResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * RequestInterface provide the api list in which respected method is define for each api
 */
interface RequestInterface
{
    /**
     * Login Server Api
     * @param loginRequest is used to get the string
     * @return the sucessfull response or throws the error
     */
    @FormUrlEncoded
    @POST(".")
    fun serverLogin (@Field("Request") loginRequest: String):Observable<List<LoginResponse>>

    /**
     * Sends the registration form fields
     * @return the sucessfull response or throws the error
     */
    @FormUrlEncoded
    @POST(".")
    fun register(@Field("Method") Method: String,
                 @Field("First_name") First_name: String,
                 @Field("Surname") Surname: String,
                 @Field("Email") email: String,
                 @Field("Mobile") Mobile: String,
                 @Field("Password") password: String): Observable<LoginResponse>

    /**
     * @param request is used to get the string
     * @return the sucessfull response or throws the error
     */
    @FormUrlEncoded
    @POST(".")
    fun performServerRequest(@Field("Request") request: String):Observable<ResponseBody>


    // @POST(".") resolves to the base URL itself, so every method here posts to the same service
    // page. Calls differ only in their form-encoded fields. This one sends the Request field and
    // expects a JSON array, which is parsed into CompanyDetailPojo items.
    @FormUrlEncoded
    @POST(".")
    fun getLogo(@Field("Request") request: String):Observable<List<CompanyDetailPojo>>

}
