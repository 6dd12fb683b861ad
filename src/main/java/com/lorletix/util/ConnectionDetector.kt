package com.lorletix.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a network to send requests on.
 */
object ConnectionDetector
{
    /**
     * @return true when the active network is connected
     */
    fun isConnected(context: Context): Boolean
    {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
