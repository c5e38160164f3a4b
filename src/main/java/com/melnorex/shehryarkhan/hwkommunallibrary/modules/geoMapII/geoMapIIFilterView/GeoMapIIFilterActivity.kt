/*
 * Lets the user narrow map markers by checking categories in a list and typing a search text, then
 * reports the result through NotificationCenter as a map of string keys. The full list of entries
 * comes from the launching intent. Items checked earlier are read back as Gson JSON from the
 * default SharedPreferences and marked selected, and the last query is restored in onCreate after
 * initView has run. The adapter's checkedItems, checkedItemsFromViewCount and searchBarTextString
 * together decide whether the reset button shows and which marker URL is sent. onPause stores the
 * query and checked items for the next launch, and clearElements drops the stored selection and
 * posts an inactive-filter notification.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.NewsFilterItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import java.net.URLEncoder

class GeoMapIIFilterActivity : AppCompatActivity() {

    /**
     * GEOMAPII_FILTER_MODEL_ITEMS and GEOMAPII_SEARCH_TEXT are preference keys. The other three
     * are keys of the payload map posted as GeoMapIIFilterUrlPass.
     */
    companion object {
        const val GEOMAPII_FILTER_URL_PASS = "GEOMAPII_FILTER_URL_PASS"
        const val GEOMAPII_FILTER_MARKER_URL_PASS = "GEOMAPII_FILTER_MARKER_URL_PASS"
        const val GEOMAPII_FILTER_ACTIVE_STATE = "GEOMAPII_FILTER_ACTIVE_STATE"
        const val GEOMAPII_FILTER_MODEL_ITEMS = "GEOMAPII_FILTER_MODEL_ITEMS"
        const val GEOMAPII_SEARCH_TEXT = "GEOMAPII_SEARCH_TEXT"
    }

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    private lateinit var finishToolBarTextView: Button

    private lateinit var searchBarView: SearchView
    /**
     * Mirrors the SearchView text and is updated in onQueryTextChange. An empty string together
     * with checkedItemsFromViewCount of zero is treated as "no filter" everywhere below.
     */
    private var searchBarTextString = ""
    private lateinit var searchTitleTextView: TextView
    private lateinit var recyclerViewTitleTextView: TextView
    private lateinit var filterItemsRecyclerView: RecyclerView
    private lateinit var titleToolBarTextView: TextView
    private lateinit var resetToolBarTextView: Button
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * The adapter is built on this same list, so setting isSelected on an entry here changes what
     * its row shows.
     */
    private lateinit var geoMapIIFilterItems:
            MutableList<GeoMapIIFilterSelectedDataModel?>
    private lateinit var geoMapIIFilterItemsAdapter: GeoMapIIFilterItemsListAdapter
    /**
     * Collects "kategories[]=<id>" fragments in finishedPressed. It is only emptied by
     * clearElements.
     */
    private val selectedIdsInString = ArrayList<String>()
    private var combinedIdsString = ""
    private var combinedSearchText = ""
    /**
     * Starts at the size of the restored selection, then is re-read from the adapter's
     * checkedItems each time the adapter callback runs.
     */
    private var checkedItemsFromViewCount = 0
    /**
     * When nothing is stored, getArrayList hands back this same list object, so it stays empty.
     */
    private var retrieveGeoMapIISelectedItems:
            MutableList<GeoMapIIFilterSelectedDataModel?> = ArrayList()
    private lateinit var sharedPreference: SharedPreference
    /**
     * Starting marker URL. jsonMarkerUrlPrepare appends query parts to this field itself, and the
     * unfiltered payloads send it unchanged.
     */
    private var filterMarkerUrl = AppConfig().geoMapIIMarkersUrl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_map_ii_filter_activity)

        // The portrait_only resource locks the orientation to portrait. When it is false, the
        // orientation is left free.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}
        else{
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)
        }

        initView()

        // Created after initView. Its users, clearElements and onPause, only run from later
        // events.
        sharedPreference = SharedPreference(this)
        if (sharedPreference.getValueString(GEOMAPII_SEARCH_TEXT) != null) {
            println("sharedPreference")
            val pre = sharedPreference.getValueString(GEOMAPII_SEARCH_TEXT)
            // setQuery with submit set to true fires onQueryTextChange, which updates
            // searchBarTextString and shows the reset button for non-empty text. It also fires
            // onQueryTextSubmit, which clears focus.
            searchBarView.setQuery(pre!!, true)
        } else
            println("errrorf nullll")
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    private fun initView() {
        val toolbar =
            findViewById<Toolbar>(R.id.geo_map_ii_filter_toolbar)
        finishToolBarTextView =
            findViewById(R.id.geo_map_ii_toolbar_finish_textView)
        resetToolBarTextView =
            findViewById(R.id.geo_map_ii_toolbar_reset_textView)
        titleToolBarTextView =
            findViewById(R.id.geo_map_ii_toolbar_title_textView)
        searchBarView =
            findViewById(R.id.geo_map_ii_filter_searchView)
        mainCoordinatorLayout =
            findViewById(R.id.geo_map_ii_filter_coordinator_layout)
        filterItemsRecyclerView =
            findViewById(R.id.geo_map_ii_filter_recyclerView)
        searchTitleTextView =
            findViewById(R.id.geo_map_ii_filter_search_view_title_textView)
        recyclerViewTitleTextView =
            findViewById(R.id.geo_map_ii_filter_list_view_title_textView)

        // Entries shown in the list come from the "GEOMAPII_FILTER_ITEMS" intent extra.
        geoMapIIFilterItems = intent.extras?.get("GEOMAPII_FILTER_ITEMS") as MutableList<GeoMapIIFilterSelectedDataModel?>

        println("fffvv geo_map_iiFilterItems" + getArrayList(GEOMAPII_FILTER_MODEL_ITEMS))

        retrieveGeoMapIISelectedItems = getArrayList(GEOMAPII_FILTER_MODEL_ITEMS)

        // The count comes from the stored list, not from how many entries match below. For
        // example, stored ids [3, 7] against list ids [1, 3, 5] mark only id 3 selected, yet the
        // count is 2.
        checkedItemsFromViewCount = retrieveGeoMapIISelectedItems.size
        for (i in 0 until retrieveGeoMapIISelectedItems.size) {
            println("retrieve       " + retrieveGeoMapIISelectedItems[i]?.isSelected + retrieveGeoMapIISelectedItems[i]!!.title)
            // Matches by id and stops at the first match, so each stored item marks at most one
            // entry.
            for (geoMapIIFilterItem in geoMapIIFilterItems) if (geoMapIIFilterItem!!.id == retrieveGeoMapIISelectedItems[i]?.id) {
                geoMapIIFilterItem.isSelected = true
                break
            }
        }
        for (i in 0 until geoMapIIFilterItems.size) {
            println("config.geoMapIIFilterItemseeee" + (geoMapIIFilterItems[i]?.title ?: "uijjjjj"))
        }

        // Keeps the keyboard closed when the screen opens.
        searchBarView.clearFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)

        // Returning true consumes every touch that reaches the layout itself.
        findViewById<CoordinatorLayout>(R.id.geo_map_ii_filter_coordinator_layout)
            .setOnTouchListener { _, _ ->
                println("hbvurebeiufc")
                true
            }
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
        }
        toolbar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar

        if (actionBar != null) {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            // An empty action bar title leaves titleToolBarTextView as the only visible title.
            actionBar.title = ""
        }

        finishToolBarTextView.textSize = 17F
        resetToolBarTextView.textSize = 17F
        titleToolBarTextView.textSize = 18F

        // Hidden at start. The query listener, the item callback, the close button and
        // resetPressed toggle it afterwards.
        resetToolBarTextView.visibility = View.GONE
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.navigationIcon?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )
        // Remove the background of the platform search field
        val plateId = searchBarView.context.resources.getIdentifier(
            "android:id/search_plate",
            null,
            null
        )
        val searchPlate = searchBarView.findViewById<View>(plateId)
        searchPlate?.setBackgroundColor(Color.TRANSPARENT)
        val textId: Int =
            searchBarView.context.resources.getIdentifier(
                "android:id/search_src_text",
                null,
                null
            )
        val myText = searchBarView.findViewById<TextView>(textId)
        // The hint color is taken from the colour string in MainConfig.
        myText?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))

        finishToolBarTextView.setOnClickListener { finishedPressed() }
        resetToolBarTextView.setOnClickListener { resetPressed() }

        searchTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }

        recyclerViewTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }

        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting only clears focus. No filter is applied until finishedPressed.
            override fun onQueryTextSubmit(query: String): Boolean {
                println("onQueryTextSubmit")
                searchBarView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                Log.e("onQueryTextChange", newText)
                searchBarTextString = newText

                // The reset button stays visible while either a query or a checked item exists.
                if (checkedItemsFromViewCount == 0 && newText == "")
                    resetToolBarTextView.visibility = View.GONE
                else
                    resetToolBarTextView.visibility = View.VISIBLE
                // Returning false lets SearchView carry on with its default handling.
                return false
            }
        })

        val closeButtonId =
            searchBarView.context.resources.getIdentifier(
                "android:id/search_close_btn", null, null
            )

        (searchBarView.findViewById<View>(closeButtonId) as ImageView).setOnClickListener {
            println("closeButton")
            resetToolBarTextView.visibility = View.GONE
            searchBarView.clearFocus()
            // Setting an empty query fires onQueryTextChange with "". When nothing is checked,
            // clearElements then drops the stored selection and posts the inactive state at once.
            searchBarView.setQuery("", true)
            combinedSearchText = ""
            if (checkedItemsFromViewCount == 0)
                clearElements()
        }

        // The adapter calls this lambda with an item, and the count is then re-read from its
        // checkedItems.
        geoMapIIFilterItemsAdapter = GeoMapIIFilterItemsListAdapter(
            this,
            geoMapIIFilterItems as List<GeoMapIIFilterSelectedDataModel>) { item ->
            println("listenerjjjj" + item.title)

            searchBarView.clearFocus()
            hideKeyboard()
            checkedItemsFromViewCount = geoMapIIFilterItemsAdapter.checkedItems.size
            println("checkedItemsFromViewCount$checkedItemsFromViewCount")
            // With no checked item and no query, clearElements tells the map straight away that
            // the filter is off.
            if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {
                resetToolBarTextView.visibility = View.GONE
                Log.e(
                    "checkedItems zero",
                    "searchBarTextString == empty "
                )
                clearElements()
            } else {
                resetToolBarTextView.visibility = View.VISIBLE
            }

        }

        // Seeds the adapter's checkedItems with the stored objects, so finishedPressed and onPause
        // include them even before any row changes.
        for (i in 0 until retrieveGeoMapIISelectedItems.size) {
            println("retrieve checkedItems      " + retrieveGeoMapIISelectedItems[i]?.isSelected + retrieveGeoMapIISelectedItems[i]!!.title)
            geoMapIIFilterItemsAdapter.checkedItems.add(retrieveGeoMapIISelectedItems[i]!!)
        }

        // Registers a listener whose onItemClick does nothing.
        geoMapIIFilterItemsAdapter.setItemClickListener(object : NewsFilterItemClickListener {
            override fun onItemClick(position: Int) {
            }
        })
        filterItemsRecyclerView.layoutManager = LinearLayoutManager(this)
        filterItemsRecyclerView.adapter = geoMapIIFilterItemsAdapter
    }
    /**
     * Back runs the platform handling first, then posts the filter result and calls finish.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishedPressed()
    }

    /**
     * Builds the payload. With query "park bank" and checked ids 4 and 9, the marker URL becomes
     * base + "&kategories[]=4&kategories[]=9&volltext=park+bank", since URLEncoder turns the space
     * into "+". An empty query with checked items still yields "volltext=", which is non-empty and
     * gets appended.
     */
    private fun finishedPressed() {
        val hashMap = HashMap<String, String>()
        if (searchBarTextString == "" && checkedItemsFromViewCount == 0) {
            Log.e("search bar is empty", "checkedItemsFromViewCount is zero also ")
            // Both branches send an empty GEOMAPII_FILTER_URL_PASS and an active state of "true".
            // Only the marker URL differs.
            hashMap[GEOMAPII_FILTER_URL_PASS] = ""
            hashMap[GEOMAPII_FILTER_MARKER_URL_PASS] = filterMarkerUrl
            hashMap[GEOMAPII_FILTER_ACTIVE_STATE] = true.toString()
        }  else {
            Log.e("search bar is not empty", "checkedItemsFromViewCount is not zero ")
            combinedSearchText = "volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8")
            for (i in 0 until geoMapIIFilterItemsAdapter.checkedItems.size) {
                selectedIdsInString.add("kategories[]=" + geoMapIIFilterItemsAdapter.checkedItems[i]!!.id)
                println("selectedIdsInString$selectedIdsInString")
            }
            // Joins the fragments with "&", the separator jsonMarkerUrlPrepare also uses between
            // parts.
            combinedIdsString = selectedIdsInString.joinToString("&")
            println("combinedIdsString$combinedIdsString")
            hashMap[GEOMAPII_FILTER_URL_PASS] = ""
            hashMap[GEOMAPII_FILTER_MARKER_URL_PASS] = jsonMarkerUrlPrepare()
            hashMap[GEOMAPII_FILTER_ACTIVE_STATE] = true.toString()
        }
        NotificationCenter.postNotification(this, NotificationType.GeoMapIIFilterUrlPass, hashMap)
        finish()
    }

    private fun resetPressed() {
        // This setQuery fires onQueryTextChange while the old count may still be non-zero, which
        // can make the reset button visible again. The delayed hide below runs after that.
        searchBarView.setQuery("", true)
        searchBarTextString = ""
        // Unchecks every entry and redraws the list through the adapter.
        for (i in 0 until geoMapIIFilterItems.size ) {
            geoMapIIFilterItems[i]!!.isSelected  = false
            println("isSelected" + (geoMapIIFilterItems[i]?.isSelected ?: true))
        }
        geoMapIIFilterItemsAdapter.notifyDataSetChanged()
        // After 400 ms the reset button is hidden, once the text-change callback has run.
        Handler().postDelayed({
            resetToolBarTextView.visibility = View.GONE
        }, 400)
        clearElements()
    }

    /**
     * Returns every piece of filter state to empty, removes the stored selection, and posts the
     * unfiltered marker URL with active state "false".
     */
    private fun clearElements() {
        selectedIdsInString.clear()
        combinedIdsString = ""
        combinedSearchText = ""
        checkedItemsFromViewCount = 0
        geoMapIIFilterItemsAdapter.checkedItems.clear()
        retrieveGeoMapIISelectedItems.clear()
        sharedPreference.removeValue(GEOMAPII_FILTER_MODEL_ITEMS)
        val hashMap = HashMap<String, String>()
        hashMap[GEOMAPII_FILTER_URL_PASS] = ""
        hashMap[GEOMAPII_FILTER_MARKER_URL_PASS] = filterMarkerUrl
        hashMap[GEOMAPII_FILTER_ACTIVE_STATE] = false.toString()
        NotificationCenter.postNotification(this, NotificationType.GeoMapIIFilterUrlPass, hashMap)
    }

    /**
     * Appends ids first and then search text, each after "&", and writes the result back into
     * filterMarkerUrl before returning it.
     */
    private fun jsonMarkerUrlPrepare(): String {
        if (combinedIdsString.isNotEmpty()) {
            filterMarkerUrl = "$filterMarkerUrl&$combinedIdsString"
        }
        if (combinedSearchText.isNotEmpty()) {
            filterMarkerUrl = "$filterMarkerUrl&$combinedSearchText"
        }
        return filterMarkerUrl
    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }
    override fun onPause() {
        super.onPause()
        println("onPause")
        // Stores the query through the SharedPreference wrapper. The next onCreate reads it back
        // with the same key.
        sharedPreference.save(GEOMAPII_SEARCH_TEXT, searchBarTextString)
        val prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        val gson = Gson()
        // The checked items go to the default preferences as Gson JSON under the same key that
        // getArrayList reads.
        prefsEditor.putString(
            GEOMAPII_FILTER_MODEL_ITEMS,
            gson.toJson(geoMapIIFilterItemsAdapter.checkedItems)
        )
        prefsEditor.apply()
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // New screens slide up over this one.
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    override fun finish() {
        super.finish()
        // Closing slides this screen down.
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // finish only runs when destruction is not caused by a configuration change such as
        // rotation.
        if (!isChangingConfigurations) {
            finish()
        }
        println("geoMapI filter on destroy")
    }

    /**
     * Reads the JSON list stored under the key and builds a new list with Gson. With nothing
     * stored, it returns the current retrieveGeoMapIISelectedItems list instead.
     */
    private fun getArrayList(key: String?): MutableList<GeoMapIIFilterSelectedDataModel?> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json = prefs.getString(key, null)
        if (json != null) {
            println("json != null")
            val type = object : TypeToken<MutableList<GeoMapIIFilterSelectedDataModel?>>() {}.type
            val obj: MutableList<GeoMapIIFilterSelectedDataModel?> = gson.fromJson(
                json,
                type
            )
            return obj
        }
        return retrieveGeoMapIISelectedItems
    }
}
