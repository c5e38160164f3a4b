/*
 * Shows the signed-in account screen: the user's email, and entry points for signing out, deleting
 * the account, changing the password and resetting a forgotten password. Setup runs through
 * onCreate, which registers a sign-out notification observer, locks phones to portrait and calls
 * initView, which wires the views and the toolbar. Sign-out goes through a yes/no dialog and
 * DatabaseService.signOutUser. Deletion opens a text-input dialog whose OK callback is a separate
 * class. The loading dialog, toasts and error dialog are exposed as internal or public members so
 * that result handlers such as CreateCategoryResultHandler can drive them from outside.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.loggedState

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.EditTextCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.LoadingCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.logRegistration.LoginMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.passwordForgot.PasswordForgotMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.muddzdev.styleabletoast.StyleableToast

/**
 * Show settings of Account. Log out, delete or password change.
 */
class SettingsLoggedMainActivity : AppCompatActivity() {

    lateinit var sharedPreference: SharedPreference

    /**
     * Assigned in the init block, which runs at construction before onCreate, so the non-null
     * assertions in onCreate and onDestroy find it set.
     */
    private var signOutResponseReceiver: SignOutResponseReceiver? = null

    /**
     * Public and lateinit so that external result handlers can build and store the toast; reading
     * them before any assignment throws UninitializedPropertyAccessException.
     */
    lateinit var successToast: StyleableToast.Builder
    lateinit var errorToast: StyleableToast.Builder

    private lateinit var emailValueText: TextView
    private lateinit var passwordIndicatorImageView: ImageView
    private lateinit var footerTextView: TextView
    private lateinit var deleteAccountTextView: TextView
    private lateinit var signOutButtonTextView: TextView
    private lateinit var passwordForgotTextView: TextView

    private lateinit var passwordRelativeLayout: RelativeLayout
    private lateinit var passwordForgotLinearLayout: LinearLayout

    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var swipeToRefreshLayout: SwipeRefreshLayout

    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Public because result handlers read its colours and alert texts from this activity.
     */
    val mainConfig = MainConfig()
    val database = DatabaseService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_logged_main_activity)

        // Registered with the same instance that onDestroy removes, so the pair must keep using
        // this one field.
        NotificationCenter.addObserver(this, NotificationType.SignOutResult, signOutResponseReceiver!!)
        sharedPreference = SharedPreference(this)

        // The boolean resource selects the behaviour: when it is true the screen is forced to
        // portrait, and when it is false the orientation stays free.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)
        }
        initView()
    }

    private fun initView() {
        mainTopCoordinatorLayout = findViewById(R.id.settings_logged_main_coordinatorLayout)
        swipeToRefreshLayout = findViewById(R.id.settings_logged_swipeContainer)
        // The swipe container is only used as a layout wrapper here; refreshing is turned off and
        // the gesture disabled.
        swipeToRefreshLayout.isRefreshing = false
        swipeToRefreshLayout.isEnabled = false

        emailValueText = findViewById(R.id.settings_logged_email_value_textView)
        passwordIndicatorImageView = findViewById(R.id.settings_logged_indicator_imageView)
        footerTextView = findViewById(R.id.settings_logged_footer_textView)

        signOutButtonTextView = findViewById(R.id.settings_logged_sign_out_textView)
        deleteAccountTextView = findViewById(R.id.settings_logged_delete_button_textView)

        passwordRelativeLayout = findViewById(R.id.settings_logged_password_relativeLayout)
        passwordForgotLinearLayout = findViewById(R.id.settings_logged_forget_password_LinearLayout)
        passwordForgotTextView = findViewById(R.id.settings_logged_forget_password_textView)

        passwordForgotTextView.text = getString(R.string.password_forgot) + " ?"
        // The OR keeps the view's existing paint flags and only adds underlining.
        passwordForgotTextView.setPaintFlags(passwordForgotTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG);
        toolbarSetup()

        signOutButtonTextView.setOnClickListener {
            Log.e("tap", "signOutButtonTextView")
            showBeforeDeleteDialog(mainConfig.alertLogoutTitle, mainConfig.alertLogoutMessage)
        }

        deleteAccountTextView.setOnClickListener {
            Log.e("tap", "deleteAccountTextView")
            // The delete button opens the input dialog; what happens on OK is decided by
            // CreateCategoryDialogCallback.
            showCreateCategoryDialog()
        }

        passwordRelativeLayout.setOnClickListener {
            Log.e("tap", "passwordRelativeLayout")
            val intent = Intent(this, PasswordChangeMainActivity::class.java)
            startActivity(intent)
        }

        passwordForgotTextView.setOnClickListener {
            Log.e("password", "forget")
            val intent = Intent(this, PasswordForgotMainActivity::class.java)
            startActivity(intent)
        }

        // The email comes from the database service's auth state rather than from the saved
        // preferences.
        emailValueText.text = database.userEmailAuth()
    }

    /**
     * Attaches the toolbar as the action bar, enables the up arrow, which triggers onBackPressed,
     * sets black title text at 18sp and tints the navigation icon. The repeated
     * setSupportActionBar calls all attach the same toolbar.
     */
    private fun toolbarSetup() {
        val toolbar = findViewById<View>(R.id.settings_logged_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val ab = supportActionBar

        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)

            actionBar.title = mainConfig.titleLoggedAccount
            // Assumes the toolbar's child at index 1 is its title TextView; if another view sits
            // there, the cast throws ClassCastException.
            val mTextView = toolbar.getChildAt(1) as TextView
            mTextView.textSize = 18.0f //18sp
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val backIcon: Drawable? = toolbar.navigationIcon
        backIcon?.let {
            // SRC_ATOP replaces the icon's colour with the tint while keeping its alpha shape.
            it.setColorFilter(toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun showCreateCategoryDialog() {
        // The dialog starts with an empty text and the delete title, message and placeholder from
        // MainConfig.
        val editDialog = EditTextCustomDialog.newInstance(null, mainConfig.deleteTextFieldPlaceholder, "", false, mainConfig.alertDeleteTitle, mainConfig.alertDeleteMessage)
        editDialog.onOk = CreateCategoryDialogCallback(this, editDialog)
        // Errors from show() are caught and only logged, so a failed dialog leaves the screen
        // unchanged.
        try {
            editDialog.show(supportFragmentManager, "editDescription")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
    }

    private fun showBeforeDeleteDialog(title: String, message: String) {
        // Despite the name, this dialog asks for sign-out confirmation, using the logout action
        // titles.
        val alertDialog = CustomAlertDialogFragment.newInstance(title, message, mainConfig.logoutActionTitleOne, mainConfig.logoutActionTitleTwo, 1)
        try {
            alertDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        // The listener is attached after show(). show() only schedules the fragment transaction,
        // so the listener is in place before the user can tap.
        alertDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                //call LOGOUT Logic
                println("onYesClicked")
                database.signOutUser(object : DatabaseService.ResultHandler<String> {
                    override fun onSuccess(data: String) {
                        Log.e("tapSignOut", data)
                        // Stores the sign-out flag in preferences before navigating, so later
                        // screens can read it.
                        sharedPreference.save("SIGNOUT_STATE", true)
                        successToast = (StyleableToast.Builder(this@SettingsLoggedMainActivity).backgroundColor(Color.parseColor(mainConfig.defaultGrayColor)).textColor(Color.WHITE).text("Erfolg").iconStart(R.drawable.ic_success_24dp).cornerRadius(60))
                        successToast.show()
                        val loginIntent = Intent(this@SettingsLoggedMainActivity, LoginMainActivity::class.java)
                        // Starts the login screen in a cleared task, so the settings screen is
                        // removed from the back stack.
                        loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(loginIntent)
                    }

                    override fun onFailure(titleMessage: String, message: String) {
                        // On failure only a log entry is written; the user sees no toast or
                        // dialog.
                        Log.e(titleMessage, message)
                    }
                })
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }

    internal fun showLoading() {
        // Uses the tag "dialog", which dismissLoadingDialog looks up to find this dialog again.
        val loadingDialog = LoadingCustomDialog.newInstance("Löschen...")
        try {
            loadingDialog.show(supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
    }

    internal fun showErrorDialog(title: String, message: String) {
        // Only the second action gets a label ("OK"). The click handling is supplied by
        // ErrorDialogYesNoClick.
        val easyDialog = CustomAlertDialogFragment.newInstance(title, message, "", "OK", 1)
        try {
            easyDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        easyDialog.setOnYesNoClick(ErrorDialogYesNoClick())
    }

    /**
     * Dismissal runs 50 ms later on the handler's looper. If no fragment tagged "dialog" exists by
     * then, nothing happens.
     */
    internal fun dismissLoadingDialog() {
        val handler = Handler()
        val runnable = Runnable {
            val dialogFramment = supportFragmentManager.findFragmentByTag("dialog")
            if (dialogFramment != null) {
                // The cast assumes the fragment under the tag "dialog" is a LoadingCustomDialog,
                // as showLoading creates it.
                val dialog = dialogFramment as LoadingCustomDialog?
                dialog!!.dismiss()
            }
        }
        handler.postDelayed(runnable, 50)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver must be removed here, so the notification center stops holding a reference
        // to the destroyed activity.
        NotificationCenter.removeObserver(this, signOutResponseReceiver!!)
    }

    init {
        signOutResponseReceiver = SignOutResponseReceiver()
    }
}
