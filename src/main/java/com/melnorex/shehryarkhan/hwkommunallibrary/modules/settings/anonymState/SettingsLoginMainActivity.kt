/*
 * Presents an email-and-password sign-in screen. onCreate locks phones to portrait and calls
 * initView, which binds the views, sets up the toolbar, masks the password and wires the tap,
 * focus, editor-action, text-change and layout listeners. Tapping the sign-in text hides the
 * keyboard and runs signInUser, which strips spaces, checks for empty fields and email format,
 * shows a loading dialog tagged "dialog", and passes the credentials to DatabaseService. On
 * success the user's uid and email go into GlobalApplication and the task is cleared for
 * MainActivityLibrary; on failure both are reset to empty strings and an error toast and dialog
 * appear.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.anonymState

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
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.auth.FirebaseUser
import com.melnorex.shehryarkhan.hwkommunallibrary.MainActivityLibrary
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.LoadingCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.passwordForgot.PasswordForgotMainActivity
import com.muddzdev.styleabletoast.StyleableToast

/**
 * Holds every view reference as lateinit, so each must be bound in initView before any listener or
 * signInUser reads it.
 */
class SettingsLoginMainActivity : AppCompatActivity() {
    /**
     * mainConfig supplies the login texts, dialog messages and colour strings used throughout the
     * screen.
     */
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * database performs the asynchronous sign-in and reports back through a ResultHandler.
     */
    private val database = DatabaseService()

    // Views
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    /**
     * Bound only so refreshing can be switched off; the pull gesture stays disabled for this
     * screen.
     */
    private lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private lateinit var emailEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var topLinearLayout: LinearLayout
    private lateinit var topSpaceTextView: TextView
    private lateinit var footerTextView: TextView
    private lateinit var signInButtonTextView: TextView
    private lateinit var signInTopLinearLayout: LinearLayout
    private lateinit var passwordForgotLinearLayout: LinearLayout
    private lateinit var passwordForgotTextView: TextView
    // Show & Hide Password
    private lateinit var passwordToggleImageView: ImageView

    /**
     * Both toast builders are assigned only inside the sign-in callbacks, so reading either before
     * a result arrives throws UninitializedPropertyAccessException.
     */
    private lateinit var successToast: StyleableToast.Builder
    private lateinit var errorToast: StyleableToast.Builder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initView, because every findViewById there searches
        // this content view.
        setContentView(R.layout.settings_login_main_activity)

        // Get information of device. Is it a tablet or phone?
        if(resources.getBoolean(R.bool.portrait_only)){
            // portrait_only is read from resources, so its value follows the device's resource
            // qualifiers; true is treated as a phone and pins the orientation.
            Log.e("deviceInfo= Phone", "256 "+javaClass.name)
            // Lock phones to portrait orientation.
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }else{
            Log.e("deviceInfo= Tablet", "256 " +" "+javaClass.name)
        }

        // Runs after setContentView so all view lookups succeed.
        initView()
    }

    // Initialize Views
    private fun initView() {
        // This root layout also supplies the window token for hideKeyboard and the tree observer
        // for keyboard detection.
        mainTopCoordinatorLayout = findViewById(R.id.settings_login_main_coordinatorLayout)

        // =================================================================================================
        // SwipeRefreshLayout
        // =================================================================================================
        swipeToRefreshLayout = findViewById(R.id.settings_login_swipeContainer)
        // Makes sure no spinner is showing when the screen opens.
        swipeToRefreshLayout.isRefreshing = false
        // SwipeRefreshLayout is disabled
        swipeToRefreshLayout.isEnabled = false

        emailEditText = findViewById(R.id.settings_login_email_editText)
        passwordEditText = findViewById(R.id.settings_login_password_editText)
        topLinearLayout = findViewById(R.id.settings_login_top_linearLayout)
        topSpaceTextView = findViewById(R.id.settings_login_top_space_textView)
        footerTextView = findViewById(R.id.settings_login_footer_textView)
        signInButtonTextView = findViewById(R.id.settings_login_button_textView)
        signInTopLinearLayout = findViewById(R.id.settings_login_sign_in_button_linearLayout)
        passwordForgotLinearLayout = findViewById(R.id.settings_login_forget_password_LinearLayout)
        passwordForgotTextView = findViewById(R.id.settings_login_forget_password_textView)

        // Called after the views are bound but before listeners are attached, so the toolbar title
        // and back arrow exist from the first frame.
        toolbarSetup()

        // Tint the EditText backgrounds with a white multiply filter.
        emailEditText.background.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        passwordEditText.background.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)

        passwordToggleImageView = findViewById(R.id.settings_login_password_toggle_imageView)

        // Single-line input fields.
        emailEditText.setSingleLine()
        // With single-line fields, Enter triggers an editor action rather than inserting a
        // newline, which is what the password field's editor-action listener relies on.
        passwordEditText.setSingleLine()

        // When the screen starts -> cursor is not on the input fields.
        emailEditText.clearFocus()
        // Clearing focus at start means the focus listeners only fire once the user actually taps
        // a field.
        passwordEditText.clearFocus()

        // Hinweis für die Anmeldung
        footerTextView.text = mainConfig.loginHinweis

        // =================================================================================================
        // Passwort vergessen
        // =================================================================================================
        // Passwort vergessen
        passwordForgotTextView.text = getString(R.string.password_forgot) + " ?"
        // OR-ing in the flag keeps any paint flags already set and adds the underline.
        passwordForgotTextView.paintFlags = passwordForgotTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // =================================================================================================
        // setOnClick
        // =================================================================================================
        topLinearLayout.setOnClickListener {
            Log.e("tapped", "topLinearLayout")
            // Taps on the empty top areas close the soft keyboard without starting any other
            // action.
            hideKeyboard()
        }

        topSpaceTextView.setOnClickListener {
            Log.e("tapped", "topSpaceTextView")
            hideKeyboard()
        }

        // Passwort vergessen
        passwordForgotTextView.setOnClickListener {
            Log.e("password", "forget")

            val intent = Intent(this@SettingsLoginMainActivity, PasswordForgotMainActivity::class.java)
            // Opens the forgot-password screen on top; this activity stays in the back stack, so
            // Back returns here.
            startActivity(intent)
        }

        // Password is hidden by default.
        passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // -> Masked by default
        passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()

        signInButtonTextView.setOnClickListener()
        {
            Log.e("tapped", "signInButtonTextView")
            hideKeyboard()
            // The keyboard is hidden first so the loading or error dialog shown by signInUser is
            // not covered by it.
            signInUser()
        }

        // =================================================================================================
        // OnFocusChangeListener
        // =================================================================================================

        emailEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                paddingKeyboardShow()
                Log.e("hasFocus", "emailEditText")
            } else {
                paddingKeyboardHide()
                Log.e("focus", "emailEditText")
            }
        }

        // The password field uses the same focus handling as the email field.
        passwordEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                paddingKeyboardShow()
                Log.e("hasFocus", "passwordEditText")
            } else {
                paddingKeyboardHide()
                Log.e("focus", "passwordEditText")
            }
        }

        // Only IME_ACTION_DONE is consumed; returning false for any other action leaves it to the
        // default handling.
        passwordEditText.setOnEditorActionListener { view, actionId, event ->

             if (actionId == EditorInfo.IME_ACTION_DONE) {
                Log.e("enter", "passwordEditText")
                paddingKeyboardHide()
                hideKeyboard()
                return@setOnEditorActionListener true
            }
             return@setOnEditorActionListener false
        }

        // =================================================================================================
        // TextWatcher
        // =================================================================================================
        // Show the password toggle only while the field has text.
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // INVISIBLE rather than GONE keeps the toggle's space in the layout, so the field
                // does not shift when the first character is typed or the last one is deleted.
                if (s!!.isNotEmpty() ) {
                    passwordToggleImageView.visibility = View.VISIBLE
                } else {
                    passwordToggleImageView.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // =================================================================================================
        // setOnClick
        // =================================================================================================
        passwordToggleImageView.setOnClickListener {
            // Relies on the view found for the password field being an AppCompatEditText; any
            // other EditText type makes this cast throw.
            val editText: AppCompatEditText = passwordEditText as AppCompatEditText
            updatePasswordVisibility(editText, passwordToggleImageView)
        }

        // Listen to Keyboard open or closed
        // =================================================================================================
        mainTopCoordinatorLayout.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    // Runs on every layout pass of the view tree and only logs whether the
                    // keyboard looks open.
                    override fun onGlobalLayout() {
                        val r = Rect()
                        mainTopCoordinatorLayout.getWindowVisibleDisplayFrame(r)
                        val screenHeight = mainTopCoordinatorLayout.rootView.height
                        // The keyboard height is the root view height minus the visible frame
                        // height, e.g. 2000 − (1200 − 0) = 800, which is above 100 pixels and so
                        // logged as open.
                        val keypadHeight = screenHeight - (r.bottom - r.top)
                        if (keypadHeight > 100) {
                            // keyboard is opened
                            Log.e("keyboard", "open")
                        } else {
                            // keyboard is closed
                            Log.e("keyboard", "hide")
                        }
                    }
                })


    }

    // Setup the Toolbar
    // =================================================================================================
    private fun toolbarSetup() {
        // Toolbar
        // =================================================================================================
        // Adding Toolbar to this activity
        val toolbar: Toolbar = findViewById(R.id.settings_login_toolbar)
        // supportActionBar is only non-null after a toolbar has been installed, which is why it is
        // read afterwards.
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }

        // A toolbar keeps one navigation listener, so the one set further down replaces this one;
        // both route Back to onBackPressed.
        toolbar.setNavigationOnClickListener {

            // Back button is clicked.
            onBackPressed()
        }


        // Toolbar
        setSupportActionBar(toolbar)
        val tl = supportActionBar
        if (tl != null) {
            setSupportActionBar(toolbar)
            tl.setDisplayHomeAsUpEnabled(true)
            tl.setDisplayShowHomeEnabled(true)

            // Title of Toolbar
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            // The title comes from mainConfig and is set through the action bar, so it is drawn in
            // the toolbar's title view.
            tl.title = mainConfig.loginBtnTitleText

            // Title font size
            val textViewTop = toolbar.getChildAt(0) as TextView
            // Assumes the toolbar's first child is its title TextView; if another view comes
            // first, the cast throws.
            textViewTop.textSize = 18F
        }

        toolbar.setNavigationOnClickListener {

            // Back button is clicked.
            onBackPressed()
        }

        // navigationIcon is only non-null once home-as-up is enabled, and the null check keeps the
        // tint from crashing otherwise.
        val backIcon = toolbar.navigationIcon
        if (backIcon != null) {
            backIcon.setColorFilter(
                toolbar.resources.getColor(R.color.colorDefaultTint),
                PorterDuff.Mode.SRC_ATOP
            )
        }


    }

    // Show and hide password by using toggle button.
    // =================================================================================================
    private fun updatePasswordVisibility(editText: AppCompatEditText, imageView: ImageView) {
        // Did we want to show the password or not?
        if (editText.transformationMethod is PasswordTransformationMethod) {
            // A null transformation shows the raw characters, and the icon changes to the show
            // state.
            editText.transformationMethod = null
            imageView.setImageResource(R.drawable.ic_eye_show_24dp)
        } else {
            // Putting back a PasswordTransformationMethod masks the text again, and the icon
            // changes to the hide state.
            editText.transformationMethod = PasswordTransformationMethod()
            imageView.setImageResource(R.drawable.ic_eye_hide_24dp)
        }
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text.
        editText.setSelection(editText.length())
    }

    private fun paddingKeyboardShow() {
    }

    private fun paddingKeyboardHide() {
    }

    // Hide keyboard
    // =================================================================================================
    private fun hideKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Flags 0 hides the keyboard whether it was opened implicitly or explicitly; the
        // coordinator's token works for whichever field has focus.
        inputManager.hideSoftInputFromWindow(mainTopCoordinatorLayout.windowToken, 0)
    }

    // Remove spaces from a string
    // =================================================================================================
    fun removeSpace(s: String): String {
        // Remove spaces of string
        var str = ""
        for (i in 0 until s.length) {
            val char = s[i]
            if (char != ' ') {
                str += s[i]
            }
        }
        // Returns an empty string when the input is empty or made only of spaces.
        return str
    }

    // Sign in user
    // =================================================================================================
    private fun signInUser() {

        Log.e("click", "signInUser")

        // If either field's text is null, signInUser returns without showing any message.
        val email =
            if (emailEditText.text != null && emailEditText.text != null ) emailEditText.text else return
        val password =
            if (passwordEditText.text != null && passwordEditText.text != null ) passwordEditText.text else return

        // Remove space.
        val emailStr = removeSpace(email.toString())
        if (emailStr == null) return
        // Both the raw Editables and the stripped strings are checked below, so a field holding
        // only spaces passes the first test but fails the second.
        val passwordStr = removeSpace(password.toString())
        if (passwordStr == null) return

        // All fields must have values to perform any operation.
        if (email.isNotEmpty() && password.isNotEmpty())
        {

            // Email field values.
            if (emailStr.isNotEmpty() &&  passwordStr.isNotEmpty())
            {

                // This Boolean shadows the outer email Editable inside this block; only the
                // stripped string is validated.
                val email = emailStr.isValidEmail()
                if (email)
                {
                    // The loading dialog is opened before the asynchronous call, and both
                    // callbacks close it through dismissLoadingDialog.
                    showLoading()

                    // The email and password are sent with all spaces removed, as registration
                    // stores them.
                    database.signInWithEmailPassword(this@SettingsLoginMainActivity, emailStr, passwordStr, object : DatabaseService.ResultHandler<FirebaseUser> {
                        override fun onSuccess(data: FirebaseUser) {
                            Log.e("onSuccess", data.uid)

                            // Set the UserID and UserEmail
                            GlobalApplication.userID = data.uid
                            // These globals hold the signed-in user's identity for later screens.
                            GlobalApplication.userEmail = data.email

                            // Closed before the toast and navigation, on a 50 ms delay so the
                            // dialog has been added to the fragment manager.
                            dismissLoadingDialog()

                            // =======================
                            //Success Toast :)
                            //=======================
                            successToast =
                                StyleableToast.Builder(this@SettingsLoginMainActivity)
                                .backgroundColor(Color.parseColor(mainConfig.defaultGrayColor))
                                .textColor(Color.WHITE)
                                .text("Erfolg")
                                .iconStart(R.drawable.ic_success_24dp)
                                .cornerRadius(60)

                            successToast.show()

                            val intent = Intent(this@SettingsLoginMainActivity, MainActivityLibrary::class.java)
                            // CLEAR_TASK together with NEW_TASK removes this activity and
                            // everything under it, so Back from the main screen does not return to
                            // the login form.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)

                            // Replaces the default transition with a fade for the move to the main
                            // screen.
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        }

                        override fun onFailure(titleMessage: String, message: String) {
                            Log.e("onFailure", message)

                            // Reset the UserID and UserEmail
                            GlobalApplication.userID = ""
                            // Empty strings, not null, mark that no user is signed in after a
                            // failed attempt.
                            GlobalApplication.userEmail = ""

                            // =======================
                            //Error Toast :(
                            //=======================
                            errorToast =
                                StyleableToast.Builder(this@SettingsLoginMainActivity)
                            .backgroundColor(Color.parseColor(mainConfig.errorRedColor))
                            .textColor(Color.WHITE)
                            .text("Fehler")
                            .iconStart(R.drawable.ic_error_exclam_24dp)
                            .cornerRadius(60)
                            .length(300)

                            // The toast is shown before the dialog, so both are visible together.
                            errorToast.show()

                            dismissLoadingDialog()

                            // Error dialog
                            showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, titleMessage)
                        }
                    })
                } else {
                    // Invalid email alert dialog
                    showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.messageMaengleAlert)
                }


            } else {
                // Service alert dialog
                showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.fieldEmptyMessage)
            }


        } // email or passw empty.
        else if (email.isEmpty())
        {
            // Service alert dialog
            showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.fieldEmptyMessage)

        } // email or passw empty.
        else if (password.isEmpty())
        {
            // Reached only when the email has text and the password is empty.
            showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.passwordEmptySimpleMessage)
        }
    }

    // Check Email validation
    // =================================================================================================
    fun String.isValidEmail(): Boolean {
        // Patterns.EMAIL_ADDRESS must match the whole string, so any extra text around an address
        // fails.
        return this.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }

    // Show loading dialog
    // =================================================================================================
    private fun showLoading() {

        // The tag "dialog" used when showing must stay the same as the one dismissLoadingDialog
        // searches for.
        val loadingDialog =
            LoadingCustomDialog.newInstance("Einloggen...")

        try {
            // show can throw, for example after the activity state is saved; the exception is
            // caught and logged so sign-in continues without the dialog.
            loadingDialog.show(supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
    }

    // Show Error dialog
    // =================================================================================================
    private fun showErrorDialog(titleText: String, messageText: String) {
        // The dialog gets the title, the message, an empty first button label and "OK" as the
        // second.
        val errorDialog =
            CustomAlertDialogFragment.newInstance(titleText,
                messageText,
                "",
                "OK",
                1)

        try {
            // Shown under the tag "yesNoAlert", separate from the loading dialog's tag, so
            // dismissLoadingDialog never closes it.
            errorDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        // The click listener is attached after show, and its callbacks only print to standard
        // output.
        errorDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                System.out.println("onYesClicked")
            }

            override fun onNoClicked() {
                System.out.println("onNoClicked")
            }
        })
    }

    // Dismiss Loading Dialog
    // =================================================================================================
    private fun dismissLoadingDialog() {
        // Dismiss Loading Dialog.
        var handler = Handler()
        // Handler() with no argument uses the calling thread's Looper, so this must be called from
        // a thread that has one, such as the main thread.
        handler.postDelayed(
            {
                // If no fragment with the tag exists after 50 ms, nothing is dismissed and the
                // loading dialog may remain.
                var frag = supportFragmentManager.findFragmentByTag("dialog")
                if (frag != null) {
                    // Any fragment under the "dialog" tag is assumed to be a LoadingCustomDialog;
                    // a different fragment with that tag would make this cast throw.
                    val dialog: LoadingCustomDialog = frag as LoadingCustomDialog
                    dialog.dismiss()
                }
            }, 50
        )
    }

}
