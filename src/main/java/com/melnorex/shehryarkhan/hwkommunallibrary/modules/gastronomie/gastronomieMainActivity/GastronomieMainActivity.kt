/*
 * Shows a list and a clustered map of gastronomy entries, both loaded over HTTP, and lets the user
 * filter the list, switch the map type and centre the map on their own position. onCreate shows a
 * progress HUD and builds the views; initView starts the marker download and the map, and onCreate
 * then requests the first list page. The HUD closes only after both the list and the marker
 * downloads have set their completion flags. Location permission, settings return and filter
 * resets are handled by flags that onResume and the permission callback read. Location results are
 * stored in SharedPreference and in GlobalApplication, and the adapter is switched into location
 * mode.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.MapTransparentTouchListener
import android.Manifest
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
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView.GastronomieFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView.GastronomieFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieClusterItem.GastronomieClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieClusterItem.GastronomieClusterRenderer
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkersModel.GastronomieMarkerItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails.GastronomieSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.kaopiz.kprogresshud.KProgressHUD
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.Serializable
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import kotlin.jvm.internal.Ref

/**
 * The activity is the load-more target for the list, the map-ready callback for the map fragment
 * and the listener for the map-type dialog.
 */
class GastronomieMainActivity: AppCompatActivity(), ILoadMore, OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener{

    /**
     * Backing list for the recycler; a null entry is the load-more placeholder that onLoadMore
     * appends at the end.
     */
    internal var gastronomieItems: MutableList<GastronomieItemsEntity?> = ArrayList()
    /**
     * Returns the same mutable list object typed as List, so later changes to the field's contents
     * are visible through it.
     */
    fun getGastronomieItems(): List<GastronomieItemsEntity?> {
        return gastronomieItems
    }

    /**
     * Replaces the list reference itself, so anything still holding the previous list keeps the
     * old object.
     */
    fun setGastronomieItems(gastronomieItems: MutableList<GastronomieItemsEntity?>) {
        this.gastronomieItems = gastronomieItems
    }

    /**
     * Marker data that addClusters turns into cluster items; each entry is dereferenced with !!
     * there.
     */
    internal var gastronomieMarkerItems: MutableList<GastronomieMarkerItemsEntity?> = ArrayList()
    fun getGastronomieMarkerItems(): List<GastronomieMarkerItemsEntity?> {
        return gastronomieMarkerItems
    }

    fun setGastronomieMarkerItems(gastronomieMarkerItems: MutableList<GastronomieMarkerItemsEntity?>) {
        this.gastronomieMarkerItems = gastronomieMarkerItems
    }

    /**
     * Current filter selections, handed to GastronomieFilterActivity as an extra when the search
     * icon is tapped.
     */
    internal var gastronomieFilterSelectedValueItems: MutableList<GastronomieFilterSelectedDataModel> = ArrayList()
    fun getGastronomieFilterSelectedValueItems(): List<GastronomieFilterSelectedDataModel> {
        return gastronomieFilterSelectedValueItems
    }

    fun setGastronomieFilterSelectedValueItems(gastronomieFilterSelectedValueItems: MutableList<GastronomieFilterSelectedDataModel>) {
        this.gastronomieFilterSelectedValueItems = gastronomieFilterSelectedValueItems
    }

    val markerList: MutableList<MarkerOptions> = ArrayList<MarkerOptions>()

    val config = AppConfig()
    private val mainConfig = MainConfig()
    val helper = HelperDate()
    lateinit var gastronomieRecyclerView: RecyclerView
    lateinit var swipeToRefreshLayout : SwipeRefreshLayout
    lateinit var noItemsFetchedTextView : TextView
    private lateinit var mapTypeMenuIconImageView : ImageView
    private lateinit var mapFullScreenIconImageView : ImageView
   private lateinit var mapUserLocationIconImageView : ImageView
    lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var filterActiveTitle : TextView
    private lateinit var clearFilterMode: Button
    lateinit var adapter: GastronomieItemsListAdapter
    var filterState = false
    var hud: KProgressHUD? = null
    var screenHeight = 0
    private var screenWidth = 0
    /**
     * Start offset and page size for the first page URL; with these values fetchJson requests
     * config.gastronomieUrl(0, 10).
     */
    var limitStart = 0
     var limitAmount = 10
    private lateinit var gastronomieMapCurveView : View
    lateinit var scrollView : LockableNestedScrollView
    lateinit var sharedPreference: SharedPreference
    /**
     * Both completion flags are reset to false when their download starts, and dismissLoadingView
     * closes the HUD only when both are true.
     */
    var itemsJsonFetchCompletionFlag = false
    var markersJsonFetchCompletionFlag = false
    var filterUrlIn = ""
    /**
     * When true, onResume reloads the list and the markers; the block that doRefresh passes to
     * group.notify sets it back to false.
     */
    var resetOccured = false
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private var locationRequest: LocationRequest? = null
    internal lateinit var mLocationRequest : LocationRequest
    private var locationCallback: LocationCallback? = null
    private var selectedTypeMapView = STANDARD
    lateinit var searchIconImageView : ImageButton
    var mMap: GoogleMap? = null
    /**
     * Set by the snackbar's settings action just before the app settings screen opens, and read
     * once by onResume on return.
     */
    var goToSettingsFlag = false

    private var mClusterManager: ClusterManager<GastronomieClusterItem>? = null


    /**
     * Shared HTTP client for list, marker and filter requests: 10 s to connect, 10 s to write, 30
     * s to read, with a retry on connection failure.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS) // read timeout
        .build()

    private var mFusedLocationProviderClient : FusedLocationProviderClient?= null
    /**
     * Becomes true only when both location permissions are found granted or the permission dialog
     * grants the first one; getMyLocation does nothing while it is false.
     */
    private var mLocationPermissionsGranted = false
     private var mRandom: Random? = null
     private lateinit var mHandler: Handler
    private lateinit var curveView: ArcView

    var doubleTap = false

    /**
     * Receives the periodic updates that getMyLocation requests when there is no last known
     * location; each result moves the camera and saves the position, until stopLocationUpdates
     * removes it in onDestroy.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Log.e("onLocationResult()", " "  + locationResult.lastLocation)
            locationResult.lastLocation
            // Update UI with location data
            onLocationChanged(locationResult.lastLocation)
        }
    }

   /**
    * Registered with NotificationCenter for GastronomieFilterUrlPass in onCreate and removed in
    * onDestroy with the same instance.
    */
   private val gastronomieFilterResponseReceiver = FilterResponseReceiver(this)
    companion object {
        // Intent extra keys, used for the item detail screen and for the filter screen.
        const val GASTRONOMIE_ITEM = "GASTRONOMIE_ITEM"
        const val GASTRONOMIE_FILTER_ITEMS = "GASTRONOMIE_FILTER_ITEMS"
        // Must match the value checked in onRequestPermissionsResult, or the permission answer is
        // ignored.
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val DEFAULT_ZOOM = 15f
        // Tokens stored in selectedTypeMapView and passed to the map-type dialog so it receives
        // the current choice.
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"
    }

    /**
     * Order matters: the HUD is shown first, initView then assigns the lateinit views and starts
     * the marker download, and only then is the first list page requested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gastronomie_main_activity)

        // The bool resource selects the device layout; when it is true the screen is locked to
        // portrait, otherwise rotation stays free.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 "+javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  "+javaClass.name)
        }

        // Filter URLs from the filter screen arrive through this observer while the activity
        // exists.
        NotificationCenter.addObserver(this, NotificationType.GastronomieFilterUrlPass, gastronomieFilterResponseReceiver)
        sharedPreference = SharedPreference(this)
        mRandom = Random()
        mHandler = Handler()

        // The HUD stays up until dismissLoadingView sees both download flags set.
        progressLoadingView()
        initView()

        //Json fetch
        fetchJson(config.gastronomieUrl(limitStart, limitAmount))

        // This field is assigned only after initView, which is why mapViewHeight looks the view up
        // by id instead of using it.
        swipeToRefreshLayout = findViewById(R.id.gastronomie_swipeContainer)
        swipeToRefreshLayout.isEnabled = true
        swipeToRefreshLayout.setOnRefreshListener(GastronomieRefreshListener(this))

        //OnClick setup
        gastronomieRecyclerView.addOnItemTouchListener(DashboardRecyclerItemClickListener(this, gastronomieRecyclerView, object : DashboardRecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                Log.e("toast reform", "$position. item clicked.")
                val intent = Intent(this@GastronomieMainActivity, GastronomieSingleItemDetailsActivity::class.java)
                // The position indexes gastronomieItems directly; a null placeholder or any
                // non-Serializable entry fails the safe cast, and the method returns without
                // opening the detail screen.
                val fe: Serializable = getGastronomieItems().get(position) as? Serializable ?: return
                intent.putExtra(GASTRONOMIE_ITEM, fe)
                startActivity(intent)
                when (position) {
                    0 -> {
                    }
                    1 -> System.out.println("Number too lowwdqw" + (getGastronomieItems().get(position)?.bezeichnung ?: ""))
                    2 -> System.out.println("Number too low")
                    3 -> System.out.println("Number correct")
                    4 -> System.out.println("Number too high, but acceptable")
                    else -> System.out.println("Number too high")
                }
            }
            override fun onItemLongClick(view: View, position: Int) {
                System.out.print("wvdveveerv")
            }
        }))
    }

    //View Initialization
    private fun initView() {

        // Binds every lateinit view used by the rest of the class, so no view field may be read
        // before this runs.
        gastronomieRecyclerView = findViewById(R.id.gastronomie_RecyclerView)
        filterActiveTitle = findViewById(R.id.gastronomie_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.gastronomie_filter_active_mode_cancel_button)
        noItemsFetchedTextView = findViewById(R.id.gastronomie_main_no_data_item_textView)
        activeFilterModeLayoutMain = findViewById(R.id.gastronomie_filter_active_mode_relativeLayout)

        val mapTransView: View = findViewById(R.id.gastronomie_map_transparent_view)
        scrollView = findViewById(R.id.gastronomie_nestedScrollView)
        gastronomieMapCurveView = findViewById(R.id.gastronomie_curve_view)
        mapMainRelativeLayout = findViewById(R.id.gastronomie_map_main_relativeLayout)

        mapTypeMenuIconImageView = findViewById(R.id.gastronomie_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.gastronomie_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.gastronomie_map_find_me_button_imageView)

        gastronomieRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        gastronomieRecyclerView.setBackgroundColor(Color.parseColor(mainConfig.recyclerBackgroundColor))

        mainCoordinatorLayout = findViewById(R.id.gastronomie_main_top_coordinator_layout)

        searchIconImageView = findViewById(R.id.gastronomie_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        // The search icon starts greyed and disabled here; nothing in initView turns it back on.
        searchIconImageView.isEnabled = false

        gastronomieRecyclerView.isNestedScrollingEnabled = false
        // Reused by getMyLocation, which sets its priority and intervals before requesting
        // updates.
        mLocationRequest = LocationRequest()

        curveView = findViewById(R.id.gastronomie_map_curveView) as ArcView
        // String.toBoolean is true only for "true" in any case; then the arc is 40 dp tall,
        // otherwise it is collapsed to 0 and the list gets 15 dp of top padding instead.
        if (getString(R.string.curve_view_details_top).toBoolean()) curveView.layoutParams.height = helper!!.dpsToPixels(this, 40) else { curveView.layoutParams.height = 0
            gastronomieRecyclerView.setPadding(0, helper!!.dpsToPixels(this, 15), 0, 0)}
        // toolBarView also starts the filter-items request, and mapViewHeight sizes the map before
        // initMap asks for it.
        toolBarView()
        displayScreenSize()
        mapViewHeight()
        initMap()

        // The marker download starts here, independent of the list request made in onCreate; both
        // must finish before the HUD closes.
        DoAsync {
            val url = config.getGastronomieMarkersUrl()
            jsonFetchMarkerItems(url)
        }

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        // The dialog is shown under the tag "dialog", which dismissMapTypeDialog later looks up to
        // close it.
        mapTypeMenuIconImageView.setOnClickListener {
            println("mapTypeMenuIconImageView tapped")
            val dialog: MapViewTypeCustomDialog = MapViewTypeCustomDialog.newInstance(mainConfig.mapTypeTitle, mainConfig.mapTypeStandardTitle, mainConfig.mapTypeSatelliteTitle, mainConfig.mapTypeGroundsTitle, selectedTypeMapView, mainConfig.windowPositionX, mainConfig.windowPositionY)
            try {
                dialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", Unit.toString())
            }
        }

        mapFullScreenIconImageView.setOnClickListener(MapFullScreenClickListener(this))

         // Tapping the find-me icon goes through the permission check first; the location is
         // fetched only when both permissions are granted.
         mapUserLocationIconImageView.setOnClickListener {
             println("mapUserLocationIconImageView tapped")
             getLocationPermission() }

        val decorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.item_divider_shape)
        decorator.setDrawable(drawable!!)
        gastronomieRecyclerView.addItemDecoration(decorator)

        // The overlay on the map gets MapTransparentTouchListener, and clearing the filter uses
        // ClearFilterClickListener.
        mapTransView.setOnTouchListener(MapTransparentTouchListener())
        clearFilterMode.setOnClickListener(ClearFilterClickListener(this))
        // The filter banner and the empty-list text start hidden.
        filterModeViewHide()
        noItemsFetchedTextView.visibility = View.GONE
    }

    /**
     * Sets up the toolbar as action bar with an up arrow that calls onBackPressed, black title and
     * subtitle, the title text size and the tinted navigation icon, wires the search icon, then
     * requests the filter options.
     */
    private fun toolBarView() {
        //Toolbar Section
        val tb: Toolbar = findViewById(R.id.gastronomie_toolbar)
        setSupportActionBar(tb)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(tb)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        tb.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(tb)
        val actionBar1 = supportActionBar
        if (actionBar1 != null) {
            setSupportActionBar(tb)
            actionBar1.setDisplayHomeAsUpEnabled(true)
            actionBar1.setDisplayShowHomeEnabled(true)
            tb.setTitleTextColor(Color.BLACK)
            tb.setSubtitleTextColor(Color.BLACK)
            actionBar1.title = getString(R.string.gastronomie_title)
            // The title is read as child index 1 of the toolbar and cast to TextView to set its
            // size to 18 sp.
            val toolbarTextView = tb.getChildAt(1) as TextView
            toolbarTextView.textSize = 18f
        }

        tb.setNavigationOnClickListener { view: View? -> onBackPressed() }
        val d = tb.navigationIcon
        // The navigation icon is tinted with colorDefaultTint using SRC_ATOP, so only its visible
        // pixels take the colour.
        d?.setColorFilter(tb.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)

        // Opens the filter screen with the current selections and replaces the default transition
        // with the slide_up and stay animations.
        searchIconImageView.setOnClickListener {

            val intent = Intent(this, GastronomieFilterActivity::class.java)
            intent.putExtra(GASTRONOMIE_FILTER_ITEMS, gastronomieFilterSelectedValueItems as Serializable)
            //start your next activity
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up, R.anim.stay)

        }

        // Filter options are fetched once, while the toolbar is being built.
        jsonFetchGastronomieFilterItems()

    }

    // displays the height and width of the device's screen
    private fun displayScreenSize() {
        // Stores the display size in pixels into screenHeight and screenWidth.
        val displayMetrics = DisplayMetrics()
        val windowManager = this!!.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth= displayMetrics.widthPixels
        println("screenHeight  "+screenHeight)
        println("screenWidth  "+screenWidth)
    }

    /**
     * Resets the marker flag, enters the group once and hands it to MarkerItemsCallback with the
     * enqueued request; the block given to notify only attempts to close the HUD, which still
     * needs the list flag too.
     */
    fun jsonFetchMarkerItems(url: String) {
        Log.e("jsonFetchMarker log", "$url ")
        val group = DispatchGroup()
        markersJsonFetchCompletionFlag = false
        group.enter()
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(MarkerItemsCallback(this, group))
        group.notify {
                dismissLoadingView()
        }
    }



    /**
     * Resets the list completion flag, logs the URL and enqueues the request; FetchJsonCallback
     * receives the activity to apply the response.
     */
    fun fetchJson(url: String) {
        itemsJsonFetchCompletionFlag = false
        Logger.getLogger(javaClass.name).warning(url)
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(FetchJsonCallback(this))
    }

    /**
     * Loading more only starts once the list already holds at least 10 entries, one full page of
     * limitAmount.
     */
    override fun onLoadMore(position: Int) {
        println("onLoadMore  "+gastronomieItems?.size)
        if(gastronomieItems!!.size > 9) {
            println("onLoadMore  "+filterState)

                // Empty holder passed to LoadMoreRunnable together with the start offset.
                val url = Ref.ObjectRef<String>()

                // The offset is taken before the placeholder is added; with 10 items it is 10, the
                // null goes to index 10 and the list grows to 11.
                val loadMoreStartPoint = gastronomieItems!!.size
                //add load more indicator
                gastronomieItems.add(null)
                // The insert notification is posted to the recycler's queue rather than sent
                // during the current callback, and any exception from it is only printed.
                gastronomieRecyclerView.post {
                    try {
                        adapter.notifyItemInserted(gastronomieItems!!.size - 1)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

            // LoadMoreRunnable runs after a 4 second delay with the offset captured above.
            Handler().postDelayed(
                LoadMoreRunnable(
                    this,
                    url,
                    loadMoreStartPoint
                ), 4000)
        }
        else{
            Log.e("toast reform", "less than 10")
        }
    }

    // at filter time.
    fun fetchJsonForFilter(url: String) {
        // Empties the list before the filtered request goes out, so filtered results never mix
        // with earlier pages.
        Log.e("fetchJsonForFilter", "fetchJsonForFilter ")
        try {

        itemsJsonFetchCompletionFlag = false
            //first time with whole items load, need to clear them if any.
            val size = gastronomieItems!!.size
            gastronomieItems.clear()
            try {
                adapter.notifyItemRangeRemoved(0, size)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        Logger.getLogger(javaClass.name).warning(url)
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(FetchJsonForFilterCallback(this))
        // Two seconds after the request is enqueued, FetchJsonForFilterHudRunnable runs on this
        // thread's handler; any exception in the block is only printed.
        val runnable: Runnable = FetchJsonForFilterHudRunnable(this)
        Handler().postDelayed(runnable, 2000)
        }
        catch(e:Exception){

            println(e.toString())
        }

    }

    /**
     * Stores the position under "USER_LOCATION" and sets the flag key, after removing both old
     * values, and switches the adapter into location mode.
     */
    private fun locationSavedTrue(latLng: String) {
        println("locationSavedTrue")
       sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        adapter.setLocationFlag(true)
        // The stored string is LatLng.toString(); helper.userLocationReturn turns it into parts,
        // and indices 0 and 1 become latitude and longitude.
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, true.toString())
        GlobalApplication.userLocationFlag = true
        //latitude and longitude filter purpose.
        val loc = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = (loc!![0]).toDouble()
        GlobalApplication.userLongitude = loc[1].toDouble()
    }

    /**
     * Clears location mode: saves an empty position and a false flag, and resets the global
     * coordinates to 0.0.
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

    // function for toolbar back action
    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up action behaves like the back button.
        onBackPressed()
        return true
    }

    /**
     * Resets the list flag, hides the empty-list text and runs DoRefreshRunnable 2 seconds later
     * through mHandler with the group; the block given to notify clears resetOccured and tries to
     * close the HUD.
     */
    fun doRefresh() {
        Log.e("doRefresh called ", "changes occured ")
        val group = DispatchGroup()
        itemsJsonFetchCompletionFlag = false
        noItemsFetchedTextView.visibility = View.GONE
        group.enter()
        mHandler.postDelayed(DoRefreshRunnable(this, group), 2000)
        group.notify {
            println("notify ")
            resetOccured = false
                    dismissLoadingView()

        }
    }

    /**
     * Requests the filter options from config.getGastronomieFilterUrl; FilterItemsCallback
     * receives the activity.
     */
    fun jsonFetchGastronomieFilterItems() {
        val url = config.getGastronomieFilterUrl()
        println("jsonFetchGastronomieFilterItems  "+url)
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(FilterItemsCallback(this))
    }

    /**
     * Removes the saved filter model from the default SharedPreferences; apply writes to disk
     * asynchronously.
     */
    fun clearFilterArray() {
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val editor = sharedPreference.edit()
        editor.remove("GASTRONOMIE_FILTER_MODEL_ITEMS")
        editor.apply()
    }

    /**
     * Only closes the HUD when both the list and the marker flags are true; otherwise the call
     * only logs.
     */
    fun dismissLoadingView(){
        if (itemsJsonFetchCompletionFlag && markersJsonFetchCompletionFlag) {
            println("dismissLoadingView")
            hud?.dismiss()
        }else{
            println("dismissLoadingView else")
        }
    }

    /**
     * Builds and shows a new indeterminate spinner that the user can cancel, with the background
     * dimmed by half; it replaces the previous hud reference.
     */
    fun progressLoadingView(){
         hud =  KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    /**
     * Hides the active-filter banner by emptying its title, zeroing the clear button height and
     * setting the layout to GONE.
     */
    fun filterModeViewHide(){
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
    }

    /**
     * Shows the banner with the configured title; 95 and 120 are raw pixel heights and are not
     * scaled by screen density.
     */
    fun filterModeViewShow(){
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
     * For the filter error the Yes action does nothing, and No refetches the first unfiltered page
     * with limitStart and limitAmount.
     */
    fun showInternetErrorForFilterDialog(){
        val yesNoAlert: CustomAlertDialogFragment = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo, 2)
        try {
            yesNoAlert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        yesNoAlert.setOnYesNoClick(object:CustomAlertDialogFragment.OnYesNoClick {

            override fun onYesClicked() {

            }

            override fun onNoClicked() {
                fetchJson(config.gastronomieUrl(limitStart, limitAmount))
            }
        })
    }

    /**
     * Same dialog text as the filter variant, but Yes posts GastronomieYesNoClickRunnable to this
     * thread's handler.
     */
    fun showInternetErrorDialog() {
        val yesNoAlert: CustomAlertDialogFragment = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo, 2)
        try {
            yesNoAlert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        yesNoAlert.setOnYesNoClick(object:CustomAlertDialogFragment.OnYesNoClick {

            override fun onYesClicked() {
                // The runnable receives the activity as its context.
                Handler().post(GastronomieYesNoClickRunnable(this@GastronomieMainActivity))

            }

            override fun onNoClicked() {
                fetchJson(config.gastronomieUrl(limitStart, limitAmount))
            }
        })
    }

    /**
     * Single-line snackbar with an empty action label, shown for the long duration.
     */
    fun noMoreItemsSnackBar() {
        val snackbar: Snackbar = Snackbar
            .make(mainCoordinatorLayout, mainConfig.noMoreItemSnackBarMessage, Snackbar.LENGTH_LONG)
            .setAction("", NoMoreItemsSnackbarClickListener)
        val sbView = snackbar.view
        val tv = sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        tv.maxLines = 1
        snackbar.setCallback(GastronomieSnackbarCallback())
        snackbar.show()
    }



    /**
     * Called for each update from mLocationCallback: zooms the map to level 18 on the new point
     * and saves it, so every update rewrites the stored location.
     */
    fun onLocationChanged(location: Location) {
        Log.e("onLocationChanged()", " " + location)
        val latLng = LatLng(location.latitude,location.longitude)
        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
        mMap!!.animateCamera(cameraUpdate)
        locationSavedTrue(latLng.toString())
    }

    //Device location fetching
    fun getMyLocation() {
        // Needs mMap from onMapReady and the client from initView, both dereferenced with !!; a
        // SecurityException from the location calls is caught and ignored.
        Log.e("getMyLocation", "getMyLocation")

        try {
            Log.e("getMyLocation ", "try "+mLocationPermissionsGranted)
            // Only runs after getLocationPermission or a granted permission result has set the
            // flag.
            if (mLocationPermissionsGranted) {
                Log.e("mLocationGranted", "if "+mLocationPermissionsGranted)
                val location = mFusedLocationProviderClient!!.lastLocation
                mMap!!.isMyLocationEnabled = true
                location.addOnCompleteListener(this) { task ->
                    if (task.isSuccessful && task.result != null) {
                        Log.e("addOnCompleteListener" , "maddOnCompleteListener")
                        val mLastLocation = task.result
                        val latitude = mLastLocation!!.latitude
                        val longitude = mLastLocation!!.longitude
                        val latLng = LatLng(latitude, longitude)
                        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
                        mMap!!.animateCamera(cameraUpdate)
                        locationSavedTrue(latLng.toString())
                    } else {
                        Log.e("jiiio", "getLastLocation:exception " + task.exception)
                        Log.e("addOnCompleteListener", "else")
                        // When config.canGetLocation says location is unavailable, a dialog is
                        // shown instead of requesting updates.
                        if (!config.canGetLocation(this)) {
                            config.showCustomDialogForInnerLocation(this)
                            Log.e("toast reform", "Unable to get current location ")

                        } else {
                            // Asks for high-accuracy updates every 8 seconds, but accepts them as
                            // often as every 6 seconds.
                            mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            mLocationRequest!!.interval = 8000
                            mLocationRequest!!.fastestInterval = 6000

                            val builder = LocationSettingsRequest.Builder()
                            builder.addLocationRequest(mLocationRequest!!)
                            val locationSettingsRequest: LocationSettingsRequest = builder.build()

                            var result =
                                LocationServices.getSettingsClient(this).checkLocationSettings(
                                    locationSettingsRequest
                                )

                            // Updates are delivered on the current thread's looper to
                            // mLocationCallback, which calls onLocationChanged for each one.
                            mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
                            Log.e("result()", " " + mLocationPermissionsGranted)
                        }

                    }
                }
            } else {
                Log.e("mLocionsGranted", "mLocationPermissionsGranted = false")
            }
        } catch (e: SecurityException) {
        }
    }

    // stops the map from getting the device's exact location
    private fun stopLocationUpdates() {
        // Removes the callback registered in getMyLocation; the client was assigned in initView,
        // so this runs only after onCreate.
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Each map-type choice records its token, sets the map type and closes the dialog.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        //standard view
        selectedTypeMapView = STANDARD
        println("onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        println("onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        // SATELLITE maps to MAP_TYPE_HYBRID, which draws satellite imagery with road and label
        // overlays.
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Looks the dialog up by the "dialog" tag used when it was shown and dismisses it 50 ms later.
     */
    private fun dismissMapTypeDialog() {
        val runnable =  Runnable{
            val prev = supportFragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                (prev as MapViewTypeCustomDialog).dismiss()
            }
        }
        Handler().postDelayed(runnable, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS
        // GROUNDS maps to MAP_TYPE_TERRAIN.
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * runOnUiThread runs the block at once when already on the UI thread, so during initView the
     * height is set before the map is requested.
     */
    fun mapViewHeight(){
        runOnUiThread {
            findViewById<SwipeRefreshLayout>(R.id.gastronomie_swipeContainer).isEnabled = true
            // The container is set to mainConfig.mapViewHeight in dp converted to pixels, then
            // given new full-width RelativeLayout params with the same height.
            mapMainRelativeLayout.layoutParams.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
            mapMainRelativeLayout.requestLayout()
            var dpHeight = helper.dpsToPixels(this, mainConfig.mapViewHeight)
            val parms = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpHeight)
            mapMainRelativeLayout.layoutParams = parms
            mapMainRelativeLayout!!.requestLayout()

            // The map fragment's own view gets the same pixel height as its container; the
            // fragment must already exist in the layout.
            val mp: SupportMapFragment = supportFragmentManager.findFragmentById(R.id.gastronomie_map) as SupportMapFragment
            val mapFrag: SupportMapFragment = mp
            val view = mapFrag.view!!
            val params = view.layoutParams
            params.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
            mapFrag!!.view!!.layoutParams = params
            // Scrolling of the nested scroll view is switched on after the map is sized.
            scrollView.setScrollingEnabled(true)
        }
    }

    /**
     * getMapAsync leads to onMapReady; nothing happens if the fragment is not found.
     */
    private fun initMap() {
        println("Map initMap")
       val mapFragment =  supportFragmentManager.findFragmentById(R.id.gastronomie_map) as SupportMapFragment?
        if (mapFragment != null) {
            mapFragment.getMapAsync(this)
        }

    }

    /**
     * Sets up the camera and UI, then creates the cluster manager; mMap stays null until this
     * runs, and the map-type and location methods dereference it with !!.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        println("Map is Ready")
        mMap = googleMap
        googleMap.clear()

        // Starts at the configured default position and zoom.
        val sydney = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Log.e("defaultLatitude", mainConfig.defaultLatitude.toString())
        Log.e("defaultLongitude", mainConfig.defaultLongitude.toString())
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, mainConfig.defaultMapZoomLevel))


        // The built-in my-location button and the compass are hidden; the 100 px bottom padding
        // keeps map controls clear of the bottom edge.
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        mMap!!.setPadding(0, 0, 0, 100)
        googleMap.clear()

        // The cluster manager is created only once the map is ready; setUpClusterManager and
        // addClusters dereference it with !!, so they must not run before onMapReady. Markers
        // that arrived earlier are set up here.
        mClusterManager = ClusterManager(this,googleMap)
        // The runnable gets a fresh callback and an unused group, and runs at once on the current
        // thread.
        if (markersJsonFetchCompletionFlag) MarkerItemsResponseRunnable(MarkerItemsCallback(this, DispatchGroup())).run()
    }

    /**
     * Sets the renderer before any items are added, fills the manager, routes camera-idle and
     * marker clicks through it and then clusters.
     */
    fun setUpClusterManager() {
        mClusterManager!!.renderer =  GastronomieClusterRenderer(this, mMap!!, mClusterManager!!)
        addClusters()
        mMap!!.setOnCameraIdleListener(mClusterManager)
        mMap!!.setOnMarkerClickListener(mClusterManager)
        // cluster() has to run after the items are added for them to appear on the map.
        mClusterManager!!.cluster()
    }

    // GenerateS markers in the cluster based on markers json array.
    private fun addClusters() {
        // Clearing first keeps repeated calls from adding the same markers twice.
        mClusterManager!!.clearItems()

        // Each marker entry becomes one cluster item with its title, position and pop-up URL.
        for (item in gastronomieMarkerItems) {
            val title = item!!.bezeichnung
            val lat = item.lat.toDouble()
            val lng = item.lng.toDouble()
            val latLng = LatLng(lat, lng)
            val popUp = item.urlPopUp

            mClusterManager!!.addItem(GastronomieClusterItem(title, latLng, popUp ))
        }

    }

 /**
  * Both fine and coarse location must already be granted to fetch the location; if either is
  * missing, the explanation dialog is shown instead of the system prompt.
  */
 private fun getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        println("getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(applicationContext, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            println("getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(applicationContext, COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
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
     * No only logs; Yes asks the system for both permissions with
     * LOCATION_PERMISSION_REQUEST_CODE, and the answer arrives in onRequestPermissionsResult.
     */
    private fun showCustomDialogForLocation() {
        val yesNoAlert: CustomAlertDialogFragment = CustomAlertDialogFragment.newInstance(mainConfig.alertLocationServicesTitle, mainConfig.alertLocationServicesMessage, mainConfig.locationServicesActionTitleOne, mainConfig.locationServicesActionTitleTwo, 2)
        try {
            yesNoAlert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        yesNoAlert.setOnYesNoClick(object:CustomAlertDialogFragment.OnYesNoClick {
            override fun onNoClicked() {
                println("onNoClicked")
            }

            override fun onYesClicked() {
                println("onYesClicked")
                val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                ActivityCompat.requestPermissions(this@GastronomieMainActivity, permissions, LOCATION_PERMISSION_REQUEST_CODE)
            }
        })
    }

    /**
     * Handles three one-shot flags, each cleared before it is acted on so it fires once per
     * setting.
     */
    override fun onResume() {
        super.onResume()
        println("onResume, gastronomie")

        // The global flag is read with !!, so it must not be null here; when location is
        // available, ResumeRunnable runs 900 ms later.
        val flag = GlobalApplication.settingForLocationFlag
        if (flag!!){
            Log.e("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                val runnable: Runnable = ResumeRunnable(this)
                Handler().postDelayed(runnable, 900)
            }
        }
        Log.e("canGetLocation()", " " + config.canGetLocation(this))

       // A reset shows the HUD again and reloads both the list and the markers.
       if (resetOccured){
            resetOccured = false

            progressLoadingView()
            doRefresh()

            DoAsync {
                val url = config.getGastronomieMarkersUrl()
                jsonFetchMarkerItems(url)
            }
        }

        // On return from the app settings, both permissions are checked again; granted means fetch
        // the location and refresh, anything else clears location mode.
        if (goToSettingsFlag){
            goToSettingsFlag = false
            //refreshing with new locations.
            if (ContextCompat.checkSelfPermission(applicationContext, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                println("getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(applicationContext, COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    println("getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                    // After 700 ms the adapter enters location mode and the list is refreshed.
                    val runnable =
                        Runnable {
                            adapter.setLocationFlag(true)
                            doRefresh()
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
     * Cleans up state that must not carry over to a new instance: the saved filter model, the
     * search text and the notification observer, and it stops location updates.
     */
    override fun onDestroy() {
        super.onDestroy()
        println("gastronomie main onDestroy")
        // The filter key is removed from both the default SharedPreferences and the
        // SharedPreference wrapper.
        clearFilterArray()
        sharedPreference.removeValue("GASTRONOMIE_FILTER_MODEL_ITEMS")
        NotificationCenter.removeObserver(this, gastronomieFilterResponseReceiver)
        sharedPreference.removeValue("GASTRONOMIE_SEARCH_TEXT")
        stopLocationUpdates()
    }
    
    /**
     * Handles only LOCATION_PERMISSION_REQUEST_CODE; the flag is reset first so only a granted
     * answer sets it again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted = false
                // An empty result array means the request was interrupted, so nothing further
                // happens.
                if (grantResults.isNotEmpty()) {
                    // Only the first result is checked; it belongs to ACCESS_FINE_LOCATION, the
                    // first permission requested in showCustomDialogForLocation.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        println("onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                            //When Location allowed
                            runOnUiThread(PermissionsResultRunnable(this))

                    } else {
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        println("onRequestPermissionsResult: permission faffiled")
                    }

                    //    When Location not allowed but permissions array filled
                    if (!mLocationPermissionsGranted) {
                        // A denied permission for which no rationale should be shown, and which is
                        // still not granted, was set to never ask again; only that case offers the
                        // settings snackbar.
                        var permissionForeverDenied = false
                        for (thisPermission in permissions) {
                            // Check for permanent denial of permission
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, thisPermission)) {
                                //Denied permission without ask never again
                                println("denied  "+thisPermission)
                                // A rationale means the user denied this time but can still be
                                // asked, so location mode is cleared.
                                locationSavedFalse()
                            } else {
                                if (ActivityCompat.checkSelfPermission(this, thisPermission) == PackageManager.PERMISSION_GRANTED) {
                                    //Allowed permission
                                    println("allowed  "+thisPermission)
                                } else {
                                    //Set to never ask again
                                    println("set to never ask again  "+thisPermission)
                                    locationSavedFalse()
                                    permissionForeverDenied = true
                                }
                            }
                        }

                        // Show permission snackbar if forever denied
                        if(permissionForeverDenied) {
                            println("somePermissionsForeverDenied")
                            val snackbar: Snackbar = Snackbar
                                .make(mainCoordinatorLayout, mainConfig.snackbarLocationMessage, Snackbar.LENGTH_LONG)
                                .setAction(mainConfig.snackbarLocationBtnTitle, object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        //Go to app settings to allow permission
                                        goToSettingsFlag = true
                                        // Opens this app's details page in system settings;
                                        // goToSettingsFlag makes onResume check the permissions
                                        // again on return.
                                        val settingsIntent = Intent(Intent.ACTION_VIEW)
                                        settingsIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        settingsIntent.data = Uri.parse("package:" + packageName)
                                        settingsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                        startActivity(settingsIntent)
                                    }
                                })
                            val sbView = snackbar.view
                            val tv = sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                            // The message may span up to mainConfig.maxLinesSnackBar lines.
                            tv.maxLines = mainConfig.maxLinesSnackBar
                            snackbar.setCallback(GastronomieSnackbarCallback())
                            snackbar.show()
                        }
                    }
                }
            }
        }
    }

}
