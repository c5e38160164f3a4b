/*
 * Shows a filter screen for a geo map, with a search field and a checkable list of items. The item
 * list arrives in the launching intent. Previously checked items are read back as JSON from the
 * default shared preferences, and the last search text comes from the SharedPreference wrapper.
 * Finishing or going back turns the checked ids and the search text into query parameters appended
 * to the marker URL, then posts them through NotificationCenter as GeoMapIFilterUrlPass. Clearing
 * or resetting posts the base marker URL with the active state "false". onPause saves the query
 * and the checked items, so the next launch can restore them in initView.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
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
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import java.util.HashMap

class GeoMapIFilterActivity : AppCompatActivity() {

    companion object {

    const val GEOMAPI_FILTER_URL_PASS = "GEOMAPI_FILTER_URL_PASS"
    const val GEOMAPI_FILTER_MARKER_URL_PASS = "GEOMAPI_FILTER_MARKER_URL_PASS"
    /**
     * Key under which the SharedPreference wrapper stores the last search text; onPause writes it
     * and onCreate reads it back.
     */
    const val GEOMAPI_SEARCH_TEXT = "GEOMAPI_SEARCH_TEXT"
    const val GEOMAPI_FILTER_ACTIVE_STATE = "GEOMAPI_FILTER_ACTIVE_STATE"
    /**
     * Key for the Gson JSON of the adapter's checked items in the default shared preferences,
     * written in onPause and read by getArrayList.
     */
    const val GEOMAPI_FILTER_MODEL_ITEMS = "GEOMAPI_FILTER_MODEL_ITEMS"

    }

    private lateinit var finishToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    private lateinit var resetToolBarTextView: Button
    private lateinit var filterItemsRecyclerView: RecyclerView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var searchBarView: SearchView
    private lateinit var searchTitleTextView: TextView
    private lateinit var recyclerViewTitleTextView: TextView


    private val mainConfig = MainConfig()
    private val config = AppConfig()

    private val helper = HelperDate()

    private lateinit var geoMapIFilterItemsAdapter: GeoMapIFilterItemsListAdapter

    /**
     * Mirrors the current query text; onQueryTextChange updates it, finishedPressed reads it and
     * onPause saves it.
     */
    private var searchBarTextString = ""

    /**
     * Collects one "kategories[]=<id>" part per checked item; only clearElements empties it.
     */
    private val selectedIdsInString = ArrayList<String>()



    private var combinedIdsString: String = ""
    private var combinedSearchText = ""


    /**
     * Checked items restored from preferences; getArrayList also returns this list as its fallback
     * when nothing is stored.
     */
    private var retrieveGeoMapISelectedItems: MutableList<GeoMapIFilterSelectedDataModel?> = ArrayList()

    /**
     * Number of checked items; together with the search text it decides whether the reset button
     * shows and whether finishing sends query parameters.
     */
    private var checkedItemsFromViewCount = 0

    private lateinit var sharedPreference: SharedPreference
    /**
     * Starts as the base marker URL; jsonMarkerUrlPrepare appends parameters and stores the result
     * back here.
     */
    private var filterMarkerUrl = AppConfig().geoMapIMarkersUrl

    /**
     * Full list of filter items taken from the launching intent; the adapter shows this same list.
     */
    private var geoMapIFilterItems: MutableList<GeoMapIFilterSelectedDataModel?> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.geo_map_i_filter_activity)

        initView()


        sharedPreference = SharedPreference(this)
        if(this.resources.getBoolean(R.bool.portrait_only)){
            Log.e("deviceInfo= Phone", "256 " + this::class.java.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        }else{
            Log.e("deviceInfo= Tablet", "256  " + this::class.java.name)

        }

        //saved data
        when {
            // setQuery with submit set to true fires the query listener, so searchBarTextString
            // and the reset button's visibility are restored along with the text.
            sharedPreference.getValueString(GEOMAPI_SEARCH_TEXT) != null -> {
                println("sharedPreference")
                val searchText = sharedPreference.getValueString(GEOMAPI_SEARCH_TEXT)
                searchBarView.setQuery(searchText!!, true)

            }

            else -> {
                println("errrorf nullll")
            }
        }

    }


    private fun initView() {
        val toolBar: Toolbar = findViewById(R.id.geo_map_i_filter_toolbar)
        val toolBarFinishTextView: Button = findViewById(R.id.geo_map_i_toolbar_finish_textView)
        val toolBarResetTextView: Button = findViewById(R.id.geo_map_i_toolbar_reset_textView)
        val toolBarTitleTextView: TextView = findViewById(R.id.geo_map_i_toolbar_title_textView)

        val geoMapIFilterSearch: SearchView = findViewById(R.id.geo_map_i_filter_searchView)

        val coordinatorMainLayout: CoordinatorLayout =
            findViewById(R.id.geo_map_i_filter_coordinator_layout)

        val rvFilterItems: RecyclerView = findViewById(R.id.geo_map_i_filter_recyclerView)

        val searchTextTitle: TextView = findViewById(R.id.geo_map_i_filter_search_view_title_textView)
        val recyclerViewTitle: TextView = findViewById(R.id.geo_map_i_filter_list_view_title_textView)

        //set view
        mainCoordinatorLayout = coordinatorMainLayout
        searchBarView = geoMapIFilterSearch
        filterItemsRecyclerView = rvFilterItems

        finishToolBarTextView = toolBarFinishTextView
        resetToolBarTextView = toolBarResetTextView
        titleToolBarTextView = toolBarTitleTextView

        searchTitleTextView = searchTextTitle
        recyclerViewTitleTextView = recyclerViewTitle

        //get intent
        geoMapIFilterItems = (intent.extras?.get("GEOMAPI_FILTER_ITEMS") as MutableList<GeoMapIFilterSelectedDataModel?>?)!!
        println("fffvv geo_map_iFilterItems" + getArrayList(GEOMAPI_FILTER_MODEL_ITEMS))

        retrieveGeoMapISelectedItems = getArrayList(GEOMAPI_FILTER_MODEL_ITEMS)

        // Counting the restored items here lets the reset button and finishedPressed treat them as
        // checked before the user taps anything.
        checkedItemsFromViewCount = retrieveGeoMapISelectedItems.size

        //tick items whose selection was restored from the preferences
        for(i in 0 until retrieveGeoMapISelectedItems.size){
            println("retrieve       ${retrieveGeoMapISelectedItems[i]?.isSelected}"+retrieveGeoMapISelectedItems[i]!!.title)

            // Restored items are objects Gson built from JSON, not the intent's objects, so they
            // are matched by id. For example, a stored item with id 7 ticks the intent item whose
            // id is 7.
            val geoMapI = geoMapIFilterItems.find { tags ->
                tags!!.id == retrieveGeoMapISelectedItems[i]?.id
            }
            geoMapI?.isSelected = true

        }

        for (i in 0 until  geoMapIFilterItems.size){
            println("config.geoMapIFilterItemseeee${geoMapIFilterItems[i]?.title?:"uijjjjj"}")
        }


        //to hide keyboard show background focus
        searchBarView.clearFocus()
        // Hides the soft keyboard on entry, so the search field does not open it right away.
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
        // Returning true consumes every touch on the background layout, so those touches go no
        // further.
        findViewById<CoordinatorLayout>(R.id.geo_map_i_filter_coordinator_layout).setOnTouchListener{ _: View, _: MotionEvent ->
            println("hbvurebeiufc")
            true
        }
        setSupportActionBar(toolBar)
        if (supportActionBar != null) {
            setSupportActionBar(toolBar)
        }
        toolBar.setNavigationOnClickListener {
            onBackPressed()
        }

        setSupportActionBar(toolBar)
        supportActionBar?.let {
            setSupportActionBar(toolBar)
            toolBar.setTitleTextColor(Color.BLACK)
            toolBar.setSubtitleTextColor(Color.BLACK)
            it.title = ""
        }

        finishToolBarTextView.textSize = 17.toFloat()
        resetToolBarTextView.textSize = 17.toFloat()
        titleToolBarTextView.textSize = 18.toFloat()

        // The reset button starts hidden; the query listener and the item callback show it once
        // there is text or a checked item.
        resetToolBarTextView.visibility = View.GONE

        toolBar.setNavigationOnClickListener { onBackPressed() }
        val closeIcon = toolBar.navigationIcon
        closeIcon?.setColorFilter(
            toolBar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )

        //search view
        val textView1 = searchBarView.findViewById(
            searchBarView.context.resources.getIdentifier(
                "android:id/search_plate", null, null
            )
        ) as View?
        textView1?.setBackgroundColor(Color.TRANSPARENT)
        val searchEditText =
            searchBarView.findViewById(
                searchBarView.context.resources.getIdentifier(
                    "android:id/search_src_text",
                    null,
                    null
                )
            ) as TextView?
        searchEditText?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))

        finishToolBarTextView.setOnClickListener {
            finishedPressed()
        }

        resetToolBarTextView.setOnClickListener {
            resetPressed()
        }
        searchTextTitle.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }
        recyclerViewTitle.setOnClickListener{
            searchBarView.clearFocus()
            hideKeyboard()
        }

        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {
                println("onQueryTextSubmit")
                searchBarView.clearFocus()

                return true
            }

            // With no checked items, an empty newText hides reset and "a" shows it. Returning
            // false leaves the SearchView's default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                Log.e("onQueryTextChange", newText.toString())
                searchBarTextString = newText

                when {
                    checkedItemsFromViewCount == 0 && newText == "" -> {
                        resetToolBarTextView.visibility = View.GONE

                    }

                    else -> {
                        resetToolBarTextView.visibility = View.VISIBLE
                    }
                }


                return false
            }
        })

        // close button clears the query
        val closeButton =
            searchBarView.findViewById(
                searchBarView.context.resources.getIdentifier(
                    "android:id/search_close_btn",
                    null,
                    null
                )
            ) as ImageView
        // Clearing the query with setQuery also fires onQueryTextChange, which sets
        // searchBarTextString to empty. If nothing is checked either, clearElements then posts the
        // inactive state.
        closeButton.setOnClickListener {

            println("closeButton")

            resetToolBarTextView.visibility = View.GONE
            searchBarView.clearFocus()
            searchBarView.setQuery(
                "",
                true
            )
            combinedSearchText = ""
            when {
                checkedItemsFromViewCount == 0 -> {
                    clearElements()

                }
            }
        }



        // Runs after each item tap. The count comes from the adapter's checkedItems, and when both
        // the count and the search text are empty, clearElements tells the map the filter is off.
        geoMapIFilterItemsAdapter = GeoMapIFilterItemsListAdapter(this@GeoMapIFilterActivity, geoMapIFilterItems as List<GeoMapIFilterSelectedDataModel>) { item->
            println("listenerjjjj"+item.title)

            searchBarView.clearFocus()
            hideKeyboard()
            checkedItemsFromViewCount = geoMapIFilterItemsAdapter.checkedItems.size
            println("checkedItemsFromViewCount"+checkedItemsFromViewCount)


            when {
                checkedItemsFromViewCount == 0 && searchBarTextString == "" -> {
                    resetToolBarTextView.visibility = View.GONE
                    Log.e("checkedItems zero", "searchBarTextString == empty ")
                    clearElements()

                }

                else -> {
                    resetToolBarTextView.visibility = View.VISIBLE
                }
            }
        }





        //retrieve checked items
        for (i in 0 until  retrieveGeoMapISelectedItems.size) {
            println("retrieve checkedItems      ${retrieveGeoMapISelectedItems[i]?.isSelected}"+retrieveGeoMapISelectedItems[i]!!.title)
            geoMapIFilterItemsAdapter.checkedItems.add(retrieveGeoMapISelectedItems[i]!!)

        }

        geoMapIFilterItemsAdapter.setItemClickListener(GeoMapIFilterItemClickListener())

        // Each row comes from geoMapIFilterItems, so the isSelected flags set earlier decide what
        // appears ticked.
        filterItemsRecyclerView.layoutManager = LinearLayoutManager(this@GeoMapIFilterActivity)
        filterItemsRecyclerView.adapter = geoMapIFilterItemsAdapter


    }

    /**
     * Besides the normal back handling, the current filter is always posted, so leaving by back
     * behaves like pressing finish.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishedPressed()

    }


    /**
     * If the search is "a b" and ids 3 and 7 are checked, the marker URL becomes base +
     * "&kategories[]=3&kategories[]=7&volltext=a%20b". With checked items but no text,
     * combinedSearchText is still "volltext=", so "&volltext=" is appended.
     */
    private fun finishedPressed() {
        //check searchBar Text
        val mapBundle = HashMap<String, String>()
       when {

            (searchBarTextString == "" && checkedItemsFromViewCount == 0) -> {

                Log.e("search bar is empty", "checkedItemsFromViewCount is zero also ")
                mapBundle[GEOMAPI_FILTER_URL_PASS] = ""
                mapBundle[GEOMAPI_FILTER_MARKER_URL_PASS] = filterMarkerUrl
                mapBundle[GEOMAPI_FILTER_ACTIVE_STATE] = true.toString()
            }

            else -> {
                Log.e("search bar is not empty", "checkedItemsFromViewCount is not zero ")
                combinedSearchText = "volltext=${Uri.encode(searchBarTextString)}"


                for (i in 0 until  geoMapIFilterItemsAdapter.checkedItems.size) {

                    selectedIdsInString.add("kategories[]=${geoMapIFilterItemsAdapter.checkedItems[i]!!.id}")
                    println("selectedIdsInString$selectedIdsInString")
                }


                //query filterData
                combinedIdsString = selectedIdsInString.joinToString(separator = "&")
                println("combinedIdsString$combinedIdsString")




                mapBundle[GEOMAPI_FILTER_URL_PASS] =  ""
                mapBundle[GEOMAPI_FILTER_MARKER_URL_PASS] = jsonMarkerUrlPrepare()
                mapBundle[GEOMAPI_FILTER_ACTIVE_STATE] = true.toString()
            }
        }
        // The result is posted before finish(), so listeners receive it while this screen is still
        // closing.
        NotificationCenter.postNotification(
            this,
            NotificationType.GeoMapIFilterUrlPass,
            mapBundle
        )
        finish()

    }

    /**
     * setQuery("") fires the listener while the count may still be non-zero, which can show the
     * reset button again. The 400 ms delayed hide makes sure it ends up hidden.
     */
    private fun resetPressed() {
        searchBarView.setQuery(
            "",
            true
        )
        searchBarTextString = ""



        // Clears the isSelected flag on every model item, then redraws the list so no row stays
        // ticked.
        for (i in 0 until geoMapIFilterItems.size){
            geoMapIFilterItems[i]!!.isSelected = false
            println("isSelected${geoMapIFilterItems[i]?.isSelected?:true}")
        }
        geoMapIFilterItemsAdapter.notifyDataSetChanged()


        val handler = Handler()
        handler.postDelayed({
            resetToolBarTextView.visibility = View.GONE
        }, 400)

        clearElements()
    }

    /**
     * Drops every selection state (ids, joined strings, count, adapter and restored lists),
     * removes the stored item JSON, and posts the base URL with the active state "false".
     */
    private fun clearElements() {
        selectedIdsInString.clear()
        combinedIdsString = ""
        combinedSearchText = ""

        checkedItemsFromViewCount = 0

        geoMapIFilterItemsAdapter.checkedItems.clear()
        retrieveGeoMapISelectedItems.clear()

        sharedPreference.removeValue(GEOMAPI_FILTER_MODEL_ITEMS)

        //clear all geoMap markers

        val mapBundle = HashMap<String, String>()
            mapBundle[GEOMAPI_FILTER_URL_PASS] = ""
            mapBundle[GEOMAPI_FILTER_MARKER_URL_PASS] = filterMarkerUrl
            mapBundle[GEOMAPI_FILTER_ACTIVE_STATE] = false.toString()

        NotificationCenter.postNotification(
            this,
            NotificationType.GeoMapIFilterUrlPass,
            mapBundle
        )

    }

    /**
     * Each parameter group is appended only if it is non-empty, each with a leading "&", and the
     * result is kept in filterMarkerUrl.
     */
    private fun jsonMarkerUrlPrepare(): String{
        if(combinedIdsString.isNotEmpty()){
            filterMarkerUrl = filterMarkerUrl.plus("&$combinedIdsString")
        }
        if(combinedSearchText.isNotEmpty()){
            filterMarkerUrl = filterMarkerUrl.plus("&$combinedSearchText")

        }
        return filterMarkerUrl
    }

    /**
     * Uses the coordinator layout's window token, so it works whichever view currently holds
     * focus.
     */
    private fun hideKeyboard() {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)

    }

    /**
     * Saves the search text and the adapter's checked items as JSON, so getArrayList and onCreate
     * can restore them on the next launch.
     */
    override fun onPause() {
        super.onPause()
        println("onPause")
        sharedPreference.save(GEOMAPI_SEARCH_TEXT,searchBarTextString)

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        val gson = Gson()
        val json = gson.toJson(geoMapIFilterItemsAdapter.checkedItems)
        editor.putString(GEOMAPI_FILTER_MODEL_ITEMS, json)
        editor.apply()
    }
    /**
     * Every activity started from here slides up over this screen while this one stays in place.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * This screen slides down on close, the reverse of the slide-up used when starting activities.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only when not destroyed for a configuration change, so a rotation does not play the
        // closing transition.
        if (!isChangingConfigurations) {
            finish()
        }
        println("geoMapI filter on destroy")


    }

    /**
     * The TypeToken gives Gson the generic list type, which a plain class literal cannot express.
     * With no stored JSON, the current retrieveGeoMapISelectedItems list is returned instead of an
     * empty list.
     */
    private fun getArrayList(key: String): MutableList<GeoMapIFilterSelectedDataModel?> {


        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json = prefs.getString(key, null)
        return if (json != null){
            println("json != null")
            val type = object : TypeToken<MutableList<GeoMapIFilterSelectedDataModel?>>() {}.type
            gson.fromJson(json, type)
        }else{
            retrieveGeoMapISelectedItems
        }

    }
}
