/*
 * Sets up process-wide state when the app starts and reacts to the app moving between background
 * and foreground. onCreate stores the instance and resources in the companion, creates the
 * SharedPreference wrapper, initialises Fresco and registers an AppLifecycleHandler built with
 * this object as its LifeCycleDelegate. Going to the background saves a LAST_ACTIVE timestamp,
 * disables the NetworkChangeReceiver component and drops the HAS_LAST_SAVE_URL_HOMEPAGE key.
 * Coming back posts a weather refresh notification and enables the receiver again.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication

import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import android.content.res.Resources
import android.util.Log
import com.facebook.drawee.backends.pipeline.Fresco
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.NotificationSettingsSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener.NetworkChangeReceiver
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import java.util.ArrayList
import java.util.HashMap

class GlobalApplication : Application(), LifeCycleDelegate {


    /**
     * These mutable fields are shared by the whole process and are read and written without
     * locking. They start at the defaults below and are not persisted here.
     */
    companion object {
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: GlobalApplication
            private set
        var resoursesIn: Resources? = null
            private set

        /*Location*/
        var settingForLocationFlag: Boolean? = false
        var userLocationFlag: Boolean?  = false
        var userLatitude: Double? = 0.0
        var userLongitude: Double? = 0.0

        /*Login and user general data*/
        var userID: String? = ""
        var userEmail: String? = ""
        var version: String? = ""
        var datenschutzUrl: String? = ""
        var impressumUrl: String? = ""


        /*Notification*/
        var notificationStateFlag: Boolean?  = true
        var deviceID: String  = ""
        var deviceToken: String  = ""


        var  newsSelectedNotificationModel: MutableList<NotificationSettingsSelectedDataModel> =  ArrayList<NotificationSettingsSelectedDataModel>()
        var calendarSelectedNotificationModel: MutableList<NotificationSettingsSelectedDataModel> = ArrayList<NotificationSettingsSelectedDataModel>()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        resoursesIn = resources

        // Created before the lifecycle handler is registered, so the lateinit field is already set
        // when onAppBackgrounded reads it.
        sharedPreference = SharedPreference(this)

        Fresco.initialize(this)
        registerLifecycleHandler(AppLifecycleHandler(this))


    }



   override fun onAppBackgrounded()
   {

       saveLastUpdate()

       Log.e("Awww", "App in background")
       val receiver = ComponentName(this, NetworkChangeReceiver::class.java)
       // The enabled state set through PackageManager persists across restarts, so the receiver
       // stays off until onAppForegrounded turns it on again. DONT_KILL_APP keeps the running
       // process alive during the change.
       packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

       // removeValue is called only when a stored string is present under this key.
       if(sharedPreference.getValueString("HAS_LAST_SAVE_URL_HOMEPAGE") != null) {
           sharedPreference.removeValue("HAS_LAST_SAVE_URL_HOMEPAGE")
           Log.e("_URL_Homepage", "removed")
       }

    }


    private fun saveLastUpdate() {
        sharedPreference.save("LAST_ACTIVE", HelperDate().todayDateDefaultTimestamp().toString())
    }

    private lateinit var sharedPreference: SharedPreference
    var newsFilterSearchBarText = ""

    override fun onAppForegrounded() {

        val hashMap = HashMap<String, String>()
        hashMap["WEATHER_REFRESH"] = "refresh"
        // Observers registered for RefreshWeatherCurrent receive this map, with WEATHER_REFRESH
        // set to refresh.
        NotificationCenter.postNotification(this, NotificationType.RefreshWeatherCurrent, hashMap)


        Log.e("Yeeey", "App in foreground")
        val receiver = ComponentName(this, NetworkChangeReceiver::class.java)
        packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


    private fun registerLifecycleHandler(lifeCycleHandler: AppLifecycleHandler) {
        registerActivityLifecycleCallbacks(lifeCycleHandler)
        registerComponentCallbacks(lifeCycleHandler)
    }



    /**
     * Returns the shared companion flag, which starts as false and, being nullable, may have been
     * set to null elsewhere.
     */
    fun getSettingForLocation(): Boolean ?{
        return settingForLocationFlag
    }
}
