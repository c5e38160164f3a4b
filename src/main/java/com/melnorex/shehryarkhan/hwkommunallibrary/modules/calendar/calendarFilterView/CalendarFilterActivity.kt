/*
 * Runs a calendar filter screen where the user types a search text, ticks categories in a list and
 * picks a from and a till date, then turns those choices into query parameters appended to the
 * calendar URL from AppConfig. The choices live in fields: the search text, the adapter's
 * checkedItems, and two timestamps in seconds. finishedPressed and jsonUrlPrepare join these into
 * one URL and post it through NotificationCenter as CalendarFilterUrlPass before the screen
 * finishes. onPause writes the choices to preferences, and initView and checkSharedPreferences
 * read them back on the next onCreate. After each change the reset button's visibility is
 * recomputed, and clearElements wipes both the in-memory state and the stored keys.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarInterface.CalendarFilterItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class CalendarFilterActivity : AppCompatActivity() {
    private val mainConfig = MainConfig()

    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var filterItemsRecyclerView: RecyclerView
    private lateinit var searchBarView: SearchView
    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    private lateinit var searchTitleTextView: TextView
    private lateinit var recyclerViewTitleTextView: TextView
    private lateinit var dateTitleTextView: TextView
    private lateinit var fromDateTitleTextView: TextView
    private lateinit var tillDateTitleTextView: TextView
    private lateinit var fromDateValueTextView: TextView
    private lateinit var tillDateValueTextView: TextView
    private lateinit var fromDateRelativeLayout: RelativeLayout
    private lateinit var tillDateRelativeLayout: RelativeLayout
    private lateinit var fromDateCrossImageView: ImageView
    private lateinit var tillDateCrossImageView: ImageView
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * Mirrors the SearchView text, updated on every onQueryTextChange. It is one of four
     * conditions, together with zero ticked items and both date labels showing "--", that together
     * mean no filter is set.
     */
    private var searchBarTextString: String = ""
    /**
     * Number of ticked categories. It is seeded from the size of the stored selection list and
     * refreshed from the adapter's checkedItems on each row tap.
     */
    private var checkedItemsFromViewCount: Int = 0

    /**
     * Holds one "kategories[]=<id>" entry per checked item, filled in finishedPressed; only
     * clearElements empties it.
     */
    private val selectedIdsInString = mutableListOf<String>()
    /**
     * The three query fragments below are each appended by jsonUrlPrepare only when non-empty, so
     * an empty string means that part is left out of the URL.
     */
    private var combinedIdsString= ""
    private var combinedSearchText= ""
    private var combinedTimestampString= ""

    /**
     * Formatted label text of the picked dates; onPause stores a date's timestamp only when its
     * string here is non-empty.
     */
    private var selectedFromDateString= ""
    private var selectedTillDateString= ""

    /**
     * Seconds since the epoch (Date.time / 1000); 0L means no date has been chosen yet, which
     * preAssignDefaultDateTimestamp and checkSharedPreferences test for.
     */
    private var selectedTimestampFrom: Long= 0L
    private var selectedTimestampTill: Long=0L

    private lateinit var calendarFilterItemsAdapter: CalendarFilterItemsListAdapter
    /**
     * Picker1 bounds apply to the from dialog and Picker2 bounds to the till dialog, in
     * milliseconds as DatePicker.minDate/maxDate expect. Picking a from date raises the till
     * dialog's minimum to it, and picking a till date lowers the from dialog's maximum to it.
     */
    private var minDateMilliSecondsPicker1 : Long = 0
    private var maxDateMilliSecondsPicker1 : Long = 0

    private var minDateMilliSecondsPicker2 : Long = 0
    private var maxDateMilliSecondsPicker2 : Long = 0

    private lateinit var sharedPreference : SharedPreference
    /**
     * Ticked items read back from the CALENDAR_FILTER_MODEL_ITEMS JSON; these are separate objects
     * from the Intent list, so they are matched to it by id.
     */
    private var retrieveCalendarSelectedItems : MutableList<CalendarFilterSelectedDataModel?> =  mutableListOf<CalendarFilterSelectedDataModel?>()

    /**
     * Full category list passed in the Intent; each item's isSelected flag drives its row's
     * checked state in the adapter.
     */
    private var calendarFilterItems : MutableList<CalendarFilterSelectedDataModel> = mutableListOf<CalendarFilterSelectedDataModel>()

    /**
     * Starts as the base calendar URL. jsonUrlPrepare appends to this field in place, and
     * clearElements sets it back to config.getCalendarUrl().
     */
    private var filterUrl = AppConfig().getCalendarUrl()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_filter_activity)

        // The portrait_only boolean resource locks the screen to portrait; otherwise orientation
        // is left to the system.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)
        }

        // initView must run first because checkSharedPreferences writes into the views and adapter
        // it sets up. Its setQuery call also fires the query listener registered here, which is
        // how searchBarTextString gets its restored value. sharedPreference is created just
        // before, since checkSharedPreferences reads it immediately.
        initView()
        sharedPreference = SharedPreference(this@CalendarFilterActivity)
        checkSharedPreferences()
    }

    /**
     * Each key serves both as a preference key and as a key in the HashMap posted with
     * CalendarFilterUrlPass.
     */
    companion object {
        const val CALENDAR_FILTER_ACTIVE_STATE = "CALENDAR_FILTER_ACTIVE_STATE"
        const val CALENDAR_FILTER_URL_PASS = "CALENDAR_FILTER_URL_PASS"
        const val CALENDAR_SEARCH_TEXT = "CALENDAR_SEARCH_TEXT"
        const val CALENDAR_FILTER_MODEL_ITEMS = "CALENDAR_FILTER_MODEL_ITEMS"
        const val CALENDAR_FILTER_FROM_DATE = "CALENDAR_FILTER_FROM_DATE"
        const val CALENDAR_FILTER_TILL_DATE = "CALENDAR_FILTER_TILL_DATE"
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.calendar_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.calendar_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.calendar_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.calendar_toolbar_title_textView)
        searchBarView = findViewById(R.id.calendar_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.calendar_filter_coordinator_layout)
        filterItemsRecyclerView = findViewById(R.id.calendar_filter_recyclerView)
        searchTitleTextView = findViewById(R.id.calendar_filter_search_view_title_textView)
        recyclerViewTitleTextView = findViewById(R.id.calendar_filter_list_view_title_textView)
        fromDateCrossImageView = findViewById(R.id.calendar_filter_from_date_cross_imageView)
        tillDateCrossImageView = findViewById(R.id.calendar_filter_till_date_cross_imageView)
        dateTitleTextView = findViewById(R.id.calendar_filter_date_picker_view_title_textView)
        fromDateTitleTextView = findViewById(R.id.calendar_filter_from_date_title_TextView)
        fromDateValueTextView = findViewById(R.id.calendar_filter_from_date_value_TextView)
        tillDateTitleTextView = findViewById(R.id.calendar_filter_till_date_title_TextView)
        tillDateValueTextView = findViewById(R.id.calendar_filter_till_date_value_TextView)
        fromDateRelativeLayout = findViewById(R.id.calendar_filter_from_main_relativeLayout)
        tillDateRelativeLayout = findViewById(R.id.calendar_filter_till_main_relativeLayout)

        // Tapping a title only drops search focus and hides the keyboard, so the user can leave
        // the search field without typing.
        dateTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
            println("dateTitleTextView   ")
        }

        // The keyboard is hidden before the date dialog opens so it doesn't stay over the dialog.
        fromDateRelativeLayout.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()

            println("fromDateRelativeLayout   ")
            showDatePickerDialogFrom()

        }

        tillDateRelativeLayout.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()

            println("tillDateRelativeLayout   ")
            showDatePickerDialogTill()

        }

        // Each cross icon clears only its own date; see fromCrossPressed and tillCrossPressed for
        // how the other date and stored keys are affected.
        fromDateCrossImageView.setOnClickListener {
            Log.e("super", "fromCross")
            fromCrossPressed()

        }

        tillDateCrossImageView.setOnClickListener {
            Log.e("super", "tillCross")
            tillCrossPressed()

        }

        val intent = intent
        val extras = intent.extras
        // The screen must be started with a CALENDAR_FILTER_ITEMS extra holding a MutableList of
        // CalendarFilterSelectedDataModel; the value is cast directly, so a missing extra throws
        // here.
        calendarFilterItems = extras?.get("CALENDAR_FILTER_ITEMS") as MutableList<CalendarFilterSelectedDataModel>
        println("fffvv calendarFilterItems" +getArrayList(CALENDAR_FILTER_MODEL_ITEMS))

        // When nothing is stored, getArrayList hands back this same field, so the list stays the
        // empty one declared above.
        retrieveCalendarSelectedItems = getArrayList(CALENDAR_FILTER_MODEL_ITEMS)
        checkedItemsFromViewCount = retrieveCalendarSelectedItems.size
        // Items are marked selected by matching ids. A stored item whose id is absent from the
        // Intent list is skipped here but still counted in checkedItemsFromViewCount.
        for (i in retrieveCalendarSelectedItems.indices) {
            println("retrieve       " +retrieveCalendarSelectedItems[i]?.isSelected + retrieveCalendarSelectedItems[i]!!.title)

            val checkIt = calendarFilterItems.find { it!!.id == retrieveCalendarSelectedItems[i]?.id }
            checkIt?.isSelected = true
        }

        for (i in calendarFilterItems.indices) {
            println("config.calendarFilterItemseeee" + (calendarFilterItems[i]?.title ?: "uijjjjj"))

        }
        searchBarView.clearFocus()
        // Hides any keyboard that opened with the screen, using the root layout's window token.
        val inputManager = (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        inputManager.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)

        // performClick is called for every touch on the root layout. Only ACTION_UP is reported as
        // consumed; other events return false.
        mainCoordinatorLayout.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            view.performClick()
            if (motionEvent.actionMasked == MotionEvent.ACTION_UP) {
                return@OnTouchListener true
            }
            false
        })

        this.setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            this.setSupportActionBar(toolbar)
        }

        toolbar.setNavigationOnClickListener {
            this.onBackPressed()
        }
        this.setSupportActionBar(toolbar)
        val actionBar = this.supportActionBar
        if (actionBar != null) {
            this.setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            // The toolbar's own title is emptied so only the custom title TextView shows.
            actionBar.title = ""
        }

        finishToolBarTextView.textSize = 17F
        resetToolBarTextView.textSize = 17F
        titleToolBarTextView.textSize = 18F
        // The reset button starts hidden; checkSharedPreferences later shows it if restored text,
        // dates or ticks exist.
        resetToolBarTextView.visibility = View.GONE
        // This replaces the navigation listener set earlier; both route to onBackPressed, which
        // also applies the filter.
        toolbar.setNavigationOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        toolbar.navigationIcon?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )

        // Looks up the framework's SearchView child ids by name through getIdentifier.
        // findViewById may return null for them, so both results are used with ?. calls.
        val cancelButtonId = searchBarView.context.resources.getIdentifier("android:id/search_plate", null, null)
        val searchPlate = searchBarView.findViewById<View>(cancelButtonId)
        searchPlate?.setBackgroundColor(Color.TRANSPARENT)

        val autoCompleteTextViewId = searchBarView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        val searchViewTextView = searchBarView.findViewById<TextView>(autoCompleteTextViewId)
        // Color.parseColor throws IllegalArgumentException if colorSearchBarHintText is not a
        // valid color string.
        searchViewTextView?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))

        finishToolBarTextView.setOnClickListener {
            finishedPressed()
        }

        resetToolBarTextView.setOnClickListener {
            resetPressed()
        }

        searchTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }

        recyclerViewTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }
        // Submitting only clears focus. Each text change stores the text and recomputes the reset
        // button. Returning false from onQueryTextChange leaves the SearchView's default handling
        // in place.
        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                println("onQueryTextSubmit")
                searchBarView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                println("onQueryTextChange   "+newText)
                searchBarTextString = newText
                // The empty-date test compares label text with "--", the placeholder every
                // clearing path writes, rather than checking the timestamps.
                if (checkedItemsFromViewCount == 0 && newText == ""
                    && fromDateValueTextView.text =="--" && tillDateValueTextView.text == "--") {

                    resetToolBarTextView.visibility = View.GONE

                }
                else {
                    resetToolBarTextView.visibility = View.VISIBLE
                }
                return false
            }
        })

        // Called on each row tap. The count is re-read from the adapter's checkedItems. When the
        // tap leaves no ticks, no text and no dates, clearElements runs, wiping stored preferences
        // and posting the base URL with active state "false".
        calendarFilterItemsAdapter = CalendarFilterItemsListAdapter(
            this@CalendarFilterActivity,
            calendarFilterItems
        ) { item ->
            println("listenerjjjj" + item.title)
            searchBarView.clearFocus()
            hideKeyboard()

            checkedItemsFromViewCount = calendarFilterItemsAdapter.checkedItems.size
            println("checkedItemsFromViewCount" + checkedItemsFromViewCount)

            if (checkedItemsFromViewCount == 0 && searchBarTextString == ""
                 && fromDateValueTextView.text =="--" && tillDateValueTextView.text == "--"){

                resetToolBarTextView.visibility = View.GONE
                clearElements()

            }
            else {
                resetToolBarTextView.visibility = View.VISIBLE
            }
        }


        //check if values are already there.
        for (i in retrieveCalendarSelectedItems.indices) {
            println("retrieve checkedItems      " + retrieveCalendarSelectedItems[i]?.isSelected + retrieveCalendarSelectedItems[i]!!.title)

            calendarFilterItemsAdapter.checkedItems.add(retrieveCalendarSelectedItems[i]!!)
        }

        calendarFilterItemsAdapter.setItemClickListener(object : CalendarFilterItemClickListener{
            override fun onItemClick(position: Int, paramModel: CalendarFilterSelectedDataModel) {
            }

            override fun prepareUrl() {
            }
        })

        filterItemsRecyclerView.layoutManager = LinearLayoutManager(this@CalendarFilterActivity)
        filterItemsRecyclerView.adapter = calendarFilterItemsAdapter

        todayDateDefaultTimestamp()
    }



    /**
     * The system back handling runs first, then finishedPressed posts the URL for the current
     * choices. Leaving by back or by the toolbar arrow therefore applies the filter just as the
     * finish button does.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishedPressed()
    }

    /**
     * Posts the URL with active state "true" in both branches. When nothing is set, the URL is
     * filterUrl unchanged; otherwise it is built from the current choices by jsonUrlPrepare.
     */
    private fun finishedPressed(){
        var stringVal: HashMap<String, String> = HashMap()

        if (searchBarTextString == "" && checkedItemsFromViewCount == 0
            && fromDateValueTextView.text=="--" && tillDateValueTextView.text=="--"){

            stringVal[CALENDAR_FILTER_URL_PASS] = filterUrl
            stringVal[CALENDAR_FILTER_ACTIVE_STATE] = true.toString()
            NotificationCenter.postNotification(
                this@CalendarFilterActivity,
                NotificationType.CalendarFilterUrlPass,
                stringVal
            )

            finish()

        }
        else {

            // Set in this branch even when the text is empty, so "volltext=" is still appended
            // then. URLEncoder turns spaces into "+", e.g. "Markt Platz" becomes
            // "volltext=Markt+Platz".
            combinedSearchText = "volltext="+URLEncoder.encode(searchBarTextString, "UTF-8")
            var i = 0
            // Appends to selectedIdsInString without clearing it first. Example: checked ids 3 and
            // 7 give "kategories[]=3&kategories[]=7".
            while (i < calendarFilterItemsAdapter.checkedItems.size) {
                selectedIdsInString.add("kategories[]="+calendarFilterItemsAdapter.checkedItems[i]!!.id)
                println("selectedIdsInString"+ selectedIdsInString)
                i++
            }
            combinedIdsString = selectedIdsInString.joinToString("&")
            println("combinedIdsString"+combinedIdsString)

            stringVal[CALENDAR_FILTER_URL_PASS] = jsonUrlPrepare()
            stringVal[CALENDAR_FILTER_ACTIVE_STATE] = true.toString()

            NotificationCenter.postNotification(
                this@CalendarFilterActivity,
                NotificationType.CalendarFilterUrlPass,
                stringVal
            )

            finish()
        }
    }

    /**
     * setQuery("", true) fires onQueryTextChange synchronously, which empties searchBarTextString
     * and updates the button. The loop unticks every item and the adapter redraws.
     */
    private fun resetPressed(){
        searchBarView.setQuery("", true)
        searchBarTextString= ""
        for (i in calendarFilterItems.indices) {
            calendarFilterItems[i]!!.isSelected =false
            println("isSelected"+(calendarFilterItems[i]?.isSelected ?: true))

        }
        calendarFilterItemsAdapter.notifyDataSetChanged()
        // The 200 ms delayed hide runs after all the synchronous updates in this method, so the
        // button ends hidden whatever they set.
        Handler().postDelayed({
            resetToolBarTextView.visibility = View.GONE
        },200)

        // clearElements drops ticks, dates and stored keys and posts the base URL. The picker
        // limits are then widened again to today through the helper's maximum date.
        clearElements()
        resetThedatePickerLimits()

    }

    /**
     * Restores the search text, then the from date, then the till date. This order matters because
     * the till-absent branch reads selectedTimestampFrom. Stored dates are strings of seconds, and
     * toLong throws NumberFormatException on anything else.
     */
    private fun checkSharedPreferences(){
        if (sharedPreference.getValueString(CALENDAR_SEARCH_TEXT)!=null){
            println("sharedPreference")
            val retrieve = sharedPreference.getValueString(CALENDAR_SEARCH_TEXT)!!
            searchBarView.setQuery(retrieve, true)
        }
        else {
            println("errrorf nullll")
        }

        if (sharedPreference.getValueString(CALENDAR_FILTER_FROM_DATE)!=null){
            println("sharedPreference")
            val retrieve = sharedPreference.getValueString(CALENDAR_FILTER_FROM_DATE)!!.toLong()
            selectedTimestampFrom = retrieve
            println("dateValue  " + retrieve)
            fromDateValueTextView.text = helper.getDateOnlyDatePicker(retrieve)

            // selectedTimestampTill is still 0 at this point when no till date is stored; e.g. a
            // stored from of 1000 gives "date_from=1000&date_to=0".
            combinedTimestampString = "date_from=" + selectedTimestampFrom+"&date_to="+selectedTimestampTill
            widthCrossShow(fromDateCrossImageView)

            // With a from date restored, the till dialog may not go earlier than it; the from
            // dialog runs from today to the helper's maximum.
            minDateMilliSecondsPicker2 = helper.getDateMilliSeconds(retrieve)!!
            minDateMilliSecondsPicker1 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsPicker1  = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
            maxDateMilliSecondsPicker2  = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        }
        else {
            println("errrorf nullll")
            fromDateValueTextView.text = "--"
            widthCrossHide(fromDateCrossImageView)
            minDateMilliSecondsPicker1 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsPicker1  = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
        }
        if (sharedPreference.getValueString(CALENDAR_FILTER_TILL_DATE)!=null){
            println("sharedPreference")
            val retrieve = sharedPreference.getValueString(CALENDAR_FILTER_TILL_DATE)!!.toLong()
            selectedTimestampTill = retrieve
            println("dateValue till  " + retrieve)
            tillDateValueTextView.text = helper.getDateOnlyDatePicker(retrieve)

            // Rebuilt with both values now known, overwriting the string set in the from block.
            combinedTimestampString = "date_from=" + selectedTimestampFrom+"&date_to="+selectedTimestampTill
            widthCrossShow(tillDateCrossImageView)


            minDateMilliSecondsPicker1 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            // A restored till date becomes the from dialog's maximum, so from cannot be picked
            // after till.
            maxDateMilliSecondsPicker1  = helper.getDateMilliSeconds(retrieve)!!

        }
        else {
            println("errrorf nullll")
            tillDateValueTextView.text = "--"
            widthCrossHide(tillDateCrossImageView)
            // Without a till date, the till dialog's minimum is the restored from date if there is
            // one, otherwise today.
            minDateMilliSecondsPicker2 = helper.getDateMilliSeconds(if (selectedTimestampFrom != 0L) selectedTimestampFrom else todayDateDefaultTimestamp())!!
            maxDateMilliSecondsPicker2  = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
        }

        checkValuesForResetBtn()

    }

    /**
     * The cross is shown or hidden by setting its width to 24 dp or 0 rather than by changing
     * visibility; requestLayout makes the new width take effect.
     */
    private fun widthCrossShow(imageView: ImageView) {
        imageView.layoutParams.width = helper.dpsToPixels(this@CalendarFilterActivity, 24)
        imageView.requestLayout()
    }

    private fun widthCrossHide(imageView: ImageView) {
        imageView.layoutParams.width = helper.dpsToPixels(this@CalendarFilterActivity, 0)
        imageView.requestLayout()
    }

    private fun fromCrossPressed(){
        widthCrossHide(fromDateCrossImageView)

        minDateMilliSecondsPicker1 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsPicker1  = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
        // The from timestamp becomes the current time, not 0, so a remaining till date is still
        // sent with date_from set to now.
        selectedTimestampFrom = todayDateDefaultTimestamp()
        selectedFromDateString = ""
        fromDateValueTextView.text ="--"
        // The from label was just set to "--", so this effectively tests whether the till date is
        // also empty.
        if(fromDateValueTextView.text =="--" && tillDateValueTextView.text == "--") {
            Log.e("", "zambeel")
            // Both dates are gone, so both stored keys are removed. checkValuesForResetBtnOnlyDate
            // then calls clearElements if text and ticks are empty as well.
            sharedPreference.removeValue(CALENDAR_FILTER_FROM_DATE)
            sharedPreference.removeValue(CALENDAR_FILTER_TILL_DATE)
            // Both dates are gone, so no range is sent, even while categories or text stay set.
            combinedTimestampString = ""
            checkValuesForResetBtnOnlyDate()

        }
        else {
            Log.e("", "qafeel")
            // Stores the current-time timestamp from above under CALENDAR_FILTER_FROM_DATE while
            // the till date remains.
            sharedPreference.save(CALENDAR_FILTER_FROM_DATE, selectedTimestampFrom.toString())
            combinedTimestampString = "date_from=" + selectedTimestampFrom+"&date_to="+selectedTimestampTill

            checkValuesForResetBtnOnlyDate()
        }


    }

    /**
     * Mirrors fromCrossPressed for the till date. The till dialog's range goes back to today
     * through the maximum, and the till timestamp becomes one year from now instead of 0.
     */
    private fun tillCrossPressed(){
        widthCrossHide(tillDateCrossImageView)

        minDateMilliSecondsPicker2 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsPicker2  = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
        selectedTimestampTill = tillDateDefaultTimestamp()
        selectedTillDateString = ""
        tillDateValueTextView.text = "--"
        if(fromDateValueTextView.text =="--" && tillDateValueTextView.text == "--") {
            Log.e("", "zambeel")
            sharedPreference.removeValue(CALENDAR_FILTER_TILL_DATE)
            sharedPreference.removeValue(CALENDAR_FILTER_FROM_DATE)
            combinedTimestampString = ""
            checkValuesForResetBtnOnlyDate()

        }
        else {
            Log.e("", "qafeel")

            sharedPreference.save(CALENDAR_FILTER_TILL_DATE, selectedTimestampTill.toString())
            // With only a from date left, the query carries date_to one year ahead, e.g.
            // "date_from=1000&date_to=" followed by now plus a year in seconds.
            combinedTimestampString = "date_from=" + selectedTimestampFrom+"&date_to="+selectedTimestampTill
            checkValuesForResetBtnOnlyDate()

        }

    }

    /**
     * Both dialogs get the same range: today up to helper.tillMaxDateTimestampDatePicker().
     */
    private fun resetThedatePickerLimits(){
        minDateMilliSecondsPicker1 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsPicker1  = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        minDateMilliSecondsPicker2 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsPicker2  = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
    }

    /**
     * Works like checkValuesForResetBtn, but when text, ticks and both dates are all empty it also
     * runs clearElements, which posts the base URL right away.
     */
    private fun checkValuesForResetBtnOnlyDate(){
        if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {
            if(fromDateValueTextView.text =="--" && tillDateValueTextView.text == "--") {
                resetToolBarTextView.visibility = View.GONE
                clearElements()

            }
            else {
                resetToolBarTextView.visibility = View.VISIBLE
            }
        }
        else{
            resetToolBarTextView.visibility = View.VISIBLE
        }

    }

    /**
     * The listener below runs when a date is confirmed. cal starts as now, and only year, month
     * and day are replaced, so the stored timestamp keeps the current time of day.
     */
    private fun showDatePickerDialogFrom() {

        val cal = Calendar.getInstance()
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // Runs before the new date is stored. On the first pick it fills the till timestamp
            // with a one-year default, and the from value it sets is overwritten just below.
            preAssignDefaultDateTimestamp()

            // When the locale's short month name already ends in a dot, the pattern's own dot
            // produces "..", which is collapsed to one in the label and in selectedFromDateString.
            val myFormat = "dd. MMM. yyyy"
            val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
            val checkDotsWithDate = sdf.format(cal.time)


            // collapse double dots in the formatted date
            if (checkDotsWithDate.contains("..")){
                println("checkDotsWithDate.contains")
                selectedFromDateString = checkDotsWithDate.replace("..", ".")
                fromDateValueTextView.text = checkDotsWithDate.replace("..", ".")
                widthCrossShow(fromDateCrossImageView)

            }
            else {
                selectedFromDateString = checkDotsWithDate
                fromDateValueTextView.text = checkDotsWithDate
                widthCrossShow(fromDateCrossImageView)

            }

            // this below is used to send values to API
            val date: Date = cal.time
            val timeChange = date.time/1000
            println("FromTime  " + timeChange)
            selectedTimestampFrom = timeChange

            // date_to takes whatever the till timestamp holds; after preAssignDefaultDateTimestamp
            // that is one year ahead if no till date was picked.
            combinedTimestampString = "date_from=" + selectedTimestampFrom+"&date_to="+selectedTimestampTill
            checkValuesForResetBtn()

            // The picked from date becomes the till dialog's lower bound.
            minDateMilliSecondsPicker2 = helper.getDateMilliSeconds(selectedTimestampFrom)!!
            maxDateMilliSecondsPicker2  = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        }

        val dialog: DatePickerDialog

        // When a from date is set, the dialog opens on it. The code reads helper.getDateTime as
        // "day.month.year", and the destructuring needs at least three dot-separated parts.
        if (fromDateValueTextView.text !="--"){

            val retrieve = helper.getDateTime(selectedTimestampFrom).toString()

            println("correctedIn  " + retrieve)

            val (first, second, third) = retrieve.split(".")
            var day = first
            var month = second
            val year = third
            // Strips a leading zero, e.g. "05" becomes "5"; a value starting with another digit,
            // such as "10", is left as is.
            if (day.first().toString() == "0") {
                day = day.replace("0", "")
            }
            if (month.first().toString() == "0") {
                month = month.replace("0", "")
            }
            val correctedIn = day + month + year
            println(correctedIn)

            // Months are zero-based in DatePickerDialog, hence month minus one; e.g. "3" opens
            // March as 2.
            dialog = DatePickerDialog(
                this,
                R.style.DialogTheme, dateSetListener,
                year.toInt(),
                month.toInt()-1,
                day.toInt()
            )

            dialog.datePicker.minDate = minDateMilliSecondsPicker1
            dialog.datePicker.maxDate = maxDateMilliSecondsPicker1
        }
        else {
            dialog = DatePickerDialog(
                this,
                R.style.DialogTheme, dateSetListener,
                // set DatePickerDialog to point to today's date when it loads up
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            )
            dialog.datePicker.minDate = minDateMilliSecondsPicker1
            dialog.datePicker.maxDate = maxDateMilliSecondsPicker1

        }
        // The second call replaces the transparent background with the rounded-corner drawable
        // resource.
        val d = ColorDrawable(Color.TRANSPARENT)
        dialog.window!!.setBackgroundDrawable(d)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.layout_corner_bg_dialog_only)

        dialog.show()
    }

    /**
     * Mirrors showDatePickerDialogFrom for the till date, using the Picker2 bounds when opening.
     */
    private fun showDatePickerDialogTill() {

        val cal = Calendar.getInstance()
        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // If no from date exists yet, this sets the from timestamp to now, so picking only a
            // till date still sends date_from as the current time.
            preAssignDefaultDateTimestamp()

            val myFormat = "dd. MMM. yyyy"
            val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
            val checkDotsWithDate = sdf.format(cal.time)


            // collapse double dots in the formatted date
            if (checkDotsWithDate.contains("..")){
                println("checkDotsWithDate.contains")
                selectedTillDateString = checkDotsWithDate.replace("..", ".")
                tillDateValueTextView.text = checkDotsWithDate.replace("..", ".")
                widthCrossShow(tillDateCrossImageView)

            }
            else {
                selectedTillDateString = checkDotsWithDate
                tillDateValueTextView.text = checkDotsWithDate
                widthCrossShow(tillDateCrossImageView)
            }

            // this below is used to send values to API
            val date: Date = cal.time
            val timeChange = date.time/1000
            println("TillTime  " + timeChange)

            selectedTimestampTill = timeChange
            combinedTimestampString = "date_from=" + selectedTimestampFrom+"&date_to="+selectedTimestampTill
            checkValuesForResetBtn()

            // The picked till date becomes the from dialog's upper bound, and its lower bound goes
            // back to today.
            minDateMilliSecondsPicker1 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsPicker1  = helper.getDateMilliSeconds(selectedTimestampTill)!!

        }

        val dialog: DatePickerDialog

        if (tillDateValueTextView.text !="--"){

            val retrieve = helper.getDateTime(selectedTimestampTill).toString()

            println("correctedIn  " + retrieve)

            val (first, second, third) = retrieve.split(".")
            var day = first
            var month = second
            val year = third
            if (day.first().toString() == "0") {
                day = day.replace("0", "")
            }
            if (month.first().toString() == "0") {
                month = month.replace("0", "")
            }
            val correctedIn = day + month + year
            println(correctedIn)

            dialog = DatePickerDialog(
                this,
                R.style.DialogTheme, dateSetListener,
                year.toInt(),
                month.toInt()-1,
                day.toInt()
            )

            dialog.datePicker.minDate = minDateMilliSecondsPicker2
            dialog.datePicker.maxDate = maxDateMilliSecondsPicker2
        }
        else {
            dialog = DatePickerDialog(
                this,
                R.style.DialogTheme, dateSetListener,
                // set DatePickerDialog to point to today's date when it loads up
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            )
            dialog.datePicker.minDate = minDateMilliSecondsPicker2
            dialog.datePicker.maxDate = maxDateMilliSecondsPicker2
        }
        val d = ColorDrawable(Color.TRANSPARENT)
        dialog.window!!.setBackgroundDrawable(d)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.layout_corner_bg_dialog_only)

        dialog.show()
    }

    /**
     * Runs only while no from date is set (0L). It seeds from as now and till as one year ahead,
     * along with their label strings, so the first picked date always has a partner in the query.
     */
    private fun preAssignDefaultDateTimestamp(){
        if (selectedTimestampFrom == 0L){
            selectedTimestampFrom = todayDateDefaultTimestamp()
            selectedTimestampTill = tillDateDefaultTimestamp()
            selectedFromDateString =  helper.getDateOnlyDatePicker(todayDateDefaultTimestamp()).toString()
            selectedTillDateString= helper.getDateOnlyDatePicker(tillDateDefaultTimestamp()).toString()
        }
    }

    /**
     * Current time in seconds, with the milliseconds dropped by integer division, e.g.
     * 1700000000123 ms gives 1700000000.
     */
    private fun todayDateDefaultTimestamp() : Long{
        val today = Calendar.getInstance()
        val date: Date = today.time
        val timeChange = date.time/1000
        println("today  " + timeChange)

        return timeChange
    }

    /**
     * Calendar.add moves one year ahead and adjusts a 29 February to 28 February in a non-leap
     * year.
     */
    private fun tillDateDefaultTimestamp() : Long{
        val nextDate: Calendar = Calendar.getInstance()
        val nextYear: Date = nextDate.time
        nextDate.add(Calendar.YEAR, 1)
        val date: Date = nextDate.time
        val timeChange = date.time/1000
        println("next year  " + timeChange)

        return timeChange
    }

    /**
     * Shows reset whenever any of text, ticks or either date is set, and hides it only when all
     * four are empty.
     */
    private fun checkValuesForResetBtn(){
        if (checkedItemsFromViewCount == 0 && searchBarTextString == ""){
            if(fromDateValueTextView.text =="--" && tillDateValueTextView.text == "--") {
                resetToolBarTextView.visibility = View.GONE
            }
            else {
                resetToolBarTextView.visibility = View.VISIBLE
            }
        }
        else {
            resetToolBarTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Returns the in-memory state and the stored ticks and dates to unfiltered, then posts the
     * base URL with active state "false" at once, while the screen stays open. It leaves the
     * items' isSelected flags and the stored search text alone; resetPressed handles those itself.
     */
    private fun clearElements(){
        selectedIdsInString.clear()
        combinedIdsString = ""
        combinedSearchText = ""
        checkedItemsFromViewCount = 0
        filterUrl = config.getCalendarUrl()
        calendarFilterItemsAdapter.checkedItems.clear()
        retrieveCalendarSelectedItems.clear()
        sharedPreference.removeValue(CALENDAR_FILTER_MODEL_ITEMS)
        sharedPreference.removeValue(CALENDAR_FILTER_FROM_DATE)
        sharedPreference.removeValue(CALENDAR_FILTER_TILL_DATE)
        combinedTimestampString= ""
        selectedFromDateString= ""
        selectedTillDateString= ""

        selectedTimestampFrom= 0L
        selectedTimestampTill= 0L

        fromDateValueTextView.text ="--"
        tillDateValueTextView.text ="--"

        widthCrossHide(fromDateCrossImageView)
        widthCrossHide(tillDateCrossImageView)

        val stringVal = HashMap<String, String>()
        stringVal[CALENDAR_FILTER_URL_PASS] = filterUrl
        stringVal[CALENDAR_FILTER_ACTIVE_STATE] = false.toString()

        NotificationCenter.postNotification(
            this@CalendarFilterActivity,
            NotificationType.CalendarFilterUrlPass,
            stringVal
        )
    }

    /**
     * Appends in a fixed order: ids, then dates, then search text, each prefixed with "&".
     * Example: base + "&kategories[]=3&date_from=1000&date_to=2000&volltext=Markt+Platz".
     * filterUrl itself is modified, so a second call would append again.
     */
    private fun jsonUrlPrepare(): String {
        if (combinedIdsString.isNotEmpty()){
           filterUrl += "&"+combinedIdsString }

        if (combinedTimestampString.isNotEmpty()){
            filterUrl += "&"+combinedTimestampString }

        if (combinedSearchText.isNotEmpty()){
            filterUrl += "&"+combinedSearchText }

        return filterUrl

    }

    private fun hideKeyboard(){
        val inputManager = (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        inputManager.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }

    override fun onPause() {
        super.onPause()
        println("onPause")
        // The search text is saved even when empty. Dates are saved only when a label string
        // exists, and ticked items are saved as Gson JSON under CALENDAR_FILTER_MODEL_ITEMS, the
        // key getArrayList reads.
        sharedPreference.save(CALENDAR_SEARCH_TEXT, searchBarTextString)
        if (selectedFromDateString.isNotEmpty()) sharedPreference.save(CALENDAR_FILTER_FROM_DATE, selectedTimestampFrom.toString())
        if (selectedTillDateString.isNotEmpty()) sharedPreference.save(CALENDAR_FILTER_TILL_DATE, selectedTimestampTill.toString())
        val prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        val gson = Gson()
        val json: String = gson.toJson(calendarFilterItemsAdapter.checkedItems)
        prefsEditor.putString(CALENDAR_FILTER_MODEL_ITEMS, json)
        prefsEditor.apply()
    }

    /**
     * Screens opened from here slide up over this one.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    /**
     * Closing slides this screen down; the override also covers the extra finish calls made from
     * onBackPressed and onDestroy.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    override fun onDestroy() {
        super.onDestroy()
        // finish is skipped when the destruction is a configuration change such as rotation.
        if (!isChangingConfigurations) {
            finish()
        }
        println("on destroy")
    }

    override fun onResume() {
        super.onResume()
        println("on onResume")

    }

    /**
     * Parses the JSON stored under key into a list of models. If the key is absent it returns the
     * retrieveCalendarSelectedItems field itself rather than a new list.
     */
    private fun getArrayList(key : String): MutableList<CalendarFilterSelectedDataModel?> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json: String? = prefs.getString(key, null)
        if (json != null) {
            println("json != null")

            val type = object : TypeToken<MutableList<CalendarFilterSelectedDataModel?>>() {}.type
            return gson.fromJson(json, type)
        } else
            return  retrieveCalendarSelectedItems
    }

}
