/*
 * Collects an email address, a password and a repeated password, checks them on the device, and
 * creates an account through DatabaseService. onCreate loads the layout, locks portrait
 * orientation when the resources ask for it, then calls initView, which binds the views, builds
 * the toolbar and wires the listeners. Tapping the register view runs hideKeyboard and then
 * registerUser. registerUser validates the input, opens a loading dialog and hands the data to
 * DatabaseService.registerUser; its callback records or clears the user in GlobalApplication,
 * closes the dialog and either restarts MainActivityLibrary or shows an error. showLoading and
 * dismissLoadingDialog find the same loading fragment through the shared tag "dialog".
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.anonymState

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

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
import com.muddzdev.styleabletoast.StyleableToast

class SettingsRegistrationMainActivity : AppCompatActivity() {

    /**
     * Every title, alert message, footer text and toast colour string shown on this screen comes
     * from this instance.
     */
    private val mainConfig: MainConfig = MainConfig()
    private val config: AppConfig = AppConfig()
    private val helper = HelperDate()
    /**
     * Performs the account creation in registerUser and reports back through a ResultHandler
     * callback.
     */
    private val database = DatabaseService()

    //view
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var emailEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var againPasswordEditText: EditText
    private lateinit var topLinearLayout: LinearLayout
    private lateinit var topSpaceTextView: TextView
    private lateinit var footerTextView: TextView
    private lateinit var registerButtonTextView: TextView
    private lateinit var registerTopLinearLayout: LinearLayout

    private lateinit var passwordToggleImageView: ImageView
    private lateinit var againPasswordToggleImageView: ImageView
    private lateinit var swipeToRefreshLayout: SwipeRefreshLayout

    //toast
    private lateinit var errorToast: StyleableToast.Builder
    /**
     * Both toast builders are assigned inside the registration callbacks and shown right after, so
     * nothing reads them before they are set.
     */
    private lateinit var successToast: StyleableToast.Builder


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_registration_main_activity)


        ///Bildschirmausrichtung
        if (resources.getBoolean(R.bool.portrait_only)) {

            Log.e("deviceInfo= Phone", "256 "+this.javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT


        } else {

            Log.e("deviceInfo= Tablet", "256  "+this.javaClass.name)
        }


        initView()




    }

    private fun initView() {

        mainTopCoordinatorLayout = findViewById(R.id.settings_register_main_coordinatorLayout)
        swipeToRefreshLayout = findViewById(R.id.settings_register_swipeContainer)
        // The swipe container is switched off, so a pull gesture never starts a refresh animation
        // on this form.
        swipeToRefreshLayout.isRefreshing = false
        swipeToRefreshLayout.isEnabled = false

        emailEditText = findViewById(R.id.settings_register_email_editText)
        passwordEditText = findViewById(R.id.settings_register_password_editText)
        againPasswordEditText = findViewById(R.id.settings_register_again_password_editText)
        topLinearLayout = findViewById(R.id.settings_register_top_linearLayout)
        topSpaceTextView = findViewById(R.id.settings_register_top_space_textView)
        footerTextView = findViewById(R.id.settings_register_footer_textView)
        registerButtonTextView = findViewById(R.id.settings_register_button_textView)
        registerTopLinearLayout = findViewById(R.id.settings_register_button_linearLayout)

        //Toolbar
        toolbarSetup()


        emailEditText.background.setColorFilter(android.graphics.Color.WHITE, PorterDuff.Mode.MULTIPLY)
        passwordEditText.background.setColorFilter(android.graphics.Color.WHITE, PorterDuff.Mode.MULTIPLY)

        passwordToggleImageView = findViewById(R.id.settings_register_password_toggle_imageView)
        againPasswordToggleImageView = findViewById(R.id.settings_register_again_password_toggle_imageView)


        //SingleLayer
        emailEditText.setSingleLine()
        emailEditText.setSingleLine()
        passwordEditText.setSingleLine()
        againPasswordEditText.setSingleLine()

        emailEditText.clearFocus()
        passwordEditText.clearFocus()
        againPasswordEditText.clearFocus()

        footerTextView.setText(mainConfig.registerHinweis)


        // Tapping the empty areas around the form dismisses the soft keyboard, because a
        // single-line field gives no other way to close it.
        topLinearLayout.setOnClickListener {
            Log.e("tapped", "topLinearLayout")
            hideKeyboard()
        }

        topSpaceTextView.setOnClickListener {
            Log.e("tapped", "topSpaceTextView")
            hideKeyboard()
        }

        //Password
        passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()

        againPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        againPasswordEditText.transformationMethod = PasswordTransformationMethod.getInstance()


        registerButtonTextView.setOnClickListener {

            Log.e("tapped", "registerButtonTextView")

            hideKeyboard()
            registerUser()
        }


        emailEditText.setOnFocusChangeListener(OnFocusChangeListener { v, hasFocus ->

            if (hasFocus) {
                paddingKeyboardShow()
                Log.e("hasFocus", "emailEditText")
            } else {
                paddingKeyboardHide()
                Log.e("focus", "emailEditText")
            }

        })


        passwordEditText.setOnFocusChangeListener(OnFocusChangeListener { v, hasFocus ->

            if (hasFocus) {
                paddingKeyboardShow()
                Log.e("hasFocus", "passwordEditText")
            } else {
                paddingKeyboardHide()
                Log.e("focus", "passwordEditText")
            }

        })


        // On the keyboard's Done action the keyboard closes and true is returned, which consumes
        // the event. Any other action returns false and gets the default handling.
        passwordEditText.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->

            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                Log.e("enter", "passwordEditText")

                paddingKeyboardHide()
                hideKeyboard()

                handled = true
            }
            return@OnEditorActionListener handled
        })

        // Register a TextWatcher for the password field
        passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The eye icon is visible only while the field holds text. INVISIBLE keeps the icon's
            // layout space, so the field does not shift when the first character is typed or the
            // last is deleted.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Show or hide the toggle password visibility icon depending on the length of the text
                if (s.isNotEmpty()) {
                    passwordToggleImageView.visibility = View.VISIBLE
                } else {
                    passwordToggleImageView.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })



        // Set an OnClickListener for the toggle password visibility icon
        passwordToggleImageView.setOnClickListener {
            // The cast depends on the layout's EditText being inflated as AppCompatEditText, which
            // the AppCompat inflater does under AppCompatActivity; any other view type throws
            // ClassCastException here.
            updatePasswordVisibility(passwordEditText as AppCompatEditText, passwordToggleImageView)
        }


        // The confirmation field handles Done the same way as the first password field, but it has
        // no focus listener.
        againPasswordEditText.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->

            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                Log.e("enter", "passwordEditText")

                paddingKeyboardHide()
                hideKeyboard()

                handled = true
            }
            return@OnEditorActionListener handled
        })

        // Register a TextWatcher for the password confirmation field
        againPasswordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Show or hide the toggle password visibility icon depending on the length of the text
                if (s.isNotEmpty()) {
                    againPasswordToggleImageView.visibility = View.VISIBLE
                } else {
                    againPasswordToggleImageView.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })



        // Set an OnClickListener for the toggle password visibility icon
        againPasswordToggleImageView.setOnClickListener {
            updatePasswordVisibility(againPasswordEditText as AppCompatEditText, againPasswordToggleImageView)
        }
    }

    private fun paddingKeyboardShow() {



    }


    private fun paddingKeyboardHide() {


    }


    /**
     * Makes the layout's Toolbar the support action bar, shows the Up arrow, sets a black title
     * from mainConfig at 18sp, and tints the back arrow. A tap on the arrow calls onBackPressed.
     */
    private fun toolbarSetup() {

        //set Toolbar as ActionBar in your activity
        val toolbar = findViewById<Toolbar>(R.id.settings_register_toolbar)
        setSupportActionBar(toolbar)

        // get a support ActionBar corresponding to this toolbar
        var ab = supportActionBar
        // enable the Up button
        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }
        // Set the onClickListener for the back arrow
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }


        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {

            setSupportActionBar(toolbar)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)

            toolbar.setTitleTextColor(android.graphics.Color.BLACK)
            toolbar.setSubtitleTextColor(android.graphics.Color.BLACK)
            supportActionBar.title = mainConfig.titleRegister


            // Get the TextView instance for the title
            val toolbarTitleTextView = toolbar.getChildAt(0) as TextView
            toolbarTitleTextView.textSize = 18f
        }

        // Set the onClickListener for the back arrow
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Get the back arrow drawable and customize its color
        val backArrowDrawable = toolbar.navigationIcon
        // navigationIcon is null when no Up arrow is shown, which is why the tint uses a safe
        // call. SRC_ATOP recolours every opaque pixel of the arrow with the tint colour.
        backArrowDrawable?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )


    }//toolbarSetup


    /**
     * Switches a field between hidden and plain text. It reads the current state from the
     * transformation method: a PasswordTransformationMethod means hidden, so it is removed (null
     * shows plain text) and the icon becomes the open eye. Anything else gets a new
     * PasswordTransformationMethod and the crossed eye.
     */
    private fun updatePasswordVisibility(editText: AppCompatEditText, imageView: ImageView) {
        if (editText.transformationMethod is PasswordTransformationMethod) {
            // Show the password text
            editText.transformationMethod = null
            imageView.setImageResource(R.drawable.ic_eye_show_24dp)
        } else {
            // Hide the password text
            editText.transformationMethod = PasswordTransformationMethod()
            imageView.setImageResource(R.drawable.ic_eye_hide_24dp)
        }
        // Move the cursor to the end of the text
        editText.setSelection(editText.length())
    }


    /**
     * The coordinator's window token covers the whole window, so this closes the keyboard
     * whichever field has focus. Flags 0 requests no special hide behaviour.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainTopCoordinatorLayout.windowToken, 0)
    }


    ///Remove whitespace
    fun removeSpace(s: String) : String {
        var result = ""
        for (i in 0 until s.length) {
            if (s[i] != ' ') {
                result += s[i]
            }
        }
        return result
    }



    /**
     * Reads the three fields and shows at most one error dialog. Empty fields are checked first,
     * in the order email, password, repeat; for example, an empty email and an empty password show
     * only the email message. Next comes the email format, then whether the two passwords match,
     * and only then the asynchronous DatabaseService call. Every comparison and the data sent use
     * the space-stripped strings.
     */
    private fun registerUser() {


        val editableEmail = emailEditText.text
        val editablePassword = passwordEditText.text
        val editableAgainPassword = againPasswordEditText.text


        // Editable text is a platform type, so its nullness is checked before the contents are
        // read; if any field returns null, nothing happens at all.
        if (editableEmail != null && editablePassword != null && editableAgainPassword != null) {

            val email = editableEmail.toString()
            val p1 = editablePassword.toString()
            val p2 = editableAgainPassword.toString()

            val emailStr = removeSpace(email)
            val password = removeSpace(p1)
            val againPassword = removeSpace(p2)

            Log.e("click", "createUser")

            // The emptiness checks use the raw field lengths, so a field holding only spaces
            // counts as filled. An email of "   " passes this check and then fails isValidEmail,
            // because it becomes "" after stripping.
            if (editableEmail.length == 0 || editablePassword.length == 0 || editableAgainPassword.length == 0) {

                if (emailEditText.length() == 0) {

                    showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.fieldEmptyMessage)

                } else if (editablePassword.length == 0) {

                    showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.passwordEmptyMessage)

                } else if (editableAgainPassword.length == 0) {

                    showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.passwordAgainEmptyMessage)

                }

            }


            //all fields contain at least one character
            else if (emailEditText.length() > 0  && editablePassword.length > 0 && editableAgainPassword.length > 0) {

                // E-Mail format ist nicht OK
                if (!emailStr.isValidEmail()) {

                    showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.messageMaengleAlert)


                    //E-Mail format ist OK
                } else {

                    // The passwords are compared after spaces are removed, so "ab c" and "abc"
                    // count as matching, and "abc" is the password that gets registered.
                    if (password == againPassword) {

                        // The loading dialog opens before the asynchronous call and is closed only
                        // from the callback, so it stays up for the whole request.
                        showLoading()

                        // firebase
                        database.registerUser(this, emailStr, password, object : DatabaseService.ResultHandler<FirebaseUser> {


                            // On success, GlobalApplication receives the new user's uid and email
                            // first, so the next screen can read them. The loading dialog closes
                            // and a success toast appears.
                            override fun onSuccess(data: FirebaseUser) {
                                Log.e("onSuccess", data.uid)

                                //benutzerdaten in GlobalApplication.kt speichern
                                GlobalApplication.userID = data.uid
                                GlobalApplication.userEmail = data.email


                                dismissLoadingDialog()

                                //Register ok.
                                successToast = StyleableToast.Builder(this@SettingsRegistrationMainActivity)
                                    .backgroundColor(android.graphics.Color.parseColor(mainConfig.defaultGrayColor))
                                    .textColor(android.graphics.Color.WHITE)
                                    .text("Erfolg")
                                    .iconStart(R.drawable.ic_success_24dp)
                                    .cornerRadius(60)
                                successToast.show()


                                val intent = Intent(this@SettingsRegistrationMainActivity, MainActivityLibrary::class.java)
                                // NEW_TASK combined with CLEAR_TASK starts MainActivityLibrary as
                                // the root of a fresh task and removes this activity and
                                // everything below it, so Back cannot return to the registration
                                // form.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                startActivity(intent)
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)


                            }///onSuccess


                            // On failure, the stored user id and email are reset to empty strings,
                            // so no earlier user stays recorded. An error toast appears, the
                            // loading dialog closes, and the titleMessage from the callback is
                            // shown as the dialog's message under a fixed title.
                            override fun onFailure(titleMessage: String, message: String) {
                                Log.e("onFailure", message)

                                //benutzerdaten in GlobalApplication.kt entfernen
                                GlobalApplication.userID = ""
                                GlobalApplication.userEmail = ""


                                //Toast
                                errorToast = StyleableToast.Builder(this@SettingsRegistrationMainActivity)
                                    .backgroundColor(android.graphics.Color.parseColor(mainConfig.errorRedColor))
                                    .textColor(android.graphics.Color.WHITE)
                                    .text("Fehler")
                                    .iconStart(R.drawable.ic_error_exclam_24dp)
                                    .cornerRadius(60)
                                    .length(300)
                                errorToast.show()


                                //Abfangschirm ausblenden
                                dismissLoadingDialog()

                                showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, titleMessage)


                            }///onFailure


                        })

                    }
                    else {

                        showErrorDialog(mainConfig.passwordNotMatchAtertTitle, mainConfig.passwordNotMatchAtertMessage)

                    }
                }

            } else {

                showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.fieldEmptyMessage)

            }


        }


    }



    //check email
    fun String.isValidEmail(): Boolean {

        // The length check short-circuits on an empty string before the platform EMAIL_ADDRESS
        // pattern runs. Because the extension is declared inside this class, it can be used only
        // in here.
        return this.length > 0 && Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }


    ///Abfangschirm anzeigen
    private fun showLoading() {
        // The tag "dialog" must match the one dismissLoadingDialog looks up, or the loading dialog
        // could not be found and closed.
        val newFragment = LoadingCustomDialog.newInstance(
            "Registrieren..."
        )
        // show can throw, for example IllegalStateException after the activity state is saved. The
        // exception is caught and logged, so registration carries on without a loading dialog.
        try {
            newFragment.show(this.supportFragmentManager, "dialog")


        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

    }//showLoading



    /**
     * Shows a single-button alert whose confirm label is "OK". The yes and no callbacks are
     * attached after show and only print to standard output, so closing the alert leaves the form
     * as it is.
     */
    private fun showErrorDialog(title: String, message: String) {
        val newFragment = CustomAlertDialogFragment.newInstance(
            title,
            message,
            "", "OK",
            1
        )
        try {
            newFragment.show(this.supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        newFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }///showErrorDialog



    ///Abfangschirm ausblenden
    private fun dismissLoadingDialog() {

        // The lookup runs inside a runnable posted 50 ms later. show commits its fragment
        // transaction asynchronously, and if a callback arrived straight away, findFragmentByTag
        // could still return null and the dialog would stay open. If no fragment carries the tag,
        // nothing happens.
        val runnable = object : Runnable {
            override fun run() {

                val fragment = this@SettingsRegistrationMainActivity.supportFragmentManager.findFragmentByTag("dialog")
                if (fragment != null) {
                    // The tagged fragment is assumed to be a LoadingCustomDialog. If a fragment of
                    // another type held the tag "dialog", the cast would throw.
                    val df = fragment as LoadingCustomDialog?
                    df!!.dismiss()
                }

            }///run
        }///runnable
        // The no-argument Handler attaches to the looper of the calling thread, so it needs a
        // thread that has a looper.
        val handler = Handler()
        handler.postDelayed(runnable, 50)

    }



}
