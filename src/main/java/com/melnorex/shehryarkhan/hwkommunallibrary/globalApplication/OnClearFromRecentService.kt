/*
 * A started service that records the last-active time and switches off the NetworkChangeReceiver
 * component when the app's task is removed from recents or the service is destroyed.
 * onStartCommand must run first, because it creates the lateinit SharedPreference the later
 * callbacks use. onTaskRemoved saves the timestamp, disables the receiver and calls stopSelf. That
 * leads to onDestroy, which repeats both steps and also clears the HAS_LAST_SAVE_URL_HOMEPAGE key.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.IBinder
import android.util.Log
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener.NetworkChangeReceiver
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

open class OnClearFromRecentService : Service(){

    private lateinit var sharedPreference: SharedPreference

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.e("ClearFromRecentService", "Service Started")
        sharedPreference = SharedPreference(this)


        // START_NOT_STICKY means that if the system kills the process, the service is not
        // recreated until something starts it again.
        return START_NOT_STICKY
    }
    override fun onDestroy() {
        super.onDestroy()
        saveLastUpdate()

        val receiver = ComponentName(this, NetworkChangeReceiver::class.java)
        packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        Log.e("ClearFromRecentService", "Service Destroyed")
        if(sharedPreference.getValueString("HAS_LAST_SAVE_URL_HOMEPAGE") != null) {
            sharedPreference.removeValue("HAS_LAST_SAVE_URL_HOMEPAGE")
            Log.e("_URL_Homepage", "removed")
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        saveLastUpdate()

        val receiver = ComponentName(this, NetworkChangeReceiver::class.java)
        packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        Log.e("ClearFromRecentService", "END")
        stopSelf()
    }

    private fun saveLastUpdate() {
        sharedPreference.save("LAST_ACTIVE", HelperDate().todayDateDefaultTimestamp().toString())
    }

    /**
     * Returning null means no client can bind, so the service runs only in started mode.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

}
