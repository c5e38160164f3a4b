/*
 * Shows a first-run screen that asks whether to sync data, sizes a background image from the
 * display height and fills its labels from MainConfig. onCreate sets the layout and locks phones
 * to portrait when the portrait_only resource is true. It then calls initView, which must run
 * after setContentView because it looks up views by id. Inside initView the screen is measured
 * first, since the image sizing reads screenHeight. The two labels lead on to LogRegMainActivity
 * or InfoAppStartMainActivity.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.appFirstScreens

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class DataSyncMainActivity : AppCompatActivity() {
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * Filled in pixels by displayScreenSize and stay 0 until initView has run.
     */
    private var screenHeight = 0
    private var screenWidth = 0

    private lateinit var backgroundImageView: ImageView
    private lateinit var topImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var detailsTextView: TextView
    private lateinit var yesSyncTextView: TextView
    private lateinit var noSyncTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.data_sync_main_activity)


        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 ${this.javaClass.name}")
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  ${this.javaClass.name}")
        }

        initView()
    }

    private fun initView() {
        displayScreenSize()
        initStatusBar()


        backgroundImageView = findViewById<ImageView>(R.id.data_sync_main_background_imageView)

        // Both sides are a third of the screen height plus a dimension resource; a 1920 px tall
        // display gives 640 px plus the dimension, truncated to int. requestLayout makes the
        // changed params take effect.
        backgroundImageView.layoutParams.height = screenHeight / 3 + resources.getDimension(R.dimen.background_img_height_first_screens).toInt()
        backgroundImageView.layoutParams.width = screenHeight / 3 + resources.getDimension(R.dimen.background_img_width_first_screens).toInt()
        backgroundImageView.requestLayout()

        // Runs after initStatusBar, so on API 21+ this color replaces the one set there. The
        // getColor overload that takes a theme needs API 23, hence the two branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.colorFirstScreensViewBackground, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.colorFirstScreensViewBackground)
        }





       topImageView = findViewById<ImageView>(R.id.data_sync_main_top_imageView)
       titleTextView = findViewById<TextView>(R.id.data_sync_main_title_textView)
       detailsTextView = findViewById<TextView>(R.id.data_sync_main_details_textView)
       yesSyncTextView = findViewById<TextView>(R.id.data_sync_main_yes_sync_textView)
       noSyncTextView = findViewById<TextView>(R.id.data_sync_main_no_sync_textView)

        detailsTextView.text = mainConfig.dataSyncDetailsLabelText
        // Only the yes/no word is wrapped in bold tags, but Html.fromHtml parses the whole string,
        // so the config texts are read as HTML too.
        var yesText = "<b>${mainConfig.yes}</b> ${mainConfig.dataSyncBtnTitleText}"
        yesSyncTextView.text = Html.fromHtml(yesText)
        var noText = "<b>${mainConfig.no}</b> ${mainConfig.noSyncBtnTitleText}"
        noSyncTextView.text = Html.fromHtml(noText)


        yesSyncTextView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                Log.e("click", "yesSyncTextView")

                // Each tap starts a new activity without finishing this one, so back returns here.
                val intent: Intent = Intent(this@DataSyncMainActivity, LogRegMainActivity::class.java)
                startActivity(intent)
            }
        })

        noSyncTextView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                Log.e("click", "noSyncTextView")

                val intent: Intent = Intent(this@DataSyncMainActivity, InfoAppStartMainActivity::class.java)
                startActivity(intent)
            }
        })

    }


    /**
     * Reads the default display's metrics in pixels into the two fields for the image sizing.
     */
    private fun displayScreenSize() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        println("screenHeight  $screenHeight")
        println("screenWidth  $screenWidth")
    }


    /**
     * The light status bar flag (API 23+) makes status bar icons dark; assigning
     * systemUiVisibility replaces any other flags on the decor view.
     */
    private fun initStatusBar() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorRecyclerViewBackground)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

}
