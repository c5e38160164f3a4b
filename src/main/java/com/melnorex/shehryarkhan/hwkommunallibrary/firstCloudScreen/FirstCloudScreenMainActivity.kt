/*
 * Shows a first-run consent screen with an accept label that sends the user onward, and two
 * legal-text labels that stay greyed out and disabled until their content arrives. onCreate reads
 * the stored sign-out flag, registers for internet-availability notifications and calls initView.
 * initView sizes the background, fills the labels from MainConfig and starts two asynchronous
 * fetchJson requests. Each successful response stores its htmlContent in a GlobalApplication field
 * and re-enables its label on the UI thread. A failure opens a retry dialog whose yes button
 * reissues both fetches, and when connectivity returns the receiver closes that dialog and
 * refetches if the datenschutz content is still empty.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.firstCloudScreen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.MainActivityLibrary
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.appFirstScreens.DataSyncMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.logRegistration.LoginMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy.DatenPrivacyMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy.PrivacyDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Holds the view references, the screen metrics and one shared HTTP client. The lateinit views are
 * assigned in initView before any request is started, so the fetch callbacks that touch them can
 * only run after they exist.
 */
class FirstCloudScreenMainActivity : AppCompatActivity() {
    private lateinit var backgroundImageView: ImageView
    private lateinit var topImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var detailsTextView: TextView
    private lateinit var cloudAcceptTextView: TextView
    private lateinit var datenschutzTextView: TextView
    private lateinit var andTextView: TextView
    private lateinit var impressumTextView: TextView
    /**
     * Both stay 0 until displayScreenSize fills them with pixel values at the start of initView.
     */
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    private lateinit var sharedPreference: SharedPreference
    val mainConfig = MainConfig()
    val config = AppConfig()
    /**
     * Read once in onCreate from "SIGNOUT_STATE", and false when the key is missing. The accept
     * click uses it to choose between the main screen and the login screen.
     */
    var logoutState: Boolean = false
    /**
     * One client serves every fetchJson call. Connects and writes time out after 10 seconds and
     * reads after 30. Failed connections are retried by OkHttp before onFailure is reached.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    /**
     * IMPRESSUM and DATENSCHUTZ are both the item selector passed to fetchJson and the extra keys
     * used when opening DatenPrivacyMainActivity. ACTIVITY is sent with the value true.
     */
    companion object{
        const val IMPRESSUM = "IMPRESSUM"
        const val DATENSCHUTZ = "DATENSCHUTZ"
        const val ACTIVITY = "ACTIVITY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.first_cloud_screen_main_activity)

        sharedPreference = SharedPreference(this)

        // The portrait_only resource decides phone versus tablet. Only phones get their
        // orientation locked; tablets keep rotating.
        val deviceIsPhone = resources.getBoolean(R.bool.portrait_only)

        if(deviceIsPhone){
            Log.e("deviceInfo= Phone", "256 ${javaClass.name}")
            //  phones are locked to portrait
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        else{
            Log.e("deviceInfo= Tablet", "256  ${javaClass.name}")
        }

        logoutState = sharedPreference.getValueBoolien("SIGNOUT_STATE", false)

        // internetAvailableResponseReceiver is a property initializer, so it already exists when
        // onCreate registers it, even though it is declared further down.
        NotificationCenter.addObserver(this,
                NotificationType.InternetIsAvailable,
                internetAvailableResponseReceiver)


        // UI Initialization
        initView()
    }

    /**
     * displayScreenSize must run first, because the sizing below divides screenHeight, which is 0
     * until then. For example, a 1920 px tall screen gives 640 px plus the dimension offset.
     */
    private fun initView() {
        // dynamic background image size height and width
        displayScreenSize()
        backgroundImageView = findViewById(R.id.cloud_sync_main_background_imageView)
        // a third of the screen height plus the height offset
        backgroundImageView.layoutParams!!.height = (screenHeight / 3 + resources.getDimension(R.dimen.background_img_height_first_screens).toInt())

        // a third of the screen height plus the width offset
        backgroundImageView.layoutParams!!.width = (screenHeight / 3 + resources.getDimension(R.dimen.background_img_width_first_screens).toInt())
        // The layout params are changed in place, so a relayout is requested for the new size to
        // take effect.
        backgroundImageView.requestLayout()
        // From M the theme-aware getColor overload is used, Lollipop and L use the single-argument
        // one, and below Lollipop the status bar colour is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = this.resources.getColor(R.color.colorFirstScreensViewBackground, this.theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = this.resources.getColor(R.color.colorFirstScreensViewBackground)
        }
        topImageView = findViewById(R.id.cloud_sync_main_top_imageView)
        titleTextView = findViewById(R.id.cloud_sync_main_title_textView)
        detailsTextView = findViewById(R.id.cloud_sync_main_details_textView)
        cloudAcceptTextView = findViewById(R.id.cloud_sync_main_yes_sync_textView)
        datenschutzTextView = findViewById(R.id.cloud_screen_datenschutz_textView)
        andTextView = findViewById(R.id.cloud_screen_and_textView)
        impressumTextView = findViewById(R.id.cloud_screen_impressum_textView)
        // OR-ing in the underline flag keeps whatever paint flags the layout already set.
        datenschutzTextView.paintFlags = datenschutzTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        impressumTextView.paintFlags = impressumTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        /**
         *  Set title labels to the views
         */
        titleTextView.text = mainConfig.cloudServiceTitleLabelText
        detailsTextView.text = mainConfig.cloudServiceDetailsLabelText
        cloudAcceptTextView.text = mainConfig.cloudServiceAcceptLabelText

        // disable these text views
        datenschutzTextView.setTextColor(Color.parseColor(mainConfig.colorTableViewBackground))
        // A disabled view delivers no clicks, so the listeners below cannot open the viewer before
        // fetchJson has stored content and re-enabled the label.
        datenschutzTextView.isEnabled = false
        impressumTextView.setTextColor(Color.parseColor(mainConfig.colorTableViewBackground))
        impressumTextView.isEnabled = false

        // fetch json params and files from server
        fetchJson(config.impressumUrl, IMPRESSUM)
        // Both requests run concurrently and may finish in either order. Each one updates only its
        // own global field and label.
        fetchJson(config.datenschutzUrl, DATENSCHUTZ)

        // FIRST_ACCEPTED is saved before routing. A non-empty userID that is not signed out opens
        // the main screen, a non-empty userID that is signed out opens login, and an empty userID
        // ("") opens data sync. NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot
        // return here.
        cloudAcceptTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sharedPreference.save("FIRST_ACCEPTED", true)

                // logged in user opens main screen, logged out user opens login screen, otherwise data sync screen
                val userID = GlobalApplication.userID
                // When userID is null, only the flag is saved and no screen is started.
                if (userID != null) {
                    if(userID.isNotEmpty() && !logoutState){
                        // move to main screen
                        val intent = Intent(this@FirstCloudScreenMainActivity, MainActivityLibrary::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    }
                    else if(userID.isNotEmpty() && logoutState){
                        val intent = Intent(this@FirstCloudScreenMainActivity, LoginMainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    }
                    else{
                        val intent = Intent(this@FirstCloudScreenMainActivity, DataSyncMainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    }
                }
            }
        })

        datenschutzTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Log.e("click", "datenschutz")
                // The stored content is the htmlContent from the DATENSCHUTZ response, and the
                // viewer opens only when it is non-empty.
                if (GlobalApplication.datenschutzUrl!!.isNotEmpty()) {
                    val intent = Intent(this@FirstCloudScreenMainActivity, DatenPrivacyMainActivity::class.java)
                    // The extra carries mainConfig.dateschutz, not the fetched content, under the
                    // DATENSCHUTZ key.
                    intent.putExtra(DATENSCHUTZ, mainConfig.dateschutz)
                    intent.putExtra(ACTIVITY, true)
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_up, R.anim.stay)
                }
            }
        })

        impressumTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Log.e("click", "impressum")
                // Same gate as above, using the content stored by the IMPRESSUM response.
                if (GlobalApplication.impressumUrl!!.isNotEmpty()) {
                    val intent = Intent(this@FirstCloudScreenMainActivity, DatenPrivacyMainActivity::class.java)
                    intent.putExtra(IMPRESSUM, mainConfig.impresum)
                    intent.putExtra(ACTIVITY, true)
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_up,R.anim.stay)
                }
            }
        })
    }

    /**
     * Get screen size to adjust background image
     */
    private fun displayScreenSize() {
        // The metrics come from the default display in raw pixels, and only the height is used for
        // sizing in initView.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        println("screenHeight  $screenHeight")
        println("screenWidth  $screenWidth")
    }

    /**
     * The receiver ignores the intent and reads the flag from shared preferences. Any non-null
     * flag closes an open retry dialog, but only the exact string "true" triggers the refetch
     * check; "false", for example, only dismisses.
     */
    private val internetAvailableResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (sharedPreference.getValueString("INTERNET_AVAILABLE_FLAG") != null) {
                val isInternetAvailableFlag = sharedPreference.getValueString("INTERNET_AVAILABLE_FLAG")!!
                Log.e("setFrag", "isInternetAvailableFlag " + isInternetAvailableFlag)
                dismissAlert()
                if(isInternetAvailableFlag == "true"){
                    checkPrivacyEnable()
                }
            }
        }
    }

    /**
     * Check if privacy and impressum is received from the server
     */
    private fun checkPrivacyEnable(){
        // if data privacy content is still empty then fetch both again
        if (GlobalApplication.datenschutzUrl!!.isEmpty()) {
            // Only datenschutz emptiness is checked, yet both are refetched. If impressum already
            // loaded and datenschutz failed, impressum is fetched again, which just overwrites its
            // content and re-enables an already enabled label.
            fetchJson(config.impressumUrl, IMPRESSUM)
            fetchJson(config.datenschutzUrl, DATENSCHUTZ)
        }
    }

    /**
     * Fetch data of privacy data from server and enabled views for the user to click on those labels and open in nextActivity
     */
    private fun fetchJson(url: String, item: String) {
        println("daten $url")
        // OkHttp's url() throws IllegalArgumentException on a malformed URL, and it does so on the
        // calling thread, before anything is enqueued.
        val request = Request.Builder().url(url).build()
        // enqueue delivers these callbacks on an OkHttp worker thread, which is why the view
        // changes below are wrapped in runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            // This is reached for network-level failures such as timeouts. An HTTP error status
            // still arrives in onResponse.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null) {
                    // string() reads the whole body and can be consumed only once. The status code
                    // is not checked, so any body is parsed.
                    val fetchResponse = body.string()
                    val gson = GsonBuilder().create()
                    try {
                        // if server returns HTML instead of json then show error dialog
                        if(fetchResponse.startsWith("<")){
                            config.showCustomDialogForServerError(this@FirstCloudScreenMainActivity)
                        }
                        else{
                            // Gson returns null for an empty body. The null check then skips both
                            // branches, so the label stays disabled.
                            val privacyDataModel = gson.fromJson(fetchResponse, PrivacyDataModel::class.java)
                            if (privacyDataModel != null) {
                                if (item.equals(DATENSCHUTZ)) {
                                    // The field named datenschutzUrl receives the HTML content
                                    // itself, and the click gate above tests it for emptiness.
                                    GlobalApplication.datenschutzUrl = privacyDataModel.htmlContent
                                    runOnUiThread {
                                        datenschutzTextView.setTextColor(Color.parseColor(mainConfig.defaultGrayColor))
                                        datenschutzTextView.isEnabled = true
                                    }
                                } else if (item.equals(IMPRESSUM)) {
                                    GlobalApplication.impressumUrl = privacyDataModel.htmlContent
                                    // update label, enable click on text
                                    runOnUiThread {
                                        impressumTextView.setTextColor(Color.parseColor(mainConfig.defaultGrayColor))

                                        impressumTextView.isEnabled = true
                                    }
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        // JSONException is only logged. Gson's IllegalStateException and
                        // JsonSyntaxException, raised on malformed text, also open the retry
                        // dialog.
                        e.printStackTrace()
                    } catch (ex: IllegalStateException){
                        ex.printStackTrace()
                        showInternetErrorDialog()
                    }
                    catch (e : JsonSyntaxException){
                        e.printStackTrace()
                        showInternetErrorDialog()
                    }
                }
            }
        })
    }

    /**
     * On internet connection problem, display error message and provide to_user options
     */
    fun showInternetErrorDialog() {
        // if dialog already visible then dismiss it
        dismissAlert()
        // The dialog gets the broken-services title, message and two action labels from
        // MainConfig.
        val customDialog = CustomAlertDialogFragment.newInstance(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo, 2)
        // Both dismissAlert calls are posted, so neither has run by the time show is called below;
        // they run before the show commits, so only a dialog already on screen is closed.
        dismissAlert()
        try {
            // The "yesNoAlert" tag is what dismissAlert searches for. Any exception from show is
            // logged, so a failed show leaves no dialog and nothing else changes.
            customDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        // The listener is attached after show. Yes closes the dialog and reissues both fetches; No
        // only closes it, so the labels stay disabled until the internet receiver retries.
        customDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                dismissAlert()
                fetchJson(config.impressumUrl, IMPRESSUM)
                fetchJson(config.datenschutzUrl, DATENSCHUTZ)
            }

            override fun onNoClicked() {
                println("onNoClicked")
                dismissAlert()
            }
        })

    }

    /**
     * Dismiss  dialog on main thread
     */
    private fun dismissAlert() {
        // Posting to the main looper lets callers on OkHttp worker threads use this method. The
        // dismissal happens later on the main thread, not during the call.
        Handler(Looper.getMainLooper()).post(Runnable(

                fun() {

                    // Runs ahead of a show() committed after the post, so only a dialog already
                    // shown is closed. Lookup is by the "yesNoAlert" tag, so only the dialog shown
                    // through showInternetErrorDialog is affected, and a missing one is ignored.
                    val customerDialogFragment = supportFragmentManager.findFragmentByTag("yesNoAlert") as CustomAlertDialogFragment?
                    // To avoid crash when retrying internet call many times so always check not-null
                    customerDialogFragment?.dismiss()
                }))


    }
}
