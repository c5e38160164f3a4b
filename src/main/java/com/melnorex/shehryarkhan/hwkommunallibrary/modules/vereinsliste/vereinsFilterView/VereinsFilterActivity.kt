/*
 * Lets the user narrow a club list by free-text search and by checked categories, then broadcasts
 * the resulting list and marker URLs through NotificationCenter. The full item list arrives as an
 * intent extra. Earlier checked items come back as JSON from the default shared preferences and
 * are marked selected. The earlier search text is replayed from SharedPreference once the views
 * are wired. Search-view edits and adapter checks keep searchBarTextString and
 * checkedItemsFromViewCount current; these two decide whether the reset button shows and whether
 * finishing sends the base URLs or appended filter URLs. onPause persists both for the next
 * opening.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView

import android.annotation.SuppressLint
import android.app.Activity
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
import androidx.appcompat.app.ActionBar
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

class VereinsFilterActivity : AppCompatActivity() {

    private val mainConfig = MainConfig()
    private val config = AppConfig()

    private val helper = HelperDate()

    /**
     * Mirrors the SearchView text on every change and is cleared by resetPressed; an empty value
     * counts as no search.
     */
    private var searchBarTextString: String = ""
    /**
     * Starts as the number of restored selections, then takes the adapter's checkedItems size
     * after each toggle; clearElements sets it back to 0.
     */
    private var checkedItemsFromViewCount: Int = 0
    /**
     * Collects one "kategories[]=<id>" entry per checked item in finishedPressed and is emptied
     * only by clearElements.
     */
    private var selectedIdsInString = ArrayList<String>()
    private var combinedIdsString = ""
    private var combinedSearchText = ""
    private lateinit var vereinsFilterItemsAdapter: VereinsFilterItemsListAdapter
    private var retrieveVereinsSelectedItems = mutableListOf<VereinsFilterSelectedDataModel?>()
    /**
     * Starts at the base list URL; jsonUrlPrepare appends query parts to this field itself, and
     * clearElements restores config.vereinsUrl.
     */
    private var filterUrl: String = AppConfig().vereinsUrl
    private var filterMarkerUrl: String = AppConfig().vereinsMarkersUrl

    /**
     * Holds the items taken from the intent; restored selections flip isSelected on matching
     * entries before the adapter shows them.
     */
    private var vereinsFilterItems = mutableListOf<VereinsFilterSelectedDataModel?>()

    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var searchBarView: SearchView
    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    private lateinit var filterItemsRecyclerView: RecyclerView
    private lateinit var searchTitleTextView: TextView
    private lateinit var recyclerViewTitleTextView: TextView
    private lateinit var sharedPreference: SharedPreference



    /**
     * initView must run before the saved query is replayed, because setQuery reaches the text
     * listener installed there; that listener sets searchBarTextString and the reset button state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vereins_filter_activity)
        initView()


        sharedPreference = SharedPreference(this)

        // The portrait_only resource flag locks the screen to portrait; otherwise the orientation
        // is left free.
        if (resources.getBoolean(R.bool.portrait_only)){
            Log.e("deviceInfo= Phone", "256 " + this.javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}
        else{
            Log.e("deviceInfo= Tablet", "256  "+this.javaClass.name)

        }




        // With submit set to true, setQuery fires onQueryTextChange and then onQueryTextSubmit, so
        // the restored text drives the same state as typed text and focus is cleared.
        if (sharedPreference.getValueString("VEREINS_SEARCH_TEXT") != null) {

            System.out.println("sharedPreference")
            searchBarView.setQuery(sharedPreference.getValueString("VEREINS_SEARCH_TEXT")!!, true)


        }
        else {

            System.out.println("errrorf nullll")
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun initView() {

        val toolbar = findViewById<Toolbar>(R.id.vereins_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.vereins_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.vereins_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.vereins_toolbar_title_textView)
        searchBarView = findViewById(R.id.vereins_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.vereins_filter_coordinator_layout)
        filterItemsRecyclerView = findViewById(R.id.vereins_filter_recyclerView)
        searchTitleTextView = findViewById(R.id.vereins_filter_search_view_title_textView)
        recyclerViewTitleTextView = findViewById(R.id.vereins_filter_list_view_title_textView)

        // The caller must supply VEREINS_FILTER_ITEMS; if the extras bundle is null, this cast to
        // a non-null list throws.
        val extras = intent.extras
        vereinsFilterItems = extras?.get("VEREINS_FILTER_ITEMS") as MutableList<VereinsFilterSelectedDataModel?>


        System.out.println("fffvv vereinsFilterItems" + getArrayList(VEREINS_FILTER_MODEL_ITEMS))
        // Returns the stored JSON selection or, when none is stored, the current empty list, so
        // the count starts at 0 in that case.
        retrieveVereinsSelectedItems = getArrayList(VEREINS_FILTER_MODEL_ITEMS)
        checkedItemsFromViewCount = retrieveVereinsSelectedItems.size

        // Matching is by id and firstOrNull marks only the first matching item; saved ids absent
        // from the intent list are skipped without error.
        for (i in 0 until retrieveVereinsSelectedItems.size) {
            System.out.println("retrieve       " + retrieveVereinsSelectedItems[i]?.isSelected + retrieveVereinsSelectedItems[i]!!.title)
            vereinsFilterItems.firstOrNull { it!!.id == retrieveVereinsSelectedItems[i]?.id }?.isSelected = true
        }
        for (i in 0 until vereinsFilterItems.size) {
            System.out.println("config.vereinsFilterItemseeee" + (vereinsFilterItems[i]?.title ?: "uijjjjj"))
        }




        // Dismisses any keyboard so the screen opens without the search field active.
        searchBarView.clearFocus()
        val inputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)

        // Returning true consumes every touch that reaches the coordinator background.
        findViewById<CoordinatorLayout>(R.id.vereins_filter_coordinator_layout).setOnTouchListener { v, event ->
            System.out.println("hbvurebeiufc")

            true
        }



        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
        }
        toolbar.setNavigationOnClickListener { view -> onBackPressed() }

        setSupportActionBar(toolbar)
        val ab: ActionBar? = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            // The action bar title is blanked because titleToolBarTextView shows the screen title.
            ab.title = ""

        }

        finishToolBarTextView.textSize = 17f
        resetToolBarTextView.textSize = 17f
        titleToolBarTextView.textSize = 18f


        // Hidden until there is search text or a checked item, as the listeners below decide.
        resetToolBarTextView.visibility = View.GONE



        //Back Button tinting
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        toolbar.navigationIcon?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP
        )




        //Search view customization(background removal)
        val id = searchBarView.context.resources
            .getIdentifier("android:id/search_plate", null, null)
        // The platform search_plate view may not exist, so the background is cleared only when it
        // is found.
        val searchViewLayout: View? = searchBarView.findViewById(id)
        if (searchViewLayout != null) {
            searchViewLayout.setBackgroundColor(Color.TRANSPARENT)
        }

        //Search view customization(search hint text color)
      val idf=searchBarView.context
          .resources
          .getIdentifier("android:id/search_src_text",null,null)
        val searchPlate=searchBarView.findViewById<TextView>(idf)
        if(searchPlate!=null){
            // The hint colour comes from mainConfig as a colour string parsed by Color.parseColor.
            searchPlate.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))
        }

        finishToolBarTextView.setOnClickListener {

            finishedPressed()
        }

        resetToolBarTextView.setOnClickListener {

            resetPressed()
        }


            // Tapping either section title ends search input and closes the keyboard.
            searchTitleTextView.setOnClickListener {

                searchBarView.clearFocus()
                hideKeyboard()
            }

                recyclerViewTitleTextView.setOnClickListener {

                    searchBarView.clearFocus()
                    hideKeyboard()
                }


        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                System.out.println("onQueryTextSubmit")
                searchBarView.clearFocus()

                return true
            }

            // Example: no checks and text "" hides reset, while text "a" or one checked item shows
            // it. Returning false leaves the default SearchView handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
               Log.e("onQueryTextChange", newText.toString())
                searchBarTextString = newText

                if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {

                    resetToolBarTextView.visibility = View.GONE

                } else {

                    resetToolBarTextView.visibility = View.VISIBLE


                }


                return false
            }
        })


        val id2 = searchBarView.context
            .resources
            .getIdentifier("android:id/search_close_btn", null, null)

        (searchBarView.findViewById<View>(id2) as ImageView).setOnClickListener {
            // The close button clears the query, and the listener then resets searchBarTextString
            // to "". Only when nothing is checked does it also call clearElements, which posts an
            // inactive-filter notification and drops persisted selections.
            System.out.println("closeButton")
            resetToolBarTextView.visibility = View.GONE

            searchBarView.clearFocus()
            searchBarView.setQuery("", true)
            combinedSearchText=""
            if (checkedItemsFromViewCount==0){
                clearElements()
            }

        }


        // The callback runs after each toggle and reads the adapter's checkedItems size. When
        // nothing is checked and the search is empty, the filter is cleared at once rather than
        // waiting for finish.
        vereinsFilterItemsAdapter = VereinsFilterItemsListAdapter(this, vereinsFilterItems as List<VereinsFilterSelectedDataModel>) { vereinsFilterItemsAdapter ->
            System.out.println("listenerjjjj" + vereinsFilterItemsAdapter.title)
            searchBarView.clearFocus()
            hideKeyboard()


            checkedItemsFromViewCount = this.vereinsFilterItemsAdapter.checkedItems.size
            System.out.println("checkedItemsFromViewCount" + checkedItemsFromViewCount)

            if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {

                resetToolBarTextView.visibility = View.GONE
                Log.e("checkedItems zero", "searchBarTextString == empty ")
                clearElements()


            } else {

                resetToolBarTextView.visibility = View.VISIBLE
            }


        }

        // Seeds the adapter's checked set with the restored objects, so an unchanged reopen still
        // sends the same category ids in finishedPressed.
        for (i in 0 until retrieveVereinsSelectedItems.size) {
            System.out.println("retrieve checkedItems      " + retrieveVereinsSelectedItems[i]?.isSelected + retrieveVereinsSelectedItems[i]!!.title)
            vereinsFilterItemsAdapter.checkedItems.add(retrieveVereinsSelectedItems[i]!!)
        }
        // Item clicks are handled through the constructor callback, so this listener does nothing.
        vereinsFilterItemsAdapter.setItemClickListener(object : NewsFilterItemClickListener {
            override fun onItemClick(position: Int) {
            }
        })

        filterItemsRecyclerView.layoutManager = LinearLayoutManager(this)
        filterItemsRecyclerView.adapter = vereinsFilterItemsAdapter

    }


    /**
     * Back therefore applies the current filter as well: super closes the screen, then
     * finishedPressed posts the URLs and calls finish again.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        finishedPressed()
    }


    /**
     * Example: base URL B, checked ids 3 and 7, text "a b" gives combinedIdsString
     * "kategories[]=3&kategories[]=7" and combinedSearchText "volltext=a+b". The list URL becomes
     * "B&kategories[]=3&kategories[]=7&volltext=a+b". An empty search still yields "volltext="
     * when items are checked. Both branches report the active state as true.
     */
    private fun finishedPressed(){

        val dict = HashMap<String, String>()

        if (searchBarTextString == "" && checkedItemsFromViewCount == 0) {

            Log.e("search bar is empty", "checkedItemsFromViewCount is zero also ")

            dict[VEREINS_FILTER_URL_PASS] = filterUrl
            dict[VEREINS_FILTER_MARKER_URL_PASS] = filterMarkerUrl
            dict[VEREINS_FILTER_ACTIVE_STATE] = true.toString()

        } else {

            Log.e("search bar is not empty", "checkedItemsFromViewCount is not zero ")

            // URLEncoder encodes spaces as '+' and reserved characters as percent escapes, so the
            // text is safe to place in the query string.
            combinedSearchText = "volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8")


            for (i in 0 until vereinsFilterItemsAdapter.checkedItems.size) {

                selectedIdsInString.add("kategories[]=" + vereinsFilterItemsAdapter.checkedItems[i]!!.id)

                System.out.println("selectedIdsInString" + selectedIdsInString)

            }

            combinedIdsString = selectedIdsInString.joinToString("&")
            System.out.println("combinedIdsString" + combinedIdsString)
            dict[VEREINS_FILTER_URL_PASS] = jsonUrlPrepare()
            dict[VEREINS_FILTER_MARKER_URL_PASS] = jsonMarkerUrlPrepare()
            dict[VEREINS_FILTER_ACTIVE_STATE] = true.toString()

        }


        // The notification is posted before finish so listeners receive the URLs while this screen
        // is still closing.
        NotificationCenter.postNotification(this, NotificationType.VereinsFilterUrlPass, dict)

        finish()

    }

    /**
     * Clears the query through setQuery so the listener updates searchBarTextString, then
     * deselects every item and redraws the list.
     */
    private fun resetPressed(){
        searchBarView.setQuery("", true)
        searchBarTextString = ""
        for (i in 0 until vereinsFilterItems.size){
            vereinsFilterItems[i]!!.isSelected = false

            System.out.println("isSelected" + (vereinsFilterItems[i]?.isSelected ?: true))

        }


        vereinsFilterItemsAdapter.notifyDataSetChanged()
        // While checkedItemsFromViewCount is still nonzero, the listener run by setQuery may have
        // just shown the reset button. The delayed hide runs after clearElements and leaves it
        // hidden.
        Handler().postDelayed({

            resetToolBarTextView.visibility = View.GONE
        }, 400)

        clearElements()

    }

    /**
     * Returns all filter state to the base list URL and empties the adapter's checked set and the
     * stored selection. It then tells listeners the filter is inactive by posting with the active
     * state false.
     */
    private fun clearElements(){
        selectedIdsInString.clear()
        combinedIdsString=""
        combinedSearchText=""
        checkedItemsFromViewCount =0
        filterUrl = config.vereinsUrl
        vereinsFilterItemsAdapter.checkedItems.clear()
        retrieveVereinsSelectedItems.clear()
        sharedPreference.removeValue(VEREINS_FILTER_MODEL_ITEMS)

        val dict = HashMap<String, String>()

        dict[VEREINS_FILTER_URL_PASS] = filterUrl
        dict[VEREINS_FILTER_MARKER_URL_PASS] = filterMarkerUrl
        dict[VEREINS_FILTER_ACTIVE_STATE] = false.toString()
        NotificationCenter.postNotification(this, NotificationType.VereinsFilterUrlPass, dict)
    }


    /**
     * Appends to filterUrl itself rather than to a copy, so afterwards the field holds the
     * returned URL; ids come before the search part.
     */
    private fun jsonUrlPrepare(): String {

        if (combinedIdsString.isNotEmpty()) {
            filterUrl += "&" + combinedIdsString
        }
        if (combinedSearchText.isNotEmpty()) {
            filterUrl += "&" + combinedSearchText
        }
        return filterUrl
    }


    /**
     * Builds the marker URL the same way as jsonUrlPrepare, appending to filterMarkerUrl in place.
     */
    private fun jsonMarkerUrlPrepare(): String {

        if (combinedIdsString.isNotEmpty()) {
            filterMarkerUrl += "&" + combinedIdsString
        }
        if (combinedSearchText.isNotEmpty()) {
            filterMarkerUrl += "&" + combinedSearchText
        }
        return filterMarkerUrl
    }




    /**
     * Uses the coordinator's window token, so it works whichever view has focus.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)

    }


    /**
     * Runs after finish and after reset too. The adapter's checked items are written as JSON under
     * the key getArrayList reads, so an empty selection is stored as an empty array.
     */
    override fun onPause() {
        super.onPause()

        System.out.println("onPause")

        sharedPreference.save("VEREINS_SEARCH_TEXT", searchBarTextString)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this).edit()
        val gson = Gson()
        val json = gson.toJson(vereinsFilterItemsAdapter.checkedItems)
        prefs.putString(VEREINS_FILTER_MODEL_ITEMS, json)
        prefs.apply()



    }

    /**
     * Screens opened from here slide up while this one stays in place.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * Every close, including the one from back, slides this screen down.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Finishes only on a real destroy, not on one caused by rotation or another configuration
        // change.
        if (!isChangingConfigurations) {
            finish()
        }

        System.out.println("vereins filter on destroy")

    }


    /**
     * These keys name the notification payload entries and the stored selection and search text.
     */
    companion object {
        const val VEREINS_FILTER_URL_PASS = "VEREINS_FILTER_URL_PASS"
        const val VEREINS_FILTER_MARKER_URL_PASS = "VEREINS_FILTER_MARKER_URL_PASS"
        const val VEREINS_FILTER_ACTIVE_STATE = "VEREINS_FILTER_ACTIVE_STATE"
        const val VEREINS_SEARCH_TEXT = "VEREINS_SEARCH_TEXT"
        const val VEREINS_FILTER_MODEL_ITEMS = "VEREINS_FILTER_MODEL_ITEMS"
    }


    /**
     * Reads a Gson-serialised list from the default preferences. With no stored value it returns
     * the retrieveVereinsSelectedItems field object itself, not a new list.
     */
    private fun getArrayList(key: String): MutableList<VereinsFilterSelectedDataModel?> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json = prefs.getString(key, null)
        return if (json != null) {
            System.out.println("json != null")
            val type = object : TypeToken<MutableList<VereinsFilterSelectedDataModel?>>() {}.type
            gson.fromJson(json, type)
        } else {
            retrieveVereinsSelectedItems
        }
    }

}
