/*
 * Shows a list of news filter categories and a search box, then turns the user's choice into a
 * news query URL that it publishes through NotificationCenter. The full category list arrives as
 * the intent extra "NEWS_FILTER_ITEMS". Categories ticked earlier are restored as JSON from
 * default SharedPreferences under NEWS_FILTER_MODEL_ITEMS, and the search text through the
 * SharedPreference wrapper; onPause writes both back. The fields checkedItemsFromViewCount,
 * searchBarTextString and the adapter's checkedItems are shared by the listeners: they decide
 * whether the reset button shows and whether finishing sends the base URL or a filtered one.
 * Clearing everything posts the base URL with the active state set to false.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView

import android.content.Context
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
import java.util.HashMap

class NewsFilterActivity : AppCompatActivity() {
    companion object {
        /**
         * Key for the ticked categories, stored as a JSON array in default SharedPreferences;
         * written in onPause and read in getArrayList.
         */
        const val NEWS_FILTER_MODEL_ITEMS = "NEWS_FILTER_MODEL_ITEMS"
        const val NEWS_FILTER_URL_PASS = "NEWS_FILTER_URL_PASS"
        const val NEWS_FILTER_ACTIVE_STATE = "NEWS_FILTER_ACTIVE_STATE"
        /**
         * Key for the search text, stored through the SharedPreference wrapper and restored in
         * onCreate.
         */
        const val NEWS_SEARCH_TEXT = "newsFilterString"
    }

    private val mainConfig = MainConfig()

    private val config = AppConfig()

    private val helper = HelperDate()

    /**
     * Mirrors the SearchView text. It is set only by onQueryTextChange and resetPressed, and an
     * empty value counts as no search.
     */
    private var searchBarTextString: String = ""

    private var limitAmount: Int = 10

    private var limitStart: Int = 0

    private lateinit var mainCoordinatorLayout: CoordinatorLayout

    private lateinit var resetToolBarTextView: Button

    private lateinit var recyclerViewTitleTextView: TextView

    private lateinit var filterItemsRecyclerView: RecyclerView

    private lateinit var titleToolBarTextView: TextView

    private lateinit var searchTitleTextView: TextView

    private lateinit var sharedPreference: SharedPreference

    private lateinit var newsFilterItemsAdapter: NewsFilterItemsListAdapter

    private lateinit var searchBarView: SearchView

    private lateinit var finishToolBarTextView: Button

    /**
     * Collects "kategories[]=<id>" fragments in finishedPressed; only clearElements empties it.
     */
    private val selectedIdsInString: MutableList<String> = mutableListOf()

    /**
     * Number of ticked categories. It starts as the number of restored items, is re-read from the
     * adapter after each tick, and is zeroed by clearElements.
     */
    private var checkedItemsFromViewCount: Int = 0

    private var combinedIdsString: String = ""

    private var combinedSearchText: String = ""

    private var retrieveNewsSelectedItems: MutableList<NewsFilterSelectedDataModel?> = mutableListOf()

    /**
     * Starts as the base news URL. jsonUrlPrepare appends to it in place, and clearElements
     * restores the base.
     */
    private var filterUrl: String = AppConfig().newsUrl

    /**
     * Replaced in initView by the intent extra. Items whose id was stored earlier get isSelected
     * set to true before the adapter is built.
     */
    private var newsFilterItems: MutableList<NewsFilterSelectedDataModel?> = mutableListOf()

    /**
     * initView must run before the saved query is restored, because the query listener it installs
     * is what turns the restored text into searchBarTextString and reset-button state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_filter_activity)

        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)
        }

        initView()
        sharedPreference = SharedPreference(this)

        // setQuery with submit true fires onQueryTextChange and then onQueryTextSubmit. If
        // restored items exist or the text is non-empty, the reset button becomes visible here.
        if (sharedPreference.getValueString(NEWS_SEARCH_TEXT) != null) {
            System.out.println("sharedPreference")
            searchBarView.setQuery(sharedPreference.getValueString(NEWS_SEARCH_TEXT), true)
        } else {
            System.out.println("errrorf nullll")
        }
    }

    private fun initView() {
        @Suppress("DEPRECATION")
        val toolbar: Toolbar = findViewById(R.id.news_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.news_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.news_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.news_toolbar_title_textView)
        searchBarView = findViewById(R.id.news_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.news_filter_coordinator_layout)
        filterItemsRecyclerView = findViewById(R.id.news_filter_recyclerView)
        searchTitleTextView = findViewById(R.id.news_filter_search_view_title_textView)
        recyclerViewTitleTextView = findViewById(R.id.news_filter_list_view_title_textView)

        val bundle =
                intent.extras
        // Precondition: the caller must put a list under "NEWS_FILTER_ITEMS". Without extras the
        // non-null cast fails.
        newsFilterItems = bundle?.get("NEWS_FILTER_ITEMS") as MutableList<NewsFilterSelectedDataModel?>

        System.out.println("fffvv newsFilterItems" + getArrayList(NEWS_FILTER_MODEL_ITEMS))

        retrieveNewsSelectedItems = getArrayList(NEWS_FILTER_MODEL_ITEMS)
        checkedItemsFromViewCount = retrieveNewsSelectedItems.size

        for (i in 0 until retrieveNewsSelectedItems.size) {
            System.out.println("retrieve       " + retrieveNewsSelectedItems[i]?.isSelected + retrieveNewsSelectedItems[i]!!.title)


            // Only the first intent item with a matching id is flagged.
            newsFilterItems.firstOrNull {
                it!!.id == retrieveNewsSelectedItems[i]?.id
            }?.apply {
                this.isSelected = true
            }
        }

        for (i in 0 until newsFilterItems.size) {
            System.out.println("config.newsFilterItemseeee" + (newsFilterItems[i]?.title ?: "uijjjjj"))
        }

        // Clearing focus and hiding the keyboard keeps the screen from opening with the keyboard
        // shown.
        searchBarView.clearFocus()

        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)

        // consume touches on the background
        findViewById<CoordinatorLayout>(R.id.news_filter_coordinator_layout).setOnTouchListener { view, motionEvent ->
            System.out.println("hbvurebeiufc")
            return@setOnTouchListener true
        }

        // The toolbar becomes the action bar, and its own title is blanked so that only
        // titleToolBarTextView shows a title.
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
        }

        toolbar.setNavigationOnClickListener  { onBackPressed() }

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.title = ""
        }

        finishToolBarTextView.textSize = 17f

        resetToolBarTextView.textSize = 17f

        titleToolBarTextView.textSize = 18f


        // Reset starts hidden. The query listener and the adapter callback show it once text or
        // ticks exist.
        resetToolBarTextView.visibility = View.GONE

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Tints the back arrow with the theme colour. The check avoids tinting when the toolbar
        // has no navigation icon.
        if (toolbar.navigationIcon != null) {
            toolbar.navigationIcon!!.setColorFilter(toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)
        }


        // remove search bar view Background

        val searchPlateId = searchBarView.context
                .resources.getIdentifier("android:id/search_plate", null, null) // search plate

        val searchPlateView = searchBarView.findViewById<View>(searchPlateId)
        searchPlateView?.setBackgroundColor(Color.TRANSPARENT)


        // change Text Hint color
        val searchHintViewId = searchBarView.context
                .resources.getIdentifier("android:id/search_src_text", null, null) // search text

        val hintSearchTextView = searchBarView.findViewById<TextView>(searchHintViewId)
        hintSearchTextView?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))


        finishToolBarTextView.setOnClickListener {
            finishedPressed()
        }

        resetToolBarTextView.setOnClickListener {
            resetPressed()
        }

        // deselect searchbar, when the search title is tapped.
        searchTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }

        // deselect searchbar, when the list title is tapped.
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

            // The reset button is visible whenever there is text or at least one ticked category.
            // Returning false leaves the SearchView's default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                System.out.println("onQueryTextChange   $newText")
                searchBarTextString = newText

                if (checkedItemsFromViewCount == 0 && newText == "") {
                    resetToolBarTextView.visibility = View.GONE
                } else {
                    resetToolBarTextView.visibility = View.VISIBLE
                }
                return false
            }
        })


        // Runs after each tick change. The count is re-read from the adapter. If nothing is ticked
        // and there is no text, clearElements at once posts the unfiltered URL with the active
        // state false and drops the stored items.
        newsFilterItemsAdapter = NewsFilterItemsListAdapter(this, newsFilterItems) { item ->
            System.out.println("listenerjjjj" + item!!.title)
            searchBarView.clearFocus()
            hideKeyboard()

            checkedItemsFromViewCount = newsFilterItemsAdapter.checkedItems.size
            System.out.println("checkedItemsFromViewCount" + checkedItemsFromViewCount)
            if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {
                resetToolBarTextView.visibility = View.GONE
                clearElements()
            } else {
                resetToolBarTextView.visibility = View.VISIBLE
            }
        }

        // Seeds the adapter's checked set with the restored items. Finishing without changes then
        // still produces their category ids in the URL.
        for (i in 0 until retrieveNewsSelectedItems.size) {
            System.out.println("retrieve checkedItems      " + retrieveNewsSelectedItems[i]?.isSelected + retrieveNewsSelectedItems[i]!!.title)

            newsFilterItemsAdapter.checkedItems.add(retrieveNewsSelectedItems[i]!!)
        }

        newsFilterItemsAdapter.setItemClickListener(object : NewsFilterItemClickListener {
            override fun onItemClick(view: View, position: Int) {
            }
        })
        filterItemsRecyclerView.layoutManager = LinearLayoutManager(this)
        filterItemsRecyclerView.adapter = newsFilterItemsAdapter
    }

    /**
     * super.onBackPressed closes the screen, and finishedPressed still publishes the current
     * filter, so going back applies it like the finish button does.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Log.e("back", "pressed")

        finishedPressed()
    }

    /**
     * Example: base URL B, ticked ids 4 and 7, text "bau amt" gives
     * "B&kategories[]=4&kategories[]=7&volltext=bau+amt". URLEncoder turns the space into '+', and
     * ids are not encoded. With ticks but no text, "&volltext=" is still appended because
     * combinedSearchText is never empty in this branch. The active state is "true" in both
     * branches.
     */
    private fun finishedPressed() {
        val resultHash = HashMap<String, String>()

        if (searchBarTextString == "" && checkedItemsFromViewCount == 0) {     // if they didn't changed anything
            resultHash[NEWS_FILTER_URL_PASS] = filterUrl
            resultHash[NEWS_FILTER_ACTIVE_STATE] = true.toString()
        } else { // json url passes depending on user input
            combinedSearchText = "volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8")

            for (i in 0 until newsFilterItemsAdapter.checkedItems.size) {
                val tag = "kategories[]=" + newsFilterItemsAdapter.checkedItems[i]!!.id
                selectedIdsInString.add(tag)
                System.out.println("selectedIdsInString" + selectedIdsInString)
            }

            combinedIdsString = selectedIdsInString.joinToString(separator="&")
            System.out.println("combinedIdsString$combinedIdsString")
            resultHash[NEWS_FILTER_URL_PASS] = jsonUrlPrepare()
            resultHash[NEWS_FILTER_ACTIVE_STATE] = true.toString()
        }
        NotificationCenter.postNotification(this, NotificationType.NewsFilterUrlPass, resultHash)

        finish()
    }

    /**
     * setQuery fires the change listener, which may show the reset button while items are still
     * counted. The delayed hide runs after that, so the button ends up hidden. Items are unticked
     * here, and clearElements empties the adapter's checked set.
     */
    private fun resetPressed() {
        searchBarView.setQuery("", true)
        searchBarTextString = ""

        for (i in 0 until newsFilterItems.size) {
            newsFilterItems[i]!!.isSelected = false
            System.out.println("isSelected" + (newsFilterItems[i]?.isSelected?:true))
        }

        newsFilterItemsAdapter.notifyDataSetChanged()

        Handler().postDelayed({ resetToolBarTextView.visibility = View.GONE }, 400)

        clearElements()
    }

    /**
     * Returns all filter state to the base URL. It removes the persisted ticks and tells listeners
     * that the filter is inactive. onPause later writes the now-empty checked list back under the
     * same key.
     */
    private fun clearElements() {
        selectedIdsInString.clear()
        combinedIdsString = ""
        combinedSearchText = ""
        checkedItemsFromViewCount = 0
        filterUrl = config.newsUrl

        newsFilterItemsAdapter.checkedItems.clear()
        retrieveNewsSelectedItems.clear()

        sharedPreference.removeValue(NEWS_FILTER_MODEL_ITEMS)

        val resultHash = HashMap<String, String>()
        resultHash[NEWS_FILTER_URL_PASS] = filterUrl
        resultHash[NEWS_FILTER_ACTIVE_STATE] = false.toString()
        NotificationCenter.postNotification(this, NotificationType.NewsFilterUrlPass, resultHash)
    }


    /**
     * Builds on the current filterUrl rather than the base URL, so its result depends on what
     * filterUrl already holds. Ids come before the search text.
     */
    private fun jsonUrlPrepare(): String {
        if (combinedIdsString.isNotEmpty()) {
            filterUrl = "$filterUrl&$combinedIdsString"
        }

        if (combinedSearchText.isNotEmpty()) {
            filterUrl = "$filterUrl&$combinedSearchText"
        }

        return filterUrl
    }

    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }

    /**
     * Both values saved here are what onCreate and getArrayList read the next time the screen
     * opens. The ticks are written as JSON of the adapter's checkedItems.
     */
    override fun onPause() {
        super.onPause()
        System.out.println("onPause")
        sharedPreference.save(NEWS_SEARCH_TEXT, searchBarTextString)

        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(this).edit()
        val gson = Gson()
        sharedPreference.putString(NEWS_FILTER_MODEL_ITEMS, gson.toJson(newsFilterItemsAdapter.checkedItems))
        sharedPreference.apply()
    }

    /**
     * Activities started from here slide up over this one.
     */
    public override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * Closing slides this screen down while the screen below stays in place.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            finish()
        }
        System.out.println("on destroy")
    }

    /**
     * The TypeToken keeps the generic element type, so Gson builds NewsFilterSelectedDataModel
     * objects rather than maps. When no JSON is stored, it returns the current
     * retrieveNewsSelectedItems list itself, which is empty on first use.
     */
    private fun getArrayList(key: String): MutableList<NewsFilterSelectedDataModel?> {
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json = sharedPreference.getString(key, null)
        return if (json != null) {
            System.out.println("json != null")
            val type = object : TypeToken<MutableList<NewsFilterSelectedDataModel?>>() {}.type
            gson.fromJson(json, type)
        } else {
            retrieveNewsSelectedItems
        }
    }

}
