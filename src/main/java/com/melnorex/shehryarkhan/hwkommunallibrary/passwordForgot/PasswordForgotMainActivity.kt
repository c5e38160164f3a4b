/*
 * Runs a screen where the user enters an email address and asks for a password reset. onCreate
 * inflates the layout and calls initView, which sizes the header image, wires the keyboard-hiding
 * taps and sets up the toolbar. A tap on the reset text calls passwordReset, which validates the
 * address and sends it through DatabaseService. The loading dialog is shown and later dismissed
 * through the shared fragment tag "dialog". Results and validation errors are reported through a
 * toast and a single-button alert dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.passwordForgot

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.textfield.TextInputEditText
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.LoadingCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.muddzdev.styleabletoast.StyleableToast

/**
 * Every view field is lateinit and is only assigned in initView, so no handler may touch them
 * before onCreate has run.
 */
class PasswordForgotMainActivity : AppCompatActivity() {
    private val database = DatabaseService()
    /**
     * Supplies all dialog titles, messages and toast colours used on this screen.
     */
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Pixel size of the default display, filled by displayScreenSize; only screenHeight feeds the
     * image sizing.
     */
    private var screenHeight = 0
    private var screenWidth = 0
    private lateinit var backgroundImageView: ImageView
    private lateinit var emailEditText: TextInputEditText
    private lateinit var scrollView: LockableNestedScrollView
    private lateinit var mainTopCoordinatorLayout : CoordinatorLayout
    private lateinit var forgotBtnTextView: TextView
    private lateinit var paddingLinearLayout: LinearLayout
    private lateinit var titleTextView: TextView
    private lateinit var detailsTextView: TextView
    /**
     * setContentView must come before initView, because initView looks up every view with
     * findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.password_forgot_main_activity)
        // The boolean resource can differ per configuration qualifier; when it is true the screen
        // is locked to portrait, otherwise rotation is left free.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + this.javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + this.javaClass.name)
        }
        initView()
    }
    /**
     * displayScreenSize runs first so screenHeight is set before the image size is computed from
     * it.
     */
    private fun initView(){
        displayScreenSize()
        backgroundImageView = findViewById(R.id.forgot_main_background_imageView)
        // Both height and width start from a third of the screen height plus a dimension in
        // pixels, truncated by toInt; for example, 1920 px gives 640, and a 40.5 px dimension
        // gives 680.
        backgroundImageView.layoutParams.height = (screenHeight / 3 + resources.getDimension(R.dimen.background_img_height_first_screens).toInt())
        backgroundImageView.layoutParams.width = (screenHeight / 3 + resources.getDimension(R.dimen.background_img_width_first_screens).toInt())
        // Asks for a new layout pass so the changed layout params take effect.
        backgroundImageView.requestLayout()
        emailEditText = findViewById(R.id.forgot_main_email_editText)
        scrollView = findViewById(R.id.forgot_main_nestedScrollView)
        mainTopCoordinatorLayout = findViewById(R.id.forgot_password_main_coordinatorLayout)
        forgotBtnTextView = findViewById(R.id.forgot_main_forgot_textView)
        paddingLinearLayout = findViewById(R.id.forgot_main_padding_linearLayout)
        titleTextView = findViewById(R.id.forgot_title_textView)
        detailsTextView = findViewById(R.id.forgot_details_textView)
        emailEditText.setSingleLine()
        // The <small> tag makes Html.fromHtml render the hint text at a reduced size.
        emailEditText.hint = Html.fromHtml("<small>" + getString(R.string.e_mail_adresse) + "</small>")
        emailEditText.clearFocus()
        // Taps on the background, title or details text dismiss the keyboard and drop focus from
        // the email field.
        mainTopCoordinatorLayout.setOnClickListener{
            hideKeyboard()
            emailEditText.clearFocus()
        }
        titleTextView.setOnClickListener{
            hideKeyboard()
            emailEditText.clearFocus()
        }
        detailsTextView.setOnClickListener{
            hideKeyboard()
            emailEditText.clearFocus()
        }
        // Both branches run the same steps, so every touch event, including a null event whose
        // action is null, clears focus and hides the keyboard.
        scrollView.setOnTouchListener { v, event ->
            val integer = event?.action
            when {
                integer!= MotionEvent.ACTION_UP -> {
                    emailEditText.clearFocus()
                    hideKeyboard()
                    paddingKeyboardHide()
                }
                else -> {
                    emailEditText.clearFocus()
                    hideKeyboard()
                    paddingKeyboardHide()
                }
            }
           // Returning false leaves the event unconsumed, so the scroll view still scrolls
           // normally.
           false
        }
        val toolbar = findViewById<Toolbar>(R.id.forgot_main_toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // This second setup block also sets the black title colour, the title string and an 18 sp
        // size for the toolbar's first child. That child is cast to TextView, which throws if it
        // is some other view.
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.title = getString(R.string.password_forgot)
            val textView = toolbar.getChildAt(0) as TextView
            textView.textSize = 18f
        }
        // setNavigationOnClickListener replaces any earlier listener, so only this one stays
        // active; it also goes back.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        val drawable = toolbar.navigationIcon
        // SRC_ATOP paints the colour only where the icon is opaque, which tints the back arrow
        // while keeping its shape.
        drawable?.setColorFilter(toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)
        forgotBtnTextView.setOnClickListener {
            hideKeyboard()
            emailEditText.clearFocus()
            passwordReset()
        }
    }
    /**
     * The coordinator's window token identifies the window whose soft keyboard is hidden; flag 0
     * hides it unconditionally.
     */
    private fun hideKeyboard(){
        val inputManager = getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
            mainTopCoordinatorLayout.windowToken,
            0
        )
        emailEditText.clearFocus()
    }
    private fun displayScreenSize() {
        val displayMetrics = DisplayMetrics()
        // Reads the default display's metrics into the object and keeps the pixel height and
        // width.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        println("screenHeight  $screenHeight")
        screenWidth = displayMetrics.widthPixels
        println("screenWidth  $screenWidth")
    }
    fun removeSpace(value: String): String {
        val l = value.length
        var Str = ""
        for (i in 0 until l) {
            if (value[i] != ' ')
                Str = "$Str${value[i]}"
        }
        return Str
    }
    private fun paddingKeyboardShow(){

    }
    private fun paddingKeyboardHide(){

    }
    /**
     * Assigned inside the reset callbacks just before show() is called on them.
     */
    private lateinit var successToast: StyleableToast.Builder
    private lateinit var errorToast: StyleableToast.Builder
    /**
     * Checks run in this order: null text does nothing; empty text or spaces only show the
     * empty-field message; an address failing the pattern shows messageMaengleAlert; anything else
     * is sent.
     */
    private fun passwordReset(){
        var newEmail = emailEditText.text
        if (newEmail != null) {
            var removeSpaceNewEmail = removeSpace(newEmail.toString())
            // This tests the raw text, so input made only of spaces passes here and is caught by
            // the check on the stripped text below.
            if (newEmail.isEmpty()) {
                showErrorDialog(
                    mainConfig.alertInternetBrokenServicesTitle,
                    mainConfig.fieldEmptyMessage
                )
            } else {
                if (removeSpaceNewEmail.isNotEmpty()) {
                    if (isValidEmail(removeSpaceNewEmail)) {
                        // The loading dialog is shown before the request, so the fragment tagged
                        // "dialog" exists when a callback calls dismissLoadingDialog.
                        showLoading()
                        database.sendPasswordResetEmail(
                            removeSpaceNewEmail,
                            object : DatabaseService.ResultHandler<String> {
                                // On success the loading dialog is dismissed, a gray toast
                                // appears, and the reset title and message are shown in the alert
                                // dialog.
                                override fun onSuccess(data: String) {
                                    Log.e("onSuccess", data)
                                    // The signed-in user ID is kept. On failure the ID is reset
                                    // to an empty string, so a stale ID does not carry over.
                                    dismissLoadingDialog()
                                    successToast = StyleableToast.Builder(this@PasswordForgotMainActivity)
                                        .backgroundColor(Color.parseColor(mainConfig.defaultGrayColor))
                                        .textColor(Color.WHITE)
                                        .text("Erfolg")
                                        .iconStart(R.drawable.ic_success_24dp)
                                        .cornerRadius(60)
                                    successToast.show()
                                    showErrorDialog(
                                        mainConfig.alertResetTitle,
                                        mainConfig.alertResetMessage
                                    )
                                }
                                // The titleMessage argument is used as the body of the alert;
                                // message is only logged.
                                override fun onFailure(
                                    titleMessage: String,
                                    message: String
                                ) {
                                    Log.e("onFailure", message)
                                    GlobalApplication.userID = ""
                                    errorToast = StyleableToast.Builder(this@PasswordForgotMainActivity)
                                        .backgroundColor(Color.parseColor(mainConfig.errorRedColor))
                                        .textColor(Color.WHITE)
                                        .text("Fehler")
                                        .iconStart(R.drawable.ic_error_exclam_24dp)
                                        .cornerRadius(60)
                                        .length(300)
                                    errorToast.show()
                                    dismissLoadingDialog()
                                    showErrorDialog(
                                        mainConfig.alertInternetBrokenServicesTitle,
                                        titleMessage
                                    )
                                }
                            }
                        )
                    } else {
                        showErrorDialog(
                            mainConfig.alertInternetBrokenServicesTitle,
                            mainConfig.messageMaengleAlert
                        )
                    }
                } else {
                    showErrorDialog(
                        mainConfig.alertInternetBrokenServicesTitle,
                        mainConfig.fieldEmptyMessage
                    )
                }
            }
        }
    }
    fun isValidEmail(target: String): Boolean {
        return target.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    /**
     * show can throw, for example once the activity state is saved; the exception is caught and
     * logged, and then no loading dialog appears.
     */
    private fun showLoading() {
        val myDialog = LoadingCustomDialog.newInstance("Senden...")
        try {
            myDialog.show(supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
    }
    private fun dismissLoadingDialog() {
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        val handler = Handler()
        val transitionDelay = 50L
        handler.postDelayed({
            // After 50 ms the dialog is found by the tag that showLoading used; if no fragment
            // carries that tag, nothing is dismissed.
            val previousFragment = supportFragmentManager.findFragmentByTag("dialog")
            previousFragment?.let {
                (it as LoadingCustomDialog).dismiss()
            }
        }, transitionDelay)
    }
    /**
     * Serves success and error messages alike, as a dialog with one "OK" button and the tag
     * "yesNoAlert".
     */
    private fun showErrorDialog(title: String, message: String) {
        val myDialog = CustomAlertDialogFragment.newInstance(
            title, message, "",
            "OK", 1
        )
        try {
            myDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        // The click callbacks only print, so closing the dialog has no further effect on this
        // screen.
        myDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")

            }
            override fun onNoClicked() {
                println("onNoClicked")

            }
        })
    }
}
