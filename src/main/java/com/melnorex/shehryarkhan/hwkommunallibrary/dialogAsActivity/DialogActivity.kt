/*
 * Shows a dialog-styled activity that takes its title, details and two button labels from intent
 * extras. It closes when the cancel button is pressed or when an internet-available notification
 * arrives. onCreate applies the theme, may lock the screen to portrait, registers the receiver
 * with NotificationCenter and then binds views in initView. onDestroy removes that same receiver,
 * so each registration has a matching removal.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.dialogAsActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import java.util.Locale

class DialogActivity : AppCompatActivity() {

    private lateinit var sharedPreference: SharedPreference

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private lateinit var titleTextView: TextView
    private lateinit var detailsTextView: TextView
    private lateinit var cancelBtn: TextView
    private lateinit var okBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the window and inflated
        // views get the dialog styling.
        setTheme(R.style.DialogActivityTheme)
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_activity)

        // lock orientation :
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e(
                "deviceInfo= Phone",
                "256 " + this@DialogActivity::class.java.name
            )
            // Only reached when the portrait_only boolean resource is true; that resource can
            // differ per configuration, and the else branch leaves orientation free.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e(
                "deviceInfo= Tablet",
                "256  " +
                        this@DialogActivity::class.java.name
            )
        }

        // The receiver instance registered here is the one onDestroy passes to removeObserver.
        NotificationCenter.addObserver(
            this, NotificationType.InternetIsAvailable,
            internetAvailableResponseReceiver
        )

        initView()

    }

    /**
     * Finishes the activity on every InternetIsAvailable notification; the stored flag is read
     * only for logging.
     */
    private val internetAvailableResponseReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (sharedPreference.getValueString("INTERNET_AVAILABLE_FLAG") != null) {
                    val isInternetAvailableFlag: String =
                        sharedPreference.getValueString("INTERNET_AVAILABLE_FLAG")!!
                    Log.e("onReceive", "isInternetAvailableFlag $isInternetAvailableFlag")
                }

                finish()

            }
        }


    /**
     * Runs from onCreate after setContentView, since findViewById needs the inflated layout.
     */
    private fun initView() {

        sharedPreference = SharedPreference(this)

        titleTextView = findViewById(R.id.dialog_activity_title_textView)
        detailsTextView = findViewById(R.id.dialog_activity_details_textView)
        cancelBtn = findViewById(R.id.dialog_activity_cancel_button)
        okBtn = findViewById(R.id.dialog_activity_ok_button)

        cancelBtn.setTextColor(DefaultConfig.defaultTintColor)
        okBtn.setTextColor(DefaultConfig.defaultTintColor)

        cancelBtn.setOnClickListener {
            Log.e("cancelBtn", "cancelBtn ")
            finish()
        }

        okBtn.setOnClickListener {

            Log.e("okBtn", "okBtn ")

        }


        // The caller must put all four String extras in the intent: a missing one yields null and
        // the non-null cast then throws.
        titleTextView.text =
            intent.extras?.get("DIALOG_ACTIVITY_TITLE") as String
        detailsTextView.text =
            intent.extras?.get("DIALOG_ACTIVITY_DETAILS") as String
        // Labels are upper-cased with the device locale, so "cancel" shows as "CANCEL".
        cancelBtn.text =
            (intent.extras?.get("DIALOG_ACTIVITY_CANCEL_TEXT") as String).uppercase(Locale.getDefault())
        okBtn.text =
            (intent.extras?.get("DIALOG_ACTIVITY_OK_TEXT") as String).uppercase(Locale.getDefault())
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("onDestroy", "onDestroy ")

        NotificationCenter.removeObserver(
            this,
            internetAvailableResponseReceiver
        )
    }
}
