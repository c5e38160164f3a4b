/*
 * Turns system network callbacks into a Boolean LiveData. The callback is registered only while at
 * least one observer is active, and unregistered when none remain.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData

/**
 * Emits true when a network becomes available and false when one is lost, while observed.
 */
class ConnectionLiveData(context: Context) : LiveData<Boolean>() {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Network callbacks arrive on a background thread, so postValue is used rather than
            // setValue.
            postValue(true)
        }

        override fun onLost(network: Network) {
            postValue(false)
        }
    }

    override fun onActive() {
        super.onActive()
        // Tracks the default network only. Until the first event, no value is set and observers
        // get nothing.
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    override fun onInactive() {
        super.onInactive()
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
