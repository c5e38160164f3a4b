/*
 * Shows one bookmark's title and date, taken from the launching Intent, and lets the user edit the
 * title or delete the bookmark through DatabaseService. onCreate may lock the orientation, then
 * calls initView. initView binds the views, sets up the toolbar, reads the "DATE", "MD5" and
 * "TITLE" extras, and fills the two edit fields. md5String keys both database calls. Delete
 * finishes the screen on success, and onBackPressed sends the title only when it differs from
 * titleString. Both calls are skipped when GlobalApplication.userID is empty.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.editBookmark

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class EditBookmarkActivity : AppCompatActivity() {


    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Used for the delete and title-update calls, which report back through ResultHandler
     * callbacks.
     */
    private val database = DatabaseService()
    private lateinit var dateTextView: TextView
    private lateinit var dateBorderTextView: TextView
    private lateinit var titleTextView: TextView
    private lateinit var titleBorderTextView: TextView
    private lateinit var titleEditText: EditText
    private lateinit var dateEditText: EditText
    private lateinit var deleteIconImageView: ImageView
    private lateinit var mainConstraintLayout: ConstraintLayout
    /**
     * Record key sent to both database calls; it is the literal text "null" when the MD5 extra is
     * absent.
     */
    private var md5String = ""
    /**
     * Title as received, kept unchanged so onBackPressed can tell whether the user edited it.
     */
    private var titleString = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_bookmark_activity)

        // When the portrait_only resource is true the screen is locked to portrait; otherwise the
        // orientation is left free.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            this.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)
        }

        // initView depends on the layout set above, since it looks up every view by id.
        initView()
    }


    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.edit_bookmark_toolbar)

        deleteIconImageView =
            findViewById<ImageView>(R.id.edit_bookmark_toolbar_delete_imageView)
        // Tints the delete icon with the shared default tint colour.
        deleteIconImageView.setColorFilter(DefaultConfig.defaultTintColor)


        mainConstraintLayout =
            findViewById<ConstraintLayout>(R.id.main_edit_bookmark_constraint_Layout)
        titleTextView = findViewById<TextView>(R.id.bookmark_edit_title_textView)
        dateTextView = findViewById<TextView>(R.id.bookmark_edit_date_textView)
        titleBorderTextView =
            findViewById<TextView>(R.id.bookmark_edit_title_border_textView)
        dateBorderTextView = findViewById<TextView>(R.id.bookmark_edit_date_border_textView)
        titleEditText = findViewById<EditText>(R.id.bookmark_edit_title_editText)
        dateEditText = findViewById<EditText>(R.id.bookmark_edit_date_editText)


        // Both callers put "DATE" as a formatted String. checkNotNull throws IllegalStateException
        // when it is missing.
        val date = this.intent.extras?.getString("DATE")
        checkNotNull(date)
        Log.e("date", date.toString())



        // Set the Toolbar as the ActionBar
        setSupportActionBar(toolbar)
        val ab: ActionBar? = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }


        toolbar.setNavigationOnClickListener { onBackPressed() }


        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            //setting support actionBar with toolbar
            setSupportActionBar(toolbar)

            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            // The ActionBar title is a string resource, not the bookmark's own title.
            actionBar.title = getString(R.string.edit_bookmark)

            // Requires the toolbar's second child to be a TextView; any other view there makes
            // this cast throw ClassCastException.
            val textView = toolbar.getChildAt(1) as TextView
            textView.textSize = 18f

        }

        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The up arrow is tinted in place using SRC_ATOP; if there is no navigation icon, this is
        // skipped.
        val upArrow = toolbar.navigationIcon
        if (upArrow != null) {
            upArrow.setColorFilter(
                toolbar.resources.getColor(R.color.colorDefaultTint),
                PorterDuff.Mode.SRC_ATOP
            )

        }

        val md5 = intent.extras
        // A missing extras Bundle throws IllegalStateException; a missing key instead yields the
        // default text "null".
        checkNotNull(md5)
        md5String = md5.getString("MD5", "null")

        val title = intent.extras
        checkNotNull(title)
        titleString = title.getString("TITLE", "null")

        Log.e("md5String", md5String)


        // Must run after titleString is assigned above; otherwise the field would show an empty
        // string.
        titleEditValueSet()
        dateEditValueSet()

        //when clicked anywhere on screen keyboard should be closed and also focus on editText should be removed
        mainConstraintLayout.setOnClickListener { view: View? ->
            hideKeyboard()
        }

        // Tapping the date field also hides the keyboard and drops focus from the title field.
        dateEditText.setOnClickListener { view: View ->
            hideKeyboard()
        }

        dateTextView.setOnClickListener(View.OnClickListener { view: View ->
            hideKeyboard()
        })
        titleTextView.setOnClickListener(View.OnClickListener { view: View ->
            hideKeyboard()
        })
        // Tapping the delete icon asks the database to remove the record keyed by md5String.
        deleteIconImageView.setOnClickListener(View.OnClickListener {
            Log.e("delete", "deleted")

            deleteBookmark()
        })


    }

    private fun deleteBookmark() {

        // With an empty userID nothing happens, and the screen stays open.
        if (GlobalApplication.userID != "") {

            database.deleteItemWithMd5(
                md5String,
                object : DatabaseService.ResultHandler<String> {
                    override fun onSuccess(data: String) {
                        Log.e("documentID", data)
                        // The screen closes only after the database confirms the delete; on
                        // failure the error is logged and the screen stays.
                        finish()


                    }

                    override fun onFailure(titleMessage: String, message: String) {
                        Log.e("onFailure", message)

                    }
                })

        }


    }


    /**
     * Returns true for KEYCODE_BACK without calling super, so that key-down is consumed here;
     * other keys use the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var onKeyDownCode = false

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("KEYCODE_BACK", "back")
            onKeyDownCode = true
        } else {
            onKeyDownCode = super.onKeyDown(keyCode, event)
        }

        return onKeyDownCode
    }

    override fun onBackPressed() {
        // The superclass call comes first, so the update below is sent while the screen is already
        // closing, and its result is only logged.
        super.onBackPressed()
        Log.e("onBackPressed", "back")
        Log.e("old", titleString)
        Log.e("new", titleEditText.text.toString())
        if (GlobalApplication.userID != "") {
            // The comparison is exact. For example, old "Intro" and new "Intro " (with a trailing
            // space) differ, so an update is sent; unchanged text sends nothing.
            if (titleString != titleEditText.text.toString()) {
                database.updateBookmarkField(md5String, titleEditText.text.toString(),
                    object : DatabaseService.ResultHandler<String> {
                        override fun onSuccess(data: String) {
                            Log.e("onSuccess", data)
                        }

                        override fun onFailure(titleMessage: String, message: String) {
                            Log.e("onFailure", titleMessage)
                        }
                    })
            }
        }
    }

    //setting saved value to date editText
    private fun dateEditValueSet() {
        // If extras were null, the safe call gives null and toString turns it into "null". Extras
        // were already checked in initView, though.
        val date = intent.extras
        //let's extract data from bundle
        val dateString = date?.getString("DATE", "null").toString()
        dateEditText.setText("$dateString")
    }

    private fun titleEditValueSet() {

        // Concatenating with "" makes the text a String; titleString holds "null" when the TITLE
        // extra was missing.
        titleEditText.setText("" + titleString)
    }

    //hiding keyboard
    private fun hideKeyboard() {
        val imm = getSystemService(
            INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // Flag 0 hides the keyboard, using the root layout's window token so it works whichever
        // view has focus.
        imm.hideSoftInputFromWindow(mainConstraintLayout.windowToken, 0)
        // Only the title field loses focus, since it is the only field the user is meant to type
        // in.
        titleEditText.clearFocus()

    }


}
