/*
 * Runs a screen where the user picks gastronomy categories from a list and types a free-text
 * search, then reports the resulting filter to the rest of the app. The items arrive in the
 * launching intent. Previously checked items are read back from the default shared preferences as
 * Gson JSON and marked selected before the list adapter is built. Changes to the search text or
 * the checked set show or hide the reset button. Finishing, going back, closing the search or
 * emptying the selection posts a HashMap of URLs plus an active flag through NotificationCenter.
 * onPause stores the search text and checked items so the next opening restores them.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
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

class GastronomieFilterActivity : AppCompatActivity() {
    
    private val mainConfig: MainConfig = MainConfig()
    private val config: AppConfig = AppConfig()
    private val helper: HelperDate = HelperDate()
    private var resetToolBarTextView: Button? = null
    private var finishToolBarTextView: Button? = null
    private var titleToolBarTextView: TextView? = null
    private var searchBarView: SearchView? = null
    private var mainCoordinatorLayout: CoordinatorLayout? = null
    private var gastronomieFilterItemsAdapter: GastronomieFilterItemsListAdapter? = null
    private var filterItemsRecyclerView: RecyclerView? = null
    private var searchTitleTextView: TextView? = null
    private var recyclerViewTitleTextView: TextView? = null
    /**
     * Latest text from the search view. Together with checkedItemsFromViewCount it decides whether
     * the reset button shows and whether finishing builds a filtered URL.
     */
    private var searchBarTextString: String = ""
    /**
     * Holds one "kategories[]=<id>" fragment per checked item; finishedPressed joins them with "&"
     * into combinedIdsString.
     */
    private var selectedIdsInString: ArrayList<String> = ArrayList()
    private var combinedIdsString: String = ""
    private var combinedSearchText: String = ""
    /**
     * Both URLs start from the AppConfig base values. jsonUrlPrepare and jsonMarkerUrlPrepare
     * append query fragments to these fields in place, and clearElements resets filterUrl to the
     * base.
     */
    private var filterUrl: String = AppConfig().gastronomieUrl
    private var filterMarkerUrl: String = AppConfig().gastronomieMarkersUrl
    /**
     * Checked items restored from preferences. Their ids mark matching entries in
     * gastronomieFilterItems and seed the adapter's checkedItems.
     */
    private var retrieveGastronomieSelectedItems: MutableList<GastronomieFilterSelectedDataModel?> = ArrayList()
    /**
     * Starts at the restored item count and is refreshed from the adapter's checkedItems on every
     * item callback.
     */
    private var checkedItemsFromViewCount: Int = 0
    /**
     * Full item list from the intent extra. The same entries are handed to the adapter, so setting
     * isSelected here changes what the list shows.
     */
    private var gastronomieFilterItems: MutableList<GastronomieFilterSelectedDataModel?> = ArrayList()
    /**
     * Assigned in onCreate after initView; it is first used only by listeners and onPause, which
     * run later.
     */
    private lateinit var sharedPreference: SharedPreference
    
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.gastronomie_filter_activity)
        // Resources flagged portrait_only lock the screen to portrait; otherwise rotation stays
        // free.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + this.javaClass.name);
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + this.javaClass.name);
        }

        // initView must run first, because restoring the query below needs searchBarView and the
        // text listener it registers.
        initView()
        sharedPreference = SharedPreference(this@GastronomieFilterActivity)
        // Setting the saved query triggers the text-change listener from initView, so
        // searchBarTextString and the reset button follow the restored text.
        if (sharedPreference.getValueString(GASTRONOMIE_SEARCH_TEXT) != null) {
            println("sharedPreference")
            val text = sharedPreference.getValueString(GASTRONOMIE_SEARCH_TEXT)
            searchBarView!!.setQuery(text!!, true)
        } else {
            println("errrorf nullll")
        }
    }

    
    private fun initView() {
        val mainToolbar = findViewById<Toolbar>(R.id.gastronomie_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.gastronomie_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.gastronomie_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.gastronomie_toolbar_title_textView)
        searchBarView = findViewById(R.id.gastronomie_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.gastronomie_filter_coordinator_layout)
        filterItemsRecyclerView = findViewById(R.id.gastronomie_filter_recyclerView)
        searchTitleTextView = findViewById(R.id.gastronomie_filter_search_view_title_textView)
        recyclerViewTitleTextView = findViewById(R.id.gastronomie_filter_list_view_title_textView)
        
        // The extra must be present. Casting a null result to the non-null list type throws.
        gastronomieFilterItems = intent.extras?.get("GASTRONOMIE_FILTER_ITEMS") as MutableList<GastronomieFilterSelectedDataModel?>
        println("fffvv gastronomieFilterItems" + getArrayList(GASTRONOMIE_FILTER_MODEL_ITEMS))
        // getArrayList returns the stored JSON list when one exists. Otherwise it returns this
        // field itself, still empty at this point.
        retrieveGastronomieSelectedItems = getArrayList(GASTRONOMIE_FILTER_MODEL_ITEMS)
        checkedItemsFromViewCount = retrieveGastronomieSelectedItems.size
        // Marks passed items whose id matches a restored one. Example: restored ids [3] and passed
        // ids [1, 3, 5] set isSelected only on item 3; the break stops at the first match.
        for (i in retrieveGastronomieSelectedItems.indices) {
            println("retrieve       " + retrieveGastronomieSelectedItems[i]?.isSelected + retrieveGastronomieSelectedItems[i]!!.title)
            for (gIFs in gastronomieFilterItems) {
                if (gIFs!!.id == retrieveGastronomieSelectedItems[i]?.id) {
                    gIFs.isSelected = true
                    break
                }
            }
        }
        for (gIFs in gastronomieFilterItems) {
            println("config.gastronomieFilterItemseeee" + (gIFs?.title ?: "uijjjjj"))
        }
        
        // Drops focus and hides the keyboard so the screen opens without the search field taking
        // input.
        searchBarView!!.clearFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout!!.windowToken, 0)
        
        mainCoordinatorLayout = findViewById(R.id.gastronomie_filter_coordinator_layout)
        // Returning true consumes every touch that reaches the coordinator background, so it does
        // not propagate further.
        mainCoordinatorLayout!!.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                println("hbvurebeiufc")
                return true // Consumed
            }
        })
        setSupportActionBar(mainToolbar)
        if (supportActionBar != null) {
            setSupportActionBar(mainToolbar)
        }
        mainToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        setSupportActionBar(mainToolbar)
        // The action bar's own title is blanked and the toolbar text is black; the custom title
        // TextView carries the heading.
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(mainToolbar)
            mainToolbar.setTitleTextColor(Color.BLACK)
            mainToolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.title = ""
        }
        finishToolBarTextView!!.textSize= 17f
        resetToolBarTextView!!.textSize= 17f
        titleToolBarTextView!!.textSize= 18f
        // Reset starts hidden. The query and item listeners below show it once text or a checked
        // item exists.
        resetToolBarTextView!!.visibility= View.GONE
        
        mainToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Tints the navigation icon with colorDefaultTint when the toolbar has one.
        val upArrow: Drawable? = mainToolbar.navigationIcon
        upArrow?.setColorFilter(
                mainToolbar.resources.getColor(R.color.colorDefaultTint),
                PorterDuff.Mode.SRC_ATOP
        )
        // getIdentifier looks up the search view's internal framework view by name, and the ?.
        // call skips it if no such view is found.
        searchBarView!!.context.resources.getIdentifier("android:id/search_plate", null, null).also {
            searchBarView!!.findViewById<View>(it)?.setBackgroundColor(Color.TRANSPARENT)
        }
        
        searchBarView!!.context.resources.getIdentifier("android:id/search_src_text", null, null).also {
            val searchTextView: TextView? = searchBarView!!.findViewById(it)
            // Color.parseColor throws if the MainConfig hint color string cannot be parsed.
            searchTextView?.setHintTextColor(
                    Color.parseColor(
                            mainConfig.colorSearchBarHintText
                    )
            )
        }
        finishToolBarTextView!!.setOnClickListener {
            finishedPressed()
        }
        resetToolBarTextView!!.setOnClickListener {
            resetPressed()
        }
        // Tapping either section title drops search focus and hides the keyboard.
        searchTitleTextView!!.setOnClickListener {
            searchBarView!!.clearFocus()
            hideKeyboard()
        }
        recyclerViewTitleTextView!!.setOnClickListener {
            searchBarView!!.clearFocus()
            hideKeyboard()
        }
        searchBarView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            
            override fun onQueryTextSubmit(query: String): Boolean {
                println("onQueryTextSubmit")
                searchBarView!!.clearFocus()
                return true
            }
            
            // Returning false leaves default handling in place. The reset button shows when any
            // item is checked or text is non-empty. Example: count 0 with text "pi" makes it
            // visible, and clearing that text hides it again.
            override fun onQueryTextChange(newText: String): Boolean {
                
                Log.e("onQueryTextChange", newText)
                searchBarTextString = newText
                if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {
                    resetToolBarTextView!!.visibility = View.GONE
                } else if (checkedItemsFromViewCount > 0 || searchBarTextString != "") {
                    resetToolBarTextView!!.visibility = View.VISIBLE
                }
                return false
            }
        })
        // The close button is cast to ImageView without a null check. It clears the query and the
        // search fragment; with no item checked, clearElements posts the base URLs with the active
        // flag false.
        searchBarView!!.context.resources.getIdentifier("android:id/search_close_btn", null, null).also {
            (searchBarView!!.findViewById<View>(it) as ImageView).setOnClickListener {
                println("closeButton")
                resetToolBarTextView!!.visibility = View.GONE
                searchBarView!!.clearFocus()
                searchBarView!!.setQuery("", true)
                combinedSearchText = ""
                if (checkedItemsFromViewCount == 0) {
                    
                    clearElements()
                }
            }
        }
        
        // The adapter gets the same list cast to non-null elements. Its callback runs after an
        // item tap and reads the adapter's checkedItems to refresh the count.
        gastronomieFilterItemsAdapter = GastronomieFilterItemsListAdapter(
                this@GastronomieFilterActivity,
                gastronomieFilterItems as MutableList<GastronomieFilterSelectedDataModel>,
                { recyclerViewItem: GastronomieFilterSelectedDataModel ->
                    println("listenerjjjj" + recyclerViewItem.title)
                    
                    searchBarView!!.clearFocus()
                    hideKeyboard()
                    checkedItemsFromViewCount = gastronomieFilterItemsAdapter!!.checkedItems!!.size
                    println("checkedItemsFromViewCount" + checkedItemsFromViewCount)
                    // With nothing checked and no text, stored selection state is cleared and an
                    // inactive filter is posted.
                    if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {
                        resetToolBarTextView!!.visibility = View.GONE
                        Log.e("checkedItems zero", "searchBarTextString == empty ")
                        clearElements()
                    } else {
                        resetToolBarTextView!!.visibility = View.VISIBLE
                    }
                }
        )
        
        // Seeds the adapter's checked set with the restored items, so the count and
        // finishedPressed see them before any tap.
        for (i in retrieveGastronomieSelectedItems.indices) {
            println("retrieve checkedItems      " + retrieveGastronomieSelectedItems[i]?.isSelected + retrieveGastronomieSelectedItems[i]!!.title)
            gastronomieFilterItemsAdapter!!.checkedItems!!.add(retrieveGastronomieSelectedItems[i])
        }
        gastronomieFilterItemsAdapter!!.setItemClickListener(object : NewsFilterItemClickListener {
            override fun onItemClick(position: Int) {
            }
        })
        filterItemsRecyclerView!!.layoutManager = LinearLayoutManager(this@GastronomieFilterActivity)
        filterItemsRecyclerView!!.adapter = gastronomieFilterItemsAdapter
    }
    
    /**
     * super runs first, then finishedPressed posts the filter and calls finish.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishedPressed()
    }
    
    
    /**
     * With no text and no checks, the base URLs are posted unchanged. Otherwise query fragments
     * are built. Example: text "café bar" with checked ids 4 and 9 gives base +
     * "&kategories[]=4&kategories[]=9&volltext=caf%C3%A9%20bar". The active flag is "true" in both
     * branches.
     */
    private fun finishedPressed() {
        var linksDictionary = HashMap<String, String>()
        if (searchBarTextString == "" && checkedItemsFromViewCount == 0) {
            Log.e("search bar is empty", "checkedItemsFromViewCount is zero also ")
            
            linksDictionary.put(GASTRONOMIE_FILTER_URL_PASS, filterUrl)
            
            linksDictionary.put(GASTRONOMIE_FILTER_MARKER_URL_PASS, filterMarkerUrl)
            linksDictionary.put(GASTRONOMIE_FILTER_ACTIVE_STATE, true.toString())
            
        } else {
            Log.e("search bar is not empty", "checkedItemsFromViewCount is not zero ")
            // Uri.encode percent-encodes spaces and non-ASCII characters. With empty text this
            // still yields "volltext=", which has length > 0 and is appended.
            combinedSearchText = "volltext=" + Uri.encode(searchBarTextString)
            for (i in 0 until gastronomieFilterItemsAdapter!!.checkedItems!!.size) {
                selectedIdsInString.add("kategories[]=" + gastronomieFilterItemsAdapter!!.checkedItems!![i]!!.id)
                println("selectedIdsInString" + selectedIdsInString)
            }
            combinedIdsString = selectedIdsInString.joinToString("&")
            println("combinedIdsString" + combinedIdsString)
            linksDictionary.put(GASTRONOMIE_FILTER_URL_PASS, jsonUrlPrepare())
            
            linksDictionary.put(GASTRONOMIE_FILTER_MARKER_URL_PASS, jsonMarkerUrlPrepare())
            linksDictionary.put(GASTRONOMIE_FILTER_ACTIVE_STATE, true.toString())
        }
        
        // Receivers get the URL, the marker URL and the active flag under the companion keys;
        // finish then closes the screen with the slide-down animation.
        NotificationCenter.postNotification(this, NotificationType.GastronomieFilterUrlPass, linksDictionary)
        finish()
    }

    
    /**
     * Clears the query, which fires the text listener, then unselects every item and redraws the
     * list.
     */
    private fun resetPressed() {
        searchBarView!!.setQuery("", true)
        searchBarTextString = ""
        for (i in gastronomieFilterItems.indices) {
            gastronomieFilterItems[i]!!.isSelected = false
            println("isSelected" + (gastronomieFilterItems[i]?.isSelected ?: true))
        }
        gastronomieFilterItemsAdapter!!.notifyDataSetChanged()
        // The 400 ms delayed hide runs after clearElements and any listener calls, so the button
        // ends up hidden whatever they set.
        Handler().postDelayed({ resetToolBarTextView!!.visibility = View.GONE }, 400)
        clearElements()
    }



    /**
     * Empties every selection store, including the adapter's checked set and the persisted JSON.
     * It then posts the base list URL and the current marker URL with the active flag "false".
     */
    private fun clearElements() {
        selectedIdsInString.clear()
        combinedIdsString = ""
        combinedSearchText = ""
        checkedItemsFromViewCount = 0
        filterUrl = config.gastronomieUrl
        gastronomieFilterItemsAdapter!!.checkedItems!!.clear()
        retrieveGastronomieSelectedItems.clear()
        sharedPreference.removeValue(GASTRONOMIE_FILTER_MODEL_ITEMS)
        var linksDictionary = HashMap<String, String>()
        linksDictionary.put(GASTRONOMIE_FILTER_URL_PASS, filterUrl)

        linksDictionary.put(GASTRONOMIE_FILTER_MARKER_URL_PASS, filterMarkerUrl)
        linksDictionary.put(GASTRONOMIE_FILTER_ACTIVE_STATE, false.toString())
        NotificationCenter.postNotification(this, NotificationType.GastronomieFilterUrlPass, linksDictionary)
    }
    
    /**
     * Appends the ids and then the search fragment to the filterUrl field and returns it; the
     * field keeps the appended value. Example: "kategories[]=2" and "volltext=pizza" give base +
     * "&kategories[]=2&volltext=pizza".
     */
    private fun jsonUrlPrepare(): String {
        if (combinedIdsString.count() > 0) {
            filterUrl += ("&" + combinedIdsString)
        }
        if (combinedSearchText.count() > 0) {
            filterUrl += "&" + combinedSearchText
        }
        return filterUrl
    }
    
    /**
     * Same construction as jsonUrlPrepare, applied to the marker URL field.
     */
    private fun jsonMarkerUrlPrepare(): String {
        if (combinedIdsString.count() > 0) {
            filterMarkerUrl += ("&" + combinedIdsString)
        }
        if (combinedSearchText.count() > 0) {
            filterMarkerUrl += "&" + combinedSearchText
        }
        return filterMarkerUrl
    }
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout!!.windowToken, 0)
    }
    
    /**
     * Saves the search text through the SharedPreference wrapper. The checked items go as Gson
     * JSON into default preferences under the key getArrayList reads; apply writes them in the
     * background.
     */
    override fun onPause() {
        super.onPause()
        println("onPause")
        sharedPreference.save(GASTRONOMIE_SEARCH_TEXT, searchBarTextString)

        val editors = PreferenceManager.getDefaultSharedPreferences(this).edit()
        val gson = Gson()
        val json = gson.toJson(gastronomieFilterItemsAdapter!!.checkedItems)
        editors.putString(GASTRONOMIE_FILTER_MODEL_ITEMS,json)

        editors.apply()
        
    }
    
    /**
     * Every activity started from here slides up over this one, which stays in place.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }
    
    
    /**
     * Closing pairs with the slide-up entry: this screen slides down.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
    
    /**
     * Outside configuration changes, finish is called again so the closing animation and
     * transition apply.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            finish()
        }
        println("gastronomie filter on destroy")
    }

    // Falls back to the current selection when nothing has been stored under the key
    private fun getArrayList(key: String): MutableList<GastronomieFilterSelectedDataModel?> {
        val editors = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json = editors.getString(key, null)
        return if (json != null) {
            println("json != null")
            // The anonymous TypeToken keeps the generic element type, so Gson builds
            // GastronomieFilterSelectedDataModel objects instead of plain maps.
            val obs: MutableList<GastronomieFilterSelectedDataModel?> = gson.fromJson(json, object : TypeToken<MutableList<GastronomieFilterSelectedDataModel?>>(){}.type)
            obs
        } else {
            retrieveGastronomieSelectedItems
        }
    }

    
    
    
    /**
     * Shared keys for the posted HashMap and for the stored search text and selected-item JSON.
     */
    companion object {
        const val GASTRONOMIE_FILTER_URL_PASS = "GASTRONOMIE_FILTER_URL_PASS"
        const val GASTRONOMIE_FILTER_MARKER_URL_PASS = "GASTRONOMIE_FILTER_MARKER_URL_PASS"
        const val GASTRONOMIE_FILTER_ACTIVE_STATE = "GASTRONOMIE_FILTER_ACTIVE_STATE"
        const val GASTRONOMIE_SEARCH_TEXT = "GASTRONOMIE_SEARCH_TEXT"
        const val GASTRONOMIE_FILTER_MODEL_ITEMS = "GASTRONOMIE_FILTER_MODEL_ITEMS"
    }
    
    
}
