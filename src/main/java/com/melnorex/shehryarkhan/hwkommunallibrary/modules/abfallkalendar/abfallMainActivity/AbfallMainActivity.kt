/*
 * Shows a paged list of items fetched over HTTP in a RecyclerView, with pull-to-refresh, infinite
 * scroll and a filter mode. onCreate opens a progress HUD, binds the views, starts the first page
 * request and registers a receiver with NotificationCenter; initView also starts the type and
 * district filter-option requests. The callback classes get this activity and work on the shared
 * state: abfallItems, adapter, limitStart/limitAmount, filterState, filterUrlIn and hud. When the
 * filter screen posts a URL, the receiver switches between normal and filter mode and starts a
 * matching fetch. onDestroy unregisters the receiver and clears the stored filter selections and
 * dates.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import android.content.BroadcastReceiver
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
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallDistrictFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallTypeFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallSingleItemDetails.AbfallSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.kaopiz.kprogresshud.KProgressHUD

import java.io.Serializable
import java.util.ArrayList
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.logging.Logger

import kotlin.jvm.internal.Ref

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Implements ILoadMore, so the list's scroll handling can call onLoadMore when the end is reached.
 */
class AbfallMainActivity : AppCompatActivity(), ILoadMore {
    private val mainConfig = MainConfig()
    val config = AppConfig()
    private val helper = HelperDate()
    /**
     * One client serves all four kinds of request here: 10 s to connect, 10 s to write, 30 s to
     * read, and it retries on connection failure.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    /**
     * The paging window is passed to the AppConfig URL builders; the first page uses start 0 and
     * amount 10.
     */
    var limitStart = 0
    var limitAmount = 10
    //AbfallItem model
    var abfallItems: MutableList<AbfallItemsEntity?> = ArrayList()

    //Adapter
    lateinit var adapter: AbfallItemsListAdapter

    //shared preference
    lateinit var sharedPreference: SharedPreference
    /**
     * These views are lateinit and bound in initView and onCreate, so reading them before onCreate
     * has run throws UninitializedPropertyAccessException.
     */
    lateinit var abfallRecyclerView: RecyclerView
    lateinit var noItemsFetchedTextView: TextView
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout

    //hud
    var hud: KProgressHUD? = null

    //Layout
    private lateinit var filterActiveTitle: TextView
    private lateinit var clearFilterMode: Button
    private lateinit var activeFilterModeLayoutMain: RelativeLayout

    //Toolbar
    lateinit var searchIconImageView: ImageButton

    //Filter
    var filterState = false
    /**
     * The current selections are handed to AbfallFilterActivity as Serializable extras; the cast
     * works while the list is an ArrayList.
     */
    var abfallTypeFilterSelectedValueItems: MutableList<AbfallTypeFilterSelectedDataModel> =
        ArrayList()
    var abfallDistrictFilterSelectedValueItems: MutableList<AbfallDistrictFilterSelectedDataModel> =
        ArrayList()
    /**
     * Holds the last URL from the receiver that differed from the base list URL.
     */
    var filterUrlIn = ""

    //main layout
    private lateinit var mainConstraintLayout: CoordinatorLayout

    /**
     * Both extras are cast with as String, so a broadcast missing either one throws instead of
     * being ignored.
     */
    private val abfallFilterResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val urlString = intent.getStringExtra("ABFALL_FILTER_URL_PASS") as String
            val filterActiveState = intent.getStringExtra("ABFALL_FILTER_ACTIVE_STATE") as String
            // toBoolean gives true only for "true" in any letter case, so any other text leaves
            // filter mode off. Example: state "true" with URL X stores X, shows a HUD, fetches the
            // unlimited form of X and shows the filter bar. State "false" with the base URL
            // refreshes and hides the bar.
            filterState = filterActiveState.toBoolean()
            println("urlString     $urlString")
            println("unlimitedUrl     " + config.unlimitedUrl(urlString, limitStart, limitAmount))
            println("filterActiveState     " + filterActiveState.toBoolean())
            if (!filterState) {
                // Refresh items
                progressLoadingView()
                doRefresh()
            }
            // When the filter is inactive and the URL is something other than the base URL, both
            // branches run. The refresh is queued and the filter fetch starts as well, sharing the
            // progress HUD already opened for the refresh.
            if (urlString == config.abfallkalenderUrl) {
                // The base URL means no filter, whatever state was sent.
                filterState = false
            } else {
                filterUrlIn = urlString
                // A new HUD is opened only when the filter was already active, because the
                // inactive branch above has opened one.
                if (filterState) progressLoadingView()
                filterState = true
                fetchJsonForFilter(config.unlimitedUrl(urlString, limitStart, limitAmount)) //Unlimited url
            }
            if (filterState) {
                filterModeViewShow() //Show Active Layout
            } else {
                filterModeViewHide()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.abfall_main_activity)
        // Phones get locked to portrait through a resource flag; other devices keep the default
        // orientation.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + this.javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            // Tablet
            Log.e("deviceInfo= Tablet", "256  " + this.javaClass.name)
        }
        // Listen for filter url updates
        NotificationCenter.addObserver(
            this,
            NotificationType.AbfallFilterUrlPass,
            abfallFilterResponseReceiver
        )
        // The HUD appears before the views are bound. initView must run before fetchJson and
        // before the listeners below, because they use the views it assigns.
        progressLoadingView()
        initView()
        sharedPreference = SharedPreference(this)
        mRandom = Random()
        // doRefresh posts on mHandler, so doRefresh must not run before this assignment.
        mHandler = Handler()
        fetchJson(config.abfallkalenderUrl(limitStart, limitAmount))

        //pull to refresh layout
        swipeToRefreshLayout = findViewById(R.id.abfall_swipeContainer)
        swipeToRefreshLayout.isEnabled = true
        // A pull gesture is handled by OnCreateRefreshListener, which gets this activity.
        swipeToRefreshLayout.setOnRefreshListener(OnCreateRefreshListener(this))

        // Handle item click and long click
        abfallRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(
                this,
                abfallRecyclerView,
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        Log.e("toast reform", "$position. item clicked.")
                        val intent = Intent(
                            this@AbfallMainActivity,
                            AbfallSingleItemDetailsActivity::class.java
                        )
                        // A tap on the null progress row is ignored.
                        if (abfallItems[position] == null) return
                        // The item is passed whole, so AbfallItemsEntity must be Serializable or
                        // the cast throws.
                        intent.putExtra(
                            ABFALL_ITEM,
                            abfallItems[position] as Serializable
                        )
                        startActivity(intent)
                        // Only logs by position; it does not change what is opened.
                        when (position) {
                            0 -> {
                            }
                            1 -> {
                                val datum = abfallItems[position]?.datum ?: ""
                                println("Number too lowwdqw" + datum)
                            }
                            2 -> println("Number too low")
                            3 -> println("Number correct")
                            4 -> println("Number too high, but acceptable")
                            else -> println("Number too high")
                        }
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                        print("wvdveveerv")
                    }
                }
            )
        )
    }

    private fun initView() {
        val toolbar: Toolbar = findViewById(R.id.abfall_toolbar)
        abfallRecyclerView = findViewById(R.id.abfall_RecyclerView)
        noItemsFetchedTextView =
            findViewById(R.id.abfall_main_no_data_item_textView)

        //filter layout
        filterActiveTitle = findViewById(R.id.abfall_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.abfall_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain =
            findViewById(R.id.abfall_filter_active_mode_relativeLayout)
        // NewsCustomLinearLayoutManager lays out the list.
        abfallRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        mainConstraintLayout =
            findViewById(R.id.abfall_main_activity_coordinatorLayout)

        //divider
        val dividerItemDecoration = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        val shapeDrawable =
            ContextCompat.getDrawable(this, R.drawable.item_divider_shape)
        // The !! throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(shapeDrawable!!)
        abfallRecyclerView.addItemDecoration(dividerItemDecoration)
        clearFilterMode.setOnClickListener(ClearFilterModeClickListener(this))
        filterModeViewHide()
        noItemsFetchedTextView.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.abfall_swipeContainer).isEnabled = true
        searchIconImageView = findViewById(R.id.abfall_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        // The search button starts grey and disabled, so its click handler below does nothing
        // until it is enabled.
        searchIconImageView.isEnabled = false
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(toolbar)
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            supportActionBar.title = getString(R.string.abfall_title)
            (toolbar.getChildAt(1) as TextView).textSize = 18f
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val upArrow = toolbar.navigationIcon
        upArrow?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )
        // Opens the filter screen with the current type and district selections, sliding it up
        // while this screen stays in place.
        searchIconImageView.setOnClickListener {
            val intent = Intent(this@AbfallMainActivity, AbfallFilterActivity::class.java)
            intent.putExtra(
                ABFALL_TYPE_FILTER_ITEMS,
                abfallTypeFilterSelectedValueItems as Serializable
            )
            intent.putExtra(
                ABFALL_DISTRICT_FILTER_ITEMS,
                abfallDistrictFilterSelectedValueItems as Serializable
            )
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }
        // Starts the filter-option requests once the views exist; the district request is chained
        // from the type request.
        jsonFetchAbfallTypeFilterItems() //Fetch all type filter items

    }

    /**
     * Each call creates and shows a new cancellable HUD and stores it in hud, replacing the
     * reference to any earlier one; doRefresh dismisses whatever hud holds then.
     */
    fun progressLoadingView() {
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    /**
     * getting json data for the main view
     */
    fun fetchJson(url: String) {
        // The URL is logged twice, once through java.util.logging and once through Log.e.
        Logger.getLogger(AbfallMainActivity::class.java.name).warning(url)
        Log.e("AbfallMainActivity", url)
        val request = Request.Builder()
            .url(url)
            .build()
        val callbackFetchJson: FetchJsonCallback = FetchJsonCallback(this)
        // The call is enqueued, so the response reaches FetchJsonCallback on an OkHttp thread, not
        // on the main thread.
        client.newCall(request).enqueue(callbackFetchJson)
    }

    /**
     * Getting json data for the filter view
     */
    private fun fetchJsonForFilter(url: String) {
        // The size is read before clear so the removal notice covers every old row. Example: 11
        // rows gives notifyItemRangeRemoved(0, 11). adapter is lateinit and must already be
        // assigned.
        val size = abfallItems.size
        abfallItems.clear()
        adapter.notifyItemRangeRemoved(0, size)
        Logger.getLogger(AbfallMainActivity::class.java.name).warning(url)
        val request = Request.Builder()
            .url(url)
            .build()
        val callbackFetchFilter: FetchJsonForFilterCallback =
            FetchJsonForFilterCallback(this)
        client.newCall(request).enqueue(callbackFetchFilter)


        // FetchJsonForFilterRunnable runs on the main looper two seconds later, whether or not the
        // response has come back.
        Handler().postDelayed(FetchJsonForFilterRunnable(this), 2000)
    }

    /**
     * Uses the fixed type URL from AppConfig; the district request is enqueued right after, so
     * both run at the same time instead of one after the other.
     */
    fun jsonFetchAbfallTypeFilterItems() {
        val muelltypeUrl = config.abfallMuelltypeUrl
        println("jsonFetchAbfallTypeFilterItems  $muelltypeUrl")
        val request = Request.Builder()
            .url(muelltypeUrl)
            .build()
        val callbackJsonFetchFilter: AbfallTypeFilterItemsCallback =
            AbfallTypeFilterItemsCallback(this)
        client.newCall(request).enqueue(callbackJsonFetchFilter)
        jsonFetchAbfallDistrictFilterItems()
    }

    private fun jsonFetchAbfallDistrictFilterItems() {
        val districtUrl = config.abfallDistrictUrl
        println("jsonFetchAbfallDistrictFilterItems  $districtUrl")
        val request = Request.Builder()
            .url(districtUrl)
            .build()
        val callbackJsonFetchFilter: AbfallDistrictFilterItemsCallback =
            AbfallDistrictFilterItemsCallback(this)
        client.newCall(request).enqueue(callbackJsonFetchFilter)
    }

    /**
     * Paging starts only when at least 10 rows are loaded. Example: 10 rows gives index 10, the
     * position of the null progress row added next, and OnLoadMoreRunnable receives that index
     * three seconds later.
     */
    override fun onLoadMore(position: Int) {
        println("onLoadMore  " + abfallItems.size)
        val filterUrl = Ref.ObjectRef<String>()

        //add progress bar as null item
        if (abfallItems.size > 9) {
            val index = abfallItems.size

            //if 10 item then load more items
            abfallItems.add(null)
            // The insert notice is posted to the RecyclerView because RecyclerView does not accept
            // adapter changes while it is laying out or scrolling, which is where this callback
            // can be called from.
            abfallRecyclerView.post {
                adapter.notifyItemInserted(
                    abfallItems.size - 1
                )
            }

            //continue loading after 3 seconds
            Handler().postDelayed(OnLoadMoreRunnable(this, filterUrl, index), 3000)
        } else {
            Log.e("toast reform", "Max 10")
        }
        Log.e("toast reform", "Max 10")
    }

    private lateinit var mHandler: Handler
    private var mRandom: Random? = null
    private var mRunnable: Runnable? = null
    /**
     * Hides the empty-list text and, after two seconds, runs DoRefreshRunnable on mHandler. A
     * separate plain Handler dismisses the HUD after the same delay.
     */
    fun doRefresh() {

        noItemsFetchedTextView.visibility = View.GONE
        mHandler.postDelayed(DoRefreshRunnable(this), 2000)

        //hide progress hud
        Handler().postDelayed(
            Runnable {
                if (hud != null) {
                    hud!!.dismiss()
                }
            }, 2000
        )
    }

    /**
     * The long snackbar is anchored to the coordinator layout, and its message is cut to one line.
     * Its action has an empty label.
     */
    fun noMoreItemsSnackBar() {
        val snackbar = Snackbar.make(
            mainConstraintLayout, mainConfig.noMoreItemSnackBarMessage,
            Snackbar.LENGTH_LONG
        )
            .setAction("", NoMoreItemsSnackbarClickListener)
        val view = snackbar.view
        val textView = view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView.maxLines = 1
        val callback: NoMoreItemsSnackbarCallback =
            NoMoreItemsSnackbarCallback()
        snackbar.setCallback(callback)
        snackbar.show()
    }

    //hide active filter tile
    fun filterModeViewHide() {
        //Hide active view
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
    }

    //show active filter tile
    private fun filterModeViewShow() {
        // The heights are raw pixel values, so the bar's size varies with screen density.
        filterActiveTitle.text = mainConfig.filterActiveTitle
        filterActiveTitle.requestLayout()
        clearFilterMode.setBackgroundColor(Color.TRANSPARENT)
        clearFilterMode.layoutParams.height = 95
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = 120
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.VISIBLE
    }

    /**
     * The toolbar up arrow acts like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The title, message and two button labels come from MainConfig; the user's choice goes to
     * InternetErrorYesNoClick.
     */
    fun showInternetErrorDialog() {
        val alert = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2
        )
        alert.show(supportFragmentManager, "yesNoAlert")
        alert.setOnYesNoClick(InternetErrorYesNoClick(this))
    }

    fun showInternetErrorForFilterDialog() {
        val alert = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2
        )
        // show can throw, for example IllegalStateException after the activity has saved its
        // state. The exception is printed, and the yes/no handler is still attached afterwards.
        try {
            alert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        alert.setOnYesNoClick(InternetErrorForFilterYesNoClick(this))
    }

    /**
     * Removes the stored type and district selections from the default SharedPreferences; apply
     * writes them in the background.
     */
    fun clearFilterArray() {
        //clear filter model data array
        val editor = PreferenceManager.getDefaultSharedPreferences(baseContext)
            .edit()
        editor.remove("ABFALL_FILTER_MODEL_ITEMS")
        editor.remove("ABFALL_FILTER_MODEL_ITEMS_DISTRICT")
        editor.apply()
    }

    override fun onPause() {
        super.onPause()
        println("abfall main onPause")
    }

    /**
     * Clears the same two keys again through the SharedPreference wrapper along with the filter
     * dates, and unregisters the receiver that onCreate added.
     */
    override fun onDestroy() {
        super.onDestroy()
        println("abfallmain onDestroy")
        clearFilterArray()
        sharedPreference.removeValue("ABFALL_FILTER_MODEL_ITEMS")
        sharedPreference.removeValue("ABFALL_FILTER_MODEL_ITEMS_DISTRICT")
        NotificationCenter.removeObserver(this, abfallFilterResponseReceiver)
        sharedPreference.removeValue("ABFALL_FILTER_FROM_DATE")
        sharedPreference.removeValue("ABFALL_FILTER_TILL_DATE")
    }

    /**
     * Extra keys used by this screen and the activities it starts.
     */
    companion object {
        const val ABFALL_ITEM = "ABFALL_ITEM"
        const val ABFALL_TYPE_FILTER_ITEMS = "ABFALL_TYPE_FILTER_ITEMS"
        const val ABFALL_DISTRICT_FILTER_ITEMS = "ABFALL_DISTRICT_FILTER_ITEMS"
    }
}
