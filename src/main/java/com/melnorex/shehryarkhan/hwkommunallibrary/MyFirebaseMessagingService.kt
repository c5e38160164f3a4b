/*
 * Turns each incoming Firebase Cloud Messaging push into a system notification whose tap opens a
 * matching screen of the app. onMessageReceived stores the notification body in messageString. It
 * then passes the data map and body to scheduleJob, which reads module_name and item_id into the
 * moduleName and articleNo fields, picks the tap target from them and the saved sign-out flag, and
 * posts the notification on the "kommunal" channel. Afterwards, if the message has a notification
 * part and the screen is off, it takes two wake locks that time out after ten seconds.
 * messageString must be set before scheduleJob runs, because scheduleJob reads it for the expanded
 * text.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import org.json.JSONException

class MyFirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    /**
     * Filled by scheduleJob from the data payload and then read by it to choose the activity and
     * its item_id extra.
     */
    private var moduleName = ""
    private var articleNo = ""
    private var messageString = ""

    /**
     * Created anew on every scheduleJob call to read the SIGNOUT_STATE flag.
     */
    private var sharedPreference: SharedPreference? = null
    /**
     * Every branch of the routing in scheduleJob assigns this before TaskStackBuilder reads it, so
     * the lateinit access is always initialized.
     */
    private lateinit var resultIntent: Intent

    /**
     * Passed to setGroup so that the system can bundle the notifications posted by scheduleJob
     * together.
     */
    val GROUP_KEY_CITY = "com.android.melnorex.CITY"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        super.onMessageReceived(remoteMessage)

        Log.e("TAG", "From: ${remoteMessage.from}")

        try {
            Log.e("TAG", "Message data payload1: " + remoteMessage.data)
            Log.e("TAG", "Message data moduleName1: " + remoteMessage.data["module_name"])

            // A data-only message leaves this as "". The expanded BigTextStyle text uses this
            // string, while the collapsed content text gets the nullable body.
            messageString = remoteMessage.notification?.body ?: ""
            // This runs for every message, including data-only ones, so a notification is posted
            // even when remoteMessage.notification is null.
            scheduleJob(remoteMessage.data, remoteMessage.notification?.body)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.e("TAG", "\nMessage data payload1: " + remoteMessage)
        Log.e("TAG", "Message data payload: " + remoteMessage.data["data"])
        Log.e("TAG", "Message data payload: " + remoteMessage.notification?.title)
        Log.e("TAG", "Message data payload: " + remoteMessage.notification?.body)
        Log.e("TAG", "Message data payload: " + remoteMessage.messageId)

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {

            Log.e("TAG", "Message Notification Body: ${it.body}")

            val pm = this.getSystemService(Context.POWER_SERVICE) as PowerManager
            val isScreenOn = pm.isScreenOn
            Log.e("screen on.", "" + isScreenOn)
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and the partial lock
            // keeps the CPU running. The 10000 ms timeout on each acquire makes the system release
            // both locks after ten seconds.
            if (!isScreenOn) {

                // Setting the flags here.
                val wakeLock =
                    pm.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP or
                                PowerManager.ON_AFTER_RELEASE, "myApp:notificationLock"
                    )
                wakeLock.acquire(10000)

                val cpuWakeLock: PowerManager.WakeLock
                cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myApp:notificationLockCpu")
                cpuWakeLock.acquire(10000)
            }

            // sendNotification only logs. The visible notification was already posted by
            // scheduleJob above.
            it.body?.let { body -> sendNotification(body) }
        }

    }


    /**
     * Logs the refreshed token and hands it to sendRegistrationToServer, which in this class only
     * logs it too.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.e(TAG, "Refreshed token: $token")

        sendRegistrationToServer(token)
    }

    private fun scheduleJob(messageData: Map<String, String>, messageBody: String?) {
        try {
            // A "general" push needs no item id. Other modules may carry item_id, which the news
            // and calendar screens receive to open that entry; without it they open the list.
            moduleName = messageData["module_name"] ?: ""

            // For "general" or a missing module_name, item_id is not read, because those pushes
            // route to MainActivityLibrary without an item extra.
            if (moduleName == "general" || moduleName.isEmpty()) {
                Log.e(TAG, "General module: nothing to do333 $moduleName")
            } else {
                articleNo = messageData["item_id"] ?: ""
                Log.e(TAG, "Not general Module $articleNo")
            }

            Log.e(TAG, "moduleName $moduleName")
            Log.e(TAG, "articleNo $articleNo")
            Handler(Looper.getMainLooper()).post({
            })


        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val context = this@MyFirebaseMessagingService
        sharedPreference = SharedPreference(context)
        // When this is true, the tap target is always MainActivityLibrary and no notification is
        // posted (see the check before the builder).
        var signoutState = sharedPreference!!.getValueBoolien("SIGNOUT_STATE", false)


        // The lower 32 bits of the current time in milliseconds serve as both the notification id
        // and the PendingIntent request code. Pushes arriving in different milliseconds therefore
        // get separate notifications, and FLAG_UPDATE_CURRENT does not overwrite an earlier
        // notification's item_id extra.
        val mNotificationId = System.currentTimeMillis().toInt()


        // Routing: "hwnews" goes to NewsMainActivity and "hwveranstaltung" to
        // CalendarMainActivity, each with item_id, which is "" when the payload had none.
        // "general", unknown or empty modules and signed-out users go to MainActivityLibrary
        // without extras. FLAG_ACTIVITY_CLEAR_TOP closes activities above the target if it is
        // already in the task.
        if (moduleName.isNotEmpty()) {
            if (!signoutState) {
                if (moduleName == "hwnews") {
                    resultIntent = Intent(context, NewsMainActivity::class.java)
                        .putExtra("item_id", articleNo)
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                } else if (moduleName == "hwveranstaltung") {
                    resultIntent = Intent(context, CalendarMainActivity::class.java)
                        .putExtra("item_id", articleNo)
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                } else if (moduleName == "general") {
                    Log.e("intent General", "General modul nothing to do")
                    resultIntent = Intent(context, MainActivityLibrary::class.java)
                } else {
                    resultIntent = Intent(context, MainActivityLibrary::class.java)
                }
            } else {
                resultIntent = Intent(context, MainActivityLibrary::class.java)
            }
        } else {
            resultIntent = Intent(context, MainActivityLibrary::class.java)
        }

        if (moduleName == "general") {
            Log.e("intent General empty", "General modul nothing to do")
        }

        // Builds a synthetic back stack from the parents declared in the manifest, so pressing
        // back on the opened screen returns into the app's screens instead of leaving it.
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addParentStack(MainActivityLibrary::class.java)
        stackBuilder.addNextIntentWithParentStack(resultIntent)
        var resultPendingIntent: PendingIntent? = null
        // From Android 12, a PendingIntent must state its mutability. On older versions,
        // FLAG_ONE_SHOT lets the intent fire only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent = stackBuilder.getPendingIntent(
                mNotificationId, PendingIntent.FLAG_UPDATE_CURRENT or
                        PendingIntent.FLAG_MUTABLE
            )
        } else {
            resultPendingIntent = stackBuilder.getPendingIntent(
                mNotificationId, PendingIntent.FLAG_UPDATE_CURRENT or
                        PendingIntent.FLAG_ONE_SHOT
            )
        }


        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This runs on every message. Re-creating an existing channel id only updates its name and
        // description, so the user's changes to importance, lights or vibration persist. The
        // vibration pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms and vibrates 1000 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel("kommunal", "Your Notifications", importance)
            mChannel.description = "Description"
            mChannel.enableLights(true)
            mChannel.lightColor = ContextCompat.getColor(context, R.color.colorPushBackground)
            mChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            mChannel.enableVibration(true)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(mChannel)
        }

        // On Android O and later, the channel was just created above, so getNotificationChannel
        // returns it and canBypassDnd can be read.
        val isDNDActive = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotification = notificationManager.getNotificationChannel("kommunal")
            mNotification.canBypassDnd()
        } else false

        if (!signoutState) {
            val notificationBuilder = NotificationCompat.Builder(context, "kommunal")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.drawable.ic_icon_push)
            } else {
                notificationBuilder.setSmallIcon(R.drawable.ic_icon_push)
            }
            notificationBuilder.setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.colorPushBackground))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(
                    R.drawable.ic_icon_push,
                    MainConfig().notificationOpenTitle,
                    resultPendingIntent
                )
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageString))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setGroup(GROUP_KEY_CITY)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(resultPendingIntent)

            // Priority only affects devices below Android O, where channel importance does not
            // exist.
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)

            val notificationManagerCompat = NotificationManagerCompat.from(context)

            // notify uses the same id as the PendingIntent request code computed above.
            notificationManagerCompat.notify(mNotificationId, notificationBuilder.build())


        }


    }

    private fun handleNow() {
        Log.e(TAG, "Short lived task is done.")
    }

    private fun sendRegistrationToServer(token: String?) {
        Log.e(TAG, "sendRegistrationTokenToServer($token)")
    }

    private fun sendNotification(messageBody: String?) {
        Log.e("TAG", "sendNotification zz")
    }

    /**
     * Reports whether a process named after this package is running with foreground importance. A
     * null process list from ActivityManager counts as not in the foreground.
     */
    private inner class ForegroundCheckTask internal constructor() : AsyncTask<Context, Void, Boolean>() {


        override fun doInBackground(vararg params: Context): Boolean? {
            val context = params[0].applicationContext
            return isAppOnForeground(context)
        }

        private fun isAppOnForeground(context: Context): Boolean {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val appProcesses = activityManager.runningAppProcesses ?: return false
            val packageName = context.packageName
            for (appProcess in appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == packageName) {
                    return true
                }
            }
            return false
        }
    }

    companion object {

        private const val TAG = "MyFirebaseMsgService"
    }
}
