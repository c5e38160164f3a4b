/*
 * Shows the details of one collection item passed in the starting intent, and lets the user add it
 * to the device calendar. `onCreate` reads the item and calls `initView`, which finds the views
 * and fills the day, date, title, days-left, location and HTML description rows; empty values
 * collapse or hide their rows. The date, title and location strings kept in fields during that
 * fill are read again by `addEventToDefaultCalendar`, so the fill must run before any tap on the
 * appointment row. A tap checks both calendar permissions, asks through a yes/no dialog and the
 * system request when needed, and hands the event to the calendar app through an insert intent. If
 * permission was permanently refused, a snackbar opens the app settings, and
 * `goToSettingsFlagForCalendar` lets `onResume` continue the insert after the user returns.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallSingleItemDetails

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity.AbfallItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * The String fields start empty and are filled by the display methods in `initView`; the calendar
 * insert reads them later, so they hold whatever those methods derived from the item.
 */
class AbfallSingleItemDetailsActivity : AppCompatActivity() {
    private var mCalendarPermissionsGranted: Boolean = false
    /**
     * Set to true only by the snackbar action that opens the app settings; `onResume` clears it
     * and rechecks both calendar permissions, so coming back with permission granted goes straight
     * on to the event insert.
     */
    private var goToSettingsFlagForCalendar: Boolean = false

    /**
     * Holds the part of the item's date before the first "."; it drives the shown day and date,
     * the days-left count and the event start time.
     */
    private var dateInString: String = ""
    /**
     * Name of the first waste type, used as the title text and as both the title and description
     * of the calendar event.
     */
    private var mainTitleIn: String = ""
    /**
     * Name of the first district, shown in the location row and sent as the event location.
     */
    private var locationString: String = ""
    private var daysLeftString: String = ""
    private var webHtmlString: String = ""

    private var webView: WebView? = null

    private var abfallItem: AbfallItemsEntity? = null

    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout

    private lateinit var webViewRelativeLayout: RelativeLayout

    private lateinit var calendarMainLinearLayout: LinearLayout
    private lateinit var locationMainLinearLayout: LinearLayout
    private lateinit var appointmentMainLinearLayout: LinearLayout

    private lateinit var dateTextView: TextView
    private lateinit var dayTextView: TextView
    private lateinit var titleTextView: TextView
    private lateinit var calendarDaysTextView: TextView
    private lateinit var locationTextView: TextView

    private lateinit var calendarIconImageView: ImageView
    private lateinit var locationIconImageView: ImageView


    private val mainConfig: MainConfig = MainConfig()
    private val config: AppConfig = AppConfig()
    private val helper: HelperDate = HelperDate()

    companion object {
        private const val READ_CALENDAR: String = Manifest.permission.READ_CALENDAR
        private const val WRITE_CALENDAR: String = Manifest.permission.WRITE_CALENDAR

        // Request code given to `requestPermissions`; `onRequestPermissionsResult` ignores results
        // that carry any other code.
        private const val PERMISSIONS_REQUEST_WRITE_CALENDAR: Int = 123
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.abfall_single_item_details_activity)
        // The extra is required: the cast is to a non-null type, so a missing extra throws here,
        // and every later `abfallItem!!` relies on this line having passed.
        abfallItem = intent.extras?.get("ABFALL_ITEM") as AbfallItemsEntity


        // A boolean resource decides whether the screen is locked to portrait; otherwise
        // orientation is left free.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 ${javaClass.name}")
            requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } else {
            Log.e("deviceInfo= Tablet", "256  ${javaClass.name}")
        }

        // Must run after `setContentView`, because `initView` looks up every view by id in that
        // layout.
        initView()
    }

    private fun initView() {
        mainTopCoordinatorLayout = findViewById(R.id.abfall_details_coordinator_layout)
        val toolbar: Toolbar = findViewById(R.id.abfall_details_toolbar)

        dayTextView = findViewById(R.id.abfall_details_day_textView)
        dateTextView = findViewById(R.id.abfall_details_date_textView)
        titleTextView = findViewById(R.id.abfall_details_title_textView)
        locationTextView = findViewById(R.id.abfall_details_location_textView)
        calendarDaysTextView = findViewById(R.id.abfall_details_calendar_textView)

        locationIconImageView = findViewById(R.id.abfall_details_location_imageView)
        calendarIconImageView = findViewById(R.id.abfall_details_calendar_imageView)

        locationMainLinearLayout = findViewById(R.id.abfall_details_location_linearLayout)
        calendarMainLinearLayout = findViewById(R.id.abfall_details_calendar_linearLayout)
        appointmentMainLinearLayout = findViewById(R.id.abfall_details_appointment_linearLayout)

        webViewRelativeLayout = findViewById(R.id.abfall_details_webView_relativeLayout)

        // `dayDateTimeTextViewValue` must come before `calendarDaysTextViewFetch`, because it sets
        // `dateInString`, which the days-left count and the event start also read.
        dayDateTimeTextViewValue()
        titleDateTextView()
        calendarDaysTextViewFetch()
        locationTextViewValue()

        // The web view is looked up before `webViewContent`, which works through `webView?.apply`
        // and would skip all setup if it were null.
        webView = findViewById(R.id.abfall_details_webView)
        webViewContent()

        mainTopCoordinatorLayout.setBackgroundColor(Color.WHITE)
        setSupportActionBar(toolbar)
        val ab: ActionBar? = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }
        // Tapping the toolbar's back arrow leaves the screen through `onBackPressed`.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(toolbar)
        val ac: ActionBar? = supportActionBar
        if (ac != null) {

            setSupportActionBar(toolbar)
            ac.setDisplayHomeAsUpEnabled(true)
            ac.setDisplayShowHomeEnabled(true)


            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            ac.title = getString(R.string.abfall_title)
            // Assumes the toolbar's first child is a TextView; a different first child makes this
            // cast throw ClassCastException.
            val textView = toolbar.getChildAt(0) as TextView
            textView.textSize = 18f
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }
        // The safe call leaves an absent navigation icon untinted; when present it is tinted with
        // `colorDefaultTint`.
        toolbar.navigationIcon?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )

        // A tap starts the permission flow; if both calendar permissions are already granted, the
        // event is inserted at once.
        appointmentMainLinearLayout.setOnClickListener {
            println("appointmentMainLinearLayout tapped")
            getCalendarPermission()
        }

    }

    private fun dayDateTimeTextViewValue() {
        // For a value such as "A.B" this keeps "A"; a date with no "." is kept whole, because
        // `split` then returns the entire string as its first element.
        dateInString = abfallItem!!.datum.date.split(".")[0]
        val dateLong = helper.getStringToTimestamp(dateInString)
        // A null from `getStringToTimestamp` throws at `dateLong!!`; the value 12L takes the else
        // branch and leaves both day and date blank.
        if (dateLong != 12L) {
            dayTextView.text = helper.getOnlyDaySpell(dateLong!!)
            dateTextView.text = helper.getDateTimeSpell(dateLong)
        } else {
            dayTextView.text = ""
            dateTextView.text = ""
        }
    }

    private fun titleDateTextView() {
        // This reads the first entry of muelltypenEntity; an empty list gives an empty title. The
        // same list is read again for the web description.
        mainTitleIn = abfallItem!!.muelltypenEntity.firstOrNull()?.bezeichnung ?: ""
        // A non-empty title gets 9 dp of top padding; an empty one keeps the empty text and drops
        // the padding so the row adds no extra space.
        if (mainTitleIn.isNotEmpty()) {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, helper.dpsToPixels(this, 9), 0, 0)
            titleTextView.requestLayout()
        } else {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, 0, 0, 0)
            titleTextView.requestLayout()
        }
    }

    private fun calendarDaysTextViewFetch() {
        // The helper returns the count as a string; an empty string sends the code to the branch
        // that hides the row.
        daysLeftString = helper.getNumberOfDaysBetDate(dateInString)

        if (daysLeftString.isNotEmpty()) {
            println("daysleft: $daysLeftString")
            // Worked cases: "0" shows "Heute", "1" shows "Morgen", "5" shows "In 5 Tagen". A
            // non-empty string that is not a whole number makes `toInt` throw
            // NumberFormatException.
            if (daysLeftString.toInt() == 0) {
                calendarDaysTextView.text = "Heute"
            } else if (daysLeftString.toInt() == 1) {
                calendarDaysTextView.text = "Morgen"
            } else {
                calendarDaysTextView.text = "In $daysLeftString Tagen"
            }
            calendarMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 8), 0, 0)
            calendarMainLinearLayout.requestLayout()
        } else {
            calendarDaysTextView.text = daysLeftString
            // For an empty count the row is shrunk, unpadded and made INVISIBLE, which keeps its
            // slot in the layout, unlike the location row below, which uses GONE.
            calendarMainLinearLayout.layoutParams.height = -15
            calendarMainLinearLayout.setPadding(0, 0, 0, 0)
            calendarMainLinearLayout.requestLayout()
            calendarMainLinearLayout.visibility = View.INVISIBLE
        }
    }

    private fun locationTextViewValue() {
        // This reads the first entry of bezirkeEntity; an empty list gives an empty location.
        locationString = abfallItem!!.bezirkeEntity.firstOrNull()?.bezeichnung ?: ""
        // A non-empty location gets 15 dp of top padding; an empty one is shrunk, unpadded and set
        // to GONE so it takes no space.
        if (locationString.isNotEmpty()) {
            locationTextView.text = locationString
            locationMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 15), 0, 0)
            locationMainLinearLayout.requestLayout()
        } else {
            locationTextView.text = locationString
            locationMainLinearLayout.layoutParams.height = -15
            locationMainLinearLayout.setPadding(0, 0, 0, 0)
            locationMainLinearLayout.requestLayout()
            locationMainLinearLayout.visibility = View.GONE
        }
    }

    private fun webViewContent() {
        // Reads the description of the same first waste type that gave the title; an empty list or
        // a null description both yield "" and collapse the web view container.
        webHtmlString = abfallItem!!.muelltypenEntity.firstOrNull()?.beschreibung ?: ""


        if (webHtmlString.isNotEmpty()) {
            webView?.apply {
                settings?.apply {
                    // Scripts in the description HTML can run and open windows; navigation and
                    // chrome events go to the custom client classes, which receive this activity.
                    javaScriptEnabled = true
                    javaScriptCanOpenWindowsAutomatically = true
                }
                webViewClient = CustomWebViewClient(this@AbfallSingleItemDetailsActivity, this)
                webChromeClient =
                    CustomWebChromeClient(this@AbfallSingleItemDetailsActivity)
                // Passing null as the base URL and history URL loads the string directly as UTF-8
                // HTML.
                loadDataWithBaseURL(null, webHtmlString, "text/html", "UTF-8", null)
                // A transparent background lets the white set on the coordinator layout show
                // behind the HTML.
                setBackgroundColor(0x00000000)
            }
            webViewRelativeLayout.setPadding(0, helper.dpsToPixels(this, 20), 0, 0)
            webViewRelativeLayout.requestLayout()
        } else {
            webViewRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            webViewRelativeLayout.setPadding(0, 0, 0, 0)
            webViewRelativeLayout.requestLayout()
        }


    }

    private fun addEventToDefaultCalendar() {

        println("addEventToDefaultCalendar")
        // The timestamp is computed again from `dateInString` and is treated as seconds, since it
        // is multiplied by 1000 below; a null result throws at the `!!`.
        val startTimeTimestamp = helper.getStringToTimestamp(dateInString)

        val intent = Intent(Intent.ACTION_INSERT)
        intent.type = "vnd.android.cursor.item/event"
        intent.putExtra(CalendarContract.Events.TITLE, mainTitleIn)
        intent.putExtra(
            CalendarContract.Events.EVENT_LOCATION,
            locationString
        )
        intent.putExtra(CalendarContract.Events.DESCRIPTION, mainTitleIn);

        println("startTimeTimestamp == 0   ")
        // The calendar is set to UTC, so adding one day later always adds exactly 24 hours.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // These formatters use the device's default time zone, not the UTC set on the calendar.
        val yearFormat = SimpleDateFormat("yyyy")
        val monthFormat = SimpleDateFormat("MM")
        val dayFormat = SimpleDateFormat("dd")

        calendar.timeZone = TimeZone.getTimeZone("UTC")
        val netDate = Date(startTimeTimestamp!! * 1000)

        val year = yearFormat.format(netDate).toInt()
        val month = monthFormat.format(netDate).toInt()
        val day = dayFormat.format(netDate).toInt()

        calendar.set(year, month, day, 0, 0, 0)

        // From here the begin time is the instant of `netDate`; for example, a timestamp of
        // 1700000000 seconds gives 1700000000000 ms.
        calendar.time = netDate

        intent.putExtra(
            CalendarContract.Events.ALL_DAY, true
        )



        intent.putExtra(
            CalendarContract.Events.EVENT_TIMEZONE,
            TimeZone.getTimeZone("UTC")
        )

        // Begin and end are sent in milliseconds; with the example above, the end becomes
        // 1700086400000 ms, one UTC day later.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.timeInMillis)
        calendar.add(Calendar.DAY_OF_MONTH, 1) // Add 24 hours to get the end time for the all-day event
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.timeInMillis)

        // The calendar app opens in a new task that is kept out of the recents list.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        startActivity(intent)
    }

    private fun getCalendarPermission() {
        // Both READ_CALENDAR and WRITE_CALENDAR must be granted; if either is missing, the custom
        // dialog is shown instead of asking the system straight away.
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                READ_CALENDAR
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                applicationContext,
                WRITE_CALENDAR
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            println("getLocationPermission: called 4")
            val alertDialogYesNo =
                CustomAlertDialogFragment.newInstance(
                    mainConfig.alertEventServicesTitle,
                    mainConfig.alertEventServicesMessage,
                    mainConfig.eventServicesActionTitleOne,
                    mainConfig.eventServicesActionTitleTwo,
                    2
                )
            // A failure to show the dialog is only logged, and the listener below is still
            // attached afterwards.
            try {
                alertDialogYesNo.show(supportFragmentManager, "yesNoAlert")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", Unit.toString())
            }
            // "Yes" asks the system for both permissions under
            // `PERMISSIONS_REQUEST_WRITE_CALENDAR`, and the answer arrives in
            // `onRequestPermissionsResult`; "No" only prints a log line.
            alertDialogYesNo.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {

                    println("onYesClicked")
                    val permissions: Array<String> = arrayOf(READ_CALENDAR, WRITE_CALENDAR)

                    ActivityCompat.requestPermissions(
                        this@AbfallSingleItemDetailsActivity,
                        permissions,
                        PERMISSIONS_REQUEST_WRITE_CALENDAR
                    )
                }

                override fun onNoClicked() {

                    println("onNoClicked")
                }
            })
        } else {
            addEventToDefaultCalendar()
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")
        when (requestCode) {
            PERMISSIONS_REQUEST_WRITE_CALENDAR -> {
                // Reset before the results are read, so a denial or an empty result leaves it
                // false.
                mCalendarPermissionsGranted = false


                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty()) {

                        // Only the first result is checked, which is READ_CALENDAR in the order
                        // built in `onYesClicked`.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            println("onRequestPermissionsResult: permission granted")

                            mCalendarPermissionsGranted = true
                            addEventToDefaultCalendar()
                        } else {
                            println("onRequestPermissionsResult: permission not granted")
                            mCalendarPermissionsGranted = false


                            // Each requested permission is sorted three ways: rationale still
                            // available means a plain denial; granted means nothing to do; neither
                            // is treated as "never ask again".
                            var somePermissionsForeverDenied = false
                            for (permission in permissions) {
                                when {
                                    ActivityCompat.shouldShowRequestPermissionRationale(
                                        this,
                                        permission
                                    ) -> {
                                        //denied
                                        println("denied  $permission");
                                    }
                                    ActivityCompat.checkSelfPermission(
                                        this,
                                        permission
                                    ) == PackageManager.PERMISSION_GRANTED -> {
                                        //allowed
                                        println("allowed  $permission");
                                    }
                                    else -> {
                                        //set to never ask again
                                        println("set to never ask again  $permission");
                                        somePermissionsForeverDenied = true
                                    }
                                }
                            }

                            // Only a permanent refusal gets the snackbar; a plain denial ends the
                            // flow silently until the next tap.
                            if (somePermissionsForeverDenied) {
                                println("somePermissionsForeverDenied")
                                Snackbar.make(
                                    mainTopCoordinatorLayout,
                                    mainConfig.snackbarCalendarMessage,
                                    Snackbar.LENGTH_LONG
                                )
                                    .setAction(mainConfig.snackbarCalendarBtnTitle) {
                                        // Set before leaving, so `onResume` knows to recheck
                                        // permissions when the user comes back from settings.
                                        goToSettingsFlagForCalendar = true
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        // A "package:" URI with this app's package name opens this
                                        // app's own details page in system settings.
                                        val uri = Uri.parse("package:$packageName")
                                        intent.data = uri

                                        intent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                        startActivity(intent)
                                    }.apply {
                                        // Raises the snackbar's line limit to
                                        // `mainConfig.maxLinesSnackBar` so a long message wraps
                                        // instead of being cut off.
                                        view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).maxLines =
                                            mainConfig.maxLinesSnackBar  //show multiple line
                                        setCallback(object : Snackbar.Callback() {})
                                        show()
                                    }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so later resumes do nothing unless the settings action runs
        // again.
        if (goToSettingsFlagForCalendar) {
            goToSettingsFlagForCalendar = false
            // The insert continues only when both permissions were granted in settings; otherwise
            // only a log line is printed.
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                addEventToDefaultCalendar()
            } else println("nop permission")
        }
    }


}
