/*
 * The activity lets the user narrow a company list by free text and by chosen categories, then
 * sends the resulting list URL and marker URL through NotificationCenter. At creation it takes the
 * full item list from the intent. It marks the items whose ids were saved earlier in default
 * shared preferences and seeds the adapter's checkedItems with them. Query changes and adapter
 * clicks keep searchBarTextString and checkedItemsFromViewCount current, and these two values
 * decide whether the reset button shows and which branch finishedPressed takes. The finish button,
 * back, reset and the search close button post FirmenFilterUrlPass messages, while onPause saves
 * the query and the checked items for the next launch.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView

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
import java.net.URLEncoder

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

/**
 * Firmen filter activity:
 *
 * this page has several views:
 *  >> Toolbar
 *  >> Searchbar
 *  >> Recyclerview with items to select
 * */
class FirmenFilterActivity : AppCompatActivity() {

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private lateinit var sharedPreference: SharedPreference
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * Mirrors the current query through onQueryTextChange; an empty string here together with a
     * zero count means no filter is active.
     */
    private var searchBarTextString = ""
    private lateinit var searchBarView: SearchView
    private lateinit var recyclerViewTitleTextView: TextView
    private lateinit var searchTitleTextView: TextView
    private lateinit var resetToolBarTextView: Button
    private lateinit var finishToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    private lateinit var filterItemsRecyclerView: RecyclerView
    private lateinit var firmenFilterItemsAdapter: FirmenFilterItemsListAdapter

    /**
     * Collects "kategories[]=<id>" parts in finishedPressed and is emptied only in clearElements.
     */
    private var selectedIdsInString: ArrayList<String> = ArrayList()
    private var combinedIdsString = ""
    /**
     * Starts at the number of restored selections, is refreshed from the adapter's checkedItems
     * size after each item callback, and goes back to 0 in clearElements.
     */
    private var checkedItemsFromViewCount = 0
    private var combinedSearchText = ""

    /**
     * Selections decoded from default preferences under FIRMEN_FILTER_MODEL_ITEMS, or an empty
     * list when nothing was saved.
     */
    private var retrieveFirmenSelectedItems: MutableList<FirmenFilterSelectedDataModel?> =
        mutableListOf()
    /**
     * Both URLs start from the AppConfig base values; jsonUrlPrepare and jsonMarkerUrlPrepare
     * append query parts to these fields in place, and clearElements restores filterUrl from
     * config.
     */
    private var filterUrl = AppConfig().firmenUrl
    private var filterMarkerUrl = AppConfig().firmenMarkersUrl
    /**
     * Full item list from the intent; its isSelected flags are set from the restored selection
     * here and all cleared in resetPressed.
     */
    private var firmenFilterItems: MutableList<FirmenFilterSelectedDataModel?> = mutableListOf()

    /**
     * These keys serve both as userInfo keys in the posted notifications and, for
     * FIRMEN_SEARCH_TEXT and FIRMEN_FILTER_MODEL_ITEMS, as preference keys.
     */
    companion object {
        const val FIRMEN_FILTER_URL_PASS = "FIRMEN_FILTER_URL_PASS"
        const val FIRMEN_FILTER_MARKER_URL_PASS = "FIRMEN_FILTER_MARKER_URL_PASS"
        const val FIRMEN_FILTER_ACTIVE_STATE = "FIRMEN_FILTER_ACTIVE_STATE"
        const val FIRMEN_SEARCH_TEXT = "FIRMEN_SEARCH_TEXT"
        const val FIRMEN_FILTER_MODEL_ITEMS = "FIRMEN_FILTER_MODEL_ITEMS"
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.firmen_filter_activity)
        initView()

        // Assigning this after initView works because initView reads preferences through
        // PreferenceManager; sharedPreference is used only later, by click handlers, clearElements
        // and onPause.
        sharedPreference = SharedPreference(this)
        // The portrait_only boolean resource locks phones to portrait, while tablets keep free
        // rotation.
        if (this.resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + this.javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + this.javaClass.name)
        }
        //get SharedPreference
        if (sharedPreference.getValueString(FIRMEN_SEARCH_TEXT) != null) {
            println("sharedPreference")
            // Calling setQuery with submit true also fires onQueryTextChange, so the restored text
            // reaches searchBarTextString and the reset button state.
            val text = sharedPreference.getValueString(FIRMEN_SEARCH_TEXT)
            searchBarView.setQuery(text!!, true)
        } else {
            println("errrorf nullll")
        }
    }

    /**
     * Binds the views, merges the saved selection into the incoming items, configures toolbar and
     * search view, and wires all listeners and the adapter.
     */
    private fun initView() {
        // Initiate View
        val toolbar = findViewById<Toolbar>(R.id.firmen_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.firmen_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.firmen_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.firmen_toolbar_title_textView)
        searchBarView = findViewById(R.id.firmen_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.firmen_filter_coordinator_layout)
        filterItemsRecyclerView = findViewById(R.id.firmen_filter_recyclerView)
        searchTitleTextView = findViewById(R.id.firmen_filter_search_view_title_textView)
        recyclerViewTitleTextView = findViewById(R.id.firmen_filter_list_view_title_textView)

        val bundle: Bundle? = intent.extras
        // Expects the caller to put the full item list into the extra "FIRMEN_FILTER_ITEMS".
        firmenFilterItems =
            bundle?.get("FIRMEN_FILTER_ITEMS") as MutableList<FirmenFilterSelectedDataModel?>
        // retrieve data from shared preferences
        println("fffvv firmenFilterItems" + getArrayList(FIRMEN_FILTER_MODEL_ITEMS))

        // Restored selections are matched by id. A saved item with id 5 marks the incoming item
        // with id 5 as selected, and a saved id missing from the list is skipped because find
        // returns null.
        retrieveFirmenSelectedItems = getArrayList(FIRMEN_FILTER_MODEL_ITEMS)
        // Counting the restored items lets the reset button and finishedPressed treat them as an
        // active selection before the user taps anything.
        checkedItemsFromViewCount=retrieveFirmenSelectedItems.size
        for (i in retrieveFirmenSelectedItems.indices) {

            println("retrieve       " + retrieveFirmenSelectedItems[i]?.isSelected +retrieveFirmenSelectedItems[i]!!.title)
            val item = firmenFilterItems.find { item ->
                item!!.id == retrieveFirmenSelectedItems[i]?.id
            }
            item?.isSelected = true
        }

        for (i in  firmenFilterItems.indices) {
        println("config.firmenFilterItemseeee" + (firmenFilterItems[i]?.title ?: "uijjjjj")) }

        // Dropping focus and hiding the keyboard keeps the search field from grabbing input when
        // the page opens.
        searchBarView.clearFocus()
        var imm = getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)

        // consume every touch on the background
        findViewById<CoordinatorLayout>(R.id.firmen_filter_coordinator_layout).setOnTouchListener { _, _ ->
            println("hbvurebeiufc")
            // Returning true consumes every touch on the background so it does not pass to views
            // behind it.
            true
        }

        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.let { setSupportActionBar(it) }

        toolbar.let { toolbar ->
            supportActionBar?.run {
                setSupportActionBar(toolbar)
                toolbar.setTitleTextColor(Color.BLACK)
                toolbar.setSubtitleTextColor(Color.BLACK)
                // Clearing the action bar title leaves only the custom title TextView visible.
                title = ""
            }
        }
        // set text size
        finishToolBarTextView.textSize = 17F
        resetToolBarTextView.textSize = 17F
        titleToolBarTextView.textSize = 18F
        // Reset starts hidden and is shown by the query and adapter callbacks once text or a
        // checked item exists.
        resetToolBarTextView.visibility = View.GONE
        // set default for back button
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Tints the back arrow with the default tint color, since the toolbar shows its own icon.
        toolbar.navigationIcon?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )

//Remove bottom line for search view//
        val searchPlateId = searchBarView.context.resources.getIdentifier("android:id/search_plate", null, null)
        // search_plate is a framework-internal id looked up by name, so the result may be null and
        // is handled with a safe call.
        val searchPlate: View? = searchBarView.findViewById(searchPlateId)
        searchPlate?.setBackgroundColor(Color.TRANSPARENT)

        //search text
        val id: Int = searchBarView.context.resources
            .getIdentifier("android:id/search_src_text", null, null)
        // The inner text field is found the same way so its hint color can be set from MainConfig.
        val searchViewText = searchBarView.findViewById(id) as TextView?
        searchViewText?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))

        finishToolBarTextView.setOnClickListener {
            finishedPressed()
        }
        resetToolBarTextView.setOnClickListener {
            // clear old selected items from shared preference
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


        /* SEARCH BAR PRESSED */
        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled; the only effect is dropping focus, since
            // filtering is applied in finishedPressed.
            override fun onQueryTextSubmit(query: String): Boolean {
                println("onQueryTextSubmit")
                searchBarView.clearFocus()
                return true
            }

            // The reset button shows whenever there is query text or at least one checked item,
            // e.g. count 0 and text "" hides it, while count 2 and text "" shows it.
            override fun onQueryTextChange(newText: String): Boolean {
                Log.e("onQueryTextChange", newText.toString())
                searchBarTextString = newText
                if (checkedItemsFromViewCount == 0 && newText == "") {
                    resetToolBarTextView.visibility = View.GONE
                } else {
                    resetToolBarTextView.visibility = View.VISIBLE
                }
                return false
            }
        })


        // This click listener replaces the close button's default handling, so it clears the query
        // itself. When no items are checked, clearElements also posts the unfiltered state right
        // away.
        val closeButtonId: Int = searchBarView.context.resources.getIdentifier("android:id/search_close_btn", null, null)
        val closeButton = searchBarView.findViewById(closeButtonId) as ImageView
        closeButton.setOnClickListener {
            println("closeButton")
            resetToolBarTextView.visibility = View.GONE
            searchBarView.clearFocus()
            searchBarView.setQuery("", true)
            combinedSearchText = ""
            if(checkedItemsFromViewCount ==0) {
                clearElements()
            }
        }


        // The callback runs after an item toggle and reads the adapter's checkedItems size. When
        // both the count and the query are empty, clearElements broadcasts an inactive filter
        // right away.
        firmenFilterItemsAdapter = FirmenFilterItemsListAdapter(this, firmenFilterItems as List<FirmenFilterSelectedDataModel>
        ) { firmenFilterSelectedDataModel: FirmenFilterSelectedDataModel ->
            // update count of selected items
            println("listenerjjjj" + firmenFilterSelectedDataModel.title)
            searchBarView.clearFocus()
            hideKeyboard()
            checkedItemsFromViewCount = firmenFilterItemsAdapter.checkedItems.size
            println("checkedItemsFromViewCount" + checkedItemsFromViewCount)

            if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {
                resetToolBarTextView.visibility = View.GONE
                Log.e("checkedItems zero", "searchBarTextString == empty ")
                clearElements()
            } else {
                resetToolBarTextView.visibility = View.VISIBLE
            }
        }
        // Seeds the adapter's checkedItems with the restored selection so finishedPressed and
        // onPause see it without new taps.
        for (i in retrieveFirmenSelectedItems.indices) {
            println("retrieve checkedItems      " + retrieveFirmenSelectedItems[i]?.isSelected + retrieveFirmenSelectedItems[i]!!.title)
            firmenFilterItemsAdapter.checkedItems.add(retrieveFirmenSelectedItems[i]!!)
        }
        // Passes an empty listener object to the adapter.
        firmenFilterItemsAdapter.setItemClickListener(object : NewsFilterItemClickListener {})
        filterItemsRecyclerView.layoutManager = LinearLayoutManager(this)
        filterItemsRecyclerView.adapter = firmenFilterItemsAdapter

    }

    /**
     * super.onBackPressed runs first, then finishedPressed posts the current filter and calls
     * finish again.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishedPressed()

    }

    /**
     * With empty text and no checked items, the base URLs are posted unchanged. Otherwise the
     * search part is always added, so text "a b" with ids 3 and 7 gives base +
     * "&kategories[]=3&kategories[]=7&volltext=a+b", and empty text with id 3 still ends in
     * "&volltext=".
     */
    private fun finishedPressed() {
        val userInfo: HashMap<String, String> = HashMap()
        if (searchBarTextString == "" && checkedItemsFromViewCount == 0) {
            Log.e("search bar is empty", "checkedItemsFromViewCount is zero also ")
            userInfo[FIRMEN_FILTER_URL_PASS] = filterUrl
            userInfo[FIRMEN_FILTER_MARKER_URL_PASS] = filterMarkerUrl
            userInfo[FIRMEN_FILTER_ACTIVE_STATE] = true.toString()
            // when nothing selected
        } else {
            //when something selected
            Log.e("search bar is not empty", "checkedItemsFromViewCount is not zero ")
            combinedSearchText = ("volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8"))

            for (i in 0 until firmenFilterItemsAdapter.checkedItems.size) {
                selectedIdsInString.add("kategories[]=" + firmenFilterItemsAdapter.checkedItems[i]!!.id)
                println("selectedIdsInString" + selectedIdsInString)
            }
            combinedIdsString = selectedIdsInString.joinToString(separator = "&")
            println("combinedIdsString" + combinedIdsString)
            userInfo[FIRMEN_FILTER_URL_PASS] = jsonUrlPrepare()
            userInfo[FIRMEN_FILTER_MARKER_URL_PASS] = jsonMarkerUrlPrepare()
            userInfo[FIRMEN_FILTER_ACTIVE_STATE] = true.toString()
        }
        //URL PASS
        NotificationCenter.postNotification(this, NotificationType.FirmenFilterUrlPass, userInfo)
        finish()
    }

    /**
     * The hide is delayed 400 ms because setQuery calls onQueryTextChange while
     * checkedItemsFromViewCount is still nonzero, which can make the button visible again before
     * clearElements sets the count to 0.
     */
    private fun resetPressed() {
        searchBarView.setQuery("", true)
        searchBarTextString = ""
        for (i in firmenFilterItems.indices) {
            firmenFilterItems[i]!!.isSelected = false
            println("isSelected" + (firmenFilterItems[i]?.isSelected ?: true))
        }
        firmenFilterItemsAdapter.notifyDataSetChanged()

        Handler().postDelayed({
            resetToolBarTextView.visibility = View.GONE
        }, 400)
        clearElements()
    }

    /**
     * Resets all selection state, deletes the saved selection from preferences, and posts the base
     * URLs with active state "false".
     */
    private fun clearElements() {
        selectedIdsInString.clear()
        combinedIdsString = ""
        combinedSearchText = ""
        checkedItemsFromViewCount = 0
        filterUrl = config.firmenUrl
        firmenFilterItemsAdapter.checkedItems.clear()
        retrieveFirmenSelectedItems.clear()
        sharedPreference.removeValue(FIRMEN_FILTER_MODEL_ITEMS)

        val userInfo: HashMap<String, String> = HashMap()
        userInfo[FIRMEN_FILTER_URL_PASS] = filterUrl
        userInfo[FIRMEN_FILTER_MARKER_URL_PASS] = filterMarkerUrl
        userInfo[FIRMEN_FILTER_ACTIVE_STATE] = false.toString()
        NotificationCenter.postNotification(this, NotificationType.FirmenFilterUrlPass, userInfo)
    }

    /**
     * Appends the joined category ids and then the search part to filterUrl, so the result builds
     * on whatever the field already holds.
     */
    private fun jsonUrlPrepare(): String {
        if (combinedIdsString.isNotEmpty()) {
            filterUrl += "&$combinedIdsString"
        }
        if (combinedSearchText.isNotEmpty()) {
            filterUrl += "&$combinedSearchText"
        }
        return filterUrl
    }

    /**
     * Builds the marker URL the same way, on the filterMarkerUrl field.
     */
    private fun jsonMarkerUrlPrepare(): String {
        if (combinedIdsString.isNotEmpty()) {
            filterMarkerUrl += "&$combinedIdsString"
        }
        if (combinedSearchText.isNotEmpty()) {
            filterMarkerUrl += "&$combinedSearchText"
        }
        return filterMarkerUrl
    }

    private fun hideKeyboard() {
        val imm = getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }


    /**
     * The query goes through the SharedPreference wrapper, while the checked items are written as
     * Gson JSON to default preferences, the same store getArrayList reads.
     */
    override fun onPause() {
        super.onPause()
        println("onPause")

        // add checked items to shared preferences:
        sharedPreference.save(FIRMEN_SEARCH_TEXT, searchBarTextString)
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this).edit()
        val gson = Gson()
        sharedPrefs.putString(FIRMEN_FILTER_MODEL_ITEMS, gson.toJson(firmenFilterItemsAdapter.checkedItems))
        sharedPrefs.apply()
    }

    /**
     * Every activity started from here slides up over this one, which stays in place.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * Every finish, including those from finishedPressed and onDestroy, slides the page down.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }


    override fun onDestroy() {
        super.onDestroy()
        // finish is called only when the destroy is not part of a configuration change such as
        // rotation.
        if (!isChangingConfigurations) {
            finish()
        }
        println("firmen filter on destroy")
    }



    /**
     * get json object from shared preference to retrieve the user selected  Items
     * */
    private fun getArrayList(key: String): MutableList<FirmenFilterSelectedDataModel?> {
        // Returns the decoded list when the key exists. Otherwise it returns the current
        // retrieveFirmenSelectedItems, which is still the empty initial list on the first call.
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json = prefs.getString(key, null)
        if (json != null) {
            println("json != null")
            // The TypeToken carries the generic element type, which Gson needs because a plain
            // class literal loses it through erasure.
            val type = object : TypeToken<MutableList<FirmenFilterSelectedDataModel?>>() {}.type
            return gson.fromJson(json, type)
        }
        return retrieveFirmenSelectedItems
    }





}
