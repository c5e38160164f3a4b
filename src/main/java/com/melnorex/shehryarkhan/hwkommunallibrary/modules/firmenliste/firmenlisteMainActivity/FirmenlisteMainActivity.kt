/*
 * Shows a paged list of companies under a map that clusters their locations, with filtering,
 * map-type switching and a "find me" location feature. Pages come from OkHttp requests built from
 * AppConfig URLs and fill firmenItems, which the adapter displays; onLoadMore appends pages and
 * fetchJsonForFilter replaces the list. Marker data fills firmenMarkerItems, which addClusters
 * turns into cluster items once onMapReady has created the ClusterManager. A progress HUD stays up
 * until both the items fetch flag and the markers fetch flag are true. Location results are saved
 * to SharedPreference and GlobalApplication so the adapter can use them through setLocationFlag.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.MapTransparentTouchListener
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.maps.android.clustering.ClusterManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenClusterItemModel.FirmenClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenClusterItemModel.FirmenClusterRenderer
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView.FirmenFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView.FirmenFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenSingleItemDetails.FirmenSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markersMap.FirmenMarkerItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.kaopiz.kprogresshud.KProgressHUD

import java.io.Serializable
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import kotlin.jvm.internal.Ref

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Activity that acts as its own load-more listener, map-ready callback and map-type dialog
 * listener, so the paging, map and dialog callbacks all run against the same fields.
 */
class FirmenlisteMainActivity : AppCompatActivity(), ILoadMore, OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener  {
    /**
     * Null until onMapReady runs; every later map call unwraps it with !!, so those calls throw if
     * the map never became ready.
     */
    internal var mMap: GoogleMap? = null
    lateinit var firmenRecyclerView: RecyclerView
    /**
     * Set by displayScreenSize from the display metrics in pixels.
     */
    private var screenWidth: Int = 0
    lateinit var searchIconImageView: ImageButton

    lateinit var mapMainRelativeLayout: RelativeLayout

    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var curveView : ArcView
    private lateinit var firmenMapCurveView: View


    /**
     * Set only after both location permissions are found granted; getMyLocation does nothing but
     * log while it is false.
     */
    private var mLocationPermissionsGranted = false
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private lateinit var mHandler : Handler

    /**
     * When true, the next onResume shows the HUD, runs doRefresh and refetches markers;
     * doRefresh's completion and onResume both set it back to false.
     */
    var resetOccured: Boolean = false
    var doubleTap = false

    /**
     * Created in onCreate and only held here.
     */
    private var  mRandom: Random? = null
    private lateinit var mainCoordinatorLayout : CoordinatorLayout
    private var mLastLocation: Location? = null
    /**
     * Created in initView and configured only when getMyLocation has to fall back to live updates.
     */
    internal lateinit var mLocationRequest: LocationRequest

    private lateinit var clearFilterMode: Button
    private lateinit var filterActiveTitle: TextView
    private lateinit var activeFilterModeLayoutMain: RelativeLayout


    var screenHeight: Int = 0
    lateinit var scrollView: LockableNestedScrollView
    lateinit var noItemsFetchedTextView : TextView

    lateinit var adapter: FirmenItemsListAdapter


    var hud: KProgressHUD? = null

    /**
     * Both flags are cleared at the start of a fetch; dismissLoadingView hides the HUD only when
     * both are true.
     */
    var itemsJsonFetchCompletionFlag = false
    var markersJsonFetchCompletionFlag = false

    /**
     * Created in onMapReady; addClusters and setUpClusterManager unwrap it with !!, so they must
     * not run before the map is ready.
     */
    private var  mClusterManager : ClusterManager<FirmenClusterItem> ? = null


    val mainConfig: MainConfig = MainConfig()



    val config = AppConfig()
    val helper = HelperDate()

    /**
     * One client is shared by every request in this activity: 10 s to connect, 10 s to write, 30 s
     * to read, and a retry when the connection fails.
     */
    val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Paging window for the unfiltered list: the first request asks for entries 0..9; each
     * load-more adds limitAmount, so the next request starts at 10, then 20.
     */
    var limitStart = 0
    var limitAmount = 10

    /**
     * Entries are nullable because onLoadMore appends a null as a temporary loading row; the item
     * click handler skips it.
     */
    var firmenItems: MutableList<FirmenItemsEntity?> = ArrayList()

    /**
     * Source for the map clusters; addClusters reads bezeichnung, lat, lng and urlPopUp from each
     * entry.
     */
    var firmenMarkerItems : MutableList<FirmenMarkerItemsEntity> = mutableListOf()

    lateinit var sharedPreference: SharedPreference

    lateinit var swipeToRefreshLayout: SwipeRefreshLayout


    /**
     * Current filter selections, passed to the filter screen as a Serializable extra when the
     * search icon is tapped.
     */
    var firmenFilterSelectedValueItems: MutableList<FirmenFilterSelectedDataModel> = mutableListOf()

    /**
     * A list of marker options that the code here never fills or reads.
     */
    val markerList: MutableList<MarkerOptions> = mutableListOf()
    /**
     * filterState picks the URL builder in onLoadMore: when true, the next page comes from
     * unlimitedUrl with filterUrlIn and the current list size as offset.
     */
    var filterState = false
    var filterUrlIn = ""

    /**
     * Holds one of the companion constants STANDARD, SATELLITE or GROUNDS; it is handed to the
     * map-type dialog each time the dialog opens.
     */
    private var selectedTypeMapView = STANDARD

    /**
     * Registered with NotificationCenter for FirmenFilterUrlPass in onCreate and removed in
     * onDestroy.
     */
    private val firmenFilterResponseReceiver = FirmenFilterResponseReceiver(this)

    /**
     * Set when the user taps the snackbar that opens the app's system settings; the next onResume
     * reads the permissions again and clears it.
     */
    private var goToSettingsFlag = false



    /**
     * The HUD is shown before the views exist, then initView wires the views, the map and the
     * marker fetch, and only after that is the first page requested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.firmenliste_main_activity)


        // Must be balanced by removeObserver in onDestroy, or the notification center would keep
        // this activity as an observer.
        NotificationCenter.addObserver(this, NotificationType.FirmenFilterUrlPass, firmenFilterResponseReceiver)
        // The resource flag is read into a variable named landscape, but a true value locks the
        // screen to portrait and logs it as a phone; false leaves the rotation free and logs a
        // tablet.
        val landscape : Boolean = resources.getBoolean(R.bool.portrait_only)
        if (landscape) {
            Log.e("deviceInfo= Phone", "256 " + this.javaClass.name)

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        else {
            Log.e("deviceInfo= Tablet", "256  " + this.javaClass.name)
        }

        sharedPreference = SharedPreference(this)


        mRandom = Random()
        mHandler = Handler()

        progressLoadingView()


        initView()


        // First page: limitStart is 0 and limitAmount 10 here, so the URL asks for the first ten
        // companies.
        val url1 = config.firmenUrl(limitStart, limitAmount)

        fetchJson(url1)

        swipeToRefreshLayout = findViewById(R.id.firmen_swipeContainer) as SwipeRefreshLayout
        swipeToRefreshLayout.isEnabled = true

        // Pull-to-refresh is delegated to RefreshListener, which receives this activity.
        swipeToRefreshLayout.setOnRefreshListener(RefreshListener(this@FirmenlisteMainActivity))

        // Taps on rows open the detail screen for the tapped company; long taps only print.
        firmenRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(this@FirmenlisteMainActivity, firmenRecyclerView, object :
                DashboardRecyclerItemClickListener.OnItemClickListener {

                override fun onItemClick(view: View, position: Int) {
                    Log.e("toast reform", "" + position + ". item clicked.")

                    val intent = Intent(
                        this@FirmenlisteMainActivity,
                        FirmenSingleItemDetailsActivity::class.java
                    )
                    // The position indexes firmenItems directly. A tap on the null loading row
                    // opens nothing.
                    val item = firmenItems[position] ?: return
                    // The cast to Serializable throws if the entity does not implement it; the
                    // detail activity reads the entity back under the FIRMEN_ITEM key.
                    intent.putExtra(FirmenlisteMainActivity.FIRMEN_ITEM, item as Serializable)
                    startActivity(intent)



                    // This branch only prints debug text by position after the detail screen has
                    // been started; it changes no state.
                    when (position) {
                        0 ->
                        {

                        }
                        1 ->
                        {

                            // bezeichnung may be null here, so an empty string is printed in that
                            // case.
                            println("Number too lowwdqw" + (firmenItems[position]?.bezeichnung ?: ""))
                            }
                        2 -> {
                            println("Number too low")
                        }
                        3 -> {
                            println("Number correct")
                        }
                        4 -> {
                            println("Number too high, but acceptable")

                        }
                        else -> {
                            println("Number too high")
                        }
                    }
                }

                override fun onItemLongClick(view: View, position: Int) {

                    print("wvdveveerv")
                }
            }))

    }


    /**
     * Binds every view, then configures the toolbar, the layout sizes and the map, starts the
     * marker fetch and attaches all click listeners; onCreate relies on adapter-independent views
     * being ready before fetchJson runs.
     */
    private fun initView() {
        firmenRecyclerView = findViewById(R.id.firmen_RecyclerView)
        filterActiveTitle = findViewById(R.id.firmen_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.firmen_filter_active_mode_cancel_button) as Button
        noItemsFetchedTextView = findViewById(R.id.firmen_main_no_data_item_textView)
        activeFilterModeLayoutMain = findViewById(R.id.firmen_filter_active_mode_relativeLayout)
        val mapTransparentView = findViewById(R.id.firmen_map_transparent_view) as View
        scrollView = findViewById(R.id.firmen_nestedScrollView) as LockableNestedScrollView
        firmenMapCurveView = findViewById(R.id.firmen_curve_view)


        mapMainRelativeLayout = findViewById(R.id.firmen_map_main_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.firmen_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.firmen_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.firmen_map_find_me_button_imageView)
        // The list lives inside a nested scroll view with the map above it, so its own nested
        // scrolling is switched off and the outer scroll view moves both.
        firmenRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        firmenRecyclerView.setBackgroundColor(Color.parseColor(mainConfig.recyclerBackgroundColor))

        mainCoordinatorLayout = findViewById(R.id.firmen_main_top_coordinator_layout)

        // The search icon starts gray and disabled; tapping it opens the filter screen once it is
        // enabled.
        searchIconImageView = findViewById(R.id.firmen_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false


        firmenRecyclerView.isNestedScrollingEnabled = false
        mLocationRequest = LocationRequest()

        curveView = findViewById(R.id.firmen_map_curveView)
        // The string resource is parsed with toBoolean, so only "true" (any case) gives the curve
        // a 40 dp height; any other text collapses the curve to 0 and pads the list 15 dp from the
        // top instead.
        if (getString(R.string.curve_view_details_top).toBoolean()) {

            curveView.layoutParams.height = helper.dpsToPixels(this, 40)

        }
        else {
            curveView.layoutParams.height = 0

            val left = 0
            val top = helper.dpsToPixels(this, 15)
            val right = 0
            val bottom = 0

            firmenRecyclerView.setPadding(left, top, right, bottom)
        }

        toolBarView()

        // Screen size, the map height and the map itself are set up in this order; initMap asks
        // for the map asynchronously, so onMapReady runs later.
        displayScreenSize()

        mapViewHeight()
        initMap()


        // Marker JSON is fetched inside DoAsync; its completion feeds firmenMarkerItems and the
        // markers flag that gates the HUD.
        DoAsync {

            val liveMarkers = config.firmenMarkersUrl
            jsonFetchMarkerItems(liveMarkers)
        }

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        mapTypeMenuIconImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                println("mapTypeMenuIconImageView tapped")

                // The current selection is passed in so the dialog receives the active map type;
                // its callbacks come back to onStandardClicked, onSatelliteClicked and
                // onGroundsClicked.
                val dialog = MapViewTypeCustomDialog.newInstance(
                    mainConfig.mapTypeTitle,
                    mainConfig.mapTypeStandardTitle,
                    mainConfig.mapTypeSatelliteTitle,
                    mainConfig.mapTypeGroundsTitle,
                    selectedTypeMapView,
                mainConfig.windowPositionX,
                mainConfig.windowPositionY)
                try {
                    // Shown with tag "dialog", which dismissMapTypeDialog later uses to find it
                    // again.
                    dialog.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("e", Unit.toString())
                }

            }
        })

        mapFullScreenIconImageView.setOnClickListener(MapFullScreenClickListener(this@FirmenlisteMainActivity))
        mapUserLocationIconImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                println("mapUserLocationIconImageView tapped")

                // The "find me" button goes through the permission check first; only with both
                // location permissions does it reach getMyLocation.
                getLocationPermission()

            }
        })



        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable resource cannot be loaded.
        val drawable: Drawable = ContextCompat.getDrawable(this@FirmenlisteMainActivity, R.drawable.item_divider_shape)!!
        dividerItemDecoration.setDrawable(drawable)
        firmenRecyclerView.addItemDecoration(dividerItemDecoration)


        // The transparent view over the map gets its own touch listener, which handles touches on
        // the map area inside the scroll view.
        mapTransparentView.setOnTouchListener(MapTransparentTouchListener())

        clearFilterMode.setOnClickListener(ClearFilterClickListener(this@FirmenlisteMainActivity))

        // The filter bar starts hidden and the "no items" text starts gone; both are shown later
        // by other code paths.
        filterModeViewHide()
        noItemsFetchedTextView.visibility = View.GONE
    }




    /**
     * Makes the toolbar the action bar with a back arrow, a black 18 sp title and a tinted up
     * icon, wires the search icon to the filter screen and then starts loading the filter options.
     */
    private fun toolBarView() {
        val toolbar: Toolbar = findViewById(R.id.firmen_toolbar)
        setSupportActionBar(toolbar)

        val actionbar = supportActionBar
        if (actionbar != null) {
            setSupportActionBar(toolbar)
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })

        // The toolbar is set as action bar again and the listener below replaces the one set
        // above; the net result is one back handler that calls onBackPressed.
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar

        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            // Showing the back button in action bar
            actionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.title = getString(R.string.firmen_title)
            // Assumes the toolbar's child at index 1 is the title TextView; the cast throws if the
            // toolbar's children differ.
            val toolbarTextView = toolbar.getChildAt(1) as TextView
            toolbarTextView.textSize = 18f

        }
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                onBackPressed()
            }
        })


        // The navigation icon exists only after setDisplayHomeAsUpEnabled, so it is tinted here
        // and skipped when null.
        val upArrow = toolbar.navigationIcon
        if (upArrow != null) {
            upArrow.setColorFilter(
                toolbar.resources.getColor(R.color.colorDefaultTint),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        searchIconImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val intent = Intent(
                    this@FirmenlisteMainActivity,
                    FirmenFilterActivity::class.java
                )
                // The selection list is cast to Serializable for the extra; the filter screen gets
                // the current selections so it can show them.
                intent.putExtra(FIRMEN_FILTER_ITEMS, firmenFilterSelectedValueItems as java.io.Serializable)
                startActivity(intent)
                // Slides the filter screen up while this one stays in place.
                overridePendingTransition(R.anim.slide_up, R.anim.stay)

            }
        })



        // Filter options are requested at the end of toolbar setup; the response goes to
        // FirmenFilterCallback.
        jsonFetchFirmenFilterItems()

    }


    /**
     * Stores the display height and width in pixels from the default display's metrics.
     */
    private fun displayScreenSize() {

        val displayMetrics = DisplayMetrics()
        this@FirmenlisteMainActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        println("screenHeight  " + screenHeight)
        println("screenWidth  " + screenWidth)
    }


    /**
     * Clears the markers flag, then sends the marker request with MarkerItemsCallback holding the
     * dispatch group entered here; the notify block tries to hide the HUD, which succeeds only if
     * the items flag is also true by then.
     */
    public fun jsonFetchMarkerItems(url: String) {
        Log.e("jsonFetch33 log","" + url + " " )
        val dispatchGroup = DispatchGroup()
        markersJsonFetchCompletionFlag = false
        dispatchGroup.enter()
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(MarkerItemsCallback(this,dispatchGroup))


        // notify is registered after enqueue, so the request is already in flight when the
        // completion block is attached to the group.
        dispatchGroup.notify {

            dismissLoadingView()

        }
    }



    /**
     * Clears the items flag and sends a page request; FetchJsonCallback receives this activity and
     * handles the response.
     */
    fun fetchJson(url: String) {
        itemsJsonFetchCompletionFlag = false
        Logger.getLogger(FirmenlisteMainActivity::class.java.name).warning(url)

        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(FetchJsonCallback(this@FirmenlisteMainActivity))

    }


    /**
     * Appends a loading row, waits 4 s, removes it, then requests the next page and refreshes the
     * whole list 3 s later. It runs only when the list already holds more than 9 entries, so a
     * first page of fewer than 10 items never pages further.
     */
    override fun onLoadMore(position: Int) {

        println("onLoadMore  ${firmenItems.size}")
        var url = ""
        // Example: with 10 entries, size is 10, the null goes to index 10 and
        // notifyItemInserted(10) shows it; after the delay notifyItemRemoved(10) hides it again.
        if (firmenItems.size > 9) {
            println("onLoadMore  $filterState")

            // A null entry shows the loading row until the next page is requested
            val size = firmenItems.size
            firmenItems.add(null  as FirmenItemsEntity?)

            // Posted to the RecyclerView so the insert notification is not sent during a layout
            // pass; a failing notify is only printed.
            firmenRecyclerView.post(Runnable {
                try {
                    adapter.notifyItemInserted(firmenItems.size - 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })


            Handler().postDelayed(object :
                Runnable {
                override fun run() {

                    // remove(null) deletes the first null entry only, so a single loading row is
                    // expected at a time.
                    firmenItems.remove(null)
                    try {
                        adapter.notifyItemRemoved(firmenItems.size)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // With a filter active, the offset is the size captured before the null was
                    // added, e.g. 10; otherwise limitStart moves by limitAmount, e.g. from 0 to
                    // 10, and firmenUrl(10, 10) asks for the next ten.
                    if (filterState) {
                        url = config.unlimitedUrl(filterUrlIn, size, limitAmount)
                    } else {
                        limitStart += limitAmount
                        url = config.firmenUrl(limitStart, limitAmount)
                    }

                    Logger.getLogger(FirmenlisteMainActivity::class.java.name).warning(url)
                    try {
                        val request = Request.Builder().url(url).build()

                        // The callback wraps a runnable that gets the pre-insert size and an empty
                        // object reference for the response.
                        client.newCall(request).enqueue(OnLoadMoreCallback(OnLoadMoreRunnable(this@FirmenlisteMainActivity, Ref.ObjectRef(), size)))


                        val runnableReload = Runnable {
                            adapter.notifyDataSetChanged()
                        }
                        // A full redraw 3 s after the request is sent, whether or not the response
                        // has arrived by then.
                        Handler().postDelayed(runnableReload, 3000)

                    } catch (e: Exception) {


                        println("jsonFetchfetchJsonLoadMore " + e.toString())
                    }

                }
            }, 4000)
        } else {
            Log.e("toast reform", "less than 10")
            return
        }



    }


    /**
     * Empties the list and tells the adapter that all old rows are gone before requesting filtered
     * results; a full redraw is posted 2 s later regardless of the response.
     */
    fun fetchJsonForFilter(url: String) {
        Log.e("fetchJsonForFilter", "fetchJsonForFilter ")
        try {
            itemsJsonFetchCompletionFlag = false
            // The size must be read before clear, e.g. 20 rows gives notifyItemRangeRemoved(0,
            // 20); after clear the size would be 0.
            val size = firmenItems.size
            firmenItems.clear()

            try {
                // If the adapter is not initialized yet, the lateinit access throws here and the
                // exception is only printed.
                adapter.notifyItemRangeRemoved(0, size)

            } catch (e: Exception) {
                e.printStackTrace()
            }


            Logger.getLogger(javaClass.name).warning(url)
            val request = Request.Builder().url(url).build()

            client.newCall(request).enqueue(FetchJsonForFilterCallback(this@FirmenlisteMainActivity))


            val runnableReload = Runnable {
                adapter.notifyDataSetChanged()


            }
            Handler().postDelayed(runnableReload, 2000)

        } catch (e: Exception) {


            println(e.toString())
        }


    }


    private fun locationSavedTrue(latLng: String) {
        println("locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        adapter.setLocationFlag(true)
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG,
            true.toString()
        )
        GlobalApplication.userLocationFlag = true
        val myValues = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = (myValues!!.get(0).toDouble())
        GlobalApplication.userLongitude = myValues[1].toDouble()

    }

    /**
     * Marks location as unknown everywhere it is kept: an empty stored location, a "false" flag
     * and 0.0 for both global coordinates.
     */
    private fun locationSavedFalse() {
        println("locationSavedFalse")
        adapter.setLocationFlag(false)
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG,
            false.toString()
        )

        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }


    /**
     * The toolbar's up action behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true;
    }



    /**
     * Resets paging to the first page and hides the "no items" text, then runs DoRefreshRunnable 2
     * s later with an entered dispatch group. When the group completes, resetOccured is cleared
     * and the HUD is hidden if both fetch flags allow it.
     */
    fun doRefresh() {
        Log.e("doRefresh called ", "changes occured ")

        val dispatchGroup = DispatchGroup()

        limitStart = 0
        itemsJsonFetchCompletionFlag = false
        noItemsFetchedTextView.visibility = View.GONE
        dispatchGroup.enter()

        mHandler.postDelayed(DoRefreshRunnable(this@FirmenlisteMainActivity, dispatchGroup), 2000)


        dispatchGroup.notify {

            println("notify ")

           resetOccured = false
            dismissLoadingView()



        }


    }



    /**
     * Requests the filter options from a fixed URL; FirmenFilterCallback handles the result.
     */
    fun jsonFetchFirmenFilterItems() {

        val firmenFilterUrl = config.firmenFilterUrl
        println("jsonFetchFirmenFilterItems  $firmenFilterUrl")
        val request = Request.Builder().url(firmenFilterUrl).build()
        client.newCall(request).enqueue(FirmenFilterCallback(this@FirmenlisteMainActivity))
    }


    /**
     * Removes the stored filter selections from the default SharedPreferences; onDestroy also
     * removes the same key through the SharedPreference helper.
     */
    fun clearFilterArray(){
        val preferenceManager: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val editConnectedArrayList = preferenceManager.edit()
        editConnectedArrayList.remove("FIRMEN_FILTER_MODEL_ITEMS")
        editConnectedArrayList.apply()
    }



     /**
      * Called after each fetch finishes; the HUD closes only when both the items flag and the
      * markers flag are true, so whichever fetch completes second closes it.
      */
     fun dismissLoadingView() {
        if (itemsJsonFetchCompletionFlag && markersJsonFetchCompletionFlag) {
            println("dismissLoadingView")

            hud?.dismiss()

        } else {
            println("dismissLoadingView else")
        }

    }

    /**
     * Replaces the hud reference with a new cancellable spinner that dims the background by half;
     * a previously shown HUD is not dismissed here.
     */
    fun progressLoadingView() {

        hud = KProgressHUD.create(this@FirmenlisteMainActivity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()

    }




    /**
     * Collapses the filter bar: empty title, zero-height clear button and the bar set to GONE. The
     * heights here and in filterModeViewShow are raw pixel values, not converted from dp.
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
     * Shows the filter bar with the configured title, a transparent 95 px clear button and a 120
     * px bar.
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
     * Same dialog as showInternetErrorDialog, but its yes/no answers go to
     * FilterErrorDialogListener.
     */
    fun showInternetErrorForFilterDialog() {
        val dialogFragment =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo, 2
            )
        try {
            // Showing can throw when the fragment manager cannot accept a transaction; the error
            // is only logged and the listener is still attached.
            dialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        dialogFragment.setOnYesNoClick(FilterErrorDialogListener(this@FirmenlisteMainActivity))
    }


    /**
     * Shows the internet error dialog for the normal list path; answers go to
     * InternetErrorDialogListener.
     */
    fun showInternetErrorDialog() {
        val dialogFragment =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo, 2
            )
        try {
            dialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        dialogFragment.setOnYesNoClick(InternetErrorDialogListener(this@FirmenlisteMainActivity))
    }


    /**
     * Long snackbar that reports there are no more items; the action has an empty label and the
     * message is cut to one line.
     */
    fun noMoreItemsSnackBar() {

        val snackbar = Snackbar.make(
            mainCoordinatorLayout, mainConfig.noMoreItemSnackBarMessage,
            Snackbar.LENGTH_LONG
        )
            .setAction("", NoMoreItemsSnackbarClickListener)
        val snackbarView = snackbar.view
        val textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView

        textView.maxLines = 1
        snackbar.setCallback(NoMoreItemsSnackbarCallback())
        snackbar.show()
    }



    /**
     * Centers the map on the configured default position and zoom, turns off the built-in location
     * button and compass, leaves 100 px of bottom padding and creates the cluster manager. The !!
     * throws if the map arrives as null.
     */
    override fun onMapReady(googleMap: GoogleMap?) {

        println("Map is Ready")
        mMap = googleMap
        googleMap!!.clear()

        val latLng = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Log.e("defaultLatitude", mainConfig.defaultLatitude.toString() )
        Log.e("defaultLongitude", mainConfig.defaultLongitude.toString() )

        mMap!!.moveCamera(
            CameraUpdateFactory
                .newLatLngZoom(latLng, mainConfig.defaultMapZoomLevel.toFloat())
        )

        val googleMapUISettings = mMap!!.uiSettings


        googleMapUISettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false

        mMap!!.setPadding(0, 0, 0, 100)
        if (googleMap != null) {
            googleMap.clear()
        }

        // The cluster manager is created only here, so setUpClusterManager must run after this
        // point.
        mClusterManager = ClusterManager(this, googleMap)
        setUpClusterManager()



    }

    /**
     * Sets the custom renderer, loads the current marker items, routes camera-idle and
     * marker-click events to the cluster manager, then triggers clustering.
     */
    public fun setUpClusterManager() {

        mClusterManager!!.renderer = FirmenClusterRenderer(this@FirmenlisteMainActivity, mMap!!, mClusterManager!!)
        addClusters()
        // The cluster manager regroups markers on each camera stop, so zoom changes merge or split
        // clusters.
        mMap!!.setOnCameraIdleListener(mClusterManager)
        mMap!!.setOnMarkerClickListener(mClusterManager)
        mClusterManager!!.cluster()

    }

    private fun addClusters() {
        mClusterManager!!.clearItems()
        val lat = firmenMarkerItems.indices

        for (i in lat) {
            val title = firmenMarkerItems[i].bezeichnung
            val firmenLatitude = firmenMarkerItems[i].lat.toDouble()
            val firmenLongitude = firmenMarkerItems[i].lng.toDouble()
            val latLng = LatLng(firmenLatitude, firmenLongitude)
            val url = firmenMarkerItems[i].urlPopUp
            val offsetItem =
                FirmenClusterItem(
                    title,
                    latLng,
                    url
                )
            mClusterManager!!.addItem(offsetItem)
        }
    }

    /**
     * Routes cluster taps to ClusterClickListener.
     */
    private fun setClusterManagerClickListener() {

        mClusterManager!!.setOnClusterClickListener(ClusterClickListener<FirmenClusterItem>(this@FirmenlisteMainActivity))
    }


    /**
     * Standard maps to MAP_TYPE_NORMAL; the choice is remembered so the dialog gets it the next
     * time it opens.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        println("onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()

    }

    /**
     * Satellite maps to MAP_TYPE_HYBRID, which is satellite imagery with labels.
     */
    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        println("onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()

    }

    /**
     * Closes the map-type dialog 50 ms after a choice, found by the "dialog" tag it was shown
     * with.
     */
    private fun dismissMapTypeDialog() {
        val runnable = object : Runnable {
            override  fun run() {

                val dialog = supportFragmentManager.findFragmentByTag("dialog")
                if (dialog != null) {

                    (dialog as MapViewTypeCustomDialog).dismiss()
                }
            }
        }
        Handler().postDelayed(runnable, 50)
    }

    /**
     * Grounds maps to MAP_TYPE_TERRAIN.
     */
    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()

    }

      /**
       * Sets the map container and the map fragment's own view to the configured height in dp on
       * the UI thread, and enables both the refresh container and the outer scroll.
       */
      fun mapViewHeight() {


                runOnUiThread {

                    val layoutParam = findViewById(R.id.firmen_swipeContainer) as SwipeRefreshLayout
                    layoutParam.isEnabled = true
                    mapMainRelativeLayout.layoutParams.height = helper.dpsToPixels(this, mainConfig.firmenMapViewHeight)
                    mapMainRelativeLayout.requestLayout()


                    val height = helper.dpsToPixels(this, mainConfig.firmenMapViewHeight)
                    val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        height
                    )

                    // Replaces the container's layout params with new RelativeLayout params of
                    // full width and the dp height, overriding the height set a few lines above.
                    mapMainRelativeLayout.layoutParams = params
                    mapMainRelativeLayout.requestLayout()
                    // Both !! throw if the map fragment or its view is missing when this block
                    // runs.
                    val smf = supportFragmentManager.findFragmentById(R.id.firmen_map) as SupportMapFragment?

                    var layoutParams: ViewGroup.LayoutParams = smf!!.view!!.layoutParams
                    layoutParams.height = helper.dpsToPixels(this@FirmenlisteMainActivity, mainConfig.firmenMapViewHeight)
                    smf.view!!.layoutParams = layoutParams
                    scrollView.setScrollingEnabled(true)

                }


    }

    /**
     * Requests the map from the fragment; onMapReady is called back on this activity once it is
     * ready. Without the fragment nothing happens.
     */
    private fun initMap() {
        println("Map initMap")
        val mapFragment = supportFragmentManager.findFragmentById(R.id.firmen_map) as SupportMapFragment?
        if (mapFragment != null) {

            mapFragment.getMapAsync(this)
        }
    }


    /**
     * Adds a marker with empty title and snippet; 210f is passed as the hue argument of the
     * default marker icon.
     */
    private fun createMarker(lat: Double, lon: Double): Marker? {
        return mMap!!.addMarker(
            MarkerOptions()
                .position(LatLng(lat, lon))
                .title("")
                .snippet("")
                .icon(BitmapDescriptorFactory.defaultMarker(210f))
        )
    }


    /**
     * Moves the camera without animation to the given position and zoom.
     */
    private fun moveCamera(latLng: LatLng, zoom: Float) {

        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Tries the last known location first and, if there is none, either asks the user to enable
     * location or starts live updates. With a location it animates to zoom 18 and saves it through
     * locationSavedTrue.
     */
    fun getMyLocation() {

        try {
            if (mLocationPermissionsGranted) {

                var locationResult = mFusedLocationProviderClient!!.lastLocation
                // Turns on the map's own location layer; this requires the permissions checked
                // earlier, or it throws the SecurityException caught below.
                mMap!!.isMyLocationEnabled = true
                locationResult.addOnCompleteListener(this@FirmenlisteMainActivity, object : OnCompleteListener<Location?> {
                    override fun onComplete(task: Task<Location?>) {
                        // A failed task and a null result are handled the same way.
                        if (!task.isSuccessful || task.result == null) {
                            if (!config.canGetLocation(this@FirmenlisteMainActivity)) {
                                config.showCustomDialogForInnerLocation(this@FirmenlisteMainActivity)
                                Log.e("toast reform", "Unable to get current location ")
                            }

                            else {

                                // Live updates at high accuracy, about every 8 s and no faster
                                // than every 6 s; they go to mLocationCallback and keep running
                                // until stopLocationUpdates in onDestroy.
                                mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                                mLocationRequest.interval = 8000
                                mLocationRequest.fastestInterval = 6000
                                var builder =
                                    LocationSettingsRequest.Builder().addLocationRequest(
                                        mLocationRequest
                                    )
                                var locationSettingsRequest = builder.build()

                                var settingsClient = LocationServices.getSettingsClient(
                                    this@FirmenlisteMainActivity
                                )

                                settingsClient.checkLocationSettings(locationSettingsRequest);

                                mFusedLocationProviderClient!!.requestLocationUpdates(
                                    mLocationRequest,
                                    mLocationCallback,
                                    Looper.myLooper()
                                )


                                Log.e("result()", " "+ mLocationPermissionsGranted)

                            }



                        } else {
                            Log.e("task()", " "+ mLocationPermissionsGranted)

                            // Here the task succeeded and its result is non-null, so the !! holds.
                            val lastLocation = task.result

                            val latitude = lastLocation!!.latitude
                            val longitude = lastLocation.longitude

                            val latLng = LatLng(latitude, longitude)



                            mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                                18F))


                            locationSavedTrue(latLng.toString())

                        }
                    }
                })



            } else {
                Log.e("mLoca3sGranted", "mLocationPermissionsGranted = false")
            }

        } catch (e: SecurityException) {
        }
    }

    /**
     * Each live location update moves the camera and stores the position, in the same way as a
     * successful last-location lookup.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {

              Log.e("onLocationResult()", " ${locationResult.lastLocation}")
            onLocationChanged(locationResult.lastLocation)
        }
    }


     /**
      * Animates to zoom 18 on the new position and saves it as the user's location, replacing the
      * earlier one.
      */
     fun onLocationChanged(location: Location)
    {
        Log.e("onLocationChanged()", " $location")
        var destinationLatLng = LatLng(location.latitude, location.longitude)

        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(destinationLatLng!!,
            18F))

        locationSavedTrue(destinationLatLng.toString())

    }

    /**
     * Stops the live updates started in getMyLocation; the !! throws if the location client was
     * never created.
     */
    private fun stopLocationUpdates(){
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }


    /**
     * Proceeds to getMyLocation only when both fine and coarse location are already granted; if
     * either is missing, an explanation dialog is shown first instead of the system prompt.
     */
    private fun getLocationPermission() {

        println("getLocationPermission: called")

        if (ContextCompat.checkSelfPermission(
                this.applicationContext,
                FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            println("getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(
                    this.applicationContext,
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
     * Yes on this dialog starts the system permission request for both permissions with
     * LOCATION_PERMISSION_REQUEST_CODE; the answer arrives in onRequestPermissionsResult. No
     * leaves everything unchanged.
     */
    private fun showCustomDialogForLocation() {
        val dialogFragment =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertLocationServicesTitle,
                mainConfig.alertLocationServicesMessage,
                mainConfig.locationServicesActionTitleOne,
                mainConfig.locationServicesActionTitleTwo, 2
            )
        try {
            dialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        dialogFragment.setOnYesNoClick(object :
            CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                ActivityCompat.requestPermissions(
                    this@FirmenlisteMainActivity,
                    arrayOf(FINE_LOCATION, COURSE_LOCATION),
                    LOCATION_PERMISSION_REQUEST_CODE
                );
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }

    /**
     * FIRMEN_ITEM and FIRMEN_FILTER_ITEMS are the intent extra keys used when opening the detail
     * and filter screens.
     */
    companion object {
        const val FIRMEN_ITEM = "FIRMEN_ITEM"
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        const val FIRMEN_FILTER_ITEMS = "FIRMEN_FILTER_ITEMS"
        private const val FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
        private const val COURSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
        private const val DEFAULT_ZOOM = 15f
         /**
          * Values stored in selectedTypeMapView to mark the chosen map type.
          */
         const val STANDARD = "STANDARD"
    const val SATELLITE = "SATELLITE"
    const val GROUNDS = "GROUNDS"

    }


    /**
     * Runs three independent checks: a returning-from-location-settings flag, a pending reset, and
     * a return from the app's system settings. Each flag is cleared before its work so the work
     * runs once per set.
     */
    override fun onResume() {
        super.onResume()
        println("onResume, firmen")
        val checkSettings = GlobalApplication.settingForLocationFlag
        // The !! throws if the global settings flag is null.
        if (checkSettings!!) {
            Log.e("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this@FirmenlisteMainActivity)) {
                Log.e("canGetLocation()", " " + GlobalApplication.settingForLocationFlag)
                // After returning with location now available, ResumeRunnable runs 900 ms later.
                Handler().postDelayed(ResumeRunnable(this@FirmenlisteMainActivity), 900)
            }

        }

        if (resetOccured) {
            resetOccured = false
            progressLoadingView()
            // Shows the HUD before the refresh and marker fetch; both fetches must finish before
            // dismissLoadingView can hide it.
            doRefresh()


            DoAsync {

                val liveMarkers = config.firmenMarkersUrl
                jsonFetchMarkerItems(liveMarkers)
            }

        }

        // After the user has been sent to the app settings, the permissions are read again: with
        // both granted, location is fetched and the list is refreshed 700 ms later with the
        // location flag on; otherwise location is cleared.
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(
                    this.applicationContext,
                    FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                println("getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                        this.applicationContext,
                        COURSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    println("getLocationPermission: called 3")

                    mLocationPermissionsGranted = true
                    getMyLocation()

                    val runnable = object : Runnable {
                        override  fun run() {
                            adapter.setLocationFlag(true)
                            doRefresh()
                        }
                    }
                    Handler().postDelayed(runnable, 700)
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
     * Clears the stored filter selections and search text, removes the notification observer and
     * stops live location updates.
     */
    override fun onDestroy() {
        super.onDestroy()
        println("firmen main onDestroy")
        clearFilterArray()
        sharedPreference.removeValue("FIRMEN_FILTER_MODEL_ITEMS")
        NotificationCenter.removeObserver(this, firmenFilterResponseReceiver)
        sharedPreference.removeValue("FIRMEN_SEARCH_TEXT")
        stopLocationUpdates()

    }


    /**
     * Only answers to LOCATION_PERMISSION_REQUEST_CODE are handled, and only grantResults[0], the
     * fine location result, decides success. On a denial each permission is checked: if a
     * rationale can still be shown it counts as denied for now; if it is neither granted nor
     * rationale-eligible it is treated as "never ask again".
     */
    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted = false;

                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        println("onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true;

                        getMyLocation()
                        // After a grant, PermissionResultRunnable runs on the UI thread once
                        // getMyLocation has started its lookup.
                        this@FirmenlisteMainActivity.runOnUiThread(PermissionResultRunnable(this@FirmenlisteMainActivity))
                    } else {
                        locationSavedFalse()
                        mLocationPermissionsGranted = false;

                        println("onRequestPermissionsResult: permission faffiled")

                        // mLocationPermissionsGranted was set to false just above, so this block
                        // always runs on the denial path.
                        if (!mLocationPermissionsGranted) {
                            var someDenied = false
                            for (permission in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this@FirmenlisteMainActivity,
                                        permission)) {
                                    println("denied  $permission")
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(this@FirmenlisteMainActivity,
                                            permission)
                                        == PackageManager.PERMISSION_GRANTED) {
                                        println("allowed  $permission")

                                    } else {
                                        println("set to never ask again  $permission")
                                        locationSavedFalse()
                                        someDenied = true
                                    }
                                }
                            }

                            // With a permanently denied permission the system will not prompt
                            // again, so the snackbar offers to open the app's settings page and
                            // sets goToSettingsFlag for the check in onResume.
                            if (someDenied) {
                                // permissions are denied permanently, now show dialog open settings
                                println("somePermissionsForeverDenied")
                                val snackbar = Snackbar.make(
                                    mainCoordinatorLayout,
                                    mainConfig.snackbarLocationMessage,
                                    Snackbar.LENGTH_LONG
                                )
                                    .setAction(mainConfig.snackbarLocationBtnTitle, object : View.OnClickListener {
                                        override fun onClick(view: View) {
                                            goToSettingsFlag = true
                                            val intent = Intent("android.intent.action.VIEW")
                                            val uri = Uri.parse("package:" +
                                                    this@FirmenlisteMainActivity.packageName)
                                            // The generic VIEW action is replaced by the app
                                            // details settings action; the package URI selects
                                            // this app's page.
                                            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                            intent.data = uri
                                            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                                                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                            this@FirmenlisteMainActivity.startActivity(intent)
                                        }
                                    })

                                val snackbarView = snackbar.view
                                val textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView

                                textView.maxLines = mainConfig.maxLinesSnackBar
                                snackbar.setCallback(PermissionsSnackbarCallback())
                                snackbar.show()
                            }
                        }
                    }
                }


            }

        }
    }

}
