package com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log

/**
 * Network utility for determining the connectivity status.
 */
object NetworkUtil {
    const val TYPE_WIFI = 1
    const val TYPE_MOBILE = 2
    const val TYPE_NOT_CONNECTED = 0

    const val NETWORK_STATUS_NOT_CONNECTED = 0
    const val NETWORK_STATUS_WIFI = 1
    const val NETWORK_STATUS_MOBILE = 2

    private fun getConnectivityStatus(context: Context): Int {
        var connectivityStatus = NETWORK_STATUS_NOT_CONNECTED
        // The cast is non-null, so this elvis branch is never reached; a null service would throw
        // here instead.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            ?: return TYPE_NOT_CONNECTED


        // for API level 24+, the capabilities of the current default network are read at the call,
        // so the answer is known before the method returns and nothing stays registered.
        if (Build.VERSION.SDK_INT >= 24) {
            val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
            if (null != capabilities) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    connectivityStatus = NETWORK_STATUS_WIFI

                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    connectivityStatus = NETWORK_STATUS_MOBILE
            }
        } else {
            // Before API 24 the type comes from the active network; any type other than Wi-Fi or
            // mobile stays at not connected.
            val activeNetwork = cm.activeNetworkInfo
            if (null != activeNetwork) {
                if (activeNetwork.type == ConnectivityManager.TYPE_WIFI)
                    connectivityStatus = TYPE_WIFI

                if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
                    connectivityStatus = TYPE_MOBILE
            }
        }
        return connectivityStatus
    }

    // Maps the connectivity status to a network status constant
    // to avoid using if else in all Activities and Fragments
    fun getConnectivityStatusString(context: Context): Int {
        // The TYPE_* and NETWORK_STATUS_* constants share the values 0, 1 and 2, so this mapping
        // returns the same number it receives.
        val conn = NetworkUtil.getConnectivityStatus(context)
        Log.e("receiver", "getConnectivityStatusString  " + conn)
        var status = NETWORK_STATUS_NOT_CONNECTED
        if (conn == TYPE_WIFI) {

            status = NETWORK_STATUS_WIFI
        } else if (conn == TYPE_MOBILE) {
            status = NETWORK_STATUS_MOBILE

        } else if (conn == TYPE_NOT_CONNECTED) {
            status = NETWORK_STATUS_NOT_CONNECTED
        }
        return status

    }

}
