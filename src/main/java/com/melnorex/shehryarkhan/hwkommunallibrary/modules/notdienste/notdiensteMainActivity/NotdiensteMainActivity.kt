/*
 * Shows one list of items in a RecyclerView under a Google map that draws a second, separately
 * fetched list as clustered markers, and can sort the list by the user's distance. Both lists are
 * requested over HTTP with the shared OkHttp client. A progress HUD opens in onCreate and
 * dismissLoadingView closes it only after both completion flags are true. The map becomes usable
 * only after onMapReady has stored mMap and built the cluster manager, and many methods
 * dereference both with !!. The location path runs from the find-me button through
 * getLocationPermission, a yes/no dialog, the system permission request and
 * onRequestPermissionsResult to getMyLocation. A fix found there is stored by locationSavedTrue in
 * SharedPreference and in GlobalApplication's static fields, which sortingWithDistance reads.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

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
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.MapTouchListener
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.helperNotdienste.CustomDividerItemDecoration
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteClusterItem.NotdiensteClusterItem
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteClusterItem.NotdiensteClusterRenderer
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkersModel.NotdiensteMarkerItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteSingleItemDetails.NotdiensteSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.kaopiz.kprogresshud.KProgressHUD

import java.io.Serializable
import java.lang.Boolean.parseBoolean
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.logging.Logger

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Acts as the item-click target, the ILoadMore listener, the map-ready callback and the map-type
 * dialog's listener, so those components call back into this instance directly.
 */
class NotdiensteMainActivity : AppCompatActivity(), ILoadMore, OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener {
    private lateinit var sharedPreference: SharedPreference
    private val mainConfig = MainConfig()
    var doubleTap = false
    val config = AppConfig()
    /**
     * Paging window passed to notdiensteUrl with limitAmount; the first request asks for items
     * starting at 0, 40 at a time.
     */
    var limitStart = 0
    val helper = HelperDate()
    /**
     * One client serves every request from this screen: 10 s to connect, 10 s to write, 30 s to
     * read, with retries after connection failures.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    /**
     * Set only when the user opens the app settings from the permission snackbar; onResume
     * consumes it to re-check the permissions on return.
     */
    private var goToSettingsFlag = false
    var hud: KProgressHUD? = null
    lateinit var noItemsFetchedTextView: TextView
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private lateinit var clearFilterMode: Button
    private lateinit var filterActiveTitle: TextView
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var curveView: ArcView
    var filterState = false
    /**
     * Each fetch method resets its own flag to false before its request starts; the HUD stays up
     * until both flags are true together.
     */
    var itemsJsonFetchCompletionFlag = false
    var markersJsonFetchCompletionFlag = false
    private lateinit var notdiensteMapCurveView: View
    private var screenWidth = 0
    var screenHeight = 0
    var limitAmount = 40
    private var mRandom: Random? = null
    /**
     * Null until onMapReady; addClusters and setUpClusterManager dereference it with !!, so they
     * need the map to be ready first.
     */
    private var mClusterManager: ClusterManager<NotdiensteClusterItem>? = null
    /**
     * Null until onMapReady. Every map-type callback, onLocationChanged and getMyLocation
     * dereference it with !!.
     */
    var mMap: GoogleMap? = null
    lateinit var scrollView: LockableNestedScrollView
    lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    lateinit var notdiensteRecyclerView: RecyclerView
    lateinit var adapter: NotdiensteItemsListAdapter
    private lateinit var mHandler: Handler
    var notdiensteItems: MutableList<NotdiensteItemsEntity> = arrayListOf()
    /**
     * Entries may be null; addClusters skips those instead of building a cluster item.
     */
    var notdiensteMarkerItems: MutableList<NotdiensteMarkerItemsEntity?> = arrayListOf()
    val markerList: MutableList<MarkerOptions> = arrayListOf()
    /**
     * Handed to the map-type dialog each time it opens, and overwritten by the three map-type
     * callbacks with STANDARD, SATELLITE or GROUNDS.
     */
    private var selectedTypeMapView: String = STANDARD

    /**
     * Receives the periodic updates started in getMyLocation when no last location exists; those
     * updates stay active until onDestroy removes this callback.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Log.e(
                "onLocationResult()", " " + locationResult.lastLocation.toString()
            )
            // Each update animates the camera and overwrites the stored user location, so the
            // saved position follows the device while updates run.
            onLocationChanged(locationResult.lastLocation)
        }
    }

    /**
     * Created in initView; its priority and intervals are set only in getMyLocation's fallback
     * branch, just before it is used.
     */
    internal lateinit var mLocationRequest: LocationRequest

    /**
     * Setup order matters here: the HUD is created before any request, so dismissLoadingView
     * always has something to close; initView also starts the marker request; the item request
     * follows.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notdienste_main_activity)
        // The portrait_only resource decides the orientation; when it is false the orientation is
        // left to the system.
        if (this.resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + this.javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + this.javaClass.name)

        }
        sharedPreference = SharedPreference(this)
        mRandom = Random()
        mHandler = Handler()
        progressLoadingView()
        initView()
        fetchJson(config.notdiensteUrl(limitStart, limitAmount))
        swipeToRefreshLayout = findViewById(R.id.notdienste_swipeContainer)
        swipeToRefreshLayout.isEnabled = true
        // The refresh spinner is switched off straight away, although doRefresh only runs its work
        // 2 seconds later; the HUD, not the spinner, covers the wait.
        swipeToRefreshLayout.setOnRefreshListener {
            doRefresh()
            swipeToRefreshLayout.isRefreshing = false
        }

        // A tap opens the details screen for the tapped row; position is used directly as an index
        // into notdiensteItems, so that list must be in the same order as the rows on screen.
        notdiensteRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(
                this,
                notdiensteRecyclerView,
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        Log.e("toast reform", "eeee $position clicked")
                        val intent = Intent(
                            this@NotdiensteMainActivity, NotdiensteSingleItemDetailsActivity::class.java
                        )
                        // The whole item travels in the intent as a Serializable extra under
                        // NOTDIENSTE_ITEM.
                        intent.putExtra(NOTDIENSTE_ITEM, notdiensteItems[position] as Serializable)
                        startActivity(intent)
                        when (position) {
                            0 -> {
                            }
                            1 -> println("Number too lowwdqw" + (notdiensteItems[position]?.bezeichnung ?: "")
                            )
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

    /**
     * Binds every view and wires the map controls, so it must run before anything that touches
     * these lateinit fields. It also kicks off the map setup and the marker request.
     */
    private fun initView() {
        notdiensteRecyclerView = findViewById(R.id.notdienste_RecyclerView)
        filterActiveTitle = findViewById(R.id.notdienste_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.notdienste_filter_active_mode_cancel_button)
        noItemsFetchedTextView = findViewById(R.id.notdienste_main_no_data_item_textView)
        activeFilterModeLayoutMain = findViewById(R.id.notdienste_filter_active_mode_relativeLayout)
        val transparentImageView =
            findViewById<View>(R.id.notdienste_map_transparent_view) as View
        scrollView = findViewById(R.id.notdienste_nestedScrollView)
        notdiensteMapCurveView = findViewById<View>(R.id.notdienste_curve_view) as View
        mapMainRelativeLayout =
            findViewById<View>(R.id.notdienste_map_main_relativeLayout) as RelativeLayout
        mapTypeMenuIconImageView =
            findViewById<View>(R.id.notdienste_map_type_button_imageView) as ImageView
        mapFullScreenIconImageView =
            findViewById<View>(R.id.notdienste_map_full_button_imageView) as ImageView
        mapUserLocationIconImageView =
            findViewById<View>(R.id.notdienste_map_find_me_button_imageView) as ImageView
        notdiensteRecyclerView.layoutManager =
            NewsCustomLinearLayoutManager(
                this
            )
        // Color.parseColor throws IllegalArgumentException if the configured string is not a valid
        // color.
        notdiensteRecyclerView.setBackgroundColor(Color.parseColor(mainConfig.recyclerBackgroundColor))
        mainCoordinatorLayout = findViewById(R.id.notdienste_main_top_coordinator_layout)
        // With nested scrolling off, the list scrolls together with the enclosing NestedScrollView
        // instead of on its own.
        notdiensteRecyclerView.isNestedScrollingEnabled = false
        mLocationRequest = LocationRequest()
        curveView = findViewById(R.id.notdienste_map_curveView)
        // parseBoolean is true only for the text "true" in any case; any other value collapses the
        // curve to 0 height and adds 15 dp of top padding to the list.
        if (parseBoolean(getString(R.string.curve_view_details_top))) {
            curveView.layoutParams.height = helper.dpsToPixels(this, 40)
        } else {
            curveView.layoutParams.height = 0
            notdiensteRecyclerView.setPadding(0, helper.dpsToPixels(this, 15), 0, 0)
        }

        /** toolbar **/
        toolBarView()
        /** toolbar **/
        displayScreenSize()
        //dynamically setting the height of map view
        mapViewHeight()
        /*****map view**/
        initMap()
        //fetch data from server

        DoAsync {
            //call server
            jsonFetchMarkerItems(config.notdiensteMarkersUrl)
        }
        /** location services **/
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        /** location services **/

        /**map type change onCLick listener**/
        mapTypeMenuIconImageView.setOnClickListener {
            println("mapTypeMenuIconImageView tapped")
            // The current selectedTypeMapView and the configured window position are passed along.
            // The tag "dialog" is the same one dismissMapTypeDialog later looks up.
            val dialog: MapViewTypeCustomDialog =
                MapViewTypeCustomDialog.newInstance(
                    mainConfig.mapTypeTitle,
                    mainConfig.mapTypeStandardTitle,
                    mainConfig.mapTypeSatelliteTitle,
                    mainConfig.mapTypeGroundsTitle,
                    selectedTypeMapView,
                    mainConfig.windowPositionX, mainConfig.windowPositionY
                )
            // A failing show, for example after the state has been saved, is only logged, so the
            // tap does nothing.
            try {
                dialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", e.toString())
            }
        }
        /**map type change onCLick listener**/

        /** go to full screen**/
        mapFullScreenIconImageView.setOnClickListener(MapFullScreenClickListener(this))
        /** go to full screen**/
        //my current location
        mapUserLocationIconImageView.setOnClickListener {
            println("mapUserLocationIconImageView tapped")
            getLocationPermission()
        }
        // Adds a vertical divider between list rows.
        val cdd = CustomDividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        notdiensteRecyclerView.addItemDecoration(cdd)
        transparentImageView.setOnTouchListener(MapTouchListener())
        // The filter bar starts hidden, and so does the empty-list message.
        filterModeViewHide()
        noItemsFetchedTextView.visibility = View.GONE
    }

    /**other methods**/
    private fun toolBarView() {
        val toolbar =
            findViewById<Toolbar>(R.id.notdienste_toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        // toolbar
        setSupportActionBar(toolbar)
        val actionBar1 = supportActionBar
        if (actionBar1 != null) {
            setSupportActionBar(toolbar)
            actionBar1.setDisplayHomeAsUpEnabled(true)
            actionBar1.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar1.title = getString(R.string.notdienste_title)
            // Assumes the toolbar's first child is the title TextView; the cast throws if the
            // layout puts something else there.
            val tv = toolbar.getChildAt(0) as TextView
            tv.textSize = 18f
        }
        toolbar.setNavigationOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        //left arrow color
        if (toolbar.navigationIcon != null) toolbar.navigationIcon!!.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP
        )

    }

    /**
     * Reads the current display size in pixels into screenHeight and screenWidth.
     */
    private fun displayScreenSize() {

        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        screenHeight = displaymetrics.heightPixels
        screenWidth = displaymetrics.widthPixels
        println("screenHeight  $screenHeight")
        println("screenWidth  $screenWidth")
    }

    /** main calls, helper functions **/
    fun jsonFetchMarkerItems(url: String) {
        Log.e("jsonFetchMarker log", "$url ")
        val group: DispatchGroup? = DispatchGroup()
        // Reset before the request so the HUD cannot be dismissed by an earlier result while this
        // fetch is still pending.
        markersJsonFetchCompletionFlag = false
        group?.enter()

        val request = Request.Builder().url(url).build()
        // put request to queue
        client.newCall(request).enqueue(JsonFetchMarkerItemsCallback(this@NotdiensteMainActivity, group!!))

        group!!.notify {
            dismissLoadingView()
        }
    }

    /**
     * Starts the item download for the given URL and hands the response to FetchJsonCallback
     * together with this activity and the group. Unlike the marker fetch, nothing is registered
     * with notify here.
     */
    fun fetchJson(url: String) {
        val group: DispatchGroup? = DispatchGroup()
        itemsJsonFetchCompletionFlag = false

        Logger.getLogger(javaClass.name).warning(url)

        group?.enter()

        val request = Request.Builder().url(url).build()

        client.newCall(request).enqueue(FetchJsonCallback(this@NotdiensteMainActivity, group!!))

    }

    /**
     * Reorders notdiensteItems in place, and only while GlobalApplication.userLocationFlag is
     * true; the !! throws if that flag is still null. Collections.sort is stable, so pairs the
     * comparator returns 0 for keep their earlier order.
     */
    fun sortingWithDistance() {
        if (GlobalApplication.userLocationFlag!!) {
            Collections.sort(
                notdiensteItems
            ) { lhs, rhs ->
                Log.e("test", "compare")
                // Items that started before today are not ordered among themselves and go before
                // the others (see the last line); only pairs of later items are compared here.
                if (!helper.isYesterday(lhs!!.von.toLong()) && !helper.isYesterday(rhs!!.von.toLong())) {
                    Log.e("isYesterday", "compare")
                    // von is read as seconds since the epoch, hence the multiplication by 1000 to
                    // get milliseconds for Date.
                    val dateLhs = Date(lhs.von * 1000L)
                    val dateRhs = Date(rhs!!.von * 1000L)
                    val calendar = Calendar.getInstance()
                    // Both item dates and the dates for now and tomorrow are formatted as
                    // MM/dd/yyyy and converted back with getStringToTimestampFormat. Two times on
                    // the same calendar day therefore give equal values.
                    val format = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                    //now date
                    val k = format.format(calendar.time)
                    val dateStringNow = helper.getStringToTimestampFormat(k)
                    calendar.add(Calendar.DATE, 1)  //add 1 days to calendar object
                    val kk = format.format(calendar.time)
                    val tomorrowDate = helper.getStringToTimestampFormat(kk)
                    val dateLeft = helper.getStringToTimestampFormat(format.format(dateLhs))
                    val dateRight = helper.getStringToTimestampFormat(format.format(dateRhs))
                    // Distance only decides the order when both items fall on the same group: both
                    // today, both tomorrow, or both on some other day. Pairs from different groups
                    // keep the day order: today, then tomorrow, then the later days.
                    if (dateLeft != dateRight && (dateStringNow == dateLeft || dateStringNow == dateRight || tomorrowDate == dateLeft || tomorrowDate == dateRight)) {
                        // Example: A falls on today and B on tomorrow, so the dates differ and one
                        // of them is today. The day values are compared and A sorts first,
                        // whatever the distances.
                        return@sort dateLeft!!.compareTo(dateRight!!)
                    }
                    // Example: both items are today, A is 2.0 km away and B is 1.0 km away.
                    // lhsDistance.compareTo(rhsDistance) is positive for A against B, so B comes
                    // first.
                    if (dateStringNow == dateLeft && dateStringNow == dateRight) {
                        //user location
                        val dateNowLatLng = LatLng(GlobalApplication.userLatitude!!, GlobalApplication.userLongitude!!)
                        //lhs location
                        val lhsDateLatLng = LatLng(lhs.lat.toDouble(), lhs.lng.toDouble())
                        //rhs location
                        val rhsDateLatLng = LatLng(rhs.lat.toDouble(), rhs.lng.toDouble())
                        val lhsDistance = helper.getDistanceBetweenReDouble(dateNowLatLng, lhsDateLatLng)
                        val rhsDistance = helper.getDistanceBetweenReDouble(dateNowLatLng, rhsDateLatLng)
                        if (dateStringNow == dateLeft && dateStringNow == dateRight && tomorrowDate != dateRight) {

                            // The nearer item comes first; equal distances fall through to 0.
                            if (lhsDistance!! != rhsDistance!!) {
                                return@sort lhsDistance.compareTo(rhsDistance)
                            }
                        }
                    }
                    // Same distance rule for two items that are both on tomorrow.
                    if (tomorrowDate == dateLeft && tomorrowDate == dateRight) {
                        //user location
                        val dateNowLatLng = LatLng(GlobalApplication.userLatitude!!, GlobalApplication.userLongitude!!)
                        //lhs location
                        val lhsDateLatLng = LatLng(lhs.lat.toDouble(), lhs.lng.toDouble())
                        //rhs location
                        val rhsDateLatLng = LatLng(rhs.lat.toDouble(), rhs.lng.toDouble())
                        val lhsDistance = helper.getDistanceBetweenReDouble(dateNowLatLng, lhsDateLatLng)
                        val rhsDistance = helper.getDistanceBetweenReDouble(dateNowLatLng, rhsDateLatLng)
                        if (tomorrowDate == dateLeft &&
                            tomorrowDate == dateRight
                            && dateStringNow != dateRight
                        ) {

                            if (lhsDistance!! != rhsDistance!!) {
                                return@sort lhsDistance.compareTo(rhsDistance)
                            }
                        }
                    }
                    // Items on neither today nor tomorrow are ordered by distance alone once both
                    // sides qualify. Two such items on different later days are ordered by
                    // distance, not by date.
                    if (dateStringNow != dateLeft && tomorrowDate != dateLeft) {
                        val dateNowLatLng = LatLng(GlobalApplication.userLatitude!!, GlobalApplication.userLongitude!!)
                        //lhs location
                        val lhsDateLatLng = LatLng(lhs.lat.toDouble(), lhs.lng.toDouble())
                        //rhs location
                        val rhsDateLatLng = LatLng(rhs.lat.toDouble(), rhs.lng.toDouble())
                        val lhsDistance = helper.getDistanceBetweenReDouble(dateNowLatLng, lhsDateLatLng)
                        val rhsDistance = helper.getDistanceBetweenReDouble(dateNowLatLng, rhsDateLatLng)
                        if (dateStringNow != dateLeft &&
                            tomorrowDate != dateLeft &&
                            dateStringNow != dateRight
                            && tomorrowDate != dateRight
                        ) {
                            if (lhsDistance!! != rhsDistance!!) {
                                return@sort lhsDistance.compareTo(rhsDistance)
                            }
                        }
                    }
                }
                // Reached when no earlier branch returned. Two items that are not yesterday, for
                // example at equal distance, give compareValues(false, false) = 0. A yesterday
                // item against a later one gives -1, so it moves ahead.
                compareValues(helper.isYesterday(rhs!!.von.toLong()), helper.isYesterday(lhs.von.toLong()))
            }
        } else {
            Log.e("test", "testelse")
        }
    }

    /**
     * The ILoadMore hook only logs the current item count; it fetches nothing more.
     */
    override fun onLoadMore(position: Int) {
        println("onLoadMore  ${notdiensteItems.size}")
    }

    /**
     * Makes the given position the user's location in three places: the adapter's flag,
     * SharedPreference (USER_LOCATION plus the flag saved as the text "true") and the static
     * fields in GlobalApplication. adapter is lateinit, so it must already be assigned when this
     * runs.
     */
    private fun locationSavedTrue(latLng: String) {
        println("locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        adapter.setLocationFlag(true)
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(
            AppConfig.USER_LOCATION_FLAG, java.lang.String.valueOf(true)
        )
        GlobalApplication.userLocationFlag = true
        // latLng is the text from LatLng.toString(). Parts 0 and 1 of userLocationReturn's result
        // are parsed as latitude and longitude, and the !! throws if that result is null.
        val latLngParts = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = latLngParts!![0].toDouble()
        GlobalApplication.userLongitude = latLngParts[1].toDouble()


    }

    /**
     * Reverses locationSavedTrue: the stored location becomes an empty string, the flag becomes
     * "false" and the globals become 0.0. After that, sortingWithDistance leaves the list
     * unsorted.
     */
    private fun locationSavedFalse() {
        println("locationSavedFalse")
        adapter.setLocationFlag(false)
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(
            AppConfig.USER_LOCATION_FLAG, java.lang.String.valueOf(false)
        )
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0


    }
    /**other methods**/

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Only the items flag is reset here. The reload itself is DoRefreshRunnable, posted on
     * mHandler 2000 ms later and given the group, and the block given to notify again tries to
     * close the HUD.
     */
    fun doRefresh() {

        Log.e("doRefresh called ", "changes occured ")
        val group: DispatchGroup? = DispatchGroup()
        itemsJsonFetchCompletionFlag = false
        noItemsFetchedTextView.visibility = View.GONE
        group?.enter()
        mHandler.postDelayed(DoRefreshRunnable(this, group!!), 2000)
        group!!.notify {
            println("notify ")
            dismissLoadingView()
        }

    }

    /**
     * Both flags must be true; with one fetch still pending the HUD stays, and the other fetch's
     * completion path tries again.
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
     * The HUD appears at once, spins without progress values, dims the screen by half and can be
     * cancelled by the user.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    /**
     * Collapses the filter bar: the title text is emptied, the button and the bar get no usable
     * height, and the bar is set to GONE.
     */
    private fun filterModeViewHide() {
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        (clearFilterMode.layoutParams).height = 0
        clearFilterMode.requestLayout()
        (activeFilterModeLayoutMain.layoutParams).height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
    }

    // internet error dialog
    fun showInternetErrorDialog() {
        val yesNoFragment: CustomAlertDialogFragment =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo,
                2
            )
        // A show that throws is only logged, but the click listener is still attached below.
        try {
            yesNoFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", e.toString())
        }
        yesNoFragment.setOnYesNoClick(InternetErrorDialogClickListener(this))
    }
    /** main calls, helper functions **/

    /** helper functions **/
    private fun noMoreItemsSnackBar() {
        // A long snackbar with the configured message and an empty action title; the text is cut
        // to one line.
        val snackbar = Snackbar.make(
            mainCoordinatorLayout,
            mainConfig.noMoreItemSnackBarMessage,
            Snackbar.LENGTH_LONG
        )
            .setAction("", NoMoreItemsSnackbarListener)
        val snackbarView = snackbar.view
        val textView = snackbarView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        textView.maxLines = 1
        snackbar.setCallback(NoMoreItemsSnackbarCallback())
        snackbar.show()
    }

    /**
     * Handles fixes from the update callback. It zooms the camera to level 18 on the fix and saves
     * it as the user location, so mMap must already be set.
     */
    fun onLocationChanged(location: Location) {
        Log.e(
            "onLocationChanged()", " " + location.toString()
        )
        val latLng = LatLng(
            location.latitude,
            location.longitude
        )
        val update = CameraUpdateFactory.newLatLngZoom(latLng, 18.0.toFloat())
        mMap!!.animateCamera(update)
        locationSavedTrue(latLng.toString())
    }

    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null

    /**
     * The caller must set mLocationPermissionsGranted first; while it is false this only logs. The
     * blue my-location dot is switched on before the last-location task finishes.
     */
    @SuppressLint("MissingPermission")
    fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val locationResult = mFusedLocationProviderClient!!.lastLocation
                mMap!!.isMyLocationEnabled = true
                // The activity-scoped listener runs on the main thread, so Looper.myLooper() below
                // is the main looper and the update callbacks arrive there as well.
                locationResult.addOnCompleteListener(this, OnCompleteListener<Location?> { task ->
                    //if complete
                    if (task.isSuccessful && task.result != null) {
                        //current location
                        val currentLocation = task.result
                        val currentLatitude = currentLocation!!.latitude
                        val currentLongitude = currentLocation.longitude
                        val latLng = LatLng(
                            currentLatitude,
                            currentLongitude
                        )
                        val update = CameraUpdateFactory.newLatLngZoom(latLng, 18.0.toFloat())
                        mMap!!.animateCamera(update)
                        locationSavedTrue(latLng.toString())
                    } else {
                        // No cached fix: if canGetLocation reports that location is unavailable,
                        // the config's dialog is shown; otherwise continuous updates are
                        // requested.
                        if (!config.canGetLocation(this)) {
                            config.showCustomDialogForInnerLocation(this)
                            Log.e("toast reform", "nable to get current location")
                        } else {
                            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            // Updates are asked for every 8000 ms and accepted as often as every
                            // 6000 ms, at high accuracy.
                            mLocationRequest.interval = 8000;
                            mLocationRequest.fastestInterval = 6000;
                            val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)
                            // The settings check is started, but its result is not read; the
                            // updates are requested whatever it returns.
                            LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
                            mFusedLocationProviderClient!!.requestLocationUpdates(
                                mLocationRequest, mLocationCallback, Looper.myLooper()
                            )
                            Log.e("result()", " $mLocationPermissionsGranted")

                        }
                    }
                })
            } else {
                Log.e("mPermissionsGranted", "mLocationPermissionsGranted = false")
            }


        } catch (se: SecurityException) {
        }
    }

    /**
     * mFusedLocationProviderClient is set in initView, so this needs initView to have run.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }
    /**map type selection**/
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        // Normal street map; the three map-type handlers share this pattern of store selection,
        // set type, close dialog.
        selectedTypeMapView = STANDARD
        println("onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        println("onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        // The satellite choice uses the hybrid type, which is satellite imagery with labels.
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Closes the dialog 50 ms later, looked up by the tag "dialog" used when it was shown. The
     * cast assumes the fragment with that tag is a MapViewTypeCustomDialog.
     */
    private fun dismissMapTypeDialog() {
        Handler().postDelayed({
            val f = supportFragmentManager.findFragmentByTag("dialog")
            if (f != null) (f as MapViewTypeCustomDialog).dismiss()
        }, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS
        // The grounds choice uses the terrain map type.
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }
    /**map type selection**/

    /**map**/
    fun mapViewHeight() {
        // Sets the map container and the map fragment's view to mainConfig.mapViewHeight dp,
        // converted to pixels, and enables scrolling of the outer scroll view.
        runOnUiThread {
            val swipeToRefreshLayout: SwipeRefreshLayout =
                this.findViewById(R.id.notdienste_swipeContainer)
            swipeToRefreshLayout.isEnabled = true
            (mapMainRelativeLayout.layoutParams).height =
                helper.dpsToPixels(this, mainConfig.mapViewHeight)
            mapMainRelativeLayout.requestLayout()
            val height: Int = helper.dpsToPixels(this, mainConfig.mapViewHeight)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height)
            // The container gets new RelativeLayout params, MATCH_PARENT wide with the computed
            // height; anything the previous params carried beyond the size is dropped.
            mapMainRelativeLayout.layoutParams = params
            mapMainRelativeLayout.requestLayout()
            val mapFragment =
                supportFragmentManager.findFragmentById(R.id.notdienste_map) as SupportMapFragment?
            var layoutParams: ViewGroup.LayoutParams = mapFragment?.view!!.layoutParams
            layoutParams.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
            mapFragment.view!!.layoutParams = layoutParams
            scrollView.setScrollingEnabled(true)
        }
    }

    /**
     * getMapAsync delivers the map to onMapReady later. If the fragment is missing nothing is
     * requested, and mMap stays null.
     */
    private fun initMap() {
        println("Map initMap")
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.notdienste_map) as SupportMapFragment?
        if (mapFragment != null) {
            mapFragment.getMapAsync(this)
        }
    }

    /**
     * Starts the map at the configured default position and zoom and hides the built-in location
     * button and compass. Then it creates the cluster manager and hands it any markers that have
     * already loaded.
     */
    override fun onMapReady(map: GoogleMap) {
        println("Map is Ready")
        mMap = map;
        map.clear()
        val loc = LatLng(
            mainConfig.defaultLatitude, mainConfig.defaultLongitude
        )
        Log.e("defaultLatitude", mainConfig.defaultLatitude.toString())
        Log.e("defaultLongitude", mainConfig.defaultLongitude.toString())
        mMap!!.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                loc, mainConfig.defaultMapZoomLevel.toFloat()
            )
        )

        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        //map padding where compas is present
        mMap!!.setPadding(0, 50, 0, 100)
        if (map != null) {
            map.clear()
        }
        // The cluster manager is created here, so markers that arrived before the map are put on
        // it now.
        mClusterManager = ClusterManager(this, mMap)
        setUpClusterManager()
    }

    /**
     * The renderer is set before items are added. The manager then listens for camera idle, which
     * regroups the markers after each move or zoom, and handles marker clicks. cluster() draws the
     * current set.
     */
    fun setUpClusterManager() {
        mClusterManager!!.renderer = NotdiensteClusterRenderer(this, mMap!!, mClusterManager!!)
        addClusters()
        mMap!!.setOnCameraIdleListener(mClusterManager)
        mMap!!.setOnMarkerClickListener(mClusterManager)
        mClusterManager!!.cluster()
    }

    /**
     * The items are cleared first, so calling this again after new data replaces the markers
     * instead of adding duplicates.
     */
    private fun addClusters() {
        //clear cluster
        mClusterManager!!.clearItems()
        //add data into cluster
        for (item in notdiensteMarkerItems) {
            if (item != null) {
                val markers = NotdiensteClusterItem(
                    item.bezeichnung, LatLng(
                        item.lat.toDouble(), item.lng.toDouble()
                    ), item.urlPopUp
                )
                mClusterManager!!.addItem(markers)
            }
        }
    }

    /**
     * Both fine and coarse location must already be granted before getMyLocation runs. If either
     * is missing, the explanation dialog opens, and only its yes button starts the system request.
     */
    private fun getLocationPermission() {
        println("getLocationPermission: called")
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            println("getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), COURSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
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
            //ask for permission
            showCustomDialogForLocation()
        }
    }

    /**
     * Set to true only by getLocationPermission, onResume and a granted
     * onRequestPermissionsResult; getMyLocation does nothing while it is false.
     */
    private var mLocationPermissionsGranted = false

    /**
     * Yes requests both location permissions under LOCATION_PERMISSION_REQUEST_CODE, and the
     * answer comes back in onRequestPermissionsResult. No does nothing.
     */
    private fun showCustomDialogForLocation() {
        val yesNoFragment: CustomAlertDialogFragment =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertLocationServicesTitle,
                mainConfig.alertLocationServicesMessage,
                mainConfig.locationServicesActionTitleOne,
                mainConfig.locationServicesActionTitleTwo,
                2
            )
        try {
            yesNoFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", e.toString())
        }
        yesNoFragment.setOnYesNoClick(
            object : CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {
                    println("onYesClicked")
                    //yes clicked
                    ActivityCompat.requestPermissions(
                        this@NotdiensteMainActivity, arrayOf(FINE_LOCATION, COURSE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE
                    )

                }

                override fun onNoClicked() {
                    println("onNoClicked")
                    //no clicked

                }
            }
        )
    }

    /**
     * Two one-shot flags are handled here. A true settingForLocationFlag is reset, and if location
     * is available OnResumeRunnable runs 900 ms later. The !! throws if that flag is null.
     */
    override fun onResume() {
        super.onResume()
        println("onResume, notdienste")
        if (GlobalApplication.settingForLocationFlag!!) {
            Log.e(
                "GlobalApplication()", " " + GlobalApplication.settingForLocationFlag
            )
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                Handler().postDelayed(OnResumeRunnable(this), 900);
            }
        }
        Log.e("canGetLocation()", " " + config.canGetLocation(this))


        // Returning from the app settings page: both permissions are checked again. If granted,
        // the location is fetched, and 700 ms later the adapter flag is set and the list is
        // refreshed. Otherwise the stored location is cleared.
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(this.applicationContext, FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                println("getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(this.applicationContext, COURSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    println("getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                    Handler().postDelayed({
                        adapter.setLocationFlag(true) //set adapter location flag
                        doRefresh()
                    }, 700)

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
     * Removing the location callback here ends any updates started in getMyLocation.
     */
    override fun onDestroy() {
        super.onDestroy()
        println("notdienste main onDestroy")
        stopLocationUpdates()
    }

    /**location**/
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {

                    if (grantResults.isNotEmpty() &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                        println("onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true

                        getMyLocation()
                        // After a grant, RequestPermissionsResultRunnable is run on the UI thread
                        // alongside the location fetch.
                        runOnUiThread(RequestPermissionsResultRunnable(this))
                    } else {
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        println("onRequestPermissionsResult: permission faffiled")
                        if (!mLocationPermissionsGranted) {
                            var flag = false
                            // Each refused permission is sorted into one of three cases. A
                            // rationale still allowed means refused this time. Already granted can
                            // happen, for example coarse granted while fine was refused. Neither
                            // means the user chose not to be asked again.
                            for (permission in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(
                                        this,
                                        permission
                                    )
                                ) {
                                    println("denied  $permission")
                                    locationSavedFalse()
                                }
                                else if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                    println("allowed  $permission")
                                } else {
                                    println("set to never ask again  $permission")
                                    locationSavedFalse()
                                    flag = true
                                }
                            }
                            // Only when a permission can no longer be requested does the snackbar
                            // offer a way to the app's settings page.
                            if (flag) {
                                println("somePermissionsForeverDenied")
                                val snackbar = Snackbar.make(
                                    mainCoordinatorLayout,
                                    mainConfig.snackbarLocationMessage,
                                    Snackbar.LENGTH_LONG
                                )
                                    .setAction(mainConfig.snackbarLocationBtnTitle, object : View.OnClickListener {
                                        override fun onClick(view: View?) {
                                            // Setting the flag before leaving lets onResume
                                            // re-check the permissions when the user comes back.
                                            goToSettingsFlag = true
                                            val intent = Intent(
                                                "android.intent.action.VIEW"
                                            )
                                            // The action is replaced with the app-details settings
                                            // screen, and the package: URI points it at this app.
                                            intent.action =
                                                "android.settings.APPLICATION_DETAILS_SETTINGS"
                                            intent.data = Uri.parse(
                                                "package:" + this@NotdiensteMainActivity.getPackageName()
                                            )
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                            startActivity(intent)
                                        }
                                    })
                                val snackbarView = snackbar.view
                                val textView = snackbarView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
                                textView.maxLines = mainConfig.maxLinesSnackBar

                                // PermissionSnackbarCallback receives the snackbar's events; the
                                // line count of its text comes from mainConfig.maxLinesSnackBar.
                                snackbar.setCallback(PermissionSnackbarCallback())
                                snackbar.show()
                            }
                        }
                    }
                }
            }
        }
    }
    /**location**/

    companion object {
        //location constants
        private const val DEFAULT_ZOOM = 15f
        /**
         * Ties the permission request in showCustomDialogForLocation to its answer in
         * onRequestPermissionsResult.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        /**
         * Listed first in the request, so its result is grantResults[0].
         */
        private const val FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION = android.Manifest.permission.ACCESS_COARSE_LOCATION
        /**
         * Intent extra key under which the tapped item is passed to the details screen.
         */
        const val NOTDIENSTE_ITEM = "NOTDIENSTE_ITEM"
        /**
         * Values stored in selectedTypeMapView to mark which map type is active.
         */
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"

    }

    /** helper functions **/

}
