/*
 * Shows one calendar item that arrives as an Intent extra, with its categories, dates, title,
 * location, organizer, timing, an image slider with a full-screen viewer, an HTML description and
 * a map marker. onCreate reads the item and uses its longitude to decide whether a map is shown;
 * then initView fills the views, sizes the map, builds the slider and wires the click handlers,
 * and onMapReady later places the marker. Tapping the appointment row checks the calendar
 * permissions and hands an insert Intent to a calendar app. The find-me button checks the location
 * permissions, centres the map on the device and stores the position in shared preferences and in
 * GlobalApplication. Permission answers arrive in onRequestPermissionsResult, and two flags let
 * onResume check again after the user comes back from the app settings screen.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.CalendarContract
import android.provider.Settings
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.github.florent37.shapeofview.shapes.ArcView
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.SliderTypes.DefaultSliderView
import com.glide.slider.library.Transformers.BaseTransformer
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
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
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.ImageViewerOverlay
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarCategoryItemAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import com.stfalcon.frescoimageviewer.ImageViewer

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Activity that is also the listener for the map-ready callback, the map-type dialog, the
 * OK/Cancel dialog that asks for location permission, slider clicks and slider page changes. It
 * registers itself for these with getMapAsync, setOnSliderClickListener and
 * addOnPageChangeListener; the dialog callbacks reach it through their own fragment classes. Most
 * state is in fields filled once during onCreate and read later by the click handlers.
 */
class CalendarSingleItemDetailsActivity : AppCompatActivity(), OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, GeneralDialogFragment.OnDialogFragmentClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    /**
     * Set once in onCreate from the "CALENDAR_ITEM" extra. Every fill-in method and
     * addEventToDefaultCalendar read it, so it must be assigned before initView runs.
     */
    private lateinit var calendarItem: CalendarItems
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var curveView: ArcView
    private lateinit var calendarMapCurveView: View
    /**
     * Internal rather than private, so other code in the module can reach the map container;
     * mapViewHeight and the full-screen toggle resize it.
     */
    internal lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var categoryRecyclerView: RecyclerView
    private lateinit var dayTextView: TextView
    private lateinit var dateTextView: TextView
    private lateinit var titleTextView: TextView
    private lateinit var locationTextView: TextView
    private lateinit var locationIconImageView: ImageView
    private lateinit var personIconImageView: ImageView
    private lateinit var organizerTextView: TextView
    private lateinit var timingTextView: TextView
    private lateinit var timingIconImageView: ImageView
    private lateinit var appointmentMainLinearLayout: LinearLayout
    private lateinit var imagesTitleTextView: TextView
    private lateinit var cameraIconImageView: ImageView
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout
    private lateinit var locationMainLinearLayout: LinearLayout
    private lateinit var personMainLinearLayout: LinearLayout
    private lateinit var timingMainLinearLayout: LinearLayout
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var mSlider: SliderLayout
    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private lateinit var detailsFullScreenTextView: TextView
    private lateinit var fullDetailsBtnImageView: ImageView
    private lateinit var imageViewer: ImageViewer
    private lateinit var sharedPreference: SharedPreference
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
    /**
     * Created with default values in initView and given its priority and intervals only in
     * getMyLocation, just before location updates are requested with it.
     */
    internal lateinit var mLocationRequest: LocationRequest
    var doubleTap = false
    val helper = HelperDate()
    /**
     * Holds STANDARD, SATELLITE or GROUNDS. It is passed to the map-type dialog so the dialog can
     * mark the current choice, and the three map-type callbacks update it.
     */
    private var selectedTypeMapView = STANDARD
    /**
     * Index of the slider page last reported by onPageSelected. onSliderClick opens the
     * full-screen viewer at this index, not at the page that carries the click.
     */
    private var imageOnSliderSelected = 0
    /**
     * Full display height in pixels, measured in initView. The full-screen toggle compares the
     * map's layout height with it to decide which way to switch.
     */
    internal var screenHeight: Int = 0
    private var screenWidth: Int = 0
    /**
     * These four timestamps and fullDay are copied from the item by timingTextViewIn and read
     * again by addEventToDefaultCalendar. Dates are in seconds, as the multiplication by 1000 in
     * addEventToDefaultCalendar shows. A time of 0 is treated as "no time given".
     */
    private var startDateTimestamp = 0L
    private var endDateTimestamp = 0L
    private var startTimeTimestamp = 0L
    private var endTimeTimestamp = 0L
    private var fullDay = false
    /**
     * Both lists are filled in the order of calendarItem.bilder, so index i in the URL list and in
     * the title list refer to the same image. A title may be an empty string, and the title code
     * hides the caption in that case.
     */
    private var listImagesUrl = ArrayList<String>()
    private var listImageTitles = ArrayList<String>()
    /**
     * Set by titleTextView and reused as both the title and the description of the calendar event.
     */
    private var mainTitleIn = ""
    /**
     * Set by locationTextView; addEventToDefaultCalendar appends the street, house number,
     * postcode and city to it for the event location.
     */
    private var locationString = ""
    private var organizerString = ""
    /**
     * String copies of the item's coordinates made by latLngFetch. onMapReady parses the
     * coordinates from calendarItem again instead of reading these fields.
     */
    private var latitude = ""
    private var longitude = ""
    private var webHtmlString = ""
    /**
     * Scrolling is locked while the map is full screen and unlocked again when it returns to its
     * normal height.
     */
    lateinit var scrollView: LockableNestedScrollView
    /**
     * Nullable, so every access in webViewContentSettings uses a safe call; a missing view makes
     * those calls do nothing.
     */
    private var webView: WebView? = null
    /**
     * True until latLngFetch runs. False means the item has no longitude: the map area is
     * collapsed and initMap never asks for the map, so onMapReady is not called and mMap stays
     * unassigned.
     */
    private var mapExistenceFlag = true


    /**
     * Receives the updates requested in the fallback branch of getMyLocation, when no last known
     * location was available. Each result moves the camera and saves the position through
     * onLocationChanged. The callback stays registered until stopLocationUpdates runs in
     * onDestroy.
     */
    private val mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Log.e("onLocationResult()", " " + locationResult.lastLocation)
            locationResult.lastLocation
            onLocationChanged(locationResult.lastLocation)
        }

    }

    /**
     * Sets the layout, reads the item, locks the orientation on phones, works out whether a map
     * exists and then builds the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_single_item_details_activity)

        val intent = intent
        // The cast to the non-null CalendarItems type throws if the extra is missing or of another
        // type, so the activity cannot open without a valid item.
        calendarItem = intent.extras?.get("CALENDAR_ITEM") as CalendarItems
        sharedPreference = SharedPreference(this)
        // The portrait_only boolean resource decides the device class: when it is true the screen
        // is fixed to portrait, otherwise the system may rotate it.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)
        }
        Log.e("calendarItemess", calendarItem.toString())
        // Must come before initView, because mapViewHeight and initMap, both called from initView,
        // read mapExistenceFlag.
        latLngFetch()
        initView()

    }


    /**
     * Binds the views and fills them from calendarItem. It then sizes the map, sets up the
     * toolbar, asks for the map, builds the slider and attaches the click handlers. The order
     * matters: prepareImagesSliderView needs listImagesUrl filled by imagesUrlsFetchForSlider, and
     * mapViewHeight needs screenHeight.
     */
    private fun initView() {

        mainTopCoordinatorLayout = findViewById(R.id.calendar_details_coordinator_layout)
        val toolbar: Toolbar = findViewById(R.id.calendar_details_toolbar)
        val coordinatorLayout: CoordinatorLayout =
            findViewById(R.id.calendar_details_coordinator_layout)
        val transparentView: View = findViewById(R.id.calendar_map_transparent_view)
        scrollView = findViewById(R.id.calendar_details_nestedScrollView)
        calendarMapCurveView = findViewById(R.id.calendar_details_curve_view)
        mapMainRelativeLayout = findViewById(R.id.calendar_details_map_main_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.calendar_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.calendar_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.calendar_map_find_me_button_imageView)

        categoryRecyclerView = findViewById(R.id.calendar_details_category_recyclerView)
        dayTextView = findViewById(R.id.calendar_details_day_textView)
        dateTextView = findViewById(R.id.calendar_details_date_textView)
        titleTextView = findViewById(R.id.calendar_details_title_textView)
        locationTextView = findViewById(R.id.calendar_details_location_textView)
        organizerTextView = findViewById(R.id.calendar_details_city_textView)
        timingTextView = findViewById(R.id.calendar_details_timing_textView)
        locationIconImageView = findViewById(R.id.calendar_details_map_pin_imageView)
        personIconImageView = findViewById(R.id.calendar_details_person_imageView)
        timingIconImageView = findViewById(R.id.calendar_details_timing_imageView)
        locationMainLinearLayout = findViewById(R.id.calendar_details_location_linearLayout)
        personMainLinearLayout = findViewById(R.id.calendar_details_city_linearLayout)
        timingMainLinearLayout = findViewById(R.id.calendar_details_timing_linearLayout)
        appointmentMainLinearLayout = findViewById(R.id.calendar_details_appointment_linearLayout)
        mSlider = findViewById(R.id.calendar_details_images_slider)
        cameraIconImageView = findViewById(R.id.calendar_details_images_titles_camera_imageView)
        imagesTitleTextView = findViewById(R.id.calendar_details_images_titles_textView)
        sliderMainRelativeLayout = findViewById(R.id.calendar_details_slider_view_relativeLayout)
        sliderImagesTitlesLinearLayout =
            findViewById(R.id.calendar_details_images_title_linearLayout)
        curveView = findViewById(R.id.calendar_details_map_curveView)

        // The string resource is parsed with String.toBoolean, which is true only for "true" in
        // any letter case. True gives the curve a height of 40 dp; any other text collapses it to
        // 0.
        if (getString(R.string.curve_view_details_top).toBoolean()) {
            val params: ViewGroup.LayoutParams = curveView.layoutParams
            params.height = helper.dpsToPixels(this, 40)
        } else {
            val params: ViewGroup.LayoutParams = curveView.layoutParams
            params.height = 0
        }




        mLocationRequest = LocationRequest()

        calendarMapCurveView.setBackgroundColor(Color.WHITE)
        // Builds the category list; it runs before the text fields, which do not depend on it.
        categoryRecyclerView()

        // Both the day and the date are formatted by HelperDate from the start date timestamp
        // alone; the end date only appears in the timing row.
        dayTextView.text = helper.getOnlyDaySpell(calendarItem.startDatum)
        dateTextView.text = helper.getDateTimeSpell(calendarItem.startDatum)

        // Each of these helpers fills one row and hides it when its source field is empty. The
        // timing and image helpers also store values in the fields that the calendar export and
        // the slider read later.
        titleTextView()
        locationTextView()
        organizerTextViewFetch()
        timingTextViewIn()
        imagesUrlsFetchForSlider()
        imagesTitlesFetchForSlider()

        webView = findViewById(R.id.calendar_details_webView)
        // Loads the HTML description, or collapses the WebView when the description is empty.
        webViewContentSettings()

        //screen height and width are saved to variables.
        val displayMetrics = DisplayMetrics()
        // Measured before mapViewHeight and before the full-screen toggle is attached, because
        // both depend on screenHeight.
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        println("screenHeight  $screenHeight")
        println("screenWidth  $screenWidth")
        // Gives the map its configured height, or collapses it when the item has no longitude.
        mapViewHeight()


        coordinatorLayout.setBackgroundColor(Color.WHITE)

        // The toolbar becomes the action bar with an up arrow, a black title from
        // R.string.calendar_title and a tinted navigation icon. Its navigation click goes to
        // onBackPressed.
        setSupportActionBar(toolbar)
        val supportActionBar: androidx.appcompat.app.ActionBar? = supportActionBar
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.setTitle(R.string.calendar_title)

            // The cast assumes the toolbar's first child is the title TextView; the title is then
            // shown at 18 sp.
            toolbar.getChildAt(0).let {
                (it as TextView).textSize = 18f
            }
        }

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // SRC_ATOP keeps the icon's shape and paints it in colorDefaultTint.
        toolbar.navigationIcon?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )
        // Only asks for the map when a longitude exists; onMapReady runs later, when the map is
        // ready.
        initMap()
        // Builds the slider from listImagesUrl, which imagesUrlsFetchForSlider has already filled.
        prepareImagesSliderView()
        // Created before the find-me handler is attached; getMyLocation and stopLocationUpdates
        // both use this client.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // Opens the map-type picker with the titles and window position from MainConfig and the
        // current selection. The user's choice comes back in onStandardClicked, onSatelliteClicked
        // or onGroundsClicked.
        mapTypeMenuIconImageView.setOnClickListener {
            println("mapTypeMenuIconImageView tapped")
            val dialog: DialogFragment = MapViewTypeCustomDialog.newInstance(
                mainConfig.mapTypeTitle,
                mainConfig.mapTypeStandardTitle,
                mainConfig.mapTypeSatelliteTitle,
                mainConfig.mapTypeGroundsTitle,
                selectedTypeMapView,
                mainConfig.windowPositionX,
                mainConfig.windowPositionY
            )
            // DialogFragment.show can throw when the activity state has already been saved, so the
            // exception is printed instead of ending the activity.
            try {
                dialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", Unit.toString())
            }
        }
        mapFullScreenIconImageView.setOnClickListener {
            //toggles the map between the full screen height and its configured height
            val params = mapMainRelativeLayout.layoutParams
            // Example: with a configured height of 250 dp on a density of 2, the normal height is
            // 500 px. On a 1920 px screen the first tap sets 1920 px and locks the scroll view;
            // the next tap finds 1920 equal to screenHeight and goes back to 500 px with scrolling
            // on.
            if (params.height == screenHeight) {
                params.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
                scrollView.setScrollingEnabled(true)
            } else {
                params.height = screenHeight
                scrollView.setScrollingEnabled(false)
            }
            // Changing the height in place on the existing LayoutParams has no visible effect
            // until a new layout pass is requested.
            mapMainRelativeLayout.requestLayout()
        }
        mapUserLocationIconImageView.setOnClickListener {
            println("mapUserLocationIconImageView tapped")
            // Leads either to the permission dialog or, when both location permissions are held,
            // straight to getMyLocation.
            getLocationPermission()
        }
        appointmentMainLinearLayout.setOnClickListener {
            println("appointmentMainLinearLayout tapped")
            // Leads either to the calendar-permission dialog or, when both calendar permissions
            // are held, straight to addEventToDefaultCalendar.
            getCalendarPermission()
        }
        //keeps the scroll view from taking the touches meant for the map
        transparentView.setOnTouchListener { view, _ ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            // Returning false leaves the event unconsumed, so the touch still reaches the map
            // below the transparent view.
            false
        }
    }

    /**
     * Copies the coordinates from the item and decides from the longitude alone whether the map is
     * shown.
     */
    private fun latLngFetch() {
        longitude = calendarItem.lng
        latitude = calendarItem.lat
        println("mapExist longitude enceFlag"+longitude)
        // Only the longitude is checked: an empty latitude with a non-empty longitude still counts
        // as a map, and onMapReady then skips the marker because parsing the latitude fails.
        mapExistenceFlag = longitude.isNotEmpty()
        println("mapExistenceFlag"+mapExistenceFlag)
    }

    /**
     * Lays out the item's categories as chips that fill a row from the start and wrap onto new
     * rows, with CalendarCategoryItemAdapter drawing each one.
     */
    private fun categoryRecyclerView() {
        categoryRecyclerView = findViewById(R.id.calendar_details_category_recyclerView)
        categoryRecyclerView.setPadding(0, 0, 0, 0)
        // FlexboxLayoutManager with WRAP and ROW places the chips left to right and starts a new
        // row when one is full; STRETCH gives every chip in a row the same height.
        val horUserIntelliLayoutManager = FlexboxLayoutManager(this).apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
            alignItems = AlignItems.STRETCH
        }
        println("Picasso calendar.calendar" + calendarItem.kategorien.size)
        categoryRecyclerView.adapter = CalendarCategoryItemAdapter(calendarItem.kategorien)
        categoryRecyclerView.layoutManager = horUserIntelliLayoutManager
        helper.getCalendarStartDateTime(1567288800L, 1567321200L)
    }

    /**
     * Shows the title with 12 dp of space above it; an empty title gets no padding, so no gap is
     * left.
     */
    private fun titleTextView() {
        mainTitleIn = calendarItem.bezeichnung
        if (mainTitleIn.isNotEmpty()) {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            titleTextView.requestLayout()
        } else {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, 0, 0, 0)
            titleTextView.requestLayout()
        }
    }

    /**
     * Builds the location row from the place name and the address parts of the item. The row is
     * hidden whenever the place name is empty, even if the address fields have content.
     */
    private fun locationTextView() {
        locationString = calendarItem.veranstaltungsort
        val street = calendarItem.strasse
        val houseNumber = calendarItem.hausnummer
        val post = calendarItem.plz
        val city = calendarItem.ort

        if (locationString.isNotEmpty()) {
            // Example: place "Hall", street "Main", number "5", postcode "12345", city "Town"
            // gives three lines: "Hall", "Main 5", "12345 Town". With postcode and city both empty
            // the same parts are joined by spaces on one line, for example "Hall Main 5  ".
            if (post.isNotEmpty() || city.isNotEmpty()) {
                locationTextView.setText(
                    locationString + '\n' + street + " " + houseNumber + '\n' + post + " " + city
                )
            } else {
                locationTextView.setText(
                    locationString + " " + street + " " + houseNumber + " " + post + " " + city
                )
            }
            locationMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 15), 0, 0)
            locationMainLinearLayout.requestLayout()
        } else {
            locationTextView.text = locationString
            locationMainLinearLayout.layoutParams.height = -15
            locationMainLinearLayout.setPadding(0, 0, 0, 0)
            locationMainLinearLayout.requestLayout()
            // GONE removes the row from the layout, so the rows below move up.
            locationMainLinearLayout.visibility = View.GONE
        }
    }

    @SuppressLint("NewApi")
    private fun webViewContentSettings() {
        webHtmlString = calendarItem.beschreibung
        if (webHtmlString.isNotEmpty()) {
            webView?.visibility = View.VISIBLE

            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
            webView?.let { it.webViewClient = CustomWebViewClient(this, it) }
            webView?.webChromeClient = CustomWebChromeClient(this)
            // loadDataWithBaseURL is given the HTML as UTF-8 text/html; with a null base URL
            // relative links in the HTML have no page to resolve against.
            webView?.loadDataWithBaseURL(null, webHtmlString, "text/html", "UTF-8", null)
            webView?.setBackgroundColor(Color.TRANSPARENT)
        } else {
            webView?.layoutParams?.height = 0
            webView?.visibility = View.INVISIBLE
            webView?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Shows the organizer with 10 dp above it. An empty organizer makes the row INVISIBLE, where
     * the location row uses GONE.
     */
    private fun organizerTextViewFetch() {
        organizerString = calendarItem.veranstalter
        if (organizerString.isNotEmpty()) {
            organizerTextView.text = organizerString
            personMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            personMainLinearLayout.requestLayout()
        } else {
            organizerTextView.text = organizerString
            personMainLinearLayout.layoutParams.height = -15
            personMainLinearLayout.setPadding(0, 0, 0, 0)
            personMainLinearLayout.requestLayout()
            personMainLinearLayout.visibility = View.INVISIBLE
        }
    }


    /**
     * Builds the timing text from the all-day flag and the start and end dates and times, and
     * stores them in fields for the calendar export. Example outputs: all day gives "Ganztägig";
     * different dates and different times give "Von <start date> <start time> Uhr bis <end date>
     * -<end time> Uhr "; the same date with an end time of 0 gives "Ab <start time> Uhr ".
     */
    private fun timingTextViewIn() {
        fullDay = calendarItem.isGanztag
        startDateTimestamp = calendarItem.startDatum
        endDateTimestamp = calendarItem.endeDatum
        startTimeTimestamp = calendarItem.startUhrzeit
        endTimeTimestamp = calendarItem.endeUhrzeit
        if (fullDay) {
            timingTextView.text = "Ganztägig"
            timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            timingMainLinearLayout.requestLayout()
        } else {
            // Dates differ. startDateText, endDateText and startTimeText are used only in the
            // branch where the start and end times are equal; the other branch formats the values
            // again inline.
            if (startDateTimestamp != endDateTimestamp) {
                val startDateText = helper.getDateTimeSpell(startDateTimestamp)
                val endDateText = helper.getDateTimeSpell(endDateTimestamp)
                val startTimeText = helper.getOnly24HTime(startTimeTimestamp)
                if (startTimeTimestamp != endTimeTimestamp) {
                    timingTextView.text =
                        "Von " + helper.getDateTimeSpell(startDateTimestamp) + ' ' + helper.getOnly24HTime(
                            startTimeTimestamp
                        ) + ' ' + "Uhr bis " + helper.getDateTimeSpell(
                            endDateTimestamp
                        ) + " -" + helper.getOnly24HTime(endTimeTimestamp) + ' ' + "Uhr "
                    timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                    timingMainLinearLayout.requestLayout()
                } else {
                    // Equal times on different dates give "Von <start date> <time> Uhr <end
                    // date>", with no second time.
                    timingTextView.text =
                        "Von " + startDateText + ' ' + startTimeText + ' ' + "Uhr " + endDateText
                    timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                    timingMainLinearLayout.requestLayout()
                }
            } else {
                // Same date: an end time of 0 is taken as open-ended, which gives the "Ab" form.
                if (startTimeTimestamp != endTimeTimestamp) {
                    if (endTimeTimestamp != 0L) {
                        timingTextView.text =
                            "Von " + helper.getOnly24HTime(startTimeTimestamp) + ' ' + "Uhr bis " + helper.getOnly24HTime(
                                endTimeTimestamp
                            ) + ' ' + "Uhr "
                        timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                        timingMainLinearLayout.requestLayout()
                    } else {
                        timingTextView.text =
                            "Ab " + helper.getOnly24HTime(startTimeTimestamp) + ' ' + "Uhr "
                        timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                        timingMainLinearLayout.requestLayout()
                    }
                } else {
                    // Same date and equal times, including both times 0, means there is no time to
                    // show, so the row is emptied and hidden.
                    timingTextView.text = ""
                    timingMainLinearLayout.layoutParams.height = -15
                    timingMainLinearLayout.setPadding(0, 0, 0, 0)
                    timingMainLinearLayout.requestLayout()
                    timingMainLinearLayout.visibility = View.INVISIBLE
                }
            }
        }


    }

    /**
     * Appends one URL for each entry of calendarItem.bilder, in order. The list is never cleared,
     * so a second call would add the URLs again.
     */
    private fun imagesUrlsFetchForSlider() {
        calendarItem.bilder.indices.forEach { i ->
            listImagesUrl.add(calendarItem.bilder[i].url)
        }

    }

    /**
     * Appends the titles in the same order as the URLs and shows the first one under the slider.
     * Titles of later pages are shown by onPageSelected.
     */
    private fun imagesTitlesFetchForSlider() {
        calendarItem.bilder.indices.forEach { i ->
            listImageTitles.add(calendarItem.bilder[i].bezeichnung)
        }
        if (listImageTitles.isNotEmpty()) {
            imagesTitleTextView.text = listImageTitles[0]
        }

    }

    /**
     * Turns each image URL into a slider page, or hides the whole slider area when there are no
     * images. Each page loads its image center-cropped through Glide's RequestOptions, shows a
     * progress bar while loading and reports clicks to onSliderClick.
     */
    private fun prepareImagesSliderView() {
        if (listImagesUrl.isNotEmpty()) {
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, 20), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.VISIBLE
            val valuesRequest = RequestOptions()
            valuesRequest.centerCrop()
            listImagesUrl.indices.forEach { i ->
                val textSliderView = DefaultSliderView(this)

                textSliderView
                    .image(listImagesUrl[i])
                    .setRequestOption(valuesRequest)
                    .setOnSliderClickListener(this)
                    .setProgressBarVisible(true)
                //add your extra information
                textSliderView.bundle(Bundle())
                // The page's bundle holds its URL under "extra".
                textSliderView.bundle.putString("extra", listImagesUrl[i])
                mSlider.addSlider(textSliderView)
            }
            // The slider starts at page 0 with the custom indicator from the layout. Page changes
            // go to onPageSelected, and auto-cycling is stopped so pages only change when the user
            // swipes.
            mSlider.setPresetTransformer(SliderLayout.Transformer.Default)
            mSlider.setCustomIndicator(findViewById(R.id.calendar_details_slider_custom_indicator))
            mSlider.currentPosition = 0
            mSlider.clearAnimation()
            mSlider.addOnPageChangeListener(this)
            mSlider.stopAutoCycle()
            // With one image, a transformer whose onTransform does nothing replaces the preset
            // transformer, so the single page is drawn without any transform.
            if (listImagesUrl.size < 2) {
                mSlider.stopAutoCycle()
                //a single image is shown without a page transformation
                mSlider.setPagerTransformer(false, object : BaseTransformer() {
                    override fun onTransform(view: View, position: Float) {
                    }
                })
            }
        } else {
            // No images: the slider area gets no padding and is set to GONE, so it takes no space.
            sliderMainRelativeLayout.layoutParams.height = -15
            sliderMainRelativeLayout.setPadding(0, 0, 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.GONE
        }

    }

    /**
     * Opens the full-screen image viewer at the given index, with an overlay that shows the image
     * title in a bottom sheet. Fresco is set up with progressive JPEG, network resize and
     * downsampling each time the viewer opens. Swiping in the viewer moves the slider behind it to
     * the same page.
     */
    private fun showPicker(position: Int) {
        //get the height and width of the screen
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenHeight = displayMetrics.heightPixels
        val screenWidth = displayMetrics.widthPixels

        Log.e("showPicker()", " zubi")
        Fresco.initialize(
            this, ImagePipelineConfig.newBuilder(this)
                .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build()
        )

        val builder = ImageViewer.Builder(this, listImagesUrl)
            .setStartPosition(position)
            .setImageChangeListener {
                // Keeps the slider in step with the viewer, so after the viewer is closed the
                // slider shows the last image that was viewed.
                mSlider.currentPosition = it
                changeFullImageDetails(it)
            }
            .setOverlayView(ImageViewerOverlay(this))

        val overlayView = ImageViewerOverlay(this)
        // Both views are kept in fields because changeFullImageDetails updates them on every image
        // change.
        detailsFullScreenTextView = overlayView.findViewById(R.id.upon_image_view_text)
        fullDetailsBtnImageView = overlayView.findViewById(R.id.text_segment_imageView)
        overlayView.findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            // The close button dismisses through imageViewer, which is assigned below at 613; the
            // button can only be tapped once the viewer is showing, so the field is set by then.
            imageViewer.onDismiss()
        }

        // Guards against an index past the end of the title list.
        if (position < listImageTitles.size) {
            overlayView.findViewById<TextView>(R.id.upon_image_view_text).text =
                listImageTitles[position]
        }

        overlayView.findViewById<TextView>(R.id.upon_image_view_text).movementMethod =
            ScrollingMovementMethod()

        // Must be set before the viewer opens, because changeFullImageDetails, called on image
        // changes, uses this lateinit field.
        bottomSheetBehavior = BottomSheetBehavior.from(overlayView.findViewById(R.id.bottom_sheet))

        // Example: on a 1920 px screen with a density of 3, the sheet is 1920 - 330 = 1590 px
        // tall, leaving 110 dp above it.
        overlayView.findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height =
            screenHeight - helper.dpsToPixels(this, 110)
        overlayView.findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()
        // The text button switches the sheet between expanded and collapsed.
        overlayView.findViewById<ImageView>(R.id.text_segment_imageView).setOnClickListener {
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        imageViewer = builder
            .setOverlayView(overlayView)
            .setOnDismissListener(object : ImageViewer.OnDismissListener {
                // Puts back the white status bar that onSliderClick turned black before opening
                // the viewer.
                override fun onDismiss() {
                    Log.e("listGaso()", "setOnDismissListener")
                    // The two-argument getColor exists from API 23; from API 21 the one-argument
                    // form is used, and below 21 the status bar colour is left unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.statusBarColor = resources.getColor(R.color.colorWhite, theme)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.statusBarColor = resources.getColor(R.color.colorWhite)
                    }
                }
            })
            .show()

    }

    /**
     * Matches the viewer overlay to the image at position. Example with titles ["A", ""]: position
     * 0 shows the text button, puts "A" in the sheet and collapses it; position 1 clears the text
     * and hides both the button and the sheet. A position past the list, or an empty list, also
     * hides both.
     */
    private fun changeFullImageDetails(position: Int) {
        if (listImageTitles.isNotEmpty()) {
            if (position < listImageTitles.size) {
                if (listImageTitles[position].isNotEmpty()) {
                    fullDetailsBtnImageView.visibility = View.VISIBLE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    detailsFullScreenTextView.text = listImageTitles[position]
                } else {
                    fullDetailsBtnImageView.visibility = View.INVISIBLE
                    detailsFullScreenTextView.text = ""
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
            } else {
                fullDetailsBtnImageView.visibility = View.INVISIBLE
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        } else {
            fullDetailsBtnImageView.visibility = View.INVISIBLE
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Assigned in showPicker; reading it before the viewer has opened once would throw.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>

    /**
     * Makes the status bar black to match the viewer, then opens it at the page last reported by
     * onPageSelected.
     */
    override fun onSliderClick(slider: BaseSliderView) {
        println("onSliderClick ")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.colorBlack, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.colorBlack)
        }
        showPicker(imageOnSliderSelected)
    }

    /**
     * Required by ViewPagerEx.OnPageChangeListener; scroll offsets are not used.
     */
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageScrollStateChanged(state: Int) {
        println("onPageScrollStateChanged  $state")

    }

    /**
     * Remembers the page for onSliderClick and shows its title under the slider. An empty title
     * collapses the caption to height 0 and GONE; a non-empty one makes it wrap its content with
     * 10 dp above. When the title list is empty, the caption is left as it is.
     */
    override fun onPageSelected(position: Int) {
        println("onPageSelected  $position")
        imageOnSliderSelected = position
        if (listImageTitles.isNotEmpty()) {
            if (position < listImageTitles.size) {

                imagesTitleTextView.text = listImageTitles[position]
                if (listImageTitles[position].isNotEmpty()) {
                    sliderImagesTitlesLinearLayout.layoutParams.height =
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    sliderImagesTitlesLinearLayout.setPadding(
                        0,
                        helper.dpsToPixels(this, 10), 0, 0
                    )
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.VISIBLE
                } else {
                    // An empty title is still written, so the hidden caption holds no text from an
                    // earlier page.
                    imagesTitleTextView.text = listImageTitles[position]
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0
                    sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            } else {
                // A page index past the title list clears the caption and hides it.
                imagesTitleTextView.text = ""
                sliderImagesTitlesLinearLayout.layoutParams.height = 0
                sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }

        }
        Log.e("toast reform", "eeee $position")

    }

    /**
     * Moves the camera to the default position from MainConfig first, so the map shows something
     * even when the item's coordinates cannot be read. It then adds the item's marker and moves
     * the camera to it at DEFAULT_ZOOM. mMap is assigned only here; every later map call depends
     * on this callback having run.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        println("Map is Ready")

        mMap = googleMap
        mMap.clear()
        val initLatLng = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Log.e("defaultLatitude", "${mainConfig.defaultLatitude}")
        Log.e("defaultLongitude", "${mainConfig.defaultLongitude}")
        mMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                initLatLng,
                mainConfig.defaultMapZoomLevel
            )
        )

        // The built-in my-location button is turned off; the layout's own find-me button does that
        // job through getLocationPermission.
        mMap.uiSettings.isMyLocationButtonEnabled = false
        //this line disables google maps compass.
        mMap.uiSettings.isCompassEnabled = false
        // Bottom padding of 100 px moves the map's controls and its centre point up from the
        // bottom edge.
        mMap.setPadding(0, 0, 0, 100)

        // A blank or non-numeric coordinate leaves the map without a marker.
        val latitude = calendarItem.lat.trim().toDoubleOrNull() ?: return
        val longitude = calendarItem.lng.trim().toDoubleOrNull() ?: return
        val placeLatLon = LatLng(latitude, longitude)

        // With street and city both empty the marker title is one line joined by spaces; otherwise
        // it is three lines: place, street and number, postcode and city. The snippet is the
        // organizer.
        if (calendarItem.strasse.isEmpty() && calendarItem.ort.isEmpty()) {
            mMap.addMarker(
                MarkerOptions()
                    .position(
                        placeLatLon
                    )
                    .title(
                        calendarItem.veranstaltungsort + " " + calendarItem.strasse + " " + calendarItem.hausnummer + " " + calendarItem.plz + " " + calendarItem.ort
                    )
                    .snippet(calendarItem.veranstalter)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
            )
        } else {
            mMap.addMarker(
                MarkerOptions()
                    .position(
                        placeLatLon
                    )
                    .title(
                        calendarItem.veranstaltungsort + '\n' + calendarItem.strasse + " " + calendarItem.hausnummer + '\n' + calendarItem.plz + " " + calendarItem.ort
                    )
                    .snippet(calendarItem.veranstalter)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
            )
        }
        // Replaces the default camera position from above with the marker at zoom 15.
        moveCamera(placeLatLon, DEFAULT_ZOOM)
        // Info windows for markers on this map are built by CustomMarkerInfoWindow.
        mMap.setInfoWindowAdapter(CustomMarkerInfoWindow(this))
    }

    /**
     * Gives the map container and the map fragment's view the configured height in dp and turns
     * scrolling on, or collapses the container when the item has no longitude. runOnUiThread runs
     * the block at once when it is already called on the UI thread, as it is from initView.
     */
    internal fun mapViewHeight() {
        if (mapExistenceFlag) {
            runOnUiThread {

                mapMainRelativeLayout.layoutParams.height =
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapMainRelativeLayout.requestLayout()
                //Creating a new RelativeLayout.LayoutParams object
                val dpsToPixels: Int = helper.dpsToPixels(this, mainConfig.mapViewHeight)
                // The container gets a new params object with full width and the configured
                // height, replacing the height set just above.
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, dpsToPixels
                )
                mapMainRelativeLayout.layoutParams = params
                mapMainRelativeLayout.requestLayout()
                val mapFragment: SupportMapFragment? =
                    supportFragmentManager.findFragmentById(R.id.calendar_details_map) as SupportMapFragment?


                val mapViewr: View = mapFragment?.view!!
                mapViewr.layoutParams.height =
                    helper.dpsToPixels(
                        this,
                        mainConfig.mapViewHeight
                    )
                mapFragment?.view!!.layoutParams = mapViewr.layoutParams

                scrollView.setScrollingEnabled(true)
            }

        } else {
            // No longitude: the container height is set to mainConfig.zeroFloat and it is made
            // INVISIBLE.
            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Requests the map only when a longitude exists and the fragment is found; in every other case
     * onMapReady is never called.
     */
    private fun initMap() {
        println("Map initMap")

        if (mapExistenceFlag) {
            val mapFragment: SupportMapFragment? =
                supportFragmentManager.findFragmentById(R.id.calendar_details_map) as SupportMapFragment?
            if (mapFragment != null) {
                mapFragment.getMapAsync(this)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun getDeviceLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val task = mFusedLocationProviderClient.lastLocation
                task.addOnCompleteListener(this) { task ->
                    if (task.isSuccessful && task.result != null) {
                        val currentLocation = task.result
                        moveCamera(
                            LatLng(
                                currentLocation?.latitude!!,
                                currentLocation.longitude
                            ), DEFAULT_ZOOM
                        )
                    } else {
                        config.showCustomDialogForInnerLocation(this)
                        Log.e("toast reform", "nable to get current location")
                    }
                }
            }
        } catch (e: SecurityException) {
        }
    }

    /**
     * Jumps the camera without animation, unlike getMyLocation and onLocationChanged, which
     * animate.
     */
    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Gate for getMyLocation: it becomes true only after both location permissions are found
     * granted, or after the first result in a location permission request is granted.
     */
    private var mLocationPermissionsGranted = false
    private var mCalendarPermissionsGranted = false
    /**
     * Assigned only in onMapReady. Map-type callbacks, getMyLocation and onLocationChanged all use
     * it and assume the map is ready.
     */
    internal lateinit var mMap: GoogleMap

    /**
     * Adds the event straight away when both READ_CALENDAR and WRITE_CALENDAR are granted.
     * Otherwise it shows a yes/no dialog with the texts from MainConfig; "yes" asks the system for
     * both permissions under PERMISSIONS_REQUEST_WRITE_CALENDAR, and the answer arrives in
     * onRequestPermissionsResult. "No" only prints a line.
     */
    private fun getCalendarPermission() {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                READ_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                applicationContext,
                WRITE_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED) {
            //permission to use the calendar is granted.
            addEventToDefaultCalendar()
        } else {
            println("getLocationPermission: called 4")
            val dialog: DialogFragment =
                CustomAlertDialogFragment.newInstance(
                    mainConfig.alertEventServicesTitle,
                    mainConfig.alertEventServicesMessage,
                    mainConfig.eventServicesActionTitleOne,
                    mainConfig.eventServicesActionTitleTwo,
                    2
                )
            try {
                dialog.show(supportFragmentManager, "yesNoAlert")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", Unit.toString())
            }

            (dialog as CustomAlertDialogFragment).setOnYesNoClick(object :
                CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {
                    println("onYesClicked")
                    ActivityCompat.requestPermissions(
                        this@CalendarSingleItemDetailsActivity,
                        arrayOf(
                            READ_CALENDAR, WRITE_CALENDAR
                        ),
                        PERMISSIONS_REQUEST_WRITE_CALENDAR
                    )
                }

                override fun onNoClicked() {
                    println("onNoClicked")
                }
            })
        }
    }

    /**
     * Goes to getMyLocation only when both FINE_LOCATION and COURSE_LOCATION are granted. If
     * either is missing it shows the GeneralDialogFragment; its OK button reaches onOkClicked,
     * which asks the system for both, and Cancel does nothing.
     */
    private fun getLocationPermission() {
        println("getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(
                applicationContext, FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            println("getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(
                    applicationContext, COURSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                //permission to find location is granted.
                println("getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                getMyLocation()
            } else {
                println("getLocationPermission: called 4")
                val dialog: DialogFragment =
                    GeneralDialogFragment.newInstance(
                        mainConfig.alertLocationServicesTitle,
                        mainConfig.alertLocationServicesMessage,
                        mainConfig.locationServicesActionTitleOne,
                        mainConfig.locationServicesActionTitleTwo
                    )
                try {
                    dialog.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("e", Unit.toString())
                }
            }
        } else {
            println("getLocationPermission: called 5")
            val dialog: DialogFragment =
                GeneralDialogFragment.newInstance(
                    mainConfig.alertLocationServicesTitle,
                    mainConfig.alertLocationServicesMessage,
                    mainConfig.locationServicesActionTitleOne,
                    mainConfig.locationServicesActionTitleTwo
                )
            try {
                dialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", Unit.toString())
            }
        }

    }

    /**
     * Set when a snackbar sends the user to this app's settings screen; onResume checks the
     * matching permissions once after the user comes back and then clears the flag.
     */
    private var goToSettingsFlag = false
    private var goToSettingsFlagForCalendar = false
    /**
     * Handles three cases on return: GlobalApplication asks for a location fetch, the user comes
     * back from the settings screen after a location denial, or comes back after a calendar
     * denial. Each flag is cleared before it is acted on, so each return is handled only once.
     */
    override fun onResume() {
        super.onResume()
        println("onResume, CalendarSingleItemDetailsActivity")
        // The !! throws if GlobalApplication.settingForLocationFlag is null. When it is true, the
        // flag is reset and the location is fetched only if config.canGetLocation allows it.
        if (GlobalApplication.settingForLocationFlag!!) {
            Log.e("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                Log.e("canGetLocation()", " " + GlobalApplication.settingForLocationFlag)
                getMyLocation()
            }
        }

        // Same two checks as getLocationPermission, but without showing any dialog: if a
        // permission is still missing, the stored location is cleared instead.
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(
                    applicationContext, FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                println("getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                        applicationContext, COURSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    //permission to find location is granted.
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
        // If both calendar permissions were granted in settings, the pending event is added;
        // otherwise nothing happens.
        if (goToSettingsFlagForCalendar) {
            goToSettingsFlagForCalendar = false
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                //permission to use the calendar is granted.
                addEventToDefaultCalendar()
            } else {
                println("nop permission")
            }
        }
    }

    /**
     * OK in the location dialog asks the system for both location permissions; the answer arrives
     * in onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST_CODE.
     */
    override fun onOkClicked(dialog: GeneralDialogFragment) {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(FINE_LOCATION, COURSE_LOCATION),
            LOCATION_PERMISSION_REQUEST_CODE
        )
    }

    override fun onCancelClicked(dialog: GeneralDialogFragment) {
    }

    /**
     * Stops the updates that mLocationCallback receives, since they would otherwise keep arriving
     * after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopLocationUpdates()
    }

    /**
     * Handles the answers to the calendar and location permission requests. Only grantResults[0],
     * the result for the first permission in the request (READ_CALENDAR or FINE_LOCATION), decides
     * whether the request counts as granted. An empty result means the request was cancelled, and
     * nothing more happens.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")
        when (requestCode) {
            PERMISSIONS_REQUEST_WRITE_CALENDAR -> {
                mCalendarPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                        println("onRequestPermissionsResult: permission granted")
                        mCalendarPermissionsGranted = true
                        addEventToDefaultCalendar()
                    } else {
                        println("onRequestPermissionsResult: permission not granted")
                        mCalendarPermissionsGranted = false
                        var someDenied = false
                        // Sorts each requested permission into three cases. Rationale shown:
                        // denied, may be asked again. Granted: allowed. Neither: "don't ask again"
                        // was chosen, so only the settings screen can change it. Example: the user
                        // ticked "don't ask again" on READ_CALENDAR, so the rationale check is
                        // false, the permission is not granted, someDenied becomes true and the
                        // snackbar appears.
                        permissions.forEach {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                                println("denied  $it")
                            } else if (ActivityCompat.checkSelfPermission(
                                    this,
                                    it
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                println("allowed  $it")
                            } else {
                                //set to never ask again
                                println("set to never ask again  $it")
                                someDenied = true
                            }
                        }
                        if (someDenied) {
                            println("somePermissionsForeverDenied")
                            // The snackbar's action sets goToSettingsFlagForCalendar and opens
                            // this app's details screen, so onResume can check the calendar
                            // permissions again when the user comes back.
                            val snackbar = Snackbar
                                .make(
                                    mainTopCoordinatorLayout,
                                    mainConfig.snackbarCalendarMessage,
                                    Snackbar.LENGTH_LONG
                                )
                                .setAction(mainConfig.snackbarCalendarBtnTitle) {
                                    goToSettingsFlagForCalendar = true
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    // The "package:" URI with this app's package name opens the
                                    // details page of this app rather than a general settings
                                    // list.
                                    intent.data = Uri.parse("package:" + this@CalendarSingleItemDetailsActivity.getPackageName())
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                    startActivity(intent)
                                }
                            val snackTxtV = snackbar
                                .view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                            // Allows the snackbar message more lines than the default, as set by
                            // mainConfig.maxLinesSnackBar.
                            snackTxtV.maxLines = mainConfig.maxLinesSnackBar
                            snackbar.setCallback(object : Snackbar.Callback() {
                                override fun onDismissed(snackbar: Snackbar?, event: Int) {
                                    super.onDismissed(snackbar, event)
                                }
                            })
                            snackbar.show()
                        }
                    }
                }
            }
            // Location answer: on success the device location is fetched; on refusal the stored
            // location is cleared and the same three-way sorting as for the calendar decides
            // whether to offer the settings snackbar.
            LOCATION_PERMISSION_REQUEST_CODE -> {
                //if request is cancelled, the result arrays are empty.
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                        println("onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                    } else {
                        //save location as false
                        locationSavedFalse()

                        println("onRequestPermissionsResult: permission faffiled")
                        mLocationPermissionsGranted = false
                        if (!mLocationPermissionsGranted) {
                            var someDenied = false
                            permissions.forEach {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                                    println("denied  $it")
                                    locationSavedFalse()
                                } else if (ActivityCompat.checkSelfPermission(
                                        this,
                                        it
                                    ) == PackageManager.PERMISSION_GRANTED
                                ) {
                                    println("allowed  $it")
                                    getMyLocation()
                                } else {
                                    //set to never ask again
                                    println("set to never ask again  $it")
                                    locationSavedFalse()
                                    someDenied = true
                                }
                            }
                            if (someDenied) {
                                println("somePermissionsForeverDenied")
                                val snackbar = Snackbar
                                    .make(
                                        mainTopCoordinatorLayout,
                                        mainConfig.snackbarLocationMessage,
                                        Snackbar.LENGTH_LONG
                                    )
                                    .setAction(mainConfig.snackbarLocationBtnTitle) {
                                        // Marks the trip to settings so onResume checks the
                                        // location permissions again when the user comes back.
                                        goToSettingsFlag = true
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.action =
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        intent.data =
                                            Uri.parse("package:" + this@CalendarSingleItemDetailsActivity.getPackageName())
                                        intent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                        startActivity(intent)
                                    }
                                val snackTxtV = snackbar
                                    .view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                                snackTxtV.maxLines = mainConfig.maxLinesSnackBar
                                snackbar.setCallback(object : Snackbar.Callback() {
                                    override fun onDismissed(snackbar: Snackbar?, event: Int) {
                                        super.onDismissed(snackbar, event)
                                    }
                                })
                                snackbar.show()
                            }
                        }
                    }
                }
            }else ->{

        }
        }
    }

    /**
     * Stops auto-cycling while the activity is not visible.
     */
    override fun onStop() {
        super.onStop()
        mSlider.stopAutoCycle()
    }

    /**
     * Builds an ACTION_INSERT Intent for a calendar event with the item's title, address and
     * times, and starts it so a calendar app opens prefilled. startActivity throws
     * ActivityNotFoundException when no app handles the Intent. The begin and end times depend on
     * the all-day flag, whether the dates differ, and which times are 0.
     */
    private fun addEventToDefaultCalendar() {
        val cal: Calendar = Calendar.getInstance()
        val intent = Intent(Intent.ACTION_INSERT)
        intent.type = "vnd.android.cursor.item/event"
        intent.putExtra(CalendarContract.Events.TITLE, mainTitleIn)
        // Example: place "Hall", street "Main", number "5", postcode "12345", city "Town" gives
        // "Hall Main 5 12345 Town". Empty parts still add their leading space.
        intent.putExtra(
            CalendarContract.Events.EVENT_LOCATION,
            locationString
                .plus(' ' + calendarItem.strasse)
                .plus(' ' + calendarItem.hausnummer)
                .plus(' ' + calendarItem.plz)
                .plus(' ' + calendarItem.ort)
        )
        intent.putExtra(
            CalendarContract.Events.DESCRIPTION,
            mainTitleIn
        )

        // All-day items and items that start and end on the same date are handled in the branch
        // below. Multi-day items get their begin and end from their own dates and times.
        if (fullDay || startDateTimestamp == endDateTimestamp) {
            // Equal start and end times: when both are 0 the event is exported as all day in UTC,
            // ending at the value helper.getCalendarAddOneDay gives for the start date.
            if (startTimeTimestamp == endTimeTimestamp) {
                if (startTimeTimestamp == 0L) {
                    println("startTimeTimestamp == 0   ")
                    val pradaux = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    // Dates are stored in seconds; times 1000 gives the milliseconds Date expects.
                    // Example: 86400 s becomes 86,400,000 ms.
                    val dateIn = Date(startDateTimestamp.toLong() * 1000)
                    val yearStart = SimpleDateFormat("yyyy").format(dateIn)
                    val monthStart = SimpleDateFormat("MM").format(dateIn)
                    val dayStart = SimpleDateFormat("dd").format(dateIn)

                    pradaux.setTimeZone(TimeZone.getTimeZone("UTC"))
                    pradaux.set(
                        yearStart.toInt(),
                        monthStart.toInt(),
                        dayStart.toInt(),
                        0,
                        0,
                        0
                    )
                    pradaux.setTime(dateIn)
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
                    intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC"))
                    intent.putExtra(
                        CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                        pradaux.timeInMillis
                    )
                    intent.putExtra(
                        CalendarContract.EXTRA_EVENT_END_TIME,
                        helper.getCalendarAddOneDay(startDateTimestamp)
                    )
                }
            } else {
                // Both times set: the begin joins the start date with the start time, and the end
                // joins the end date with the end time, through
                // getCalendarStartDateTimeWithOutUTC.
                if (startTimeTimestamp != 0L && endTimeTimestamp != 0L) {
                    intent.putExtra(
                        CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                        helper.getCalendarStartDateTimeWithOutUTC(
                            calendarItem.startDatum.toLong(),
                            calendarItem.startUhrzeit
                        )
                    )
                    intent.putExtra(
                        CalendarContract.EXTRA_EVENT_END_TIME,
                        helper.getCalendarStartDateTimeWithOutUTC(
                            calendarItem.endeDatum.toLong(),
                            calendarItem.endeUhrzeit
                        )
                    )
                } else if (startTimeTimestamp == 0L && endTimeTimestamp != 0L) {
                    intent.putExtra(
                        CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                        helper.getCalendarStartDateTimeWithOutUTC(
                            calendarItem.startDatum.toLong(),
                            calendarItem.startUhrzeit
                        )
                    )
                    intent.putExtra(
                        CalendarContract.EXTRA_EVENT_END_TIME,
                        helper.getCalendarStartDateTimeWithOutUTC(
                            calendarItem.endeDatum.toLong(),
                            calendarItem.endeUhrzeit
                        )
                    )
                } else {
                    // End time 0 with a start time set: the begin keeps the start time, and the
                    // end is the value helper.getCalendarAddOneDay gives for the start date.
                    intent.putExtra(
                        CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                        helper.getCalendarStartDateTimeWithOutUTC(
                            calendarItem.startDatum.toLong(),
                            calendarItem.startUhrzeit
                        )
                    )
                    intent.putExtra(
                        CalendarContract.EXTRA_EVENT_END_TIME,
                        helper.getCalendarAddOneDay(startDateTimestamp)
                    )

                }
            }

        } else {
            // Different dates on an item that is not all day: the begin is the start date with the
            // start time, and the end is the end date with the end time.
            intent.putExtra(
                CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                helper.getCalendarStartDateTimeWithOutUTC(
                    calendarItem.startDatum.toLong(),
                    calendarItem.startUhrzeit
                )
            )
            intent.putExtra(
                CalendarContract.EXTRA_EVENT_END_TIME,
                helper.getCalendarStartDateTimeWithOutUTC(
                    calendarItem.endeDatum.toLong(),
                    calendarItem.endeUhrzeit
                )
            )
        }
        // NEW_TASK with EXCLUDE_FROM_RECENTS opens the calendar app in its own task that does not
        // show in the recents list.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        this@CalendarSingleItemDetailsActivity.startActivity(intent)

    }

    /**
     * Needs mLocationPermissionsGranted and a ready map. It turns on the map's own location dot
     * and reads the last known location. If that exists, the camera animates to it at zoom 18 and
     * it is saved. If not, it either shows the location-services dialog (when
     * config.canGetLocation is false) or starts high-accuracy updates handled by
     * mLocationCallback. A SecurityException from a revoked permission is caught and ends the
     * call.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {

                val locationResult = mFusedLocationProviderClient.lastLocation
                // setMyLocationEnabled needs a location permission at run time; the surrounding
                // try catches the SecurityException if the permission was revoked.
                mMap.setMyLocationEnabled(true)
                locationResult.addOnCompleteListener(this, object : OnCompleteListener<Location> {
                    override fun onComplete(task: Task<Location>) {
                        if (task.isSuccessful && task.result != null) {
                            // Set the map's camera position to the current location of the device.
                            val mLastKnownLocation = task.result!!
                            val lat = mLastKnownLocation.latitude
                            val lng = mLastKnownLocation.longitude
                            val locationA = LatLng(lat, lng)
                            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(locationA, 18f)
                            mMap.animateCamera(cameraUpdate)
                            //save to shared preference
                            locationSavedTrue(locationA.toString())
                        } else {
                            if (!config.canGetLocation(this@CalendarSingleItemDetailsActivity)) {
                                config.showCustomDialogForInnerLocation(this@CalendarSingleItemDetailsActivity)
                                Log.e("toast reform", "nable to get current location")
                            }else {

                                val locationRequest = mLocationRequest
                                // Updates are asked for every 8 s, and accepted no faster than
                                // every 6 s; they keep coming until stopLocationUpdates runs in
                                // onDestroy.
                                locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                                locationRequest.interval = 8000
                                locationRequest.fastestInterval = 6000
                                val builder = LocationSettingsRequest.Builder()
                                builder.addLocationRequest(locationRequest)
                                val locationSettingsRequest = builder.build()
                                val result =
                                    LocationServices.getSettingsClient(this@CalendarSingleItemDetailsActivity)
                                        .checkLocationSettings(locationSettingsRequest)
                                mFusedLocationProviderClient.requestLocationUpdates(
                                    mLocationRequest,
                                    mLocationCallback,
                                    Looper.myLooper()
                                )

                                Log.e(
                                    "result()",
                                    " " + this@CalendarSingleItemDetailsActivity.mLocationPermissionsGranted
                                )
                            }
                        }
                    }

                })
            }
        } catch (e: SecurityException) {
        }
    }

    /**
     * Removes mLocationCallback from the fused client; removing a callback that was never
     * registered is allowed by the API.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Called for each location update: animates the camera to the new point at zoom 18 and
     * overwrites the saved location with it.
     */
    fun onLocationChanged(location: Location) {
        Log.e("onLocationChanged()", " " + location)
        val currentLatLng = LatLng(location.latitude, location.longitude)

        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 18f)
        mMap.animateCamera(cameraUpdate)
//        save to shared preference
        val latLng = currentLatLng.toString()
        locationSavedTrue(latLng)
    }

    private fun showCustomDialogForInnerLocation() {
        val dialog: DialogFragment =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertLocationServicesTitle,
                mainConfig.alertLocationServicesMessage,
                mainConfig.locationServicesActionTitleOne,
                mainConfig.locationServicesActionTitleTwo,
                2
            )
        try {
            dialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        (dialog as CustomAlertDialogFragment).setOnYesNoClick(object :
            CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
            }

            override fun onNoClicked() {
                println("onNoClicked")

            }

        })
    }

    /**
     * Replaces the stored location and flag in shared preferences and updates GlobalApplication.
     * The coordinates are stored as the text of LatLng.toString() and read back through
     * helper.userLocationReturn. Its first two entries are taken as latitude and longitude; the !!
     * throws if it returns null.
     */
    private fun locationSavedTrue(latLng: String) {
        println("locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, true.toString())
        GlobalApplication.userLocationFlag = true

        val latitudeLongitudeList = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = latitudeLongitudeList!![0].toDouble()
        GlobalApplication.userLongitude = latitudeLongitudeList[1].toDouble()
    }

    /**
     * Stores an empty location and a false flag, and resets the GlobalApplication coordinates to
     * 0.0.
     */
    private fun locationSavedFalse() {
        println("locationSavedFalse")
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, false.toString())
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    /**
     * The three map-type callbacks map STANDARD to MAP_TYPE_NORMAL, SATELLITE to MAP_TYPE_HYBRID
     * and GROUNDS to MAP_TYPE_TERRAIN, and store the choice for the next time the dialog opens.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        println("onStandardClicked")

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        println("onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID)
        dismissMapTypeDialog()
    }

    /**
     * Closes, after 50 ms, whichever DialogFragment holds the tag "dialog". The
     * GeneralDialogFragment for location permission uses the same tag, so the lookup returns
     * whichever of them is attached. Handler() with no argument posts to the looper of the calling
     * thread, here the UI thread.
     */
    private fun dismissMapTypeDialog() {
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                val dialog: DialogFragment? =
                    supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?
                dialog?.dismiss()
            }
        }, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
        dismissMapTypeDialog()
    }

    /**
     * The two request codes tell the calendar and location answers apart in
     * onRequestPermissionsResult. STANDARD, SATELLITE and GROUNDS are the values of
     * selectedTypeMapView.
     */
    companion object {
        private const val FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
        private const val COURSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
        /**
         * Zoom used for the item's marker; the device location uses the closer zoom of 18.
         */
        private const val DEFAULT_ZOOM = 15f
        private const val READ_CALENDAR = "android.permission.READ_CALENDAR"
        private const val WRITE_CALENDAR = "android.permission.WRITE_CALENDAR"
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        private const val PERMISSIONS_REQUEST_WRITE_CALENDAR = 123
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"
        const val IMAGES_TITLES_ARRAY = "IMAGES_TITLES_ARRAY"
        const val IMAGES_URL_ARRAY = "IMAGES_URL_ARRAY"
        const val INDEX_OF_SELECTED_URL = "INDEX_OF_SELECTED_URL"
    }
}
