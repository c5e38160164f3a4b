/*
 * Runs the sign-in screen: it reads an e-mail and password, removes spaces, checks them, and then
 * makes three chained calls on DatabaseService. The calls are sign-in, a user timestamp check and
 * a timestamp upload. Only when all three succeed does it save SIGNOUT_STATE as false and start
 * MainActivityLibrary in a cleared task. Each failure closes the loading dialog and shows an error
 * dialog. The activity also adjusts a bottom spacer and hides the keyboard as focus, touches and
 * window height change, and it toggles password masking. The tag "dialog" links showLoading to
 * dismissLoadingDialog, and SIGNOUT_STATE read in initView decides whether the app bar is shown.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.logRegistration

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseUser
import com.melnorex.shehryarkhan.hwkommunallibrary.MainActivityLibrary
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService.ResultHandler
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.LoadingCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.passwordForgot.PasswordForgotMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.muddzdev.styleabletoast.StyleableToast

class LoginMainActivity : AppCompatActivity() {
    /**
     * One service instance serves all three chained calls in signInUser.
     */
    internal val database = DatabaseService()
    private lateinit var backgroundImageView: ImageView
    private lateinit var emailEditText: TextInputEditText
    private lateinit var scrollView: LockableNestedScrollView
    private lateinit var loginBtnTextView: TextView
    private lateinit var passwordForgot: TextView
    private lateinit var nowRegister: TextView
    private lateinit var topAppBarLayout: AppBarLayout
    private lateinit var paddingLinearLayout: LinearLayout
    private lateinit var passwordEditText: TextInputEditText
    /**
     * Supplies the colours and dialog texts used by every toast and error dialog.
     */
    internal val mainConfig = MainConfig()
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    /**
     * Both toast builders are rebuilt just before each show, so they are never read before being
     * assigned.
     */
    private lateinit var errorToast: StyleableToast.Builder
    private lateinit var successToast: StyleableToast.Builder
    private lateinit var passwordToggleImageView: ImageView
    private val config = AppConfig()
    /**
     * Stays 0 until displayScreenSize runs at the start of initView.
     */
    private var screenHeight = 0
    private var screenWidth = 0
    private val helper = HelperDate()
    /**
     * Created in onCreate before initView, because initView reads SIGNOUT_STATE from it.
     */
    private lateinit var sharedPreference: SharedPreference
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_main_activity)
        sharedPreference = SharedPreference(this)
        // A resource boolean separates phone from tablet builds, and only the phone case locks the
        // screen to portrait.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + this.javaClass.name)
            // Only portrait
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e(
                "deviceInfo= Tablet", "256  " + this.javaClass.name
            )
        }
        // Must follow setContentView, because every findViewById in initView needs the inflated
        // layout.
        initView()
    }

    /**
     * The toolbar's navigation button also routes here, so both back paths hide the keyboard and
     * shrink the spacer after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Log.e("back", "pressed")
        hideKeyboard()
        paddingKeyboardHide()
    }


    private fun initView() {
        // Must come first: the background size below is computed from screenHeight.
        displayScreenSize()
        backgroundImageView = findViewById(R.id.login_main_background_imageView)
        // Height and width both start from one third of the screen height plus a dimen. On a 1920
        // px tall screen, each starts at 640 px plus its own dimen.
        backgroundImageView.layoutParams.height =
            (screenHeight / 3 + resources.getDimension((R.dimen.background_img_height_first_screens)).toInt())
        backgroundImageView.layoutParams.width =
            (screenHeight / 3 + resources.getDimension((R.dimen.background_img_width_first_screens)).toInt())
        backgroundImageView.requestLayout()

        emailEditText = findViewById(R.id.login_main_email_editText)

        scrollView = findViewById(R.id.login_main_nestedScrollView)

        mainTopCoordinatorLayout = findViewById(R.id.login_main_coordinatorLayout)

        loginBtnTextView = findViewById(R.id.login_main_login_textView)
        paddingLinearLayout = findViewById(R.id.login_main_padding_linearLayout)

        passwordForgot = findViewById(R.id.login_main_forgot_password_textView)
        nowRegister = findViewById(R.id.login_main_now_reg_textView)
        topAppBarLayout = findViewById(R.id.login_main_appBarLayout)

        nowRegister.paintFlags = nowRegister.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        passwordToggleImageView = findViewById(R.id.login_main_password_toggle_imageView)

        emailEditText.setSingleLine()
        initKeyBoardListener()
        // Wrapping the hint in small markup renders it in a reduced text size.
        emailEditText.setHint(Html.fromHtml("<small>" + getString(R.string.e_mail_adresse) + "</small>"))

        passwordEditText = findViewById(R.id.login_main_password_editText)
        passwordEditText.setSingleLine()
        passwordEditText.setHint(Html.fromHtml("<small>" + getString(R.string.passwort) + "</small>"))

        // Neither field starts focused, so the focus listeners attached below only react to the
        // user.
        emailEditText.clearFocus()
        passwordEditText.clearFocus()

        mainTopCoordinatorLayout.setOnClickListener {
            hideKeyboard()
        }
        // A stored true collapses the app bar to zero height, which hides the toolbar and its back
        // arrow. A missing key reads as false and leaves the bar unchanged.
        if (sharedPreference.getValueBoolien("SIGNOUT_STATE", false)) {
            topAppBarLayout.layoutParams.height = 0
            topAppBarLayout.requestLayout()
        }


        // The characters are masked by the transformation method, and that is the part
        // updatePasswordVisibility switches on and off.
        passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance())

        // Focusing either field grows the spacer and losing focus shrinks it. The global layout
        // listener may set the same heights again, which gives the same result.
        emailEditText.onFocusChangeListener =
            object : OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        paddingKeyboardShow()
                        Log.e("hasFocus", "emailEditText")
                    } else {
                        paddingKeyboardHide()
                        Log.e("focus", "emailEditText")
                    }
                }
            }
        passwordEditText.onFocusChangeListener =
            object : OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        paddingKeyboardShow()
                        Log.e("hasFocus", "passwordEditText")
                    } else {
                        paddingKeyboardHide()
                        Log.e("focus", "passwordEditText")
                    }
                }
            }
        // Only the Done action is consumed: it hides the keyboard and shrinks the spacer but does
        // not start a login. Other actions return false and keep their default handling.
        passwordEditText.setOnEditorActionListener { v, actionId, event ->
            var isConsumed = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Log.e("enter", "passwordEditText")
                paddingKeyboardHide()
                hideKeyboard()
                isConsumed = true
            }
            isConsumed
        }

        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The eye icon appears only while the password has text. INVISIBLE keeps the icon's
            // space in the layout, so the field does not shift.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    passwordToggleImageView.visibility = View.VISIBLE
                } else {
                    passwordToggleImageView.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        passwordToggleImageView.setOnClickListener {
            updatePasswordVisibility(
                passwordEditText,
                passwordToggleImageView
            )
        }


        // Every touch clears both fields' focus and hides the keyboard. Returning false still lets
        // the scroll view handle the touch, so scrolling keeps working.
        scrollView.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val action = event?.action
                if (action == MotionEvent.ACTION_UP) {
                    passwordEditText.clearFocus()
                    emailEditText.clearFocus()
                    hideKeyboard()
                } else {
                    passwordEditText.clearFocus()
                    emailEditText.clearFocus()
                    hideKeyboard()
                }
                return false
            }
        })

        // The toolbar becomes the support action bar, so supportActionBar below is non-null and
        // can show the up arrow.
        val toolbar: Toolbar = findViewById(R.id.login_main_toolbar);
        setSupportActionBar(toolbar);

        val actionBar = supportActionBar

        if (actionBar != null) {
            setSupportActionBar(toolbar);
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)

        }

        toolbar.setNavigationOnClickListener { onBackPressed() }


        setSupportActionBar(toolbar);

        val actionBar2 = supportActionBar
        if (actionBar2 != null) {
            setSupportActionBar(toolbar);
            actionBar2.setDisplayHomeAsUpEnabled(true)
            actionBar2.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)

            actionBar2.title = getString(R.string.login)

            // Resizing the title requires the toolbar's first child to be a TextView, or this cast
            // throws.
            val mTitleTextView = toolbar.getChildAt(0) as TextView
            mTitleTextView.textSize = 18f;
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }
        // SRC_ATOP keeps the navigation icon's shape and replaces its colour with
        // colorDefaultTint.
        toolbar.navigationIcon?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        );

        loginBtnTextView.setOnClickListener {
            signInUser()
        }



        // The new screen opens on top, and this activity stays in the back stack beneath it.
        passwordForgot.setOnClickListener {
            Log.e("click", "passwordForgot")
            val intent = Intent(
                this@LoginMainActivity,
                PasswordForgotMainActivity::class.java
            )
            startActivity(intent)
        }

        // Same as above for registration, so back from registration returns here.
        nowRegister.setOnClickListener {
            Log.e("click", "nowRegister")
            val intent = Intent(
                this@LoginMainActivity,
                RegistrationMainActivity::class.java
            )
            startActivity(intent)
        }

    }

    /**
     * Masked text becomes plain and gets the "show" icon. Plain text is masked again and gets the
     * "hide" icon.
     */
    private fun updatePasswordVisibility(
        editText: AppCompatEditText,
        imageView: ImageView
    ) {
        if (editText.transformationMethod is PasswordTransformationMethod) {
            editText.transformationMethod = null
            imageView.setImageResource(R.drawable.ic_eye_show_24dp)
        } else {
            editText.transformationMethod = PasswordTransformationMethod()
            imageView.setImageResource(R.drawable.ic_eye_hide_24dp)
        }
        // Puts the cursor back at the end of the text after the transformation changes.
        editText.setSelection(editText.length())
    }


    /**
     * The spacer height is in dp and is converted to pixels by the helper, so it scales with
     * screen density. It is 100 dp while typing and 10 dp otherwise.
     */
    private fun paddingKeyboardShow() {
        paddingLinearLayout.layoutParams.height = helper.dpsToPixels(this, 100)
        paddingLinearLayout.requestLayout()
    }

    private fun paddingKeyboardHide() {
        paddingLinearLayout.layoutParams.height = helper.dpsToPixels(this, 10)
        paddingLinearLayout.requestLayout()
    }

    /**
     * The new params take only width and height from the old ones, because the static type is
     * ViewGroup.LayoutParams. Any margin passed as null therefore ends up 0, not at its previous
     * value. For example, passing only top = 8 gives margins of 0, 8, 0, 0.
     */
    fun addLayoutMargins(
        view: View,
        left: Int? = null,
        top: Int? = null,
        right: Int? = null,
        bottom: Int? = null
    ) {
        val params =
            ViewGroup.MarginLayoutParams(view.layoutParams)
        if (left != null) {
            params.leftMargin = left
        }
        if (top != null) {
            params.topMargin = top
        }
        if (right != null) {
            params.rightMargin = right
        }
        if (bottom != null) {
            params.bottomMargin = bottom
        }

        view.layoutParams = params
    }

    /**
     * Any view's window token would do here, since the keyboard is hidden for the whole window no
     * matter which field has focus.
     */
    private fun hideKeyboard() {
        val imm: InputMethodManager =
            this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainTopCoordinatorLayout.windowToken, 0)
    }

    /**
     * Values are in physical pixels from the default display and are printed to standard output
     * for inspection.
     */
    private fun displayScreenSize() {
        val displayMetrics = DisplayMetrics()
        val wm: WindowManager = this.windowManager
        wm.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels

        println("screenHeight  " + screenHeight)
        println("screenWidth  " + screenWidth)
    }

    // Detects the soft keyboard by a change of more than 150 px in the visible window height
    private fun initKeyBoardListener() {
        // The first layout pass only records a baseline, because the stored height starts at 0.
        // Example: a stored height of 1800 and a new height of 1000 means 1800 > 1150, so the
        // spacer grows. Going back to 1800 means 1000 + 150 < 1800, so it shrinks.
        val activityRootView = window.decorView
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            private val windowVisibleDisplayFrame = Rect()
            private var lastVisibleDecorViewHeight = 0
            override fun onGlobalLayout() {
                activityRootView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame)
                val visibleDecorViewHeight = windowVisibleDisplayFrame.height()
                if (lastVisibleDecorViewHeight != 0) {
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                        Log.e("Pasha", "SHOW")
                        paddingKeyboardShow()
                    } else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                        Log.e("Pasha", "HIDE")
                        paddingKeyboardHide()
                    }
                }
                // Updated on every pass, so each check compares against the previous layout pass
                // only, not against the full screen.
                lastVisibleDecorViewHeight = visibleDecorViewHeight
            }
        })

    }

    /**
     * Only the plain space character is dropped; tabs and other whitespace stay. For example, " a
     * b " becomes "ab". Since the password goes through this too, a password containing spaces is
     * sent without them.
     */
    fun removeSpace(s: String): String {
        var result = ""
        for (i in 0 until s.length) {
            if (s[i] != ' ') {
                result += s[i]
            }
        }
        return result
    }

    private fun signInUser() {
        Log.e("click", "signInUser")
        // A null Editable aborts with no dialog and no loading indicator.
        val email: Editable = emailEditText.text ?: return
        val password: Editable = passwordEditText.text ?: return
        val emailString = removeSpace(email.toString())
        val passwordString = removeSpace(password.toString())

        // The outer check uses the raw text and the inner check uses the space-stripped text.
        // Input of "   " passes the outer check, fails the inner one, and shows fieldEmptyMessage.
        if (email.isNotEmpty() && password.isNotEmpty()) {
            if (emailString.isNotEmpty() && passwordString.isNotEmpty()) {
                // A badly formed e-mail shows messageMaengleAlert and makes no network call.
                if (isValidEmail(emailString)) {
                    // Every path that ends a request closes this loading dialog through
                    // dismissLoadingDialog.
                    showLoading()
                    database.signInWithEmailPassword(
                        this,
                        emailString,
                        passwordString,
                        object :
                            ResultHandler<FirebaseUser> {
                            override fun onSuccess(data: FirebaseUser) {

                                Log.e("onSuccess", data.uid)
                                // The global user fields are set as soon as authentication
                                // succeeds. They stay set if a later timestamp step fails, because
                                // only an authentication failure clears them.
                                GlobalApplication.userID = data.uid
                                GlobalApplication.userEmail = data.email

                                // The upload starts only inside the success callback of the
                                // timestamp check, so the two calls always run in this order.
                                database.checkUserTimestampExists(object :
                                    ResultHandler<Timestamp> {
                                    override fun onSuccess(data: Timestamp) {
                                        database.uploadUserTimestamp(object :
                                            ResultHandler<String> {
                                            override fun onSuccess(data: String) {

                                                Log.e("onSuccess", data)
                                                // Storing false means the next visit to this screen
                                                // keeps the app bar visible.
                                                sharedPreference.save("SIGNOUT_STATE", false)
                                                dismissLoadingDialog()

                                                successToast =
                                                    StyleableToast.Builder(this@LoginMainActivity)
                                                        .backgroundColor(Color.parseColor(mainConfig.defaultGrayColor))
                                                        .textColor(Color.WHITE)
                                                        .text("Erfolg")
                                                        .iconStart(R.drawable.ic_success_24dp)
                                                        .cornerRadius(60)
                                                successToast.show()

                                                val toStartActivity: Intent = Intent(
                                                    this@LoginMainActivity,
                                                    MainActivityLibrary::class.java
                                                )
                                                // NEW_TASK with CLEAR_TASK empties the back stack,
                                                // so back from the main screen cannot return to
                                                // login.
                                                toStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                startActivity(toStartActivity)
                                                overridePendingTransition(
                                                    R.anim.fade_in,
                                                    R.anim.fade_out
                                                )
                                            }

                                            override fun onFailure(
                                                titleMessage: String,
                                                message: String
                                            ) {

                                                // An upload failure shows both a toast and a dialog;
                                                // the dialog shows titleMessage.
                                                errorToast =
                                                    StyleableToast.Builder(this@LoginMainActivity)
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
                                        })
                                    }

                                    // A failed timestamp check shows only the dialog, with no
                                    // toast, and leaves the global user fields set.
                                    override fun onFailure(titleMessage: String, message: String) {
                                        Log.e(
                                            "onFailure",
                                            message.toString()
                                        )
                                        dismissLoadingDialog()
                                        showErrorDialog(
                                            mainConfig.alertInternetBrokenServicesTitle,
                                            titleMessage
                                        )
                                    }
                                })

                            }

                            // Clearing the globals to empty strings leaves no user identity set
                            // after a rejected sign-in.
                            override fun onFailure(titleMessage: String, message: String) {
                                Log.e(
                                    "onFailure",
                                    message.toString()
                                )
                                GlobalApplication.userID = ""
                                GlobalApplication.userEmail = ""

                                errorToast =
                                    StyleableToast.Builder(this@LoginMainActivity)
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
        } else if (email.isEmpty()) {
            showErrorDialog(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.fieldEmptyMessage
            )
        } else if (password.isEmpty()) {
            showErrorDialog(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.passwordEmptySimpleMessage
            )
        }
    }

    /**
     * An empty string returns false before the pattern is tried; otherwise the whole string must
     * match Android's EMAIL_ADDRESS pattern.
     */
    fun isValidEmail(target: String): Boolean {
        return if (target.isEmpty()) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }
    /**
     * The tag "dialog" is what dismissLoadingDialog searches for, so the two must stay the same. A
     * failure to show, such as after the state is saved, is caught and logged.
     */
    private fun showLoading() {
        val newFragment = LoadingCustomDialog.newInstance("App starten...")
        try {
            newFragment.show(supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
    }



    /**
     * There is one button labelled "OK", and both click callbacks only print. Closing the dialog
     * therefore triggers nothing else on this screen.
     */
    internal fun showErrorDialog(title: String, message: String) {
        val yesNoDialog =
            CustomAlertDialogFragment.newInstance(title, message, "", "OK", 1)
        try {
            yesNoDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        yesNoDialog.setOnYesNoClick(object :
            CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }
    @SuppressLint("Recycle")
    internal fun dismissLoadingDialog() {
        // A show() that was just requested is committed asynchronously, so looking it up in the
        // same pass could miss it. Posting 50 ms later on the calling thread's looper lets the tag
        // lookup find it. If nothing is found, nothing happens.
        Handler().postDelayed({

            val dialog =
                supportFragmentManager.findFragmentByTag("dialog")
            if (dialog != null) {
                val df = dialog as LoadingCustomDialog?
                df?.dismiss()
            }
        }, 50)
    }
}
