/*
 * Reacts to a connectivity broadcast by waiting 1.8 seconds, then resolving and probing a fixed
 * host on a background thread, and acting on the result back on the main thread. A true result
 * posts a weather-refresh and an internet-available notification and saves "true" under
 * INTERNET_AVAILABLE_FLAG. A false result saves "false" and opens DialogActivity with texts from
 * MainConfig. The SharedPreference field is reassigned on each broadcast, so a delayed callback
 * uses whichever instance the latest broadcast created.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogAsActivity.DialogActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import java.io.IOException
import java.net.InetAddress

class NetworkChangeReceiver : BroadcastReceiver() {


    private val config = AppConfig()
    internal val mainConfig = MainConfig()
    /**
     * Must be assigned in onReceive before the runnable reads it, or reading it throws.
     */
    private lateinit var sharedPreference: SharedPreference

    override fun onReceive(context: Context, intent: Intent) {

        Log.e("onReceive", "I am called network")
        sharedPreference = SharedPreference(context)
        // Check the internet connection shortly after the change was broadcast
        val runnable = Runnable {
            // Creating InternetCheck is enough to start it, because its init block calls execute;
            // this lambda runs from onPostExecute on the main thread.
            InternetCheck { internet ->

                if (internet) {

                    val internetErrorMap = HashMap<String, String>()
                    internetErrorMap["INTERNET_AVAILABLE"] = "INTERNET_AVAILABLE"


                    val valueMap = HashMap<String, String>()
                    valueMap["WEATHER_REFRESH"] = "refresh"

                    NotificationCenter.postNotification(context, NotificationType.RefreshWeatherCurrent,valueMap)
                    NotificationCenter.postNotification(
                        context,
                        NotificationType.InternetIsAvailable,
                        internetErrorMap
                    )
                    Log.e("NotificationCenter", "InternetIsAvailable")

                    sharedPreference.save(
                        "INTERNET_AVAILABLE_FLAG",
                        java.lang.String.valueOf(true)
                    )

                } else {
                    Log.e("NotificationCenter", "else")
                    sharedPreference.save(
                        "INTERNET_AVAILABLE_FLAG",
                        java.lang.String.valueOf(false)
                    )
                    // This local shadows the broadcast intent parameter only inside this branch.
                    val intent = Intent(context, DialogActivity::class.java)
                    // A receiver's Context is not an Activity, so starting an activity without
                    // NEW_TASK fails.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("DIALOG_ACTIVITY_TITLE", mainConfig.alertInternetBrokenServicesTitle)
                    intent.putExtra("DIALOG_ACTIVITY_DETAILS", mainConfig.alertInternetBrokenServicesMessage)
                    intent.putExtra("DIALOG_ACTIVITY_CANCEL_TEXT", mainConfig.internetBrokenServicesActionTitleTwo)
                    intent.putExtra("DIALOG_ACTIVITY_OK_TEXT", "")
                    context.startActivity(intent)
                }
            }

        }

        // Handler() binds to the looper of the calling thread, here the receiver's main thread, so
        // the check starts 1800 ms later on that thread.
        Handler().postDelayed(runnable, 1800)
        Log.e("toast reform", "internet")

        // The delayed check above is scheduled for every action; only this logging depends on
        // CONNECTIVITY_ACTION.
        if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            Log.e("receiver HANGE", "action")
            val status = 0
            Log.e("receiver", "Sulod sa network 222reciever  $status")


        }
    }

    internal class InternetCheck(private val onInternetChecked: (Boolean) -> Unit) :
        AsyncTask<Void, Void, Boolean>() {

        init {
            execute()
        }

        /**
         * A failed name lookup raises UnknownHostException, an IOException, so it yields false;
         * isReachable may block for up to 5000 ms.
         */
        override fun doInBackground(vararg voids: Void): Boolean {
            return try {
                val address = InetAddress.getByName("google.com")
                val reachable = address.isReachable(5000)
                Log.e("connection", "connect ")
                // A Boolean never equals a String, so this is always true
                !java.lang.Boolean.valueOf(reachable).equals("")

            } catch (e: IOException) {
                Log.e("IOException", "IOException $e")
                false
            }
        }


        /**
         * Runs on the main thread after doInBackground returns.
         */
        override fun onPostExecute(internet: Boolean) {
            onInternetChecked(internet)
        }


    }

}
