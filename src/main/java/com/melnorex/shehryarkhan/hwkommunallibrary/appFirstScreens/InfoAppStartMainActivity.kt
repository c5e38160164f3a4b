/*
 * Shows an information screen with a toolbar and a start label. Tapping the label signs the user
 * in anonymously through DatabaseService and, after that succeeds, uploads a first-launch
 * timestamp. A loading dialog is shown before sign-in and dismissed on every callback path, found
 * again through the fragment tag "dialog" shared by showLoading and dismissLoadingDialog. The
 * sign-in uid is stored in GlobalApplication's static fields. On full success the task is cleared
 * and MainActivityLibrary starts; on failure an error toast appears, and sign-in failures also
 * show an alert dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.appFirstScreens

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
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

class InfoAppStartMainActivity : AppCompatActivity(), LoadingCustomDialog.OnLoadingDialogFragmentClickListener {
    /**
     * Built in each failure callback just before show, so it is only initialized once a failure
     * has happened.
     */
    lateinit var errorToast: StyleableToast.Builder
    private lateinit var successToast: StyleableToast.Builder

    val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
     val database = DatabaseService()
    private val global = GlobalApplication()
    private var screenHeight = 0
    private var screenWidth = 0
    private lateinit var backgroundImageView: ImageView
    private lateinit var topImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var detailsTextView: TextView
    private lateinit var appStartTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.info_app_start_main_activity)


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

        backgroundImageView = findViewById<ImageView>(R.id.info_app_background_imageView)

        // Same sizing as the data sync screen: a third of the screen height plus a dimension
        // resource per side, so displayScreenSize must run first.
        backgroundImageView.layoutParams.height = screenHeight / 3 + resources.getDimension(R.dimen.background_img_height_first_screens).toInt()
        backgroundImageView.layoutParams.width = screenHeight / 3 + resources.getDimension(R.dimen.background_img_width_first_screens).toInt()
        backgroundImageView.requestLayout()








       topImageView = findViewById<ImageView>(R.id.info_app_top_imageView)
       titleTextView = findViewById<TextView>(R.id.info_app_title_textView)
       detailsTextView = findViewById<TextView>(R.id.info_app_details_textView)
       appStartTextView = findViewById<TextView>(R.id.info_app_start_textView)

        detailsTextView.text = mainConfig.informationDetailsLabelText


        // The toolbar becomes the support action bar with the up arrow enabled, and its navigation
        // click calls onBackPressed to return to the previous screen.
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.info_app_start_toolbar)

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })





        // This second pass sets black title colors and the title string. The later
        // setNavigationOnClickListener replaces the earlier listener, and both do the same.
        setSupportActionBar(toolbar)

        val actionBar2 = supportActionBar
        if (actionBar2 != null) {
            setSupportActionBar(toolbar)
            actionBar2.setDisplayHomeAsUpEnabled(true)
            actionBar2.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)


            // The next line casts the toolbar's first child to TextView, and the cast throws if
            // that child is another view type.
            actionBar2.title = getString(R.string.info_title)
            (toolbar.getChildAt(0) as TextView).textSize = 18f
        }

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // navigationIcon is null when the toolbar has none. SRC_ATOP keeps the icon's shape while
        // painting it in the tint color.
        val navigationIcon = toolbar.navigationIcon
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)
        }




        appStartTextView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {


                // The dialog is added before the async call so that each callback below has a
                // dialog to dismiss.
                showLoading()


                database.signInAnonymously(this@InfoAppStartMainActivity, object : DatabaseService.ResultHandler<FirebaseUser> {
                    override fun onSuccess(data: FirebaseUser) {
                        Log.e("onSuccess", data.uid)
                        // An anonymous user has no email, so it is stored as an empty string next
                        // to the uid.
                        GlobalApplication.userID = data.uid
                        GlobalApplication.userEmail = ""

                        // Chained inside sign-in success, so the upload runs only once a user is
                        // signed in.
                        database.uploadUserFirstLaunchTimestamp(object : DatabaseService.ResultHandler<String> {

                            override fun onSuccess(data: String) {
                                Log.e("onSuccess", data)

                                dismissLoadingDialog()

                                val intent: Intent = Intent(this@InfoAppStartMainActivity, MainActivityLibrary::class.java)
                                // CLEAR_TASK with NEW_TASK removes this and all earlier activities
                                // of the task, so back from MainActivityLibrary does not return to
                                // the first screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK )
                                startActivity(intent)
                                // Replaces the default transition for this start and has to follow
                                // startActivity directly.
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }

                            // On upload failure the loading dialog is dismissed and userID
                            // stays set from sign-in; a toast appears.
                            override fun onFailure(titleMessage: String, message: String) {
                                dismissLoadingDialog()
                                errorToast = StyleableToast.Builder(this@InfoAppStartMainActivity)
                                        .backgroundColor(Color.parseColor(mainConfig.errorRedColor))
                                        .textColor(Color.WHITE)
                                        .text("Fehler")
                                        .iconStart(R.drawable.ic_error_exclam_24dp)
                                        .cornerRadius(60)
                                        .length(300)
                                errorToast.show()

                            }
                        })
                    }

                    // Clears both global fields so no id from an earlier attempt remains. It then
                    // shows a toast and an alert that uses the handler's titleMessage as its
                    // message.
                    override fun onFailure(titleMessage: String, message: String) {
                        Log.e("onFailure", message.toString())
                        dismissLoadingDialog()

                        GlobalApplication.userID = ""
                        GlobalApplication.userEmail = ""

                        errorToast = StyleableToast.Builder(this@InfoAppStartMainActivity)
                                .backgroundColor(Color.parseColor(mainConfig.errorRedColor))
                                .textColor(Color.WHITE)
                                .text("Fehler")
                                .iconStart(R.drawable.ic_error_exclam_24dp)
                                .cornerRadius(60)
                                .length(300)
                        errorToast.show()

                        showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, titleMessage)
                    }

                })



                Log.e("click", "appStartTextView")
            }
        })

    }


    /**
     * Builds an alert with an empty negative label and "OK" as the positive one. show is inside
     * try because a fragment transaction can throw, for example after state is saved. The listener
     * is attached after show and only prints which button was tapped.
     */
    fun showErrorDialog(title: String, message: String) {

        val confirmDialogFragment = CustomAlertDialogFragment.newInstance(title, message, "", "OK",1)

        try {
            confirmDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", "${Unit}")
        }
        confirmDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
            }
            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }

    fun showLoading() {
        // Tagged "dialog" so dismissLoadingDialog can find it later. If show fails, the error is
        // logged and the flow carries on without a dialog.
        val confirmDialogFragment = LoadingCustomDialog.newInstance("App starten...")
        try {
            confirmDialogFragment.show(supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", "${Unit}")
        }
    }

    /**
     * Waits 50 ms on a Handler bound to the calling thread's looper, which gives the show
     * transaction from showLoading time to commit. If no fragment has the tag by then, nothing
     * happens. The cast assumes the tagged fragment is a LoadingCustomDialog.
     */
    fun dismissLoadingDialog() {
        val mHandler2 = Handler()
        mHandler2.postDelayed({
            var f = supportFragmentManager?.findFragmentByTag("dialog")
            if (f != null) {
                (f as LoadingCustomDialog).dismiss()
            }
        }, 50)
    }

    /**
     * Fills screenHeight and screenWidth in pixels for the image sizing in initView.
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
     * Required by the loading dialog's listener interface and does nothing.
     */
    override fun onStandardClicked(dialog: LoadingCustomDialog) {
    }

}
