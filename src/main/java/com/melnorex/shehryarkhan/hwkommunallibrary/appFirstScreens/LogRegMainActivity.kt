/*
 * Shows an entry screen that offers a choice between logging in and registering. onCreate inflates
 * the layout, applies the orientation rule and then calls initView. initView first measures the
 * display so the background image can be sized from the screen height. It then configures the
 * toolbar with a back arrow and a styled title, and binds the two text views to start the login
 * and registration screens.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.appFirstScreens

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.logRegistration.LoginMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.logRegistration.RegistrationMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class LogRegMainActivity : AppCompatActivity() {
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private lateinit var backgroundImageView: ImageView
    private lateinit var topImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var detailsTextView: TextView
    private lateinit var loginTextView: TextView
    private lateinit var registerTextView: TextView

    /**
     * Both stay 0 until displayScreenSize fills them. screenWidth is only printed, never used for
     * layout.
     */
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.log_reg_main_activity)

        // The orientation request is made before any views are sized in initView.
        checkScreenRotation()
        initView()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun checkScreenRotation() {
        // When the resource flag is true, the screen is locked to portrait. Otherwise no
        // orientation is requested and the device may rotate freely.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)
        }
    }

    private fun initView() {
        // This must run before the image sizing below. Without it screenHeight is still 0, and the
        // image would get only the dimension offsets.
        displayScreenSize()

        backgroundImageView = findViewById(R.id.log_reg_main_background_imageView)
        // Height and width both start from a third of the screen height. For example, a 1920 px
        // tall screen gives 640 px, plus each dimension resource converted to whole pixels.
        backgroundImageView.layoutParams.height = (screenHeight / 3) + resources.getDimension(R.dimen.background_img_height_first_screens).toInt()
        backgroundImageView.layoutParams.width = (screenHeight / 3) + resources.getDimension(R.dimen.background_img_width_first_screens).toInt()
        backgroundImageView.requestLayout()
        topImageView = findViewById(R.id.log_reg_main_top_imageView)
        titleTextView = findViewById(R.id.log_reg_main_title_textView)
        detailsTextView = findViewById(R.id.log_reg_main_details_textView)
        loginTextView = findViewById(R.id.log_reg_main_login_textView)
        registerTextView = findViewById(R.id.log_reg_main_register_textView)

        detailsTextView.text = mainConfig.dataSyncVCDetailsLabelText

        val toolbar: Toolbar = findViewById(R.id.log_reg_toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setSupportActionBar(toolbar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        //set back button and the default title style
        var titleTextView: TextView? = null
        supportActionBar?.apply {
            setSupportActionBar(toolbar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            title = getString(R.string.data_sync)
            // The cast assumes the toolbar's first child is a TextView and throws if it is not.
            // The title's size is then set to 18sp.
            val child = toolbar.getChildAt(0)
            titleTextView = child as TextView
            titleTextView!!.textSize = 18f
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // The icon is checked for null because a toolbar may have no navigation icon. When
        // present, it is tinted with the default tint colour over its existing pixels.
        val upArrow = toolbar.navigationIcon
        if (upArrow != null) {
            upArrow.setColorFilter(
                toolbar.resources.getColor(R.color.colorDefaultTint),
                PorterDuff.Mode.SRC_ATOP
            )
        }


        // This activity is not finished, so pressing back from the login screen returns here.
        loginTextView.setOnClickListener{
            val intent =
                Intent(this, LoginMainActivity::class.java)
            startActivity(intent)
        }

        // Like login, registration opens on top of this screen, and this screen stays on the back
        // stack.
        registerTextView.setOnClickListener{
            val intent =
                Intent(this, RegistrationMainActivity::class.java)
            startActivity(intent)
        }
    }

    private fun displayScreenSize() {
        val displayMetrics = DisplayMetrics()
        // Fills the metrics with the default display's size in pixels.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        println("screenHeight  $screenHeight")
        println("screenWidth  $screenWidth")
    }
}
