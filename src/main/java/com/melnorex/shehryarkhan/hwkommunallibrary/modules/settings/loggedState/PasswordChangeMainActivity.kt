/*
 * Runs a screen where a signed-in user types the current password, a new one and a repeat of it,
 * and then asks DatabaseService to change the password. onCreate inflates the layout, locks
 * portrait when the portrait_only resource is true, and calls initView. initView binds every view,
 * sets up the toolbar, masks the three fields and wires the listeners. Tapping the button hides
 * the keyboard and runs changePasswordAction, which strips spaces, validates the fields and then
 * calls database.updatePassword with a ResultHandler. showLoading and dismissLoadingDialog share
 * the fragment tag "dialog", so the loading dialog shown before the call is the one each callback
 * dismisses, and every validation or server error is shown through showErrorDialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.loggedState

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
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
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.LoadingCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.muddzdev.styleabletoast.StyleableToast

class PasswordChangeMainActivity : AppCompatActivity() {
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Supplies the signed-in user's email through userEmailAuth and performs the password update,
     * and its ResultHandler callbacks decide whether the screen closes or shows an error.
     */
    private val database = DatabaseService()

    /**
     * Every lateinit view below is assigned in initView, so reading one before onCreate has
     * reached initView throws UninitializedPropertyAccessException.
     */
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private lateinit var oldPasswordEditText: EditText
    private lateinit var newPasswordEditText: EditText
    private lateinit var againPasswordEditText: EditText
    private lateinit var oldPasswordToggleImageView: ImageView
    private lateinit var newPasswordToggleImageView: ImageView
    private lateinit var againPasswordToggleImageView: ImageView
    private lateinit var changePasswordButtonTextView: TextView
    private lateinit var footerTextView: TextView
    private lateinit var topSpaceTextView: TextView
    /**
     * Both toast builders are assigned only inside the updatePassword callbacks, so they stay
     * uninitialized until a result arrives.
     */
    private lateinit var successToast: StyleableToast.Builder
    private lateinit var errorToast: StyleableToast.Builder
    private lateinit var topLinearLayout: LinearLayout
    private lateinit var changePasswordTopLinearLayout: LinearLayout

    /**
     * setContentView must come before initView, because each findViewById lookup there needs the
     * inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.password_change_main_activity)

        // The orientation is locked only when the boolean resource is true, and otherwise the
        // screen rotates freely while only the log line differs.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)
        }
        initView()

    }

    /**
     * Binds the views and configures the fields and listeners, and its order matters because
     * toolbarSetup and every listener use views assigned just above them.
     */
    private fun initView() {
        mainTopCoordinatorLayout = findViewById(R.id.settings_new_password_main_coordinatorLayout)
        swipeToRefreshLayout = findViewById(R.id.settings_new_password_swipeContainer)
        // Stops any spinner and disables the gesture, so pulling down on this screen never
        // triggers a refresh.
        swipeToRefreshLayout.isRefreshing = false
        swipeToRefreshLayout.isEnabled = false

        oldPasswordEditText = findViewById(R.id.settings_new_password_old_editText)
        oldPasswordToggleImageView = findViewById(R.id.settings_new_password_old_toggle_imageView)
        newPasswordEditText = findViewById(R.id.settings_new_password_new_editText)
        newPasswordToggleImageView = findViewById(R.id.settings_new_password_new_toggle_imageView)
        againPasswordEditText = findViewById(R.id.settings_new_password_again_editText)
        againPasswordToggleImageView = findViewById(R.id.settings_new_password_again_toggle_imageView)
        topSpaceTextView = findViewById(R.id.settings_new_password_top_space_textView)
        footerTextView = findViewById(R.id.settings_new_password_footer_textView)
        changePasswordButtonTextView = findViewById(R.id.settings_new_password_button_textView)
        changePasswordTopLinearLayout = findViewById(R.id.settings_new_password_button_linearLayout)
        topLinearLayout = findViewById(R.id.settings_new_password_top_linearLayout)

        toolbarSetup()
        footerTextView.text = ""
        oldPasswordEditText.background.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        newPasswordEditText.background.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        againPasswordEditText.background.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        oldPasswordEditText.setSingleLine()
        newPasswordEditText.setSingleLine()
        againPasswordEditText.setSingleLine()
        oldPasswordEditText.clearFocus()
        newPasswordEditText.clearFocus()
        againPasswordEditText.clearFocus()

        // Tapping the empty areas around the form dismisses the soft keyboard without submitting
        // anything.
        topLinearLayout.setOnClickListener {
            Log.e("tapped", "topLinearLayout")
            hideKeyboard()
        }

        topSpaceTextView.setOnClickListener {
            Log.e("tapped", "topSpaceTextView")
            hideKeyboard()
        }

        // Each field starts masked, and because the transformation method is a
        // PasswordTransformationMethod, the first tap on its eye toggle in
        // updatePasswordVisibility reveals the text.
        oldPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        oldPasswordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
        newPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        newPasswordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
        againPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        againPasswordEditText.transformationMethod = PasswordTransformationMethod.getInstance()

        // The keyboard is hidden before validation, so an error dialog that changePasswordAction
        // may open is not covered by the keyboard.
        changePasswordButtonTextView.setOnClickListener {
            Log.e("tapped", "signInButtonTextView")
            hideKeyboard()
            changePasswordAction()
        }

        // Only the Done action is consumed by returning true, while any other action returns false
        // and is left to the default editor handling.
        oldPasswordEditText.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    Log.e("enter", "passwordEditText")
                    hideKeyboard()
                    true
                }
                else -> false
            }
        }
        newPasswordEditText.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    Log.e("enter", "passwordEditText")
                    hideKeyboard()
                    true
                }
                else -> false
            }
        }
        againPasswordEditText.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    Log.e("enter", "passwordEditText")
                    hideKeyboard()
                    true
                }
                else -> false
            }
        }

        // The eye toggle is visible only while the field holds at least one character, and
        // INVISIBLE keeps its space so the layout does not shift as text is typed or cleared.
        oldPasswordEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.isNotEmpty()) {
                    oldPasswordToggleImageView.visibility = View.VISIBLE
                } else {
                    oldPasswordToggleImageView.visibility = View.INVISIBLE
                }
            }
        })
        // The cast throws ClassCastException unless the inflated field is an AppCompatEditText,
        // and AppCompatActivity normally inflates plain EditText tags as that class.
        oldPasswordToggleImageView.setOnClickListener {
            updatePasswordVisibility(oldPasswordEditText as AppCompatEditText, oldPasswordToggleImageView)
        }

        newPasswordEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.isNotEmpty()) {
                    newPasswordToggleImageView.visibility = View.VISIBLE
                } else {
                    newPasswordToggleImageView.visibility = View.INVISIBLE
                }
            }
        })
        newPasswordToggleImageView.setOnClickListener {
            updatePasswordVisibility(newPasswordEditText as AppCompatEditText, newPasswordToggleImageView)
        }

        againPasswordEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.isNotEmpty()) {
                    againPasswordToggleImageView.visibility = View.VISIBLE
                } else {
                    againPasswordToggleImageView.visibility = View.INVISIBLE
                }
            }
        })
        againPasswordToggleImageView.setOnClickListener {
            updatePasswordVisibility(againPasswordEditText as AppCompatEditText, againPasswordToggleImageView)
        }
    }

    /**
     * Flips one field between masked and plain text and sets the matching eye icon. For a masked
     * field the method becomes null, so the text shows and ic_eye_show_24dp appears. The next tap
     * installs a new PasswordTransformationMethod, which masks the text again and shows
     * ic_eye_hide_24dp. Moving the selection to the text length keeps the cursor at the end after
     * the transformation changes.
     */
    private fun updatePasswordVisibility(editText: AppCompatEditText, imageView: ImageView) {
        if (editText.transformationMethod is PasswordTransformationMethod) {
            editText.transformationMethod = null
            imageView.setImageResource(R.drawable.ic_eye_show_24dp)
        } else {
            editText.transformationMethod = PasswordTransformationMethod()
            imageView.setImageResource(R.drawable.ic_eye_hide_24dp)
        }
        editText.setSelection(editText.length())
    }

    /**
     * Makes the toolbar the support action bar, with an up arrow that calls onBackPressed so it
     * closes the screen like the back key. It also sets the title from
     * mainConfig.changePasswordTitle in black at 18 sp, which assumes the toolbar's child at index
     * 0 is the title TextView.
     */
    private fun toolbarSetup() {
        val mainToolbar: Toolbar = findViewById(R.id.settings_new_password_toolbar)
        setSupportActionBar(mainToolbar)
        supportActionBar?.apply {
            setSupportActionBar(mainToolbar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        mainToolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(mainToolbar)
        supportActionBar?.apply {
            setSupportActionBar(mainToolbar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            mainToolbar.setTitleTextColor(Color.BLACK)
            mainToolbar.setSubtitleTextColor(Color.BLACK)
            title = mainConfig.changePasswordTitle
            val textView: TextView? = mainToolbar.getChildAt(0) as TextView
            textView?.textSize = 18.0f
        }
        mainToolbar.setNavigationOnClickListener { onBackPressed() }
        // SRC_ATOP recolors the opaque pixels of the navigation icon with colorDefaultTint and
        // keeps its shape, and the safe call skips tinting when the toolbar has no navigation
        // icon.
        val drawable: Drawable? = mainToolbar.navigationIcon
        drawable?.setColorFilter(
            mainToolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )
    }

    /**
     * Returns a copy of the string with only the ASCII space character removed, while tabs and
     * other whitespace stay. For example " ab c " becomes "abc", an all-space string becomes an
     * empty string, and an empty input returns an empty string.
     */
    fun removeSpace(s: String): String {
        val length = s.length
        var i = 0
        var newString: String? = ""
        while (i < length) {
            val temp = s[i]
            if (temp != ' ') {
                newString += temp
            }
            i++
        }
        return newString!!
    }


    /**
     * Validates the three fields in a fixed order and then starts the update, stopping at the
     * first failed check with its own dialog. The first check is on the raw text being empty, the
     * second on the stripped text being empty, then the new and repeated passwords must match,
     * then the old one must differ, and finally a signed-in email must exist. The stripped values,
     * not the raw text, are compared and sent to the server.
     */
    private fun changePasswordAction() {

        if ((oldPasswordEditText.text != null) && (oldPasswordEditText.text != null)) {
            if ((newPasswordEditText.text != null) && (newPasswordEditText.text != null)) {
                if ((againPasswordEditText.text != null) && (againPasswordEditText.text != null)) {

                    val oldPassword = removeSpace(oldPasswordEditText.text.toString())
                    if ((oldPassword != null) && (oldPassword != null)) {
                        val newPassword = removeSpace(newPasswordEditText.text.toString())
                        if ((newPassword != null) && (newPassword != null)) {
                            val againPassword = removeSpace(againPasswordEditText.text.toString())
                            if ((againPassword != null) && (againPassword != null)) {
                                Log.e("click", "change")
                                // Raw emptiness is checked first and reported for one field only,
                                // in the order old, new, again. With old and again both empty,
                                // only passwordSimpleEmptyMessage is shown.
                                if ((oldPasswordEditText.text!!.isEmpty()) ||
                                    (newPasswordEditText.text!!.isEmpty()) ||
                                    (againPasswordEditText.text!!.isEmpty())
                                ) {
                                    if (oldPasswordEditText.text!!.isEmpty()) {
                                        showErrorDialog(
                                            mainConfig.alertInternetBrokenServicesTitle,
                                            mainConfig.passwordSimpleEmptyMessage
                                        )
                                    } else if (newPasswordEditText.text!!.isEmpty()) {
                                        showErrorDialog(
                                            mainConfig.alertInternetBrokenServicesTitle,
                                            mainConfig.passwordEmptySimpleMessage
                                        )
                                    } else if (againPasswordEditText.text!!.isEmpty()) {
                                        showErrorDialog(
                                            mainConfig.alertInternetBrokenServicesTitle,
                                            mainConfig.passwordAgainEmptyMessage
                                        )
                                    }
                                } else {
                                    // Reached only when each raw field has text, so this catches
                                    // fields that held only spaces. For example a new password of
                                    // "   " strips to an empty string and gets fieldEmptyMessage.
                                    if (!(oldPassword.length <= 0) && !(newPassword.length <= 0) && !(againPassword.length <= 0)) {
                                        // The comparison runs on the stripped values, so a new
                                        // password "x y" and a repeat "xy" count as equal, and
                                        // "xy" is what gets sent.
                                        if (newPassword == againPassword) {
                                            // Since the new and repeated values are equal at this
                                            // point, comparing old with the repeat rejects a new
                                            // password that equals the current one.
                                            if (oldPassword == againPassword) {
                                                showErrorDialog(
                                                    mainConfig.passwordNotMatchAtertTitle,
                                                    mainConfig.allPasswordSame
                                                )
                                            } else {
                                                // An empty email from userEmailAuth means no
                                                // signed-in user, and then no request is sent and
                                                // the unknownUser message is shown instead.
                                                if (database.userEmailAuth().isNotEmpty()) {
                                                    // The loading dialog is shown before the request,
                                                    // and each callback below must call
                                                    // dismissLoadingDialog to remove it.
                                                    showLoading()
                                                    database.updatePassword(
                                                        this,
                                                        database.userEmailAuth(),
                                                        oldPassword,
                                                        newPassword,
                                                        object :
                                                            DatabaseService.ResultHandler<FirebaseUser> {
                                                            // Copies the returned user's uid and email into
                                                            // GlobalApplication so other screens see the current
                                                            // account, then shows a success toast and finishes
                                                            // the activity.
                                                            override fun onSuccess(data: FirebaseUser) {
                                                                Log.e("onSuccess", data.uid)
                                                                GlobalApplication.userID = data.uid
                                                                GlobalApplication.userEmail = data.email
                                                                dismissLoadingDialog()
                                                                successToast =
                                                                    StyleableToast.Builder(this@PasswordChangeMainActivity)
                                                                        .backgroundColor(
                                                                            Color.parseColor(
                                                                                mainConfig.defaultGrayColor
                                                                            )
                                                                        )
                                                                        .textColor(Color.WHITE)
                                                                        .text("Erfolg")
                                                                        .iconStart(R.drawable.ic_success_24dp)
                                                                        .cornerRadius(60)
                                                                successToast.show()
                                                                finish()
                                                            }

                                                            // Shows the error toast, removes the loading dialog,
                                                            // then opens a dialog whose body is titleMessage,
                                                            // while message is only written to the log.
                                                            override fun onFailure(titleMessage: String, message: String) {
                                                                Log.e("onFailure", message)
                                                                errorToast =
                                                                    StyleableToast.Builder(this@PasswordChangeMainActivity)
                                                                        .backgroundColor(
                                                                            Color.parseColor(
                                                                                mainConfig.errorRedColor
                                                                            )
                                                                        )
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
                                                } else {
                                                    Log.e("email", "empty")
                                                    showErrorDialog(
                                                        mainConfig.alertInternetBrokenServicesTitle,
                                                        mainConfig.unknownUser
                                                    )
                                                }
                                            }
                                        } else {
                                            showErrorDialog(
                                                mainConfig.passwordNotMatchAtertTitle,
                                                mainConfig.passwordNotMatchAtertMessage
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
                    }
                }
            }
        }
    }

    /**
     * The window token of any attached view identifies the window, so the root layout's token is
     * enough to close the keyboard whichever field has focus.
     */
    private fun hideKeyboard() {
        val view = mainTopCoordinatorLayout.windowToken
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view, 0)
    }

    /**
     * Shows the loading dialog under the tag "dialog", which dismissLoadingDialog searches for.
     * Any exception from show, such as IllegalStateException after the activity state is saved, is
     * caught and logged, so no dialog appears in that case.
     */
    private fun showLoading() {
        val loadingCustomDialog = LoadingCustomDialog.newInstance("\u00c4nderung...")
        try {
            loadingCustomDialog.show(supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", e.toString())
        }
    }

    /**
     * Builds a one-button alert with the given title and message and shows it under the tag
     * "yesNoAlert". The click listener is attached after show, and both of its callbacks only
     * print, so the alert simply closes without any further action.
     */
    private fun showErrorDialog(title: String, message: String) {
        val customAlertDialogFragment: CustomAlertDialogFragment =
            CustomAlertDialogFragment.newInstance(title, message, "", "OK", 1)
        try {
            customAlertDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", e.toString())
        }
        customAlertDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onNoClicked() {
                println("onNoClicked")
            }

            override fun onYesClicked() {
                println("onYesClicked")
            }
        })
    }

    /**
     * Handler() binds to the looper of the thread that calls it. findFragmentByTag finds the
     * dialog only after its show transaction, which is committed asynchronously, has run, and the
     * 50 ms delay posts the lookup later than that. If nothing is found the call does nothing, and
     * the cast assumes the fragment tagged "dialog" is a LoadingCustomDialog.
     */
    private fun dismissLoadingDialog() {
        val handlerFinish = Handler()
        handlerFinish.postDelayed(object : Runnable {
            override fun run() {
                val prev = supportFragmentManager.findFragmentByTag("dialog")
                if (prev != null) {
                    val df = prev as LoadingCustomDialog
                    df.dismiss()
                }
            }
        }, 50)
    }
}
