/*
 * Hosts the app's main screen. At creation it opens the news or calendar screen when launched with
 * deep-link extras, sets up the bottom-navigation fragments, and runs account, Play services,
 * push-token and timestamp checks. On the first launch (PUSH_SERVER_FIRST absent or true) it runs
 * an asynchronous chain: jsonFetchCategoryItems for news, then setDefaultsFirstTime, then the same
 * two steps for calendar, then sendPushDataToServer, then MyNetworkTask. MyNetworkTask clears the
 * flag once the post succeeds. The steps hand data through categoryFilterSelectedValueItems and
 * the GlobalApplication fields for device id, token, notification state and selected category
 * lists, so each step must run in this order.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.Timestamp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.GsonBuilder
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.appFirstScreens.DataSyncMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertWithBackPressDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.SettingsFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.NotificationSettingsSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener.ConnectionLiveData
import com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener.NetworkChangeReceiver
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.android.synthetic.main.activity_main_library.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

open class MainActivityLibrary : AppCompatActivity() {

    companion object {
        /**
         * Request code handed to the Play services error dialog shown by isServicesOK.
         */
        const val RC_HANDLE_GMS = 9001
    }

    /**
     * Spinner shown only while the first-launch push setup runs. It is dismissed once
     * sendPushDataToServer starts its post, or when the second button of the internet error dialog
     * is tapped.
     */
    private var hud: KProgressHUD? = null
    /**
     * Assigned in onCreate. saveTimestampToDefaults, firstLaunchPushServer, setDefaultsFirstTime,
     * sendPushDataToServer and the timer receiver all read it.
     */
    private lateinit var sharedPreference: SharedPreference
    val mainConfig = MainConfig()
    private val helper = HelperDate()
    val database = DatabaseService()
    val config = AppConfig()
    private var idValues: HashMap<String, Any> = HashMap()
    /**
     * Used only by jsonFetchCategoryItems: 10 s connect and write timeouts, 30 s read timeout,
     * with retry on connection failure. The push post in MyNetworkTask uses HttpURLConnection
     * instead.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    /**
     * Shared buffer that jsonFetchCategoryItems fills and setDefaultsFirstTime reads. Each fetch
     * clears it, which is why setDefaultsFirstTime copies the news entries into GlobalApplication
     * before it starts the calendar fetch.
     */
    var categoryFilterSelectedValueItems: MutableList<NotificationSettingsSelectedDataModel> = ArrayList()

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_library)

        // portrait_only is a boolean resource. When true the activity is locked to portrait; when
        // false the system decides the orientation.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + this.javaClass.name)// Phone
            // mobile
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //only portrait mode is used on mobile devices
        } else {
            Log.e("deviceInfo= Tablet", "256  " + this.javaClass.name)// Tablet
        }

        // Deep-link routing, for example from a tapped notification. module_name "hwnews" opens
        // NewsMainActivity and "hwveranstaltung" opens CalendarMainActivity, each receiving
        // item_id, which may be null. This activity still finishes its own setup underneath the
        // started one.
        if (intent.extras != null) {
            val textName : String? = intent.extras!!.getString("module_name")
            val id : String? = intent.extras!!.getString("item_id")
            // If extras exist but "module_name" is absent or empty, nothing is opened.
            if (!textName.isNullOrEmpty()) {
                if (textName == "hwnews") {
                    // This local intent hides the activity's own intent property inside the
                    // branch, so the extras above have already been read.
                    val intent = Intent(this, NewsMainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtra("item_id", id)
                    startActivity(intent)
                } else if (textName == "hwveranstaltung"){
                    val intent = Intent(this, CalendarMainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtra("item_id", id)
                    startActivity(intent)
                }
            }
        } else {
            Log.e("wodie", "nothing")
        }


        Log.e("cutDeviceVersion", currentVersion())
        Log.e(" getSDKCodeName", getSDKCodeName())
        // Both receivers are registered before sharedPreference is assigned on the next line.
        // Everything they reach through sharedPreference depends on that assignment having
        // happened first.
        NotificationCenter.addObserver(this, NotificationType.TimerOnAfterHomepageDisappearNotification, timerOnAfterHomepageDisappearNotiReceiver)
        NotificationCenter.addObserver(this, NotificationType.ServerSendData, notificationListenerResponseReceiver)
        sharedPreference = SharedPreference(this)
        // Stores versionName in GlobalApplication.version; the rest of appVersion only logs.
        appVersion()
        database.firebaseAuthListener(this)

        // The selected listener is attached before the selected item is set, and the reselected
        // listener only after it, so the homepage selection on the next line goes to the selected
        // listener.
        bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        bottomNavigation.selectedItemId = R.id.homepage
        bottomNavigation.setOnNavigationItemReselectedListener(onNavigationItemReselectedListener)
        // If the selection above already added the dashboard, findFragmentByTag finds it and this
        // call only shows it. No second copy is added.
        changeFragment(DashboardFragment(), DashboardFragment::class.java.simpleName)
        helper.setNavMenuItemThemeColors(DefaultConfig.defaultTintColor, bottomNavigation)


        // The result is only logged. When services are not available, isServicesOK has already
        // shown Google's resolution dialog.
        if (isServicesOK()) {
            println("mainActivity, isGooglePlayServicesAvailable true")
        } else {
            println("mainActivity, isGooglePlayServicesAvailable false" )
        }

        // checkExistence runs again in onResume and on every tab selection, so on first creation
        // it runs more than once.
        checkExistence()

        val firebaseMessaging = FirebaseMessaging.getInstance()
        firebaseMessaging.isAutoInitEnabled = true

        // Asynchronous. GlobalApplication.deviceToken is filled in later, so an early push payload
        // can be built before the token exists.
        firebaseToken()

        GlobalApplication.notificationStateFlag = NotificationManagerCompat.from(this).areNotificationsEnabled()
        Log.e("notiState?", NotificationManagerCompat.from(this).areNotificationsEnabled().toString())
        // ANDROID_ID becomes the device_id field of the push payload.
        val android_device_id: String = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        GlobalApplication.deviceID = android_device_id
        Log.e("Android", "Android ID : ${GlobalApplication.deviceID}")

        saveTimestampToDefaults()
        firstLaunchPushServer()

        // Each non-null connectivity value from ConnectionLiveData sends an explicit broadcast to
        // NetworkChangeReceiver.
        val liveConnection = ConnectionLiveData(this)
        liveConnection.observe(this, androidx.lifecycle.Observer { b ->
            if (b != null) {
                Log.e("checkin", "internet : $b")
                val intent = Intent(this, NetworkChangeReceiver::class.java)
                sendBroadcast(intent)
            }
        })
    }

    /**
     * Creates and shows a new cancellable spinner with 0.5 dim and replaces the hud reference.
     * Only the most recent spinner can be dismissed through hud.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show()
    }


    /**
     * The key defaults to true when absent, so a fresh install starts the chain with the news
     * categories. setDefaultsFirstTime continues it from there.
     */
    private fun firstLaunchPushServer() {
        if (sharedPreference.getValueBoolien("PUSH_SERVER_FIRST", true)) {
            Log.e("Comments", "first server launch")
            progressLoadingView()
            jsonFetchCategoryItems(config.newsCategoriesUrl, mainConfig.newsName)
        } else {
            Log.e("Comments", "not First server launch")
        }
    }

    /**
     * Fetches one category list asynchronously. onResponse runs on an OkHttp background thread, so
     * the buffer filling and the setDefaultsFirstTime call that follows run off the main thread.
     */
    fun jsonFetchCategoryItems(url: String, categoryTitle: String) {

        val dispatchGroup = DispatchGroup()

        // Cleared on the caller's thread before the request is queued, so the buffer is already
        // empty while the response is pending.
        categoryFilterSelectedValueItems.clear()
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // A null body returns silently. The chain stops there and the first-launch spinner
                // stays up.
                val json_content = response.body?.string() ?: return
                val gson = GsonBuilder().create()
                try {
                // A body starting with "<" is treated as non-JSON. It shows the server error
                // dialog and ends the chain.
                if (json_content.startsWith("<"))   {
                    config.showCustomDialogForServerError(this@MainActivityLibrary)
                } else {
                    // Gson returns null for empty input, which also ends the chain without a
                    // dialog.
                    val newsFilterDataModel = gson.fromJson(json_content, NewsFilterDataModel::class.java) ?: return

                    dispatchGroup.enter()

                    // The buffer is filled synchronously between enter and leave on this same
                    // thread.
                    val totalSize  = newsFilterDataModel.items.size
                    for (index in 0 until totalSize) {
                        // Each item becomes a model built from its bezeichnung as title and its
                        // id. For example, items ("A", 3) and ("B", 7) add two entries in server
                        // order.
                        categoryFilterSelectedValueItems.add(NotificationSettingsSelectedDataModel(newsFilterDataModel.items[index].bezeichnung, newsFilterDataModel.items[index].id))
                        Log.e("newsFilterItems", " ${newsFilterDataModel.items[index].bezeichnung}")
                    }

                    dispatchGroup.leave()

                    // Passes the same categoryTitle on, so setDefaultsFirstTime knows which stage
                    // of the chain it is in.
                    dispatchGroup.notify {
                        setDefaultsFirstTime(categoryTitle)
                    }
                }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }catch (ex: IllegalStateException) {
                    ex.printStackTrace()
                    config.showCustomDialogForServerError(this@MainActivityLibrary)
                } catch (ex: com.google.gson.JsonSyntaxException) {
                    ex.printStackTrace()
                    config.showCustomDialogForServerError(this@MainActivityLibrary)
                }
            }

            // Network failures such as a timeout or no connection end the chain and show the
            // internet error dialog. This is called from the OkHttp thread.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                showInternetErrorDialog()
            }
        })
    }


    /**
     * Second step of each chain stage. If notifications are enabled and "<title>_All" was never
     * saved, it saves "true" for that key and for "<title><item title>" of each buffered item. For
     * example, title T with items A and B saves T_All, TA and TB. Existing keys are left as they
     * are, so choices made in settings survive.
     */
    fun setDefaultsFirstTime(categoryTitle: String) {
        Log.e("setDefaultsFirstTime", "called")

        val dispatchGroup = DispatchGroup()
        dispatchGroup.enter()
        Log.e("setDefaultsFirstTime", "enter")
        // The !! throws if onCreate has not yet set the flag.
        if (GlobalApplication.notificationStateFlag!!) {
            Log.e("setDefaultsFirstTime","StateFlag!")

            if (sharedPreference.getValueString("${categoryTitle}_All") == null) {
                Log.e("setDefaultsFirstTime","notFound")
                sharedPreference.save("${categoryTitle}_All", "true")
                runOnUiThread {
                }
                val totalSize  = categoryFilterSelectedValueItems.size
                for (index in 0 until totalSize) {
                    val item = categoryFilterSelectedValueItems[index]
                    sharedPreference.save("${categoryTitle}${item.title}", "true")
                }
            }
        } else {
            Log.e("allSwitch", "GlobalApplication ${GlobalApplication.notificationStateFlag}")
            runOnUiThread {
                showAlertGotoSettings()
            }
        }
        dispatchGroup.leave()
        // Copies the buffer into the matching GlobalApplication list before the next fetch clears
        // it. sendPushDataToServer reads those lists.
        dispatchGroup.notify {
            if (categoryTitle == mainConfig.calendarName) {
                GlobalApplication.calendarSelectedNotificationModel.clear()
                GlobalApplication.calendarSelectedNotificationModel.addAll(categoryFilterSelectedValueItems)
            } else if (categoryTitle == mainConfig.newsName){
                GlobalApplication.newsSelectedNotificationModel.clear()
                GlobalApplication.newsSelectedNotificationModel.addAll(categoryFilterSelectedValueItems)
                Log.e("items?", "${GlobalApplication.newsSelectedNotificationModel.size}")
            }
            // Any title other than calendarName moves on to the calendar fetch. The calendar stage
            // ends the chain with sendPushDataToServer. If the calendar fetch fails, nothing is
            // sent.
            if (categoryTitle != mainConfig.calendarName) {
                jsonFetchCategoryItems(config.calendarCategoriesUrl, mainConfig.calendarName)
            } else {
                sendPushDataToServer()
                Log.e("PUSH_SERVER_FIRST", "false saved")
            }
            runOnUiThread {
                Log.e("newsFilterSelected", " ${categoryFilterSelectedValueItems.size}")
            }
        }
    }



    /**
     * Reads every public field of Build.VERSION_CODES as an int and returns the name of the last
     * field in reflection order whose value equals SDK_INT. For example, SDK_INT 28 gives "P".
     * Fields that are not ints throw, which leaves -1, and -1 never matches. If nothing matches
     * the result is "".
     */
    open fun getSDKCodeName(): String {
        val fields = Build.VERSION_CODES::class.java.fields
        var codeName = ""
        for (field in fields) {
            val fieldName = field.name

            var fieldValue = -1

            try {
                fieldValue = field.getInt(Any())
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                codeName = fieldName
            }
        }
        return codeName
    }

    /**
     * The regex keeps the leading "major.minor" of the release string. "8.1.0" becomes 8.1, which
     * gives "Oreo v8.1, API Level: 27". "10" has no dot, stays "10", becomes 10.0 and matches no
     * range, which gives "Unsupported v10.0".
     */
    fun currentVersion(): String {
        val release = Build.VERSION.RELEASE
        val sdkVersion = Build.VERSION.SDK_INT
        var codeName = "Unsupported"
        val cutDeviceVersion = release.replace("(\\d+[.]\\d+)(.*)".toRegex(), "$1").toDouble()

        if (cutDeviceVersion >= 4.1 && cutDeviceVersion < 4.4)
            codeName = "Jelly Bean"
        else if (cutDeviceVersion < 5)
            codeName = "Kit Kat"
        else if (cutDeviceVersion < 6)
            codeName = "Lollipop"
        else if (cutDeviceVersion < 7)
            codeName = "Marshmallow"
        else if (cutDeviceVersion < 8)
            codeName = "Nougat"
        else if (cutDeviceVersion < 9)
            codeName = "Oreo"
        return codeName + " v" + cutDeviceVersion + ", API Level: " + sdkVersion
    }

    /**
     * The first button opens this app's system details page in a new task kept out of recents. The
     * second button only logs. The listener is set after show, but taps can only arrive later.
     */
    private fun showAlertGotoSettings() {
        Log.e("showAlertGotoSettings", "zze")
        val alert = CustomAlertDialogFragment.newInstance(mainConfig.alertPushNotificationServicesTitle, mainConfig.alertPushNotificationServicesMessage, mainConfig.pushNotificationServicesActionTitleOne, mainConfig.pushNotificationServicesActionTitleTwo, 2)
        try {
            alert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        alert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.addCategory("android.intent.category.DEFAULT")
                intent.data = Uri.parse("package:$packageName")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                startActivity(intent)
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }

    /**
     * First posts the dismissal of any dialog tagged "yesNoAlert", then shows this one. The second
     * button also dismisses the first-launch spinner; the first button only logs.
     */
    fun showInternetErrorDialog() {
        dismissAlert()
        val alert = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo, 2)
        try {
            alert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        alert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
            }

            override fun onNoClicked() {
                println("onNoClicked")
                runOnUiThread {
                    hud?.dismiss()
                }
            }
        })
    }

    // Uploads the user timestamp when the stored one is older than a day, or checks the server when none is stored
    private fun saveTimestampToDefaults() {

        // LAST_UPDATE holds seconds since the epoch as a string, so it is multiplied by 1000 to
        // get milliseconds. For example, a stored value 90,000 s old gives 25 hours, and the
        // upload runs.
        if (sharedPreference.getValueString("LAST_UPDATE") != null) {
            Log.e("save", "sharedPreference ${sharedPreference.getValueString("LAST_UPDATE")}")
            val netDate = Date((sharedPreference.getValueString("LAST_UPDATE")!!.toLong()) * 1000)
            Log.e("netDate", "$netDate")
            val nowDate = Date()
            val diff = nowDate.time - netDate.time
            val seconds = diff / 1000
            val minutes = seconds / 60
            val hours = minutes / 60
            Log.e("hours", "$hours")

            // Integer division truncates, so 23 h 59 min counts as 23 and does not upload; an age
            // of 24 h or more does.
            if (hours > 23) {
                database.uploadUserTimestamp(object : DatabaseService.ResultHandler<String> {
                    override fun onSuccess(data: String) {
                        Log.e("TimestampUploadSuccess", data)
                    }

                    override fun onFailure(titleMessage: String, message: String) {
                        showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, titleMessage)
                    }
                })
            } else {
                Log.e("", "stillTime to upload")
            }

        } else {
            println("errrorf nullll")
            database.checkUserTimestampExists(object : DatabaseService.ResultHandler<Timestamp> {
                override fun onSuccess(data: Timestamp) {
                    database.uploadUserTimestamp(object : DatabaseService.ResultHandler<String> {
                        override fun onSuccess(data: String) {
                            Log.e("TimestampUploadSuccess", data)
                        }

                        override fun onFailure(titleMessage: String, message: String) {
                            showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, titleMessage)
                        }
                    })
                }

                override fun onFailure(titleMessage: String, message: String) {
                    showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, titleMessage)
                }
            })
        }
    }

    /**
     * GET_ACTIVITIES is passed only as the flag for getPackageInfo; versionName is what gets
     * stored.
     */
    private fun appVersion () {
        val packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES)

        GlobalApplication.version = packageInfo.versionName
        val info = "PackageName = " + packageInfo.packageName + "\nVersionCode = " + packageInfo.versionCode + "\nVersionName = " + packageInfo.versionName + "\nPermissions = " + packageInfo.permissions
        Log.e("PackageName = " + packageInfo.packageName, info)


    }
    /**
     * On failure the previous deviceToken is kept. On success with a non-null result the token
     * replaces it.
     */
    private fun firebaseToken() {
        val firebaseMessaging = FirebaseMessaging.getInstance()
        firebaseMessaging.token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("Tag", "getInstanceId failed", task.exception)
                return@OnCompleteListener
            }

            if (task.isSuccessful) {
                if (task.result != null) {
                    GlobalApplication.deviceToken = task.result
                    Log.e("TokenFire", "${GlobalApplication.deviceToken}")
                } else {
                    Log.e("TokenFire is nUll", "${GlobalApplication.deviceToken}")

                }
            }
        })
    }

    /**
     * The database check runs only when userEmailAuth is non-empty. currentUserNullCheck is called
     * right away, without waiting for that asynchronous result.
     */
    private fun checkExistence() {
        Log.e("checkExistence", "fire")
            if (database.userEmailAuth() != "") {
                Log.e("checkExistence", "userEmailAuth().isNotEmpty()")
                database.checkUserAgainstDatabase(this, object : DatabaseService.ResultHandler<String> {
                    override fun onSuccess(data: String) {
                        Log.e("isUserExistDatabase", data)
                    }

                    override fun onFailure(titleMessage: String, message: String) {
                        Log.e("titleMessage", titleMessage)
                        Log.e("message", message)
                        // These two failure codes get a dialog whose buttons only log. Any other
                        // failure gets showErrorDialog, whose second button restarts at
                        // DataSyncMainActivity.
                        if (message == "ERROR_INTERNET_BROKEN" || message == "UNKNOWN") {
                            showErrorDialogOnlyInternetBroken(mainConfig.alertInternetBrokenServicesTitle, titleMessage)
                            Log.e("zub", "donib")
                        } else {
                            showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, titleMessage)
                        }
                    }
                })
            } else {
                Log.e("else", "checkExistence")
            }
        currentUserNullCheck()
    }

    /**
     * Not cancellable, so the user must tap a button, and both buttons only log.
     */
    private fun showErrorDialogOnlyInternetBroken(title: String, message: String) {
        val alert = CustomAlertDialogFragment.newInstance(title, message, "", "Abbrechen", 1)
        alert.setCancelable(false)
        try {
            alert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        alert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }

    /**
     * Not cancellable. The "OK" second button clears the task and starts DataSyncMainActivity; the
     * first button only logs.
     */
    fun showErrorDialog(title: String, message: String) {
        val alert = CustomAlertDialogFragment.newInstance(title, message, "", "OK", 1)
        alert.setCancelable(false)
        try {
            alert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        alert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
            }


            override fun onNoClicked() {
                println("onNoClicked")
                val intent = Intent(this@MainActivityLibrary, DataSyncMainActivity::class.java)
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }

        })
    }


    /**
     * All dialogs here share the tag "yesNoAlert", so this closes whichever one was shown last.
     * The post to the main looper runs ahead of a show() committed after it, so a dialog shown
     * right after this call stays.
     */
    private fun dismissAlert() {

            Handler(Looper.getMainLooper()).apply {
                post {

                            val alert = supportFragmentManager.findFragmentByTag("yesNoAlert")
                            if (alert != null) {
                                (alert as CustomAlertDialogFragment).dismiss()
                            }

                }
            }
    }

    /**
     * Returns true only for SUCCESS. Any other code shows Google's error dialog when one exists
     * (hence ?.) and returns false.
     */
    private fun isServicesOK(): Boolean {
        val isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext)
        if (isAvailable != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, isAvailable, RC_HANDLE_GMS)?.show()
        } else if (isAvailable == ConnectionResult.SUCCESS) {
            return true
        } else {
            Log.e("toast reform", "you cant make map requests")
        }
        return false
    }


    /**
     * Runs on every resume, including the first one right after onCreate and returns from other
     * screens.
     */
    override fun onResume() {
        super.onResume()
        Log.e("mainActivity", "onResume")
        checkExistence()
    }

    private fun replaceFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()
    }
    /**
     * Each fragment is kept alive and found by its tag, the class simple name. The instance passed
     * in is used only if none exists yet. The current primary navigation fragment is hidden and
     * the target is shown and made primary, so the next call knows what to hide.
     * commitNowAllowingStateLoss runs synchronously, so a later lookup by tag sees the result.
     */
    private fun changeFragment(fragment: Fragment, tagFragmentName: String) {

        val mFragmentManager = supportFragmentManager
        val mFragmentTransaction = mFragmentManager.beginTransaction()
        val currentFragment = mFragmentManager.primaryNavigationFragment
        if (currentFragment != null) {
            mFragmentTransaction.hide(currentFragment)
        }
        var fragmentTemp = mFragmentManager.findFragmentByTag(tagFragmentName)
        if (fragmentTemp == null) {
            fragmentTemp = fragment
            mFragmentTransaction.add(R.id.fragmentContainer, fragmentTemp, tagFragmentName)
        } else {
            mFragmentTransaction.show(fragmentTemp)
        }
        mFragmentTransaction.setPrimaryNavigationFragment(fragmentTemp)
        mFragmentTransaction.setReorderingAllowed(true)
        mFragmentTransaction.commitNowAllowingStateLoss()
    }

    /**
     * Tapping the tab that is already selected only logs, so that fragment is not recreated or
     * reset.
     */
    private val onNavigationItemReselectedListener = BottomNavigationView.OnNavigationItemReselectedListener  {
        Log.e("Reselected", "Reselected")
    }


    /**
     * Each known tab sets the status bar colour, switches fragment, reruns checkExistence and
     * returns true so the tab is shown as selected. On API 23+ the colour is resolved with the
     * theme; on API 21–22 the older getColor is used; below 21 the bar is left unchanged. Unknown
     * ids return false.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.homepage -> {
                val themColor = DefaultConfig.defaultTintColor
                println(themColor)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.window.statusBarColor = this.resources.getColor(R.color.colorRecyclerViewBackground, this.theme)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.window.statusBarColor = this.resources.getColor(R.color.colorRecyclerViewBackground)
                }
                changeFragment(DashboardFragment(), DashboardFragment::class.java.simpleName)
                checkExistence()
                return@OnNavigationItemSelectedListener true
            }
            R.id.settings -> {
                println("setting page")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.window.statusBarColor = this.resources.getColor(R.color.colorSettingFragBackgroundColor, this.theme)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.window.statusBarColor = this.resources.getColor(R.color.colorSettingFragBackgroundColor)
                }
                changeFragment(SettingsFragment(), SettingsFragment::class.java.simpleName)
                checkExistence()
                return@OnNavigationItemSelectedListener true
            }
        }
        return@OnNavigationItemSelectedListener false
    }

    /**
     * Four cases from the authenticated flag and the email string. Authenticated with email ""
     * only logs. A non-empty email other than "null" returns. Authenticated with email "null"
     * returns. Anything else, for example not authenticated with email "", shows a dialog where
     * every button and a back press call signOut.
     */
    private fun currentUserNullCheck() {
        val currentUser =  database.isUserAuthenticate()
        if (currentUser && database.userEmailAuth() == "")  {
        Log.e("curtChe", "1")

        } else if (database.userEmailAuth() != "" && database.userEmailAuth() != "null") {
            Log.e("curtChe", "2")
            return
        } else if (database.isUserAuthenticate() && database.userEmailAuth() == "null")  {
            Log.e("curtChe", "3")
            return
        } else {
            Log.e("curtChe", "4")
               val alert = CustomAlertWithBackPressDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                       config.firebaseErrorMessages("ERROR_INVALID_USER_TOKEN"), "", mainConfig.internetBrokenServicesActionTitleTwo, 2)
                alert.show(supportFragmentManager, "yesNoAlert")
        alert.setOnYesNoClick(object : CustomAlertWithBackPressDialogFragment.OnYesNoClickWithBack {
                        override fun onYesClicked() {
                            println("onYesClicked")
                            signOut()
                        }

                        override fun backPressed() {
                            println("backPressed")
                            signOut()
                        }

                        override fun onNoClicked() {
                            println("onNoClicked signOut")
                            signOut()

                        }
                    })
        }
    }
    /**
     * On success the task is cleared and DataSyncMainActivity is started. On failure the error is
     * logged and testSignOut is called.
     */
    fun signOut() {
        database.signOutUser(object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Log.e("tapSignOut", data)

                val intent = Intent(this@MainActivityLibrary, DataSyncMainActivity::class.java)
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }

            override fun onFailure(titleMessage: String, message: String) {
                Log.e(titleMessage, message)
                database.testSignOut()
            }
        })
    }

    /**
     * Builds the push payload from the GlobalApplication lists and the saved switches. Its shape
     * is device_id, project, device_token, platform, timestamp in seconds, and settings.push, an
     * array of one object holding the "News" and "Veranstaltungen" maps. A list that is empty
     * leaves its section out. If both are empty, the array holds one empty object.
     */
    fun sendPushDataToServer() {

        Log.e("trigger", "sendPushDataToServer ${packageName}")
        val newsSettings = JSONObject()
        val calendarSettings = JSONObject()

        val newsItems = GlobalApplication.newsSelectedNotificationModel
        val calendarItems = GlobalApplication.calendarSelectedNotificationModel

        if (newsItems.size != 0) {
            val totalSize = newsItems.size
            for (i in 0 until totalSize) {
                val newsTitleName = newsItems[i]
                // Keys are item ids, and values come from "<newsName><title>". For example, (title
                // A, id 5) stored "false" and (B, 7) unset give {"5":false,"7":true}.
                if (sharedPreference.getValueString("${mainConfig.newsName}${newsTitleName.title}")  != null) {
                    // Kotlin's toBoolean is true only for "true", ignoring case. Any other stored
                    // text sends false.
                    newsSettings.put("${newsTitleName.id}", sharedPreference.getValueString("${mainConfig.newsName}${newsTitleName.title}").toString().toBoolean())
                } else {
                    newsSettings.put("${newsTitleName.id}", true )
                }
            }
        } else {
            Log.e("sorry", "newsItems.size == 0")
        }
        if (calendarItems.size != 0) {
            val totalSize = calendarItems.size
            for (i in 0 until totalSize) {

                val calendarTitleName = calendarItems[i]
                // Same rule as for news, using the calendarName prefix and the calendar ids.
                if (sharedPreference.getValueString("${mainConfig.calendarName}${calendarTitleName.title}") != null) {
                    calendarSettings.put("${calendarTitleName.id}", sharedPreference.getValueString("${mainConfig.calendarName}${calendarTitleName.title}").toString().toBoolean())
                } else {
                    calendarSettings.put("${calendarTitleName.id}", true )
                }
            }
        }
        val parent = JSONObject()
        val settings = JSONObject()
        val push = JSONArray()
        val jsonItemInside = JSONObject()

        if (newsItems.size != 0) {
            jsonItemInside.put("News", newsSettings)
        }
        if (calendarItems.size != 0) {
            jsonItemInside.put("Veranstaltungen", calendarSettings)
        }

        try {
            push.put(jsonItemInside)
            settings.put("push", push)
            parent.put("device_id", GlobalApplication.deviceID)
            parent.put("project", packageName)
            parent.put("device_token", GlobalApplication.deviceToken)
            parent.put("platform", "android")
            parent.put("timestamp", (Date().time) / 1000)
            parent.put("settings", settings)

            Log.e("printPos", "${parent.toString(2)}")

            // PUSH_SERVER_FIRST is set to false by MyNetworkTask only after a successful POST
            // sent with a device token. Otherwise the first-launch chain runs again next launch.
            MyNetworkTask(this).execute(parent.toString())
            // Dismissed as soon as the post starts, not when it finishes.
            hud?.dismiss()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }


    /**
     * This posts the JSON given as the first argument to MainConfig().pushServerUrl. It returns
     * "SUCCESS" or "Failure". The result is logged, and a success sent with a device token
     * clears PUSH_SERVER_FIRST.
     */
    class  MyNetworkTask(activity: Activity) : AsyncTask<String, Void, String>() {

        /**
         * Used only in onPostExecute, as the context for SharedPreference.
         */
        var mWeakActivity: Activity = activity

        /**
         * Writes the JSON body as UTF-8. Reading inputStream completes the request and throws for
         * HTTP error statuses (400 and up). So "SUCCESS" means the server answered below 400, and
         * any exception gives "Failure".
         */
        override fun doInBackground(vararg urls: String): String {
            try {
                Log.e("urls[0]", urls[0])
                val url = URL(MainConfig().pushServerUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.write(urls[0].toByteArray(Charset.forName("UTF-8")))
                connection.inputStream
                return "SUCCESS"
            } catch (e: Exception) {
                Log.e("Server", "exception", e)
            }

            return "Failure"
        }

        /**
         * Runs on the main thread. A "Failure" result, or a success without a token, leaves
         * PUSH_SERVER_FIRST as it was.
         */
        override fun onPostExecute(result: String) {
            try {
                Log.e("feed", result)
                if (result == "SUCCESS" && GlobalApplication.deviceToken.isNotEmpty()) {
                    SharedPreference(mWeakActivity).save("PUSH_SERVER_FIRST", false)
                }
            }catch (e: Exception) {
                Log.e("Exception", result)
            }
        }
    }

    /**
     * Handles ServerSendData broadcasts. The BackNotify extra is required, because the !! throws
     * if it is missing. The push settings are re-sent only while notifications are enabled.
     */
    private val notificationListenerResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val bNotifyBack = intent.getStringExtra("BackNotify")
            Log.e("bNotify", bNotifyBack!!)
            if (GlobalApplication.notificationStateFlag!!) {
                sendPushDataToServer()
            }
        }
    }

    /**
     * Removes the ServerSendData receiver from NotificationCenter when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.removeObserver(this, notificationListenerResponseReceiver)
    }

    /**
     * When TIMER_TITLE equals the homepage title, a new Timer removes HAS_LAST_SAVE_URL_HOMEPAGE
     * 60 s later on the timer's own thread. Each matching broadcast schedules another timer, and
     * the removal is harmless to repeat.
     */
    private val timerOnAfterHomepageDisappearNotiReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val timerTitleFrom = intent.getStringExtra("TIMER_TITLE")
            Log.e("bNotify", timerTitleFrom!!)
            if (timerTitleFrom == getString(R.string.homepage_title)) {

                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        Log.e("Timer", "run")
                        if (sharedPreference.getValueString("HAS_LAST_SAVE_URL_HOMEPAGE") != null) {
                            sharedPreference.removeValue("HAS_LAST_SAVE_URL_HOMEPAGE")
                            Log.e("_URL_HOMEPAGE", "removed")
                        }
                    }
                }, 60000) //60 seconds
            }
        }
    }
}
