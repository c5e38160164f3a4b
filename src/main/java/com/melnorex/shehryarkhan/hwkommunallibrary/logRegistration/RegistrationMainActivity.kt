/*
 * Runs the sign-up screen. It collects an e-mail and a password typed twice, validates them
 * locally, then asks DatabaseService to create the account. On success it uploads a first-launch
 * timestamp, stores SIGNOUT_STATE as false and opens MainActivityLibrary as a new task. onCreate
 * calls initView, which sets up the toolbar, measures the screen, looks up the widgets and wires
 * their listeners. Keyboard appearance is tracked both by field focus changes and by changes in
 * the window's visible height, and both routes resize the same padding layout. A loading dialog is
 * shown before the network call and later found again by its fragment tag to be dismissed.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.logRegistration

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Color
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
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseUser
import com.melnorex.shehryarkhan.hwkommunallibrary.MainActivityLibrary
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.LoadingCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.muddzdev.styleabletoast.StyleableToast

/**
 * Widget references start as null, are filled once in initView and are then dereferenced with !!,
 * so every listener and helper below depends on initView having run first.
 */
class RegistrationMainActivity : AppCompatActivity() {

    // Config and helpers
    internal val mainConfig = MainConfig()
    private val config = AppConfig()
    /**
     * Used only for helper.dpsToPixels when resizing the padding layout.
     */
    private val helper = HelperDate()
    /**
     * Provides the asynchronous createUser and uploadUserFirstLaunchTimestamp calls, which report
     * back through ResultHandler callbacks.
     */
    internal val database = DatabaseService()

    // Widgets
    private var backgroundImageView: ImageView? = null
    /**
     * Its text goes through removeSpace and isValidEmail before it is sent to createUser.
     */
    private var emailEditText: TextInputEditText? = null
    private var passwordEditText: TextInputEditText? = null
    /**
     * Confirmation field, compared with passwordEditText after spaces are removed from both.
     */
    private var passwordAgainEditText: TextInputEditText? = null
    /**
     * Its touch listener clears focus from all three fields on every touch event.
     */
    private var scrollView: LockableNestedScrollView? = null
    /**
     * Tapping it hides the keyboard, and its window token is the one passed to
     * hideSoftInputFromWindow.
     */
    private var mainTopCoordinatorLayout: CoordinatorLayout? = null
    private var registerBtnTextView: TextView? = null
    private var nowLogin: TextView? = null
    /**
     * Spacer whose height switches between 160 and 10 dp-based values as the keyboard is shown or
     * hidden.
     */
    private var paddingLinearLayout: LinearLayout? = null
    /**
     * Filled by displayScreenSize and read when sizing the background image, so it is 0 until that
     * call.
     */
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    /**
     * Shown only while the password field has text, and clicking it switches between masked and
     * plain text.
     */
    private var passwordToggleImageView: ImageView?= null
    private var passwordAgainToggleImageView: ImageView?= null

    /**
     * Assigned in onCreate before initView, so the registration callback can rely on it being
     * initialized.
     */
    internal lateinit var sharedPreference: SharedPreference
    /**
     * Built and shown only inside the upload-success callback.
     */
    internal lateinit var successToast: StyleableToast.Builder
    /**
     * Built and shown only when account creation fails.
     */
    internal lateinit var errorToast: StyleableToast.Builder

//__________________________________________________________________________________________________

// region onCreate
//__________________________________________________________________________________________________

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.registration_main_activity)
        // Must be created before initView, because the listeners set there use it.
        sharedPreference = SharedPreference(this)

        // Locking orientation in Phones
        if (resources.getBoolean(R.bool.portrait_only)) {
            // portrait_only is read from resources, so its value can differ by device
            // configuration. When it is true, the orientation is pinned to portrait.
            Log.e("deviceInfo= Phone", "256 ${this.javaClass.name}")
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  ${this.javaClass.name}")
        }

        // All view lookups and listeners are set up here, after setContentView, so findViewById
        // can resolve the ids.
        initView()
    }



//__________________________________________________________________________________________________

// region initView
//__________________________________________________________________________________________________

    private fun initView() {

        // Reference to views
        toolBarSetUp()
        // Must run before the background sizing below, which reads screenHeight. Otherwise both
        // sizes would start from 0.
        displayScreenSize()

        backgroundImageView = findViewById(R.id.register_main_background_imageView)
        // Example: on a 1920-pixel-tall screen the height is 640 plus the
        // background_img_height_first_screens dimension, converted to px and truncated.
        backgroundImageView!!.layoutParams.height = (screenHeight/3) + resources.getDimension(R.dimen.background_img_height_first_screens).toInt()
        // The width is also based on screenHeight/3, so on that same screen it starts from 640 and
        // differs from the height only by its own dimension resource.
        backgroundImageView!!.layoutParams.width =  (screenHeight/3) + resources.getDimension(R.dimen.background_img_width_first_screens).toInt()
        // The layout params were mutated in place, so a new layout pass is requested for the
        // change to take effect.
        backgroundImageView!!.requestLayout()

        emailEditText = findViewById(R.id.register_main_email_editText)
        passwordAgainEditText = findViewById(R.id.register_main_password_again_editText)
        scrollView = findViewById(R.id.register_main_nestedScrollView)
        mainTopCoordinatorLayout = findViewById(R.id.register_main_coordinatorLayout)
        registerBtnTextView = findViewById(R.id.register_main_register_textView)
        paddingLinearLayout = findViewById(R.id.register_main_padding_linearLayout)
        nowLogin = findViewById(R.id.register_main_now_login_textView)
        passwordToggleImageView = findViewById(R.id.register_main_password_toggle_imageView)
        passwordAgainToggleImageView = findViewById(R.id.register_main_password_again_toggle_imageView)

        // Keyboard detect
        initKeyBoardListener()


        // ORs in the underline flag so the existing paint flags are kept.
        nowLogin!!.setPaintFlags(nowLogin!!.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)



        // Single-line mode also makes the keyboard's Enter key act as an action instead of
        // inserting a newline.
        emailEditText!!.setSingleLine()
        // Wrapping the hint in <small> makes it render smaller than the typed text.
        emailEditText!!.hint = Html.fromHtml("<small>" + "${getString(R.string.e_mail_adresse)}" + "</small>")

        // Looked up here rather than with the other widgets. It must be assigned before the
        // clearFocus call and the listeners below use it.
        passwordEditText = findViewById(R.id.register_main_password_editText)
        passwordEditText!!.setSingleLine()
        passwordEditText!!.hint = Html.fromHtml("<small>" + "${getString(R.string.passwort)}" + "</small>")

        // Clearing focus at start keeps the keyboard-padding logic in its hidden state until the
        // user taps a field.
        emailEditText!!.clearFocus()
        passwordEditText!!.clearFocus()


        passwordAgainEditText!!.setSingleLine()
        passwordAgainEditText!!.hint = Html.fromHtml("<small>" + "${getString(R.string.password_again)}" + "</small>")

        passwordAgainEditText!!.clearFocus()



        //Setting OnClickListener to coordinatorLayout
        mainTopCoordinatorLayout!!.setOnClickListener {
            // Taps on empty space outside the fields close the keyboard.
            hideKeyboard()
        }

        // Gaining focus enlarges the spacer so the fields can scroll above the keyboard, and
        // losing focus shrinks it back. The other two fields use the same pattern.
        emailEditText!!.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if(hasFocus) {
                    paddingKeyboardShow()
                    Log.e("hasFocus", "emailEditText")
                }
                else {
                    paddingKeyboardHide()
                    Log.e("focus", "emailEditText")
                }
            }

        }

        passwordEditText!!.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if(hasFocus) {
                    paddingKeyboardShow()
                    Log.e("hasFocus", "passwordEditText")
                }
                else {
                    paddingKeyboardHide()
                    Log.e("focus", "passwordEditText")

                }
            }

        }

        passwordAgainEditText!!.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if(hasFocus) {
                    paddingKeyboardShow()
                    Log.e("hasFocus", "passwordEditText")
                }
                else {
                    paddingKeyboardHide()
                    Log.e("focus", "passwordEditText")

                }
            }

        }

        // Setting OnEditorActionListener callback to passwordAgainEditText
        passwordAgainEditText!!.setOnEditorActionListener(object : TextView.OnEditorActionListener  {
            // Only IME_ACTION_DONE is consumed by returning true. Any other action returns false,
            // so the default editor handling still runs.
            override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                when(i) {

                    EditorInfo.IME_ACTION_DONE -> {
                        Log.e("enter", "passwordEditText")
                        // Done on the last field ends input, so the spacer is shrunk and the
                        // keyboard closed without waiting for a layout change.
                        paddingKeyboardHide()
                        hideKeyboard()
                        return true
                    }

                    else -> return false
                }
            }

        })

        // The password input type and PasswordTransformationMethod.getInstance() start the field
        // masked. updatePasswordVisibility checks for that transformation type, so the first
        // toggle click reveals the text.
        passwordEditText!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        passwordEditText!!.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordAgainEditText!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        passwordAgainEditText!!.transformationMethod = PasswordTransformationMethod.getInstance()


        //Clearing focus on tap
        scrollView!!.setOnTouchListener(object : View.OnTouchListener {
            // Every touch action, including moves, clears all three fields' focus and hides the
            // keyboard.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when(event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        passwordEditText!!.clearFocus()
                        emailEditText!!.clearFocus()
                        passwordAgainEditText!!.clearFocus()
                        hideKeyboard()
                    }
                    MotionEvent.ACTION_UP -> {
                        passwordEditText!!.clearFocus()
                        emailEditText!!.clearFocus()
                        passwordAgainEditText!!.clearFocus()
                        hideKeyboard()
                    }
                    else -> {
                        passwordEditText!!.clearFocus()
                        emailEditText!!.clearFocus()
                        passwordAgainEditText!!.clearFocus()
                        hideKeyboard()
                    }
                }

                // Returning false leaves the event unconsumed, so the scroll view still scrolls.
                return false
            }

        })

        // Password Toggle
        passwordEditText!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Uses INVISIBLE rather than GONE for an empty field, so the icon keeps its space in
            // the layout and nothing shifts as the user types.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s!!.length > 0)
                    passwordToggleImageView!!.visibility = View.VISIBLE
                else
                    passwordToggleImageView!!.visibility = View.INVISIBLE
            }
        })

        passwordAgainEditText!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Same visibility rule for the confirmation field's toggle icon.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s!!.length > 0)
                    passwordAgainToggleImageView!!.visibility = View.VISIBLE
                else
                    passwordAgainToggleImageView!!.visibility = View.INVISIBLE
            }
        })

        // Password Toggle
        passwordToggleImageView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each toggle works only on its own field, so the two fields can be revealed
                // independently.
                updatePasswordVisibility(passwordEditText!!, passwordToggleImageView!!)
            }

        })

        passwordAgainToggleImageView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updatePasswordVisibility(passwordAgainEditText!!, passwordAgainToggleImageView!!)
            }

        })

        registerBtnTextView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // All validation happens in createUser; the button itself does no checks.
                createUser()
            }
        })

        nowLogin!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.e("click", "nowLogin")
                // Started without flags, so this screen stays on the back stack beneath the login
                // screen.
                var intent = Intent(this@RegistrationMainActivity, LoginMainActivity::class.java)
                startActivity(intent)
            }

        })

    }

    /**
     * The current state is inferred from the transformation method itself, not from a stored flag.
     * A PasswordTransformationMethod means the text is masked, so it is replaced with null to show
     * plain text and the eye-show icon is set; anything else gets a new masking instance and the
     * eye-hide icon.
     */
    private fun updatePasswordVisibility(editText: AppCompatEditText, imageView: ImageView) {
        if (editText.transformationMethod is PasswordTransformationMethod) {
            editText.transformationMethod = null // Show password
            imageView.setImageResource(R.drawable.ic_eye_show_24dp)
        } else {
            editText.transformationMethod = PasswordTransformationMethod() // Hide password
            imageView.setImageResource(R.drawable.ic_eye_hide_24dp)
        }

        // Move the cursor to the end of the text
        editText.setSelection(editText.length())
    }


    // END initView

    //__________________________________________________________________________________________________

// region ActionBarSetup
//__________________________________________________________________________________________________

    private fun toolBarSetUp() {

        // Reference to toolbar
        var toolbar = findViewById<Toolbar>(R.id.register_main_toolbar)

        //Setting the support actionBar
        setSupportActionBar(toolbar)

        // Runs only when setSupportActionBar produced a non-null action bar, and enables the
        // toolbar's up arrow.
        supportActionBar?.apply {
            // Setting the the new toolbar as support actionBar
            setSupportActionBar(toolbar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // OnClickListener on back Btn
        toolbar.setNavigationOnClickListener {
            // The up arrow behaves like the system back button.
            onBackPressed()
        }

        //Setting the support actionBar
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            // Setting the the new toolbar as support actionBar
            setSupportActionBar(toolbar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)

            // Title and subtitle are forced to black, independent of the theme.
            toolbar.apply {
                setTitleTextColor(Color.BLACK)

                //setting the subtitle text color of toolbar
                setSubtitleTextColor(Color.BLACK)
                // The title is set before the lookup below, so the toolbar has a title view to
                // return.
                supportActionBar?.title = getString(R.string.registrieren)
                // Treats the toolbar's first child as the title view. The cast throws
                // ClassCastException if that child is not a TextView.
                var txt = getChildAt(0) as TextView
                txt.textSize = 18f

            }
        }

        // OnClickListener on back Btn
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Tints the up arrow with colorDefaultTint. SRC_ATOP keeps the icon's shape and replaces
        // its color.
        toolbar.navigationIcon?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )



    }


    // END ActionBarSetup

    //__________________________________________________________________________________________________

// region initKeyBoardListener
//__________________________________________________________________________________________________

    private fun initKeyBoardListener() {

        // The listener sits on the decor view's tree observer, so it fires after every global
        // layout pass of the window, including the resizes caused by the keyboard.
        var window = getWindow()
        var decorView = window.getDecorView()

        var viewTreeObserver = decorView.getViewTreeObserver()
        viewTreeObserver.addOnGlobalLayoutListener(object  : ViewTreeObserver.OnGlobalLayoutListener{
            // Both fields live in the listener object, so they persist between callbacks. The Rect
            // is reused instead of reallocated on each layout pass.
            var windowVisibleDisplayFrame = Rect()
            var lastVisibleDecorViewHeight = 0
            override fun onGlobalLayout() {
                // Fills the Rect with the part of the window not covered by system UI such as the
                // soft keyboard.
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame)
                val visibleDecorViewHeight = windowVisibleDisplayFrame.height()

                // On the first pass there is no previous height to compare against, so the height
                // is only recorded.
                if (lastVisibleDecorViewHeight != 0) {
                    // A drop of more than 150 px counts as the keyboard opening. Example: going
                    // from 1800 to 1000 gives 1800 > 1150, so the spacer is enlarged.
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                        Log.e("Pasha", "SHOW")
                        paddingKeyboardShow()
                    } else if (lastVisibleDecorViewHeight + 150 < visibleDecorViewHeight) {
                        Log.e("Pasha", "HIDE")
                        paddingKeyboardHide()
                    }
                }
                // Updated on every pass, so each comparison is against the immediately preceding
                // layout.
                lastVisibleDecorViewHeight = visibleDecorViewHeight
            }

        })
    }
    //__________________________________________________________________________________________________

// endregion initKeyBoardListener
//__________________________________________________________________________________________________




//__________________________________________________________________________________________________

// region removeSpace
//__________________________________________________________________________________________________
    fun removeSpace(s : String) : String{
        // Walks each character and keeps all except the plain space ' '. Tabs and newlines are
        // kept. Example: "a b c" returns "abc", and "   " returns an empty string.
        val length = s.length
        var text = ""
        for (i in 0..length - 1) {

            if ((s[i] != ' '))
                text += s[i]
        }
        return text
    }

//__________________________________________________________________________________________________

// endregion removeSpace
//__________________________________________________________________________________________________




//__________________________________________________________________________________________________

//region createUser
//__________________________________________________________________________________________________

    private fun createUser() {
        // Validation runs in a fixed order: empty fields, then fields that are empty once spaces
        // are removed, then e-mail format, then password match, and only after that the network
        // call.
        Log.e("click", "createUser")

        // A null Editable ends the method silently, with no error dialog.
        val emailText = emailEditText!!.text ?: return
        val passwordText = passwordEditText!!.text ?: return
        val passwordAgainText = passwordAgainEditText!!.text ?: return

        // The space-stripped values are what gets validated and sent to createUser.
        val email = removeSpace(emailText.toString())
        val password = removeSpace(passwordText.toString())
        val passwordAgain = removeSpace(passwordAgainText.toString())


        // The outer check uses the raw text, the inner check the stripped text. Input like "   "
        // passes the outer check but fails the inner one and shows fieldEmptyMessage.
        if (emailText.isNotEmpty() && passwordText.isNotEmpty() && passwordAgainText.isNotEmpty()) {
            if (email.isNotEmpty() && password.isNotEmpty() && passwordAgain.isNotEmpty()) {
                if (email.isValidEmail()) {
                    // Compared after stripping, so "ab c" and "abc" count as equal and "abc" is
                    // the password sent.
                    if (password == passwordAgain) {
                        // Shown before the asynchronous call. Every callback path below dismisses
                        // it.
                        showLoading()


                        database.createUser(this, email, password, object : DatabaseService.ResultHandler<FirebaseUser> {

                            override fun onSuccess(data: FirebaseUser) {
                                Log.e("onSuccess", data.uid)
                                // The new user's id and e-mail are stored in GlobalApplication
                                // before the timestamp upload, which runs only after account
                                // creation succeeds.
                                GlobalApplication.userID = data.uid
                                GlobalApplication.userEmail = data.email
                                // Updating the App First Launch Time
                                database.uploadUserFirstLaunchTimestamp(object : DatabaseService.ResultHandler<String> {

                                    // Only after both the account creation and the timestamp
                                    // upload succeed is SIGNOUT_STATE saved as false and the main
                                    // screen opened.
                                    override fun onSuccess(data: String) {
                                        Log.e("onSuccess", data)

                                        // Saving to sharedPrefs that the login/signup process successfully completed.
                                        sharedPreference.save("SIGNOUT_STATE", false)
                                        dismissLoadingDialog()


                                        successToast = StyleableToast.Builder(this@RegistrationMainActivity)
                                            .backgroundColor(Color.parseColor(mainConfig.defaultGrayColor)).textColor(
                                                Color.WHITE
                                            ).text("Erfolg").iconStart(R.drawable.ic_success_24dp).cornerRadius(60)
                                        successToast.show()

                                        // Going to Main Activity
                                        var intent = Intent(this@RegistrationMainActivity, MainActivityLibrary::class.java)
                                        // CLEAR_TASK together with NEW_TASK removes this screen
                                        // and everything beneath it, so back does not return to
                                        // registration.
                                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                        startActivity(intent)
                                        // Replaces the default activity transition with the fade
                                        // animations.
                                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    }

                                    // If the upload fails, the account and the GlobalApplication
                                    // id and e-mail set above stay in place. Only the dialog is
                                    // shown, and the user remains on this screen.
                                    override fun onFailure(titleMessage: String, message: String) {
                                        dismissLoadingDialog()
                                        showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, titleMessage)


                                    }
                                })

                            }

                            // The id and e-mail in GlobalApplication are reset, so no partially
                            // set user remains.
                            override fun onFailure(titleMessage: String, message: String) {
                                Log.e("onFailure", message)
                                GlobalApplication.userID = ""
                                GlobalApplication.userEmail = ""

                                errorToast = StyleableToast.Builder(this@RegistrationMainActivity)
                                    .backgroundColor(Color.parseColor(mainConfig.errorRedColor)).textColor(
                                        Color.WHITE
                                    ).text("Fehler").iconStart(R.drawable.ic_error_exclam_24dp).cornerRadius(60).length(300)
                                // The toast and the dialog are both shown. The dialog carries
                                // titleMessage as its body, while message is only logged.
                                errorToast.show()

                                dismissLoadingDialog()
                                showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, titleMessage)
                            }
                        })
                    }
                    else {

                        // Password Does not Match Error Message
                        showErrorDialog(mainConfig.passwordNotMatchAtertTitle, mainConfig.passwordNotMatchAtertMessage)

                    }
                }
                else {
                    //Invalid email format
                    showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.messageMaengleAlert)

                }
            }
            else {
                //Empty field error
                showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.fieldEmptyMessage)

            }



        }
        else {
            // Reports only the first empty field, checked in the order e-mail, password,
            // confirmation.
            if (emailText.isEmpty())
                showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.fieldEmptyMessage)
            else if (passwordText.isEmpty())
                showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.passwordEmptyMessage)
            else if (passwordAgainText.isEmpty())
                showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, mainConfig.passwordAgainEmptyMessage)
        }
    }

    //__________________________________________________________________________________________________

// endregion createUser
//__________________________________________________________________________________________________

    // Toggle Password
    fun TextInputEditText.tooglePassword() {
        // Reads the view tag as a Boolean, with a null tag counting as false, stores its negation
        // and picks the input type from it. The cast throws if the tag holds any other type.
        var state = (tag ?: false) as Boolean
        var newString = !state // this will flip
        setTag(newString)
        if (tag as Boolean)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        else
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        setSelection(length())
    }


    // isValidEmail
    fun String.isValidEmail() : Boolean {
        // matches() requires the whole string to fit Patterns.EMAIL_ADDRESS, so leading or
        // trailing text fails. Empty input returns false before the matcher runs.
        return isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()

    }


//__________________________________________________________________________________________________

// Methods
//__________________________________________________________________________________________________

    private fun showLoading() {
        // The tag "dialog" used below is what dismissLoadingDialog searches for, since no
        // reference to the dialog is kept.
        val loadingCustomDialog = LoadingCustomDialog.newInstance("App starten...")

        try {

            // show can throw, for example if the fragment manager's state is already saved. The
            // exception is caught and logged, and the flow continues without a loading dialog.
            loadingCustomDialog.show(supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", "${Unit}")
        }

    }

    internal fun dismissLoadingDialog() {
        // The no-argument Handler binds to the calling thread's looper, and the lookup runs 50 ms
        // later on that thread.
        val handler = Handler()
        val r = Runnable {
            // Found by tag, so whichever LoadingCustomDialog currently carries the tag "dialog" is
            // dismissed. If none is found, nothing happens.
            val loadingCustomDialog = supportFragmentManager.findFragmentByTag("dialog")
            loadingCustomDialog?.apply {
                (this as LoadingCustomDialog).dismiss()
            }
        }
        handler.postDelayed(r, 50)
    }

    //Error Handling
    internal fun showErrorDialog(title : String, message : String) {
        // Each call builds a new dialog with the "OK" label. Several errors shown in sequence can
        // therefore stack dialogs under the same tag.
        val alert = CustomAlertDialogFragment.newInstance(
            title,
            message, "",
            "OK",
            1
        )



        try {
            alert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", "${Unit}")
        }

        // The listener is attached after show has been called. Both callbacks only print to
        // stdout.
        alert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }

    private fun paddingKeyboardShow() {
        // Called from focus changes, the Done action and the layout listener, so it can run
        // several times for one keyboard appearance.
        paddingLinearLayout!!.layoutParams.height = helper.dpsToPixels(this as Activity, 160)
        paddingLinearLayout!!.requestLayout()
    }

    private fun paddingKeyboardHide() {
        // Collapses the spacer to the smaller value that paddingKeyboardShow enlarges.
        paddingLinearLayout!!.layoutParams.height = helper.dpsToPixels(this as Activity, 10)
        paddingLinearLayout!!.requestLayout()
    }

    private fun hideKeyboard() {
        // Hide Keyboard on tap of empty space
        var inputMethodManager: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the coordinator layout's window token, which belongs to the same window as the
        // focused field, and passes 0 for no extra flags.
        inputMethodManager.hideSoftInputFromWindow(mainTopCoordinatorLayout!!.windowToken, 0)
    }

    private fun displayScreenSize() {
        val displayMetrics = DisplayMetrics()
        // Fills the metrics from the default display, and heightPixels then becomes the
        // screenHeight used for the background image.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        this.screenHeight = displayMetrics.heightPixels
        this.screenWidth = displayMetrics.widthPixels

        println("screenHeight  $screenHeight")
        println("screenWidth  $screenWidth")
    }

//__________________________________________________________________________________________________

// endregion Methods
//__________________________________________________________________________________________________


}
