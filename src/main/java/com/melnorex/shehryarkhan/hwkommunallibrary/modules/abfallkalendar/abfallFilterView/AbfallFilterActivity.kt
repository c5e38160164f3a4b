/*
 * Lets the user pick type items, district items and a from/till date range, then builds a filter
 * URL and posts it through NotificationCenter under NotificationType.AbfallFilterUrlPass. onCreate
 * runs initView first, then checkSharedPreferences. initView reads the full lists from the intent,
 * restores earlier selections from Gson JSON in the default SharedPreferences, marks matching
 * items and seeds the adapters' checkedItems. checkSharedPreferences then restores the stored
 * dates and the date picker limits. The checked counts, the "--" date texts and the second-based
 * timestamps are shared state: every button and dialog callback reads them to decide whether a
 * filter is active. onPause writes the selections back for the next launch.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import android.app.DatePickerDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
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
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The full filter state lives in fields of this activity. Callbacks from the adapters, date
 * dialogs, cross icons and toolbar buttons all change that state, and finishedPressed or
 * clearElements turns it into a notification.
 */
class AbfallFilterActivity : AppCompatActivity() {

    /**
     * These keys serve two purposes. The FROM_DATE and TILL_DATE keys hold epoch-second strings in
     * the SharedPreference wrapper, and the MODEL_ITEMS keys hold Gson JSON of checked lists in
     * the default SharedPreferences. URL_PASS and ACTIVE_STATE are the keys of the map posted with
     * the notification.
     */
    companion object {
        const val ABFALL_FILTER_ACTIVE_STATE = "ABFALL_FILTER_ACTIVE_STATE"
        const val ABFALL_FILTER_FROM_DATE = "ABFALL_FILTER_FROM_DATE"
        const val ABFALL_FILTER_MODEL_ITEMS = "ABFALL_FILTER_MODEL_ITEMS"
        const val ABFALL_FILTER_MODEL_ITEMS_DISTRICT = "ABFALL_FILTER_MODEL_ITEMS_DISTRICT"
        const val ABFALL_FILTER_TILL_DATE = "ABFALL_FILTER_TILL_DATE"
        const val ABFALL_FILTER_URL_PASS = "ABFALL_FILTER_URL_PASS"
    }


    /**
     * Picker 1 bounds the from-date dialog and picker 2 bounds the till-date dialog, in
     * milliseconds as DatePicker.minDate/maxDate expect, converted from second timestamps by
     * helper.getDateMilliSeconds. Choosing a from date raises picker 2's minimum, and choosing a
     * till date lowers picker 1's maximum.
     */
    private var maxDateMilliSecondsPicker1 = 0L
    private var maxDateMilliSecondsPicker2 = 0L
    private var minDateMilliSecondsPicker1 = 0L
    private var minDateMilliSecondsPicker2 = 0L

    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var filterItemsRecyclerViewType: RecyclerView
    private lateinit var filterItemsRecyclerViewDistrict: RecyclerView
    private lateinit var abfallTypeFilterItemsAdapter: AbfallTypeFilterItemsListAdapter
    private lateinit var abfallDistrictFilterItemsAdapter: AbfallDistrictFilterItemsListAdapter
    private lateinit var fromDateCrossImageView: ImageView
    private lateinit var tillDateCrossImageView: ImageView
    private lateinit var dateTitleTextView: TextView
    private lateinit var recyclerViewTypeTitleTextView: TextView
    private lateinit var fromDateTitleTextView: TextView
    private lateinit var fromDateValueTextView: TextView
    private lateinit var tillDateTitleTextView: TextView
    private lateinit var tillDateValueTextView: TextView
    private lateinit var fromDateRelativeLayout: RelativeLayout
    private lateinit var tillDateRelativeLayout: RelativeLayout


    private val mainConfig = MainConfig()
    private lateinit var sharedPreference: SharedPreference
    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView

    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * These mirror the size of each adapter's checkedItems. When both are 0 and both date texts
     * equal emptyBracketsDateValue, no filter is active; that same four-part test appears in the
     * listeners, finishedPressed and the reset-button checks.
     */
    private var checkedItemsFromViewCount: Int = 0
    private var checkedItemsFromViewCountDistrict: Int = 0

    /**
     * Each list collects one "kategories[]=<id>" or "kategories2[]=<id>" entry per checked item,
     * and the matching string joins them with "&". For example, type ids 3 and 7 give
     * "kategories[]=3&kategories[]=7".
     */
    private var selectedIdsInString = ArrayList<String>()
    private var combinedIdsString:String = ""
    private var selectedIdsInStringDistrict = ArrayList<String>()
    private var combinedIdsStringDistrict:String = ""

    /**
     * Holds "date_from=<seconds>&date_to=<seconds>". It is rebuilt whenever either date is picked
     * or cleared, and jsonUrlPrepare appends it only when it is non-empty.
     */
    private var combinedTimestampString:String = ""

    /**
     * These are the display texts of the picked dates. onPause saves a timestamp only while its
     * text is non-empty, so a date cleared with a cross icon (set to "") is not written back.
     */
    private var selectedFromDateString:String = ""
    private var selectedTillDateString:String = ""



    /**
     * Seconds since the epoch (Calendar millis / 1000). A value of 0 means no date is set;
     * preAssignDefaultDateTimestamp and the till branch of checkSharedPreferences both test for
     * it.
     */
    private var selectedTimestampFrom:Long = 0
    private var selectedTimestampTill:Long = 0
    /**
     * Placeholder text for an unset date. Emptiness is detected by comparing the TextView text
     * with this value, so any code that clears a date must write exactly this text.
     */
    private var emptyBracketsDateValue:String = "--"


    /**
     * Selections restored from the default SharedPreferences. getArrayList and
     * getArrayListDistrict return these same fields when nothing is stored, so they then stay
     * empty lists.
     */
    private var retrieveAbfallTypeSelectedItems:MutableList<AbfallTypeFilterSelectedDataModel?> = ArrayList()
    private var retrieveAbfallDistrictSelectedItems:MutableList<AbfallDistrictFilterSelectedDataModel?> = ArrayList()


    /**
     * Base URL that jsonUrlPrepare extends with "&"-joined parts. clearElements resets it to
     * config.abfallkalenderUrl.
     */
    private var filterUrl:String = AppConfig().abfallkalenderUrl
    /**
     * The complete lists from the intent extras. The adapters show these, and their isSelected
     * flags are what initView and resetPressed set.
     */
    private var abfallTypeFilterItems: MutableList<AbfallTypeFilterSelectedDataModel?> = ArrayList()
    private var abfallDistrictFilterItems: MutableList<AbfallDistrictFilterSelectedDataModel?> = ArrayList()




    /**
     * initView must run before checkSharedPreferences, which writes into the date TextViews and
     * cross icons that initView looks up. sharedPreference is assigned after initView, but
     * initView only touches it inside click listeners that fire later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.abfall_filter_activity)

        // The portrait_only boolean resource decides whether the orientation is locked; otherwise
        // only a log line is written.
        if(resources.getBoolean(R.bool.portrait_only))
        {
            Log.e("deviceInfo= Phone","256 "+this.javaClass.name)
            // Only portrait
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        else
        {
            Log.e("deviceInfo= Tablet","256  "+this.javaClass.name)
        }

        initView()

        sharedPreference = SharedPreference(this)
        checkSharedPreferences()

    }

    // step 1
    private fun initView() {
        // initView finds the views, wires the date rows and cross icons, loads the intent lists,
        // merges the restored selections into them, sets up the toolbar, and builds both adapters
        // with change listeners that keep the checked counts current.
        val toolbar = findViewById<Toolbar>(R.id.abfall_filter_toolbar)
        finishToolBarTextView = findViewById<Button>(R.id.abfall_toolbar_finish_textView)
        resetToolBarTextView = findViewById<Button>(R.id.abfall_toolbar_reset_textView)
        titleToolBarTextView = findViewById<TextView>(R.id.abfall_toolbar_title_textView)
        mainCoordinatorLayout = findViewById<CoordinatorLayout>(R.id.abfall_filter_coordinator_layout)
        filterItemsRecyclerViewType = findViewById<RecyclerView>(R.id.abfall_type_filter_recyclerView)
        filterItemsRecyclerViewDistrict = findViewById<RecyclerView>(R.id.abfall_district_filter_recyclerView)

        recyclerViewTypeTitleTextView = findViewById<TextView>(R.id.abfall_filter_list_view_title_textView)

        fromDateCrossImageView = findViewById<ImageView>(R.id.abfall_filter_from_date_cross_imageView)
        tillDateCrossImageView = findViewById<ImageView>(R.id.abfall_filter_till_date_cross_imageView)
        dateTitleTextView = findViewById<TextView>(R.id.abfall_filter_date_picker_view_title_textView)
        fromDateTitleTextView = findViewById<TextView>(R.id.abfall_filter_from_date_title_TextView)
        fromDateValueTextView = findViewById<TextView>(R.id.abfall_filter_from_date_value_TextView)
        tillDateTitleTextView = findViewById<TextView>(R.id.abfall_filter_till_date_title_TextView)
        tillDateValueTextView = findViewById<TextView>(R.id.abfall_filter_till_date_value_TextView)

        fromDateRelativeLayout = findViewById(R.id.abfall_filter_from_main_relativeLayout)
        tillDateRelativeLayout = findViewById(R.id.abfall_filter_till_main_relativeLayout)


        dateTitleTextView.setOnClickListener{
            // no action on the title
        }

        // Tapping a whole date row opens its picker dialog, and the cross icon inside the row
        // clears that date.
        fromDateRelativeLayout.setOnClickListener {
            println("fromDateRelativeLayout   ")
            showDatePickerDialogFrom()
        }

        tillDateRelativeLayout.setOnClickListener {
            println("tillDateRelativeLayout   ")
            showDatePickerDialogTill()

        }

        fromDateCrossImageView.setOnClickListener {
            Log.e("super","fromCross")
            fromCrossPressed()
        }

        tillDateCrossImageView.setOnClickListener {
            Log.e("super","tillCross")
            tillCrossPressed()
        }



    // step 2
        val intent = intent
        // The caller must put both lists into the intent extras under these keys, because the
        // result is cast straight to a non-null MutableList.
        abfallTypeFilterItems = intent.extras?.get("ABFALL_TYPE_FILTER_ITEMS") as MutableList<AbfallTypeFilterSelectedDataModel?>
        abfallDistrictFilterItems = intent.extras?.get("ABFALL_DISTRICT_FILTER_ITEMS") as MutableList<AbfallDistrictFilterSelectedDataModel?>

        println("fffvv abfallTypeFilterItems"+getArrayList(ABFALL_FILTER_MODEL_ITEMS))

        // step 3
        retrieveAbfallTypeSelectedItems = getArrayList(ABFALL_FILTER_MODEL_ITEMS)
        // The counts start at the restored sizes, so restored selections count as an active filter
        // before the user toggles anything.
        checkedItemsFromViewCount = retrieveAbfallTypeSelectedItems.size

        println("fffvv getArrayListDistrict"+getArrayListDistrict(ABFALL_FILTER_MODEL_ITEMS_DISTRICT))

        retrieveAbfallDistrictSelectedItems = getArrayListDistrict(ABFALL_FILTER_MODEL_ITEMS_DISTRICT)
        checkedItemsFromViewCountDistrict = retrieveAbfallDistrictSelectedItems.size


        // Restored items are separate Gson objects, so they are matched to the intent list by id
        // rather than by identity. The break stops at the first match, so if a list held two items
        // with the same id, only the first would be marked.
        for (i in 0 until retrieveAbfallTypeSelectedItems.size)
        {
            println("retrieve       "+retrieveAbfallTypeSelectedItems[i]?.isSelected+retrieveAbfallTypeSelectedItems[i]!!.title)

            for (listItem in abfallTypeFilterItems)
            {
                if (retrieveAbfallTypeSelectedItems[i]?.id == listItem!!.id)
                {
                    listItem.isSelected = true
                    break
                }
            }

        }

        // Same id matching for the district list.
        for (i in 0 until retrieveAbfallDistrictSelectedItems.size)
        {
            println("retrieve District     "+retrieveAbfallDistrictSelectedItems[i]?.isSelected+retrieveAbfallDistrictSelectedItems[i]!!.title)

            for (listItem in abfallDistrictFilterItems)
            {
                if (retrieveAbfallDistrictSelectedItems[i]?.id == listItem!!.id)
                {
                    listItem.isSelected = true
                    break
                }
            }

        }





        // These two loops only log titles.
        for (abfallDistrictFilterItemsT in abfallDistrictFilterItems)
        {
            println("config.abfallDistrictFilterItems"+ (abfallDistrictFilterItemsT?.title?:"uijjjjj"))
        }


        for(abfallFilterTypeItems in abfallTypeFilterItems)
        {
            println("config.abfallFilterItemseeee"+(abfallFilterTypeItems?.title?:"uijjjjj"))
        }



        // step 4
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            // only to go back function
            setSupportActionBar(toolbar)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Initializing Toolbar and setting it as the actionbar

        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            supportActionBar!!.title = ""

        }
        // The reset button starts hidden here. checkSharedPreferences later calls
        // checkValuesForResetBtn, which shows it if restored items or dates exist.
        finishToolBarTextView!!.textSize = 17f
        resetToolBarTextView!!.textSize = 17f
        titleToolBarTextView!!.textSize = 18f
        resetToolBarTextView!!.visibility = View.GONE
        toolbar.setNavigationOnClickListener { onBackPressed() }


        // Change color of back button
        val upArrow = toolbar.navigationIcon
        // Tints the navigation icon with colorDefaultTint using SRC_ATOP. The safe call skips this
        // when the toolbar has no navigation icon.
        upArrow?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )

        finishToolBarTextView!!.setOnClickListener { finishedPressed() }

        resetToolBarTextView!!.setOnClickListener { resetPressed() }


        // step 5
        abfallTypeFilterItemsAdapter = AbfallTypeFilterItemsListAdapter(
            this,abfallTypeFilterItems)
        { currentItem ->
            println("listenerjjjj"+currentItem.title)
            // The checked count comes from the adapter after each toggle. If the last type is
            // unchecked while no district is checked and both dates are empty, clearElements wipes
            // every stored filter and announces the inactive state.
            checkedItemsFromViewCount = abfallTypeFilterItemsAdapter.checkedItems.size

            println("checkedItemsFromViewCount"+checkedItemsFromViewCount)

            if (checkedItemsFromViewCount == 0 && checkedItemsFromViewCountDistrict ==0 && fromDateValueTextView.text == emptyBracketsDateValue && tillDateValueTextView.text == emptyBracketsDateValue)
            {
                resetToolBarTextView?.visibility = View.GONE
                clearElements()

            }
            else{
                resetToolBarTextView?.visibility = View.VISIBLE

            }

        }

        // Applies the same rule as the type listener to the district list: the count comes from
        // the adapter after each toggle, and clearElements runs when no item and no date remain.
        abfallDistrictFilterItemsAdapter = AbfallDistrictFilterItemsListAdapter(
            this,abfallDistrictFilterItems)
        { currentItem ->
            println("listenerjjjj"+currentItem.title)
            checkedItemsFromViewCountDistrict = abfallDistrictFilterItemsAdapter.checkedItems.size

            println("checkedItemsFromViewCountDistrict"+checkedItemsFromViewCountDistrict)

            if (checkedItemsFromViewCount == 0 && checkedItemsFromViewCountDistrict ==0 && fromDateValueTextView.text == emptyBracketsDateValue && tillDateValueTextView.text == emptyBracketsDateValue)
            {
                resetToolBarTextView?.visibility = View.GONE
                clearElements()

            }
            else{
                resetToolBarTextView?.visibility = View.VISIBLE

            }

        }

        // checkedItems starts with the restored objects, so finishedPressed and onPause see the
        // earlier selection even if the user changes nothing.
        for (i in 0 until retrieveAbfallTypeSelectedItems.size) {
            println("retrieve checkedItems      "+retrieveAbfallTypeSelectedItems[i]?.isSelected+retrieveAbfallTypeSelectedItems[i]?.title)
            abfallTypeFilterItemsAdapter.checkedItems.add(retrieveAbfallTypeSelectedItems[i]!!)

        }
        // Item clicks need no handling here; toggles reach this activity through the lambda passed
        // to each adapter's constructor.
        abfallTypeFilterItemsAdapter.setItemClickListener { view, position ->
            // no additional handling on item click
        }


        for (i in 0 until retrieveAbfallDistrictSelectedItems.size) {
            println("retrieve checkedItems  District   "+retrieveAbfallDistrictSelectedItems[i]?.isSelected+retrieveAbfallDistrictSelectedItems[i]?.title)
            abfallDistrictFilterItemsAdapter.checkedItems.add(retrieveAbfallDistrictSelectedItems[i]!!)

        }
        abfallDistrictFilterItemsAdapter.setItemClickListener { view, position ->
            // no additional handling on item click
        }



        // Each list gets its own vertical LinearLayoutManager.
        filterItemsRecyclerViewType!!.layoutManager = LinearLayoutManager(this)
        filterItemsRecyclerViewType!!.adapter = abfallTypeFilterItemsAdapter

        filterItemsRecyclerViewDistrict!!.layoutManager = LinearLayoutManager(this)
        filterItemsRecyclerViewDistrict!!.adapter = abfallDistrictFilterItemsAdapter

        todayDateDefaultTimestamp()

    }


    /**
     * Both the system back key and the toolbar navigation arrow come here, so leaving this way
     * always posts a URL notification through finishedPressed.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishedPressed()
    }

    /**
     * Builds and posts the result, then closes. With no item and no date, the notification carries
     * filterUrl unchanged. Otherwise the checked ids become query fragments and jsonUrlPrepare
     * adds them. For example, type ids 3 and 7 plus dates 1700000000 and 1731536000 give
     * "<base>&kategories[]=3&kategories[]=7&date_from=1700000000&date_to=1731536000".
     */
    private fun finishedPressed(){

    val map: MutableMap<String, String> = HashMap()
    if (checkedItemsFromViewCount == 0 && checkedItemsFromViewCountDistrict ==0 && fromDateValueTextView.text == emptyBracketsDateValue && tillDateValueTextView.text == emptyBracketsDateValue)
    {
        map[ABFALL_FILTER_URL_PASS] = filterUrl
        map[ABFALL_FILTER_ACTIVE_STATE] = true.toString()
        NotificationCenter.postNotification(this, NotificationType.AbfallFilterUrlPass, map)
        finish()
        return

    }


        // Ids are read from the adapter's checkedItems, not from the isSelected flags of the
        // intent list.
        for (i in 0 until abfallTypeFilterItemsAdapter.checkedItems.size)
        {
                selectedIdsInString.add("${"kategories[]="}${abfallTypeFilterItemsAdapter.checkedItems[i]!!.id}")
            println("selectedIdsInString"+selectedIdsInString)

            }
                combinedIdsString = selectedIdsInString.joinToString("&")
            println("combinedIdsString"+combinedIdsString)


        for (i in 0 until abfallDistrictFilterItemsAdapter.checkedItems.size)
        {
            selectedIdsInStringDistrict.add("${"kategories2[]="}${abfallDistrictFilterItemsAdapter.checkedItems[i]!!.id}")
            println("selectedIdsInStringDistrict"+selectedIdsInStringDistrict)

        }
        combinedIdsStringDistrict = selectedIdsInStringDistrict.joinToString("&")
        println("combinedIdsStringDistrict"+combinedIdsStringDistrict)


        // The map carries the full URL together with the state flag as the text "true".
        map[ABFALL_FILTER_URL_PASS] = jsonUrlPrepare()
        map[ABFALL_FILTER_ACTIVE_STATE] = true.toString()
        NotificationCenter.postNotification(this, NotificationType.AbfallFilterUrlPass, map)

        finish()

    }

    /**
     * Unchecks every item in both intent lists and redraws both adapters. clearElements then wipes
     * the stored state and posts the inactive notification, and the picker limits return to their
     * defaults. The reset button is hidden 200 ms later through a Handler on the current thread's
     * looper.
     */
    private fun resetPressed(){
        for (i in 0 until abfallTypeFilterItems.size)
        {
            abfallTypeFilterItems[i]!!.isSelected = false
            println("isSelected"+abfallTypeFilterItems[i]?.isSelected)
        }
        abfallTypeFilterItemsAdapter.notifyDataSetChanged()

        for (i in 0 until abfallDistrictFilterItems.size)
        {
            abfallDistrictFilterItems[i]!!.isSelected = false
            println("isSelectedDistrict"+abfallDistrictFilterItems[i]?.isSelected)
        }
        abfallDistrictFilterItemsAdapter.notifyDataSetChanged()

        val runnable = Runnable { resetToolBarTextView?.visibility = View.GONE }
        Handler().postDelayed(runnable, 200)

        clearElements()
        resetThedatePickerLimits()

    }

    /**
     * Restores dates saved as epoch-second strings. The from date is handled first, so that the
     * till branch's else case can use a restored selectedTimestampFrom as picker 2's minimum. A
     * stored date shows its text and cross icon and narrows the other picker's range; a missing
     * date shows "--" and hides its cross.
     */
    private fun checkSharedPreferences() {

        if (sharedPreference.getValueString(ABFALL_FILTER_FROM_DATE) != null)
        {
            println("sharedPreference")
            // toLong expects the stored text to be a number, which holds for values written by
            // this class via Long.toString.
            val value = sharedPreference.getValueString(ABFALL_FILTER_FROM_DATE)!!.toLong()
            selectedTimestampFrom = value
            println("dateValue  "+value)
            fromDateValueTextView.text = helper.getDateOnlyDatePicker(value)
            combinedTimestampString = "date_from=$selectedTimestampFrom&date_to=$selectedTimestampTill"
            widthCrossShow(fromDateCrossImageView)
            // The till picker may not go earlier than the restored from date, and the from picker
            // runs from today to the helper's maximum date.
            minDateMilliSecondsPicker2 = value.let { helper.getDateMilliSeconds(it) }!!
            maxDateMilliSecondsPicker2 = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
            minDateMilliSecondsPicker1 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsPicker1 = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        }
        else{
            println("errrorf nullll")
            widthCrossHide(fromDateCrossImageView)

            fromDateValueTextView.text = emptyBracketsDateValue
            minDateMilliSecondsPicker1 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsPicker1 = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        }

        if (sharedPreference.getValueString(ABFALL_FILTER_TILL_DATE) != null)
        {
            println("sharedPreference")
            val value = sharedPreference.getValueString(ABFALL_FILTER_TILL_DATE)!!.toLong()
            selectedTimestampTill = value
            println("dateValue till  "+value)
            tillDateValueTextView.text = helper.getDateOnlyDatePicker(value)
            combinedTimestampString = "date_from=$selectedTimestampFrom&date_to=$selectedTimestampTill"
            widthCrossShow(tillDateCrossImageView)
            minDateMilliSecondsPicker1 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            // A restored till date becomes the from picker's maximum.
            maxDateMilliSecondsPicker1 = value.let { helper.getDateMilliSeconds(it) }!!

        }
        else{
            println("errrorf nullll")
            tillDateValueTextView.text = emptyBracketsDateValue
            widthCrossHide(tillDateCrossImageView)
            // Without a from date, the till picker starts at today.
            minDateMilliSecondsPicker2 = helper.getDateMilliSeconds(if (selectedTimestampFrom != 0L) selectedTimestampFrom else todayDateDefaultTimestamp())!!
            maxDateMilliSecondsPicker2 = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        }


        // Sets the reset button's visibility from the restored counts and date texts.
        checkValuesForResetBtn()

    }


    /**
     * Puts both pickers back to the range from today to helper.tillMaxDateTimestampDatePicker,
     * removing the cross-limits set by earlier picks.
     */
    private fun resetThedatePickerLimits()
    {
        minDateMilliSecondsPicker1 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsPicker1 = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        minDateMilliSecondsPicker2 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsPicker2 = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

    }

    /**
     * The cross icon is shown or hidden by setting its width (24 dp or 0 dp, converted by
     * helper.dpsToPixels) rather than its visibility. Changing the existing LayoutParams only
     * takes effect after requestLayout.
     */
    private fun widthCrossShow(imageView: ImageView) {
        val paramsCancel: ViewGroup.LayoutParams = imageView.layoutParams
        paramsCancel.width = helper.dpsToPixels(this, 24)
        imageView.requestLayout()
    }

    private fun widthCrossHide(imageView: ImageView) {
        val paramsCancel: ViewGroup.LayoutParams = imageView.layoutParams
        paramsCancel.width = helper.dpsToPixels(this, 0)
        imageView.requestLayout()
    }

    /**
     * Clears the from date. selectedTimestampFrom becomes the current time instead of 0, so
     * preAssignDefaultDateTimestamp will not refill defaults. The display string becomes "", so
     * onPause skips saving it.
     */
    private fun fromCrossPressed() {
        widthCrossHide(fromDateCrossImageView)

        minDateMilliSecondsPicker1 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsPicker1 = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        selectedTimestampFrom = todayDateDefaultTimestamp()
        selectedFromDateString = ""
        fromDateValueTextView.text = "--"

        // If the till date is also empty, the stored from key is removed. Otherwise the current
        // time is stored as the from date and the range string is rebuilt, so the remaining till
        // date still has a from value paired with it.
        if (fromDateValueTextView.text == "--" && tillDateValueTextView.text == "--") {
            Log.e("","zambeel")
            sharedPreference.removeValue(ABFALL_FILTER_FROM_DATE)

            checkValuesForResetBtnOnlyDate()
        } else {
            Log.e("","qafeel")
            sharedPreference.save(ABFALL_FILTER_FROM_DATE,selectedTimestampFrom.toString())
            combinedTimestampString = "date_from=$selectedTimestampFrom&date_to=$selectedTimestampTill"


            checkValuesForResetBtnOnlyDate()
        }

    }

    /**
     * Mirror of fromCrossPressed for the till date. Here the fallback timestamp is one year from
     * now (tillDateDefaultTimestamp), and picker 2 returns to its default range.
     */
    private fun tillCrossPressed() {
        widthCrossHide(tillDateCrossImageView)

        minDateMilliSecondsPicker2 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsPicker2 = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        selectedTimestampTill = tillDateDefaultTimestamp()
        selectedTillDateString = ""
        tillDateValueTextView.text = "--"

        if (fromDateValueTextView.text == "--" && tillDateValueTextView.text == "--") {
            Log.e("","zambeel")
            sharedPreference.removeValue(ABFALL_FILTER_TILL_DATE)

            checkValuesForResetBtnOnlyDate()
        } else {
            Log.e("","qafeel")
            sharedPreference.save(ABFALL_FILTER_TILL_DATE,selectedTimestampTill.toString())
            combinedTimestampString = "date_from=$selectedTimestampFrom&date_to=$selectedTimestampTill"

            checkValuesForResetBtnOnlyDate()
        }

    }

    /**
     * Like checkValuesForResetBtn, except that when no item and no date remain it also calls
     * clearElements. That wipes storage and posts the inactive state while the screen stays open.
     */
    private fun checkValuesForResetBtnOnlyDate()
    {
        if (checkedItemsFromViewCount == 0 && checkedItemsFromViewCountDistrict == 0 ) {


            if (fromDateValueTextView.text == "--" && tillDateValueTextView.text == "--") {
                resetToolBarTextView?.visibility = View.GONE
                clearElements()

            } else {

                resetToolBarTextView?.visibility = View.VISIBLE

            }

        }
        else{
            resetToolBarTextView?.visibility = View.VISIBLE

        }
    }

    /**
     * The dialog listener keeps the current time of day from Calendar.getInstance and replaces
     * only the year, month and day. The stored value is therefore the picked date at the current
     * clock time, in seconds.
     */
    private fun showDatePickerDialogFrom() {

        val cal = Calendar.getInstance()
        var newValue = ""

        val dateSetListener= DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->

            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, month)
            cal.set(Calendar.DAY_OF_MONTH, day)

            // If no from date existed yet, this fills both defaults first. The from value is then
            // overwritten by the pick, and the till value stays one year ahead.
            preAssignDefaultDateTimestamp()

            val dateFormat = "dd. MMM. yyyy"
            val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
            val checkDotsWithDate: String = sdf.format(cal.time)

            // With the "dd. MMM. yyyy" pattern, a locale whose short month name already ends in a
            // dot yields "..". That pair is collapsed to a single dot.
            newValue = if (checkDotsWithDate.contains("..")) {
                println("checkDotsWithDate.contains")
                checkDotsWithDate.replace("..", ".")

            } else {
                checkDotsWithDate
            }

            selectedFromDateString = newValue

            fromDateValueTextView.text = newValue

            widthCrossShow(fromDateCrossImageView)

            val time = (cal.time.time / 1000)
            println("FromTime  $time")
            selectedTimestampFrom = time

            combinedTimestampString = "date_from=$selectedTimestampFrom&date_to=$selectedTimestampTill"
            checkValuesForResetBtn()

            // Once a from date is picked, the till dialog can no longer go earlier than it.
            minDateMilliSecondsPicker2 = helper.getDateMilliSeconds(selectedTimestampFrom)!!
            maxDateMilliSecondsPicker2 = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!


        }

        val datePickerDialog: DatePickerDialog
        // To reopen at the stored date, helper.getDateTime's output is split on "." into day,
        // month and year, so it must have exactly that three-part order. A leading zero is
        // dropped: "05.03.2024" gives day "5", month "3", year "2024", and the dialog receives
        // month 2 because DatePickerDialog months are 0-based.
        if(fromDateValueTextView.text != emptyBracketsDateValue)
        {
            val correctedIn = helper.getDateTime(selectedTimestampFrom).toString()
            println("correctedIn  $correctedIn")

            val listSplit = correctedIn.split(".")

            var localDay = listSplit[0]
            var localMonth = listSplit[1]
            val localYear = listSplit[2]

            val fistLetterDay = localDay.first()
            if(fistLetterDay.toString() == "0")
            {
                localDay = localDay.replace("0", "")
            }

            val firstLetterMonth = localMonth.first()
            if(firstLetterMonth.toString() == "0")
            {
                localMonth = localMonth.replace("0", "")
            }
            val dateJoin = localDay+localMonth+localYear
            println(dateJoin)

            datePickerDialog = DatePickerDialog(
                this,
                R.style.DialogTheme,
                dateSetListener,
                Integer.valueOf(localYear),
                Integer.valueOf(localMonth)-1,
                Integer.valueOf(localDay)
            )

            // Limits are set after construction because the DatePickerDialog constructor takes
            // only the start date.
            datePickerDialog.datePicker.minDate = minDateMilliSecondsPicker1
            datePickerDialog.datePicker.maxDate = maxDateMilliSecondsPicker1
        }
        else
        {
            // With no from date, the dialog opens on today.
            datePickerDialog = DatePickerDialog(
                this,
                R.style.DialogTheme,
                dateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            )

            datePickerDialog.datePicker.minDate = minDateMilliSecondsPicker1
            datePickerDialog.datePicker.maxDate = maxDateMilliSecondsPicker1
        }


        // Two backgrounds are set in a row, and the later call leaves the rounded-corner drawable
        // resource as the window background.
        val color: Drawable = ColorDrawable(Color.TRANSPARENT)
        datePickerDialog.window!!.setBackgroundDrawable(color)


        datePickerDialog.window!!.setBackgroundDrawableResource(R.drawable.layout_corner_bg_dialog_only)

        datePickerDialog.show()
    }

    /**
     * Mirror of showDatePickerDialogFrom for the till date. A pick here sets picker 1 to run from
     * today up to the chosen till date, so the from dialog cannot go past it.
     */
    private fun showDatePickerDialogTill() {

        val cal = Calendar.getInstance()
        var newValue = ""

        val dateSetListener= DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->

            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, month)
            cal.set(Calendar.DAY_OF_MONTH, day)

            preAssignDefaultDateTimestamp()

            val dateFormat = "dd. MMM. yyyy"
            val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
            val checkDotsWithDate: String = sdf.format(cal.time)

            newValue = if (checkDotsWithDate.contains("..")) {
                println("checkDotsWithDate.contains")
                checkDotsWithDate.replace("..", ".")

            } else {
                checkDotsWithDate
            }

            selectedTillDateString = newValue

            tillDateValueTextView.text = newValue

            widthCrossShow(tillDateCrossImageView)

            val time = (cal.time.time / 1000)
            println("TillTime  $time")
            selectedTimestampTill = time

            combinedTimestampString = "date_from=$selectedTimestampFrom&date_to=$selectedTimestampTill"
            checkValuesForResetBtn()

            minDateMilliSecondsPicker1 = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsPicker1 = helper.getDateMilliSeconds(selectedTimestampTill)!!


        }

        val datePickerDialog: DatePickerDialog
        // Opens at the stored till date using the same split-and-strip steps as the from dialog.
        if(tillDateValueTextView.text != emptyBracketsDateValue)
        {
            val correctedIn = helper.getDateTime(selectedTimestampTill).toString()
            println("correctedIn  $correctedIn")

            val listSplit = correctedIn.split(".")

            var localDay = listSplit[0]
            var localMonth = listSplit[1]
            val localYear = listSplit[2]

            val fistLetterDay = localDay.first()
            if(fistLetterDay.toString() == "0")
            {
                localDay = localDay.replace("0", "")
            }

            val firstLetterMonth = localMonth.first()
            if(firstLetterMonth.toString() == "0")
            {
                localMonth = localMonth.replace("0", "")
            }
            val dateJoin = localDay+localMonth+localYear
            println(dateJoin)

            datePickerDialog = DatePickerDialog(
                this,
                R.style.DialogTheme,
                dateSetListener,
                Integer.valueOf(localYear),
                Integer.valueOf(localMonth)-1,
                Integer.valueOf(localDay)
            )

            datePickerDialog.datePicker.minDate = minDateMilliSecondsPicker2
            datePickerDialog.datePicker.maxDate = maxDateMilliSecondsPicker2
        }
        else
        {
            datePickerDialog = DatePickerDialog(
                this,
                R.style.DialogTheme,
                dateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            )

            datePickerDialog.datePicker.minDate = minDateMilliSecondsPicker2
            datePickerDialog.datePicker.maxDate = maxDateMilliSecondsPicker2
        }


        val color: Drawable = ColorDrawable(Color.TRANSPARENT)
        datePickerDialog.window!!.setBackgroundDrawable(color)


        datePickerDialog.window!!.setBackgroundDrawableResource(R.drawable.layout_corner_bg_dialog_only)

        datePickerDialog.show()
    }



    /**
     * Runs before each pick. Only when selectedTimestampFrom is 0, meaning nothing was picked
     * since load or clearElements, it fills from with now, till with now plus one year, and both
     * display strings. It checks only the from timestamp.
     */
    private fun preAssignDefaultDateTimestamp() {

        if (selectedTimestampFrom == 0L) {
            selectedTimestampFrom = todayDateDefaultTimestamp()
            selectedTimestampTill = tillDateDefaultTimestamp()
            selectedFromDateString = helper.getDateOnlyDatePicker(todayDateDefaultTimestamp()).toString()
            selectedTillDateString = helper.getDateOnlyDatePicker(tillDateDefaultTimestamp()).toString()
        }

    }


    /**
     * Current time in epoch seconds. It is used as the default from value and as the lower picker
     * limit.
     */
    private fun todayDateDefaultTimestamp():Long{
        val cal = Calendar.getInstance()
        val todayDateTimestamp = cal.time.time / 1000
        println("today  $todayDateTimestamp")
        return todayDateTimestamp
    }


    /**
     * Now plus one calendar year, in seconds. Calendar.add clamps an invalid day, so 29 February
     * maps to 28 February of the next year.
     */
    private fun tillDateDefaultTimestamp():Long{
        val cal = Calendar.getInstance()
        cal.add(Calendar.YEAR, 1)
        val todayDateTimestamp = cal.time.time / 1000
        println("next year  $todayDateTimestamp")
        return todayDateTimestamp

    }

    /**
     * Shows the reset button when any item is checked or either date is set, and hides it
     * otherwise. Unlike checkValuesForResetBtnOnlyDate, it never clears state.
     */
    private fun checkValuesForResetBtn()
    {

        if (checkedItemsFromViewCount == 0 && checkedItemsFromViewCountDistrict == 0 ) {


                if (fromDateValueTextView.text == emptyBracketsDateValue && tillDateValueTextView.text == emptyBracketsDateValue) {
                resetToolBarTextView?.visibility = View.GONE

            } else {

                resetToolBarTextView?.visibility = View.VISIBLE

            }

        }
        else{
            resetToolBarTextView?.visibility = View.VISIBLE

        }
    }

    /**
     * Returns every filter field to its empty state, removes the two item keys and the two date
     * keys through the SharedPreference wrapper, and posts the base URL with ACTIVE_STATE "false".
     * It leaves the activity open. It does not touch the intent lists' isSelected flags;
     * resetPressed clears those itself.
     */
    private fun clearElements()
    {
        selectedIdsInString.clear()
        combinedIdsString = ""
        checkedItemsFromViewCount = 0

        selectedIdsInStringDistrict.clear()
        combinedIdsStringDistrict = ""
        checkedItemsFromViewCountDistrict = 0

        filterUrl = config.abfallkalenderUrl
        // After this, onPause serializes the empty checkedItems as "[]", so the next launch
        // restores an empty list.
        abfallTypeFilterItemsAdapter.checkedItems.clear()
        abfallDistrictFilterItemsAdapter.checkedItems.clear()
        retrieveAbfallTypeSelectedItems.clear()
        retrieveAbfallDistrictSelectedItems.clear()
        sharedPreference.removeValue(ABFALL_FILTER_MODEL_ITEMS)
        sharedPreference.removeValue(ABFALL_FILTER_MODEL_ITEMS_DISTRICT)
        sharedPreference.removeValue(ABFALL_FILTER_FROM_DATE)
        sharedPreference.removeValue(ABFALL_FILTER_TILL_DATE)

        combinedTimestampString = ""


        selectedFromDateString = ""
        selectedTillDateString = ""

        selectedTimestampFrom = 0
        selectedTimestampTill = 0


        fromDateValueTextView.text = emptyBracketsDateValue
        tillDateValueTextView.text = emptyBracketsDateValue

        widthCrossHide(fromDateCrossImageView)
        widthCrossHide(tillDateCrossImageView)

        val map: MutableMap<String, String> = HashMap()
        map[ABFALL_FILTER_URL_PASS] = filterUrl
        map[ABFALL_FILTER_ACTIVE_STATE] = false.toString()
        NotificationCenter.postNotification(this, NotificationType.AbfallFilterUrlPass, map)
    }


    /**
     * Appends each non-empty part to filterUrl with "&", in the fixed order types, districts,
     * dates. The result is stored back into filterUrl as well as returned.
     */
    private fun jsonUrlPrepare():String {

        if (combinedIdsString.isNotEmpty()) { //for types

            filterUrl = "$filterUrl&$combinedIdsString"

        }

        if (combinedIdsStringDistrict.isNotEmpty()) { //for districts

            filterUrl = "$filterUrl&$combinedIdsStringDistrict"

        }

        if (combinedTimestampString.isNotEmpty()) { //for date

            filterUrl = "$filterUrl&$combinedTimestampString"

        }

        return filterUrl
    }

    /**
     * Persists state whenever the screen pauses. Dates are saved only if their display strings are
     * set. Both checked lists are always written as Gson JSON to the default SharedPreferences,
     * where getArrayList and getArrayListDistrict read them on the next launch. apply() writes
     * asynchronously.
     */
    override fun onPause() {
        super.onPause()
        println("onPause")


        if (selectedFromDateString.isNotEmpty()) { //for date
            sharedPreference.save(ABFALL_FILTER_FROM_DATE, selectedTimestampFrom.toString())

        }

        if (selectedTillDateString.isNotEmpty()) { //for date
            sharedPreference.save(ABFALL_FILTER_TILL_DATE, selectedTimestampTill.toString())

        }

        val editor: SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        val gson = Gson()
        val json = gson.toJson(abfallTypeFilterItemsAdapter.checkedItems)
        editor.putString(ABFALL_FILTER_MODEL_ITEMS, json)

        val jsonDistrict = gson.toJson(abfallDistrictFilterItemsAdapter.checkedItems)
        editor.putString(ABFALL_FILTER_MODEL_ITEMS_DISTRICT, jsonDistrict)
        editor.apply()

    }


    /**
     * New activities slide up over this one.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * Closing slides this screen down. Every exit path here calls finish, so the animation applies
     * to all of them.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        println("abfall filter destroy")


    }

    override fun onResume() {
        super.onResume()
        println("abfall filter onResume")

    }


    /**
     * Reads the JSON under the given key and uses a TypeToken so that Gson can rebuild the generic
     * list type. When the key is absent, it returns the current retrieveAbfallTypeSelectedItems
     * field instead of a new list.
     */
    private fun getArrayList(key: String?): MutableList<AbfallTypeFilterSelectedDataModel?> {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json = prefs.getString(key, null)
        return if (json != null) {
            println("json != null")

            val type = object : TypeToken<MutableList<AbfallTypeFilterSelectedDataModel?>>() {}.type
            gson.fromJson(json, type)
        }
        else
        {
            retrieveAbfallTypeSelectedItems
        }
    }

    /**
     * Same as getArrayList, for district items, with retrieveAbfallDistrictSelectedItems as the
     * fallback.
     */
    private fun getArrayListDistrict(key: String?): MutableList<AbfallDistrictFilterSelectedDataModel?> {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json = prefs.getString(key, null)
        return if (json != null) {
            println("json != null")

            val type = object : TypeToken<MutableList<AbfallDistrictFilterSelectedDataModel?>>() {}.type
            gson.fromJson(json, type)
        }
        else
        {
            retrieveAbfallDistrictSelectedItems
        }
    }

}
