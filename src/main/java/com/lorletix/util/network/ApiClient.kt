package com.lorletix.util.network

import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * ApiClient class provides the service for retrofit instance
 */
object ApiClient
{
    // This is built on the first getClient call and reused by every later call.
    private var retrofit:Retrofit? = null

    /**
     * @return the retrofit instance
     */
    fun getClient ():Retrofit
    {
        // Lenient mode lets Gson accept loosely formed JSON, such as unquoted names or
        // single-quoted strings.
        val gson   = GsonBuilder().setLenient().create()
        if (retrofit == null)
        {
            retrofit   = Retrofit.Builder()
                    .baseUrl(ApiEndPoint.ENDPOINT_SERVER_BASE)
                    .client(okClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
        }
        return retrofit!!
    }

    /**
     * @return the okhttpClient instance
     */
    private fun okClient():OkHttpClient
    {
        val interceptor = HttpLoggingInterceptor()
        // request bodies carry credentials, so only the request line and status are logged
        interceptor.level = HttpLoggingInterceptor.Level.BASIC

        // All three timeouts are five minutes, so a stalled server holds a request that long
        // before it errors.
        return OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .addInterceptor(interceptor)
                .build()
    }
}
