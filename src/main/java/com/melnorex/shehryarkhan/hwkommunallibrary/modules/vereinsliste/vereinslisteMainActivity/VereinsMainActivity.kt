/*
 * Runs a screen that shows a paged list of entries under a map whose markers are grouped into
 * clusters, with filter, pull-to-refresh, load-more and user-location features. onCreate shows a
 * progress HUD, builds the views and starts two OkHttp requests, one for the first page of list
 * items and one for the map markers; dismissLoadingView closes the HUD only once both completion
 * flags are true. The map arrives later through onMapReady, which builds the ClusterManager from
 * whatever marker entries vereinsMarkerItems holds at that moment. Filter, refresh and load-more
 * all rework the shared vereinsItems list and the limitStart/limitAmount window, and hand each
 * response to a callback class that receives this activity. The location button runs a chain of
 * permission check, explanatory dialog, system request and result handler, and a found position is
 * written to SharedPreference, GlobalApplication and the adapter's location flag.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.florent37.shapeofview.shapes.ArcView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.maps.android.clustering.ClusterManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.MapTouchListener
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView.VereinsFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView.VereinsFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails.VereinsSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsClusterItem.VereinsClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsClusterItem.VereinsClusterRenderer
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkersModel.VereinsMarkerItemsEntity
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
 * ILoadMore supplies onLoadMore for paging, OnMapReadyCallback supplies onMapReady for the map
 * fragment, and the dialog listener supplies the three map-type callbacks. Many members are public
 * so the callback, runnable and listener classes built with this activity can read and change its
 * state.
 */
class VereinsMainActivity: AppCompatActivity(),
    ILoadMore,
    OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener {


    /**
     * Assigned in onCreate after initView has run; mapViewHeight looks up the same view on its own
     * and does not use this field.
     */
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    /**
     * Found in initView; mapViewHeight turns its scrolling on once the map height is set.
     */
    lateinit var scrollView: LockableNestedScrollView
    lateinit var mapMainRelativeLayout: RelativeLayout
    lateinit var vereinsRecyclerView: RecyclerView
    private var mRandom: Random? = null
    /**
     * Created in onCreate before anything can call doRefresh, which posts its delayed reload on
     * this handler.
     */
    private lateinit var mHandler: Handler
    /**
     * Hidden at the end of initView and again at the start of each doRefresh.
     */
    lateinit var noItemsFetchedTextView: TextView


    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var curveView: ArcView
    private lateinit var vereinsMapCurveView: View
    var doubleTap = false
    /**
     * Filled in pixels by displayScreenSize from the default display's metrics.
     */
    private var screenWidth = 0
    var screenHeight = 0

    /**
     * These three views form the filter banner; filterModeViewHide collapses it and
     * filterModeViewShow sizes and shows it.
     */
    private lateinit var filterActiveTitle: TextView
    private lateinit var clearFilterMode: Button
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    /**
     * Starts grey and disabled in initView; its click listener is attached in toolBarView and
     * opens the filter screen.
     */
    lateinit var searchIconImageView: ImageButton

    val mainConfig = MainConfig()
    val config = AppConfig()
    lateinit var adapter: VereinsItemsListAdapter
    val helper = HelperDate()

    /**
     * One client serves every request here: the first page, load-more, refresh, filter, filter
     * items and markers. Connect and write time out after 10 seconds and reads after 30, and a
     * failed connection is retried.
     */
    val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Null until onMapReady. The map-type callbacks, onLocationChanged, getMyLocation and
     * setUpClusterManager dereference it with !!, so they must only run after the map is ready.
     */
    var mMap: GoogleMap? = null
    /**
     * When true, the next onResume shows the HUD and reloads both the list and the markers; the
     * notify block in doRefresh sets it back to false.
     */
    var resetOccurred = false
    /**
     * Paging window passed to config.vereinsUrl: the first fetch asks from 0 for 10 items, and
     * doRefresh puts both values back to 0 and 10.
     */
    var limitStart = 0
    var limitAmount = 10
    /**
     * Entries are nullable because onLoadMore appends a null loading row; the item click handler
     * skips that row.
     */
    var vereinsItems: MutableList<VereinsItemsEntity?> = mutableListOf()
    /**
     * Read by addClusters each time the cluster items are rebuilt; a null entry makes that loop
     * throw.
     */
    var vereinsMarkerItems: MutableList<VereinsMarkerItemsEntity?> = ArrayList()
    /**
     * Current filter choices, sent to the filter screen as a Serializable extra when the search
     * button is tapped.
     */
    var vereinsFilterSelectedValueItems: MutableList<VereinsFilterSelectedDataModel> = ArrayList()
    val markerList: MutableList<MarkerOptions> = ArrayList()
    /**
     * Set by progressLoadingView each time it runs, so it points to the most recently shown HUD.
     */
    var hud: KProgressHUD?  = null
    var filterUrlIn = ""
    var filterState = false
    /**
     * Each fetch sets its flag to false before asking the server; dismissLoadingView closes the
     * HUD only when this flag and markersJsonFetchCompletionFlag are both true.
     */
    var itemsJsonFetchCompletionFlag = false
    var markersJsonFetchCompletionFlag = false
    lateinit var sharedPreference: SharedPreference

    private var mClusterManager: ClusterManager<VereinsClusterItem>? = null
    private var mLocationPermissionsGranted = false
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null

    /**
     * Created with default settings in initView and set to high accuracy with 8 s and 6 s
     * intervals only in the fallback branch of getMyLocation.
     */
    internal lateinit var mLocationRequest: LocationRequest

    /**
     * Handed to MapViewTypeCustomDialog so it can mark the current choice; each map-type callback
     * writes its own constant here.
     */
    private var selectedTypeMapView = STANDARD
    /**
     * Set when the user taps the settings action of the permission snackbar; onResume checks it on
     * return, rechecks the permissions and clears it.
     */
    private var goToSettingsFlag = false

    companion object {
        /**
         * Intent extra keys for the details screen and the filter screen.
         */
        const val VEREINS_ITEM = "VEREINS_ITEM"
        const val VEREINS_FILTER_ITEMS = "VEREINS_FILTER_ITEMS"

        /**
         * Ties the request made in showCustomDialogForLocation to its handling in
         * onRequestPermissionsResult.
         */
        private val LOCATION_PERMISSION_REQUEST_CODE = 1234
        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val DEFAULT_ZOOM = 15f

        /**
         * Values of selectedTypeMapView, one for each map-type choice in the dialog.
         */
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"

    }

    /**
     * The order matters: the HUD is shown before initView so it covers the whole setup, and
     * initView must run before fetchJson and the click listener because both depend on the views
     * and fields it sets up.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vereins_main_activity)

        // A boolean resource chooses the layout mode: when it is true the screen is locked to
        // portrait, otherwise any orientation is allowed.
        if (resources.getBoolean(R.bool.portrait_only)) {
            // Code for phone goes here
            Log.e("deviceInfo= Phone", "256 " + this.javaClass.name)
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + this.javaClass.name)
        }

        // The receiver is a property built when the activity is constructed, so it already exists
        // here; onDestroy unregisters the same instance.
        NotificationCenter.addObserver(
            this, NotificationType.VereinsFilterUrlPass,
            vereinsFilterResponseReceiver
        )
        sharedPreference = SharedPreference(this)
        mRandom = Random()

        mHandler = Handler()

        progressLoadingView()
        initView()

        // First page of the list, asked for from 0 with 10 items.
        fetchJson(config.vereinsUrl(limitStart, limitAmount))

        swipeToRefreshLayout = findViewById<View>(R.id.vereins_swipeContainer) as SwipeRefreshLayout
        swipeToRefreshLayout.isEnabled = true
        // A pull-down gesture is handled by VereinsRefreshListener, which is given this activity.
        swipeToRefreshLayout.setOnRefreshListener(VereinsRefreshListener(this))

        vereinsRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(this, vereinsRecyclerView, object : DashboardRecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(
                    view: View,
                    position: Int
                ) {
                    Log.e("toast reform", "$position. item clicked.")
                    // Every tap on a real row opens the details screen, whatever its position.
                    val intent = Intent(this@VereinsMainActivity, VereinsSingleItemDetailsActivity::class.java)
                    // The tapped entry is sent to the details screen as a Serializable. A tap on
                    // the null loading row added by onLoadMore is ignored.
                    val item = vereinsItems[position] ?: return
                    intent.putExtra(VEREINS_ITEM, item as Serializable)
                    startActivity(intent)
                    // After the details screen is started, this block only writes text to stdout
                    // based on the position and changes no state.
                    when (position) {
                        0 -> {
                        }
                        1 -> {
                            val s =
                                "Number too lowwdqw" + (vereinsItems[position]?.bezeichnung ?: "")
                            println(s)
                        }
                        2 -> println("Number too low")
                        3 -> println("Number correct")
                        4 -> println("Number too high, but acceptable")
                        else -> println("Number too high")
                    }
                }

                // A long press only prints and does not open anything.
                override fun onItemLongClick(
                    view: View,
                    position: Int
                ) {
                    print("wvdveveerv")
                }
            })
        )

    }

    /**
     * Finds the views and wires their listeners. The steps depend on each other:
     * searchIconImageView must be found before toolBarView attaches its click listener, and
     * mapMainRelativeLayout and scrollView must be set before mapViewHeight resizes the map.
     */
    private fun initView() {
        vereinsRecyclerView = findViewById<View>(R.id.vereins_RecyclerView) as RecyclerView
        filterActiveTitle = findViewById(R.id.vereins_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.vereins_filter_active_mode_cancel_button)
        noItemsFetchedTextView =
            findViewById<View>(R.id.vereins_main_no_data_item_textView) as TextView
        activeFilterModeLayoutMain =
            findViewById(R.id.vereins_filter_active_mode_relativeLayout)
        val vereins_map_transparent_view =
            findViewById<View>(R.id.vereins_map_transparent_view) as View
        scrollView =
            findViewById<View>(R.id.vereins_nestedScrollView) as LockableNestedScrollView
        vereinsMapCurveView = findViewById(R.id.vereins_curve_view)
        mapMainRelativeLayout =
            findViewById<View>(R.id.vereins_map_main_relativeLayout) as RelativeLayout
        mapTypeMenuIconImageView =
            findViewById<View>(R.id.vereins_map_type_button_imageView) as ImageView
        mapFullScreenIconImageView =
            findViewById<View>(R.id.vereins_map_full_button_imageView) as ImageView
        mapUserLocationIconImageView =
            findViewById<View>(R.id.vereins_map_find_me_button_imageView) as ImageView
        vereinsRecyclerView.layoutManager =
            NewsCustomLinearLayoutManager(this)
        // The colour string comes from MainConfig and must be in a form Color.parseColor accepts,
        // or parsing throws.
        vereinsRecyclerView.setBackgroundColor(
            Color.parseColor(
                mainConfig.recyclerBackgroundColor
            )
        )

        mainCoordinatorLayout =
            findViewById<View>(R.id.vereins_main_top_coordinator_layout) as CoordinatorLayout

        searchIconImageView =
            findViewById<View>(R.id.vereins_toolbar_search_imageView) as ImageButton
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false
        // The list does not scroll by itself; it moves with the outer LockableNestedScrollView
        // together with the map above it.
        vereinsRecyclerView.isNestedScrollingEnabled = false

        curveView = findViewById<View>(R.id.vereins_map_curveView) as ArcView
        // The string resource is read as a boolean, which is true only for "true" in any case.
        // When it is true the arc gets a height of 40 dp; for any other value the arc collapses to
        // 0 and the list instead gets 15 dp of top padding.
        if (getString(R.string.curve_view_details_top).toBoolean()) {
            curveView.layoutParams.height =
                helper.dpsToPixels(
                    this,
                    40
                )
        } else {
            curveView.layoutParams.height = 0
            vereinsRecyclerView.setPadding(
                0,
                helper.dpsToPixels(
                    this,
                    15
                ),
                0,
                0
            )
        }

        mLocationRequest = LocationRequest()
        toolBarView()
        displayScreenSize()
        mapViewHeight()
        initMap()
        // The marker request is started inside DoAsync; jsonFetchMarkerItems also enqueues its
        // call on OkHttp, so the response arrives on a background thread either way.
        DoAsync{
            jsonFetchMarkerItems(config.getVereinsMarkersUrl())
        }

        // This client is used by getMyLocation and stopLocationUpdates, so it must be set before
        // either of them runs.
        mFusedLocationProviderClient = LocationServices
            .getFusedLocationProviderClient(this@VereinsMainActivity)

        mapTypeMenuIconImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                println("mapTypeMenuIconImageView tapped")
                // The dialog is given its titles, the current map type and a window position from
                // MainConfig; the user's choice comes back through onStandardClicked,
                // onSatelliteClicked or onGroundsClicked.
                val newFragment = MapViewTypeCustomDialog.newInstance(
                    mainConfig.mapTypeTitle,
                    mainConfig.mapTypeStandardTitle,
                    mainConfig.mapTypeSatelliteTitle,
                    mainConfig.mapTypeGroundsTitle,
                    selectedTypeMapView,
                    mainConfig.windowPositionX,
                    mainConfig.windowPositionY
                )
                // If the fragment manager refuses the transaction, for example after the activity
                // state is saved, the exception is logged and no dialog appears.
                try {
                    newFragment.show(
                        supportFragmentManager,
                        "dialog"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("e", Unit.toString())
                }
            }
        })

        // The full-screen toggle is handled by MapFullScreenClickListener, which is given this
        // activity.
        mapFullScreenIconImageView.setOnClickListener(MapFullScreenClickListener(this))
        mapUserLocationIconImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                println("mapUserLocationIconImageView tapped")
                // Starts the location chain: permission check, then either getMyLocation or the
                // explanatory dialog.
                getLocationPermission()
            }
        })

        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The divider drawable must exist, because the !! throws if getDrawable returns null.
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.item_divider_shape
            )!!
        )
        vereinsRecyclerView.addItemDecoration(dividerItemDecoration)

        vereins_map_transparent_view.setOnTouchListener(MapTouchListener()
        )

        // The banner starts collapsed and the empty-list text hidden; later responses decide
        // whether either is shown.
        clearFilterMode.setOnClickListener(ClearFilterModeClickListener(this))
        filterModeViewHide()
        noItemsFetchedTextView.visibility = View.GONE
        }

    /**
     * Makes the toolbar the action bar with a back arrow, a black title of 18 sp and a tinted up
     * icon, wires the search button to the filter screen, and then starts the fetch for the filter
     * choices.
     */
    private fun toolBarView() {
        val toolbar =
            findViewById<View>(R.id.vereins_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }
        // Both navigation listeners call onBackPressed; the listener set later replaces the
        // earlier one.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.setTitle(getString(R.string.vereins_title))
            // Expects the title TextView to be the toolbar's second child; if another view sits
            // there, this cast throws.
            val titleTextView = toolbar.getChildAt(1) as TextView
            titleTextView.textSize = 18f
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }
        val upArrow = toolbar.navigationIcon
        if (upArrow != null) {
            // The up arrow is tinted with SRC_ATOP so its shape stays the same and only its colour
            // changes.
            upArrow.setColorFilter(
                toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP
            )
        }

        searchIconImageView.setOnClickListener {
            val intent = Intent(this@VereinsMainActivity, VereinsFilterActivity::class.java)
            // The cast holds for the ArrayList this list starts out as, or for any other
            // Serializable list assigned to it later.
            intent.putExtra(VEREINS_FILTER_ITEMS, vereinsFilterSelectedValueItems as Serializable)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        }
        // The filter choices are fetched once for each run of initView, independent of the list
        // and marker requests.
        jsonFetchVereinsFilterItems()

    }


    /**
     * Stores the display size in pixels; the values are only logged here.
     */
    private fun displayScreenSize() {
        val metrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(metrics)
        screenHeight = metrics.heightPixels
        screenWidth = metrics.widthPixels
        println("screenHeight  $screenHeight")
        println("screenWidth  $screenWidth")
    }
    /**
     * Resets the marker flag, enters a DispatchGroup, and passes the group to
     * VereinsMarkerItemsCallback. When the group is released, dismissLoadingView runs, and the HUD
     * closes only if the list items are already marked done.
     */
    fun jsonFetchMarkerItems(url:String) {
        Log.e("jsonFetchMarker log", "$url ")
        val markersUrl = url
        val dispatchGroup = DispatchGroup()
        // The flag is cleared before the request, so a true value left over from an earlier load
        // cannot close the HUD while this new response is still pending.
        markersJsonFetchCompletionFlag = false
        dispatchGroup.enter()
        val request: Request = Request.Builder().url(markersUrl).build()
        client.newCall(request).enqueue(VereinsMarkerItemsCallback(this, dispatchGroup))
        dispatchGroup.notify { this.dismissLoadingView() }

    }

    /**
     * Loads one page of list items from the given URL. OkHttp calls VereinsItemsCallback on its
     * own background thread, so that callback must move any view updates back to the UI thread.
     */
    fun fetchJson(url: String) {
        val urlIn = url
        itemsJsonFetchCompletionFlag = false
        Logger.getLogger(this.javaClass.name).warning(urlIn)
        val request: Request = Request.Builder().url(urlIn).build()
        client.newCall(request).enqueue(VereinsItemsCallback(this))
    }

    /**
     * Only asks for more once the list holds at least 10 entries, a count that includes any
     * loading row already present. With 10 entries, 10 > 9 is true and the next page is scheduled;
     * with 7, only a log line is written.
     */
    override fun onLoadMore(position: Int) {

        println("onLoadMore  " + vereinsItems.size)
        // An ObjectRef holding an empty string is passed to LoadMoreRunnable together with the
        // count.
        val urlIn = Ref.ObjectRef<String>()
        urlIn.element = ""

        if (vereinsItems.size > 9) {
            println("onLoadMore  $filterState")
            val adapterSize = vereinsItems.size
            // A null entry is appended as a loading row at the end of the list.
            // LoadMoreRunnable gets adapterSize, the count before this null was added, so
            // the real items keep their indexes while the placeholder sits at position
            // adapterSize.
            vereinsItems.add(null)
            // The insert notification is posted to the RecyclerView's queue, so the adapter is
            // told after the current layout or scroll pass. If the lateinit adapter is not set
            // yet, the exception is caught and printed.
            vereinsRecyclerView.post(object : Runnable {
                override fun run() {
                    try {
                        adapter.notifyItemInserted(vereinsItems.size - 1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })

            val handler = Handler()
            // The next page is only asked for 4 seconds later, so the loading row stays in view
            // for that time. LoadMoreRunnable asks from the count of loaded rows, through the
            // filter URL while a filter is active, and removes the loading row.
            handler.postDelayed(LoadMoreRunnable(this, urlIn, adapterSize), 4000)
        } else {
            Log.e("toast reform", "less than 10")
        }
    }

    /**
     * Starts a filtered list. It empties vereinsItems, tells the adapter, enqueues the filter
     * request to VereinsFilterJsonCallback, and 2 seconds later runs FilterFetchRunnable. For
     * example, 25 loaded rows lead to notifyItemRangeRemoved(0, 25) before the new request is
     * sent.
     */
    fun fetchJsonForFilter(url: String) {
        Log.e("fetchJsonForFilter", "fetchJsonForFilter ")
        try {
            itemsJsonFetchCompletionFlag = false
            val size = vereinsItems.size
            vereinsItems.clear()
            // The inner try keeps an adapter that is not set yet from stopping the request; any
            // other failure in the outer block is only printed.
            try {
                adapter.notifyItemRangeRemoved(0, size)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Logger.getLogger(this.javaClass.name).warning(url)
            val request: Request = Request.Builder().url(url).build()
            client.newCall(request).enqueue(VereinsFilterJsonCallback(this))
            val r = FilterFetchRunnable(this)
            Handler().postDelayed(r, 2000)
        } catch (e: Exception) {
            println("$e")
        }
    }


    /**
     * Reloads the list from the start. The group is entered right away, and 2 seconds later the
     * paging window goes back to 0 and 10 and DoRefreshRunnable is run directly on the handler's
     * thread with the same group.
     */
    fun doRefresh() {

        Log.e("doRefresh called ", "changes occured ")
        val dispatchGroup = DispatchGroup()
        itemsJsonFetchCompletionFlag = false
        noItemsFetchedTextView.visibility = View.GONE
        dispatchGroup.enter()
        val runnable2 = Runnable {
                limitStart = 0
                limitAmount = 10
                // The items flag is cleared a second time when the delayed block runs, so a
                // response that finished during the 2-second wait cannot leave it true.
                itemsJsonFetchCompletionFlag = false
                DoRefreshRunnable(this, dispatchGroup).run()
        }
        mHandler.postDelayed(runnable2, 2000)
        // The notify block, which clears resetOccurred and tries to dismiss the HUD, runs when
        // DoRefreshRunnable's callback leaves the group entered above.
        dispatchGroup.notify {
            println("notify ")
            resetOccurred = false
            dismissLoadingView()
        }
    }

    /**
     * Fetches the filter choices and hands the response to VereinsFilterItemsCallback; it runs
     * separately from the HUD flags.
     */
    fun jsonFetchVereinsFilterItems() {
        val vereinsFilterUrl = config.getVereinsFilterUrl()
        println("jsonFetchVereinsFilterItems  $vereinsFilterUrl")
        val request: Request = Request.Builder().url(vereinsFilterUrl).build()
        client.newCall(request).enqueue(VereinsFilterItemsCallback(this))
    }

    /**
     * Removes the stored filter model from the default shared preferences; onDestroy also removes
     * the same key name through SharedPreference.
     */
    fun clearFilterArray() {
        val preferences =
            PreferenceManager.getDefaultSharedPreferences(baseContext)
        val editor = preferences.edit()
        editor.remove("VEREINS_FILTER_MODEL_ITEMS")
        editor.apply()
    }

    /**
     * Called when any fetch path finishes, so it can run several times. For example, with items
     * true and markers false it takes the else branch and the HUD stays until the marker fetch is
     * also marked done and calls it again.
     */
    fun dismissLoadingView() {
        if (itemsJsonFetchCompletionFlag && markersJsonFetchCompletionFlag
        ) {
            println("dismissLoadingView")
            if (hud != null) {
                hud?.dismiss()
            }
        } else {
            println("dismissLoadingView else")
        }
    }

    /**
     * The HUD can be cancelled by the user, spins with no progress value, and dims the screen
     * behind it by half.
     */
    fun progressLoadingView() {
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2).setDimAmount(0.5f).show()
    }

    /**
     * Collapses the filter banner by clearing the title, setting the button height to 0, shrinking
     * the layout and setting it to GONE.
     */
    fun filterModeViewHide() {
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
    }

    /**
     * These heights are raw pixels, not dp, so the banner takes up different physical sizes on
     * screens of different density.
     */
    fun filterModeViewShow() {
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
     * Same error dialog as showInternetErrorDialog, except that the buttons go to
     * FilterInternetErrorDialogListener, which is given this activity, so a retry can resume the
     * filter path.
     */
    fun showInternetErrorForFilterDialog() {
        val yesNoDialog =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo, 2
            )
        try {
            yesNoDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        yesNoDialog.setOnYesNoClick(FilterInternetErrorDialogListener(this))
    }

    /**
     * Error dialog for the plain list path; the buttons are handled by
     * InternetErrorDialogListener, which is given this activity.
     */
    fun showInternetErrorDialog() {
        val yesNoDialog =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo, 2
            )
        try {
            yesNoDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        yesNoDialog.setOnYesNoClick(InternetErrorDialogListener(this))
    }

    /**
     * Shows the message from MainConfig in a single line for LENGTH_LONG, with an action that has
     * an empty label.
     */
    fun noMoreItemsSnackBar() {
        val snackbar = Snackbar.make(
            mainCoordinatorLayout,
            mainConfig.noMoreItemSnackBarMessage,
            Snackbar.LENGTH_LONG
        )
            .setAction("", NoMoreItemsSnackbarAction)
        val snackBarView = snackbar.view

        val line = snackBarView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        line.maxLines = 1
        snackbar.setCallback(NoMoreItemsSnackbarCallback())
        snackbar.show()
    }

    /**
     * Built with this activity when the activity is constructed; registered for
     * VereinsFilterUrlPass in onCreate and removed in onDestroy.
     */
    private val vereinsFilterResponseReceiver =
        VereinsFilterResponseReceiver(this)


    private fun locationSavedTrue(latLng: String) {
        println("locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        adapter.setLocationFlag(true)
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, true.toString())
        GlobalApplication.userLocationFlag = true
        val latLongs = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = latLongs!![0].toDouble()
        GlobalApplication.userLongitude = latLongs[1].toDouble()
    }

    /**
     * Resets every place the location is kept: the adapter flag, the stored string set to empty,
     * the flag set to "false", and the global coordinates set to 0.0.
     */
    private fun locationSavedFalse() {
        println("locationSavedFalse")
        adapter.setLocationFlag(false)
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, false.toString())
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Receives the continuous updates that the fallback in getMyLocation starts;
     * stopLocationUpdates removes it in onDestroy.
     */
    private val mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Log.e("onLocationResult()", " " + locationResult.lastLocation)
            onLocationChanged(locationResult.lastLocation)
        }
    }

    /**
     * Each update moves the camera to zoom 18 and stores the position as its LatLng text, which
     * locationSavedTrue parses back.
     */
    fun onLocationChanged(location: Location) {
        Log.e("onLocationChanged()", " " + location)
        val latLng = LatLng(location.latitude, location.longitude)
        val yourLocation = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
        mMap!!.animateCamera(yourLocation)
        locationSavedTrue(latLng.toString())
    }

    /**
     * Runs only after the permission flag is set. It asks for the last known location: if there is
     * one, the camera moves there and the position is stored; if not, either the location-settings
     * dialog is shown or continuous updates are started through mLocationCallback. A
     * SecurityException from any step is swallowed.
     */
    @SuppressLint("MissingPermission")
    fun getMyLocation() {
        try {
        if (mLocationPermissionsGranted) {
            val location = mFusedLocationProviderClient!!.lastLocation
            // Turning on the blue dot needs location permission and a ready map.
            mMap!!.isMyLocationEnabled = true
            location.addOnCompleteListener(this,object : OnCompleteListener<Location> {
                    override fun onComplete(task: Task<Location>) {
                        if (task.isSuccessful && task.result != null) {
                            val location = task.result
                            val lat = location!!.latitude
                            val lng = location.longitude
                            val latLng = LatLng(lat, lng)
                            val yourLocation = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
                            mMap!!.animateCamera(yourLocation)
                            locationSavedTrue(latLng.toString())
                        } else {
                            // when location is null/ unable to get device location
                            if (!config.canGetLocation(this@VereinsMainActivity)) {
                                config.showCustomDialogForInnerLocation(this@VereinsMainActivity)
                                Log.e("toast reform", "unable to get current location")
                            } else {
                                // High accuracy, an update about every 8 seconds and never faster
                                // than every 6; the first update arrives through
                                // mLocationCallback.
                                mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                                mLocationRequest!!.interval = (8 * 1000).toLong()
                                mLocationRequest!!.fastestInterval = (6 * 1000).toLong()
                                var builder = LocationSettingsRequest.Builder()
                                builder.addLocationRequest(mLocationRequest!!)
                                var locationSettingsRequest = builder.build()

                                var settingsClient = LocationServices.getSettingsClient(this@VereinsMainActivity)
                                // The settings check is sent but its result is not read; updates
                                // are requested either way.
                                settingsClient.checkLocationSettings(locationSettingsRequest)

                                // The completion listener runs on the main thread, so myLooper is
                                // the main looper and updates are delivered there.
                                mFusedLocationProviderClient!!.requestLocationUpdates(
                                    mLocationRequest, mLocationCallback,
                                    Looper.myLooper()
                                )

                                Log.e("result()", " " + mLocationPermissionsGranted)
                            }
                        }
                    }
                })
        }
        } catch (e: SecurityException) {
        }
    }

    /**
     * The client is set in initView, so this works once onCreate has finished.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /**
     * STANDARD shows the plain road map; the chosen type is saved so the next dialog shows it as
     * selected.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        println("onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    /**
     * SATELLITE uses the hybrid map type, which draws satellite images with road and place labels.
     */
    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        println("onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Closes the dialog 50 ms after the click, looking it up by the "dialog" tag it was shown
     * with; if it is already gone, the lookup returns null and nothing happens.
     */
    private fun dismissMapTypeDialog() {
        val handler = Handler()
        val r = Runnable {
            val frag  = supportFragmentManager.findFragmentByTag("dialog")
            if(frag != null){
                (frag as MapViewTypeCustomDialog).dismiss()
            }
        }
        handler.postDelayed(r, 50)
    }

    /**
     * GROUNDS uses the terrain map type.
     */
    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }


    /**
     * Sets the map container and the map fragment's view to the height in MainConfig, turned from
     * dp to pixels; for example, 300 dp on a density-2 screen is 600 px. The second assignment
     * replaces the container's layout params with new ones, which drops any rules or margins the
     * old params held. Both the fragment and its view must exist, or the !! throws.
     */
    fun mapViewHeight() {

        runOnUiThread {
            val swipeToRefreshLayout =
                findViewById<View>(R.id.vereins_swipeContainer) as SwipeRefreshLayout
            swipeToRefreshLayout.isEnabled = true
            mapMainRelativeLayout.layoutParams.height =
                helper.dpsToPixels(this@VereinsMainActivity, mainConfig.vereinMapViewHeight)
            mapMainRelativeLayout.requestLayout()

            val height =
                helper.dpsToPixels(this@VereinsMainActivity, mainConfig.vereinMapViewHeight)
            val params =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    height
                )
            mapMainRelativeLayout.layoutParams = params
            mapMainRelativeLayout.requestLayout()

            val mapFragmentNew =
                supportFragmentManager.findFragmentById(R.id.vereins_map) as SupportMapFragment?
            val params2 = mapFragmentNew!!.view!!.layoutParams
            params2.height =
                helper.dpsToPixels(this@VereinsMainActivity, mainConfig.vereinMapViewHeight)
            val view = mapFragmentNew.view
            view!!.layoutParams = params2
            scrollView.isScrollingEnabled = true
        }
    }

    /**
     * getMapAsync calls onMapReady once the map can be used; if the fragment is missing, the map
     * is never set up.
     */
    private fun initMap() {
        println("Map initMap")
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.vereins_map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }

    /**
     * Clears the map, moves it to the default position and zoom from MainConfig, hides the
     * built-in my-location button and compass, and keeps a 100-pixel gap at the bottom.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        println("Map is Ready")
        mMap = googleMap
        googleMap!!.clear()

        val latLng = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Log.e("defaultLatitude", mainConfig.defaultLatitude.toString())
        Log.e("defaultLongitude", mainConfig.defaultLongitude.toString())
        mMap!!.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                latLng,
                mainConfig.defaultMapZoomLevel
            )
        )

        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        mMap!!.setPadding(0, 0, 0, 100)
        googleMap?.clear()
        // The cluster manager is only created here, so markers that arrived before the map are
        // put on it now.
        mClusterManager = ClusterManager(this, mMap)
        setUpClusterManager()
    }


    /**
     * The renderer is set before items are added, and cluster() draws them. Camera-idle events let
     * the manager regroup markers after zoom or pan, and marker clicks go to the manager. Both
     * mClusterManager and mMap must be set, so this only works after onMapReady.
     */
    fun setUpClusterManager() {
        mClusterManager!!.renderer = VereinsClusterRenderer(this, mMap!!, mClusterManager!!)
        addClusters()
        mMap!!.setOnCameraIdleListener(mClusterManager)
        mMap!!.setOnMarkerClickListener(mClusterManager)
        mClusterManager!!.cluster()
    }


    private fun addClusters() {
        mClusterManager!!.clearItems()
        for (marker in vereinsMarkerItems) {
            val name = marker!!.bezeichnung
            val lat = marker.lat.toDouble()
            val lng = marker.lng.toDouble()
            val latLng = LatLng(lat, lng)
            val urlPopUp = marker.urlPopUp
            val offsetItem = VereinsClusterItem(name, latLng, urlPopUp)
            mClusterManager!!.addItem(offsetItem)
        }

    }


    /**
     * Both fine and coarse location must already be granted before getMyLocation runs; if either
     * is missing, the explanatory dialog comes first.
     */
    private fun getLocationPermission() {
        println("getLocationPermission: called")

        if (ContextCompat.checkSelfPermission(
                applicationContext,
                FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            println("getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    COURSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                println("getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                getMyLocation()
            } else {
                println("getLocationPermission: called 4")
                showCustomDialogForLocation()
            }
        } else {
            println("getLocationPermission: called 5")
            showCustomDialogForLocation()
        }
    }

    /**
     * Explains why location is needed. Yes asks the system for both permissions with the shared
     * request code, so the answer arrives in onRequestPermissionsResult; No only logs.
     */
    private fun showCustomDialogForLocation() {
        val yesNoDialog =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertLocationServicesTitle, mainConfig.alertLocationServicesMessage, mainConfig.locationServicesActionTitleOne,
                mainConfig.locationServicesActionTitleTwo, 2
            )
        try {
            yesNoDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        yesNoDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                val permissions = arrayOf(FINE_LOCATION, COURSE_LOCATION)
                ActivityCompat.requestPermissions(
                    this@VereinsMainActivity,
                    permissions,
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }


    /**
     * Three separate checks run in order. Each clears its own flag before it acts, so a repeated
     * resume does not run the same step twice.
     */
    override fun onResume() {
        super.onResume()
        println("onResume, vereins")
        // GlobalApplication.settingForLocationFlag must not be null. If it is set and location can
        // now be got, then 900 ms later the position is fetched, the adapter is marked, and the
        // list is reloaded.
        if (GlobalApplication.settingForLocationFlag!!) {
            Log.e("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this@VereinsMainActivity)) {
                Log.e(
                    "canGetLocation()",
                    " " + GlobalApplication.settingForLocationFlag
                )
                val handler = Handler()
                val runnable = Runnable {
                    getMyLocation()
                    adapter.setLocationFlag(true)
                    doRefresh()
                }
                handler.postDelayed(runnable, 900)
            }
        }

        // A reset reloads both the list and the markers under a new HUD, and the HUD closes once
        // both flags are true again.
        if (resetOccurred) {
            resetOccurred = false
            progressLoadingView()
            doRefresh()
            DoAsync{
                jsonFetchMarkerItems(config.getVereinsMarkersUrl())
            }
        }

        // Runs after the user comes back from the app settings screen opened by the snackbar. If
        // both permissions are now granted, the position is fetched and the list is reloaded 700
        // ms later; otherwise the stored location is cleared.
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                println("getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                        applicationContext,
                        COURSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    println("getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()

                    val handler = Handler()
                    val runnable = Runnable {
                        adapter.setLocationFlag(true)
                        doRefresh()
                    }
                    handler.postDelayed(runnable, 700)

                } else {
                    println("getLocationPermission: called 4")
                    locationSavedFalse()
                }
            } else {
                println("not changed any location perm")
                locationSavedFalse()
            }
        }
    }

    /**
     * Filter choices and the search text are removed from preferences, so they do not last beyond
     * this activity. The observer is unregistered and location updates stop.
     */
    override fun onDestroy() {
        super.onDestroy()
        println("vereins main onDestroy")
        clearFilterArray()
        sharedPreference.removeValue("VEREINS_FILTER_MODEL_ITEMS")
        NotificationCenter.removeObserver(
            this,
            vereinsFilterResponseReceiver
        )
        sharedPreference.removeValue("VEREINS_SEARCH_TEXT")
        stopLocationUpdates()
    }

    /**
     * Handles only the location request code, and the permission flag is cleared first. If
     * grantResults is empty, for example because the request was cancelled, nothing else happens.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty() && grantResults.isNotEmpty()) {
                    // The first result is fine location, the first entry of the array that was
                    // requested.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        println("onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        // getMyLocation runs right away, and the block posted next checks both
                        // permissions again and may call it a second time, or clear the stored
                        // location if coarse is missing.
                        getMyLocation()
                        this@VereinsMainActivity.runOnUiThread {
                            if (ContextCompat.checkSelfPermission(
                                    applicationContext,
                                    FINE_LOCATION
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                println("getLocationPermission: called 2")
                                if (ContextCompat.checkSelfPermission(
                                        applicationContext,
                                        COURSE_LOCATION
                                    ) == PackageManager.PERMISSION_GRANTED
                                ) {
                                    println("getLocationPermission: called 3")
                                    mLocationPermissionsGranted = true
                                    getMyLocation()
                                } else {
                                    println("getLocationPermission: called 4")
                                    locationSavedFalse()
                                }
                            } else {
                                println("not changed any location perm")
                                locationSavedFalse()
                            }
                        }
                    } else {
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        println("onRequestPermissionsResult: permission faffiled")

                        if (!mLocationPermissionsGranted) {
                            var somePermissionsForeverDenied = false
                            // The standard test: if the app should show a rationale, the
                            // permission was simply denied; if it is granted, nothing is done;
                            // otherwise it counts as denied with "never ask again", and only the
                            // system settings can change it.
                            for (permission in permissions) {

                                when {
                                    ActivityCompat.shouldShowRequestPermissionRationale(
                                        this,
                                        permission
                                    ) -> {
                                        println("denied  $permission")
                                        locationSavedFalse()
                                    }
                                    ActivityCompat.checkSelfPermission(
                                        this,
                                        permission
                                    ) == PackageManager.PERMISSION_GRANTED -> {
                                        println("allowed  $permission")
                                    }
                                    else -> {
                                        println("set to never ask again  $permission")
                                        locationSavedFalse()
                                        somePermissionsForeverDenied = true
                                    }
                                }

                            }
                            // With no dialog left to show, the snackbar offers a way into the
                            // app's settings and sets goToSettingsFlag, so onResume rechecks on
                            // return.
                            if (somePermissionsForeverDenied) {
                                println("somePermissionsForeverDenied")
                                val snackbar = Snackbar.make(
                                    mainCoordinatorLayout,
                                    mainConfig.snackbarLocationMessage,
                                    Snackbar.LENGTH_LONG
                                )
                                    .setAction(
                                        mainConfig.snackbarLocationBtnTitle,
                                        object : View.OnClickListener {
                                            override fun onClick(view: View) {
                                                goToSettingsFlag = true
                                                val intent =
                                                    Intent(Intent.ACTION_VIEW)
                                                // The action is replaced by the app-details settings
                                                // screen, and the package URI picks this app.
                                                intent.action =
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                                val uri =
                                                    Uri.parse("package:$packageName")
                                                intent.data = uri
                                                // The settings screen opens in its own task and is
                                                // left out of the recent apps list.
                                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                                startActivity(intent)
                                            }
                                        })
                                val snackBarView = snackbar.view

                                val line = snackBarView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
                                // Line count comes from MainConfig, so a long message can wrap,
                                // unlike the one-line load-more snackbar.
                                line.maxLines = mainConfig.maxLinesSnackBar
                                snackbar.setCallback(PermissionSnackbarCallback())
                                snackbar.show()

                            }
                        }
                    }
                }
            }
        }
    }

}
