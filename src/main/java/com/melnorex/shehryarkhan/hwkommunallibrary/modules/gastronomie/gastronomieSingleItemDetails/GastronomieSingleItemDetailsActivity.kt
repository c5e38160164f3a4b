/*
 * Shows the detail screen for one gastronomy entry that arrives in the launching intent under
 * GASTRONOMIE_ITEM: a title, category chips, an image slider with a full-screen viewer, address,
 * phone, fax, e-mail and web rows, an HTML description in a WebView and a Google map with a
 * marker. onCreate reads the item and its coordinates. initView then binds every view, copies the
 * item's fields into string fields and lets each content method either show its row or collapse it
 * when its string is empty. The map, location and contact actions pass through runtime permission
 * checks, custom yes/no dialogs and onRequestPermissionsResult. A permission denied for good leads
 * to the app settings screen, and flags set before leaving are read again in onResume.
 * NotificationCenter broadcasts about a missing e-mail or browser app open error dialogs, and
 * onDestroy unregisters them and stops location updates.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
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
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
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
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.ImageViewerOverlay
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ContactEntities
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieCategoryItemAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import com.stfalcon.frescoimageviewer.ImageViewer

import kotlin.text.Regex

/**
 * The activity is its own listener for the map (onMapReady), the map-type dialog
 * (onStandardClicked, onSatelliteClicked, onGroundsClicked), slider taps (onSliderClick) and
 * slider paging (onPageSelected), so all these callbacks read and write the same activity fields.
 */
class GastronomieSingleItemDetailsActivity : AppCompatActivity(), OnMapReadyCallback , MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener , BaseSliderView.OnSliderClickListener , ViewPagerEx.OnPageChangeListener {
    /**
     * Required by the page change listener; the shown slide is tracked in onPageSelected instead.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    internal lateinit var scrollView: LockableNestedScrollView
    private lateinit var gastronomieMapCurveView: View
    private lateinit var curveView: ArcView

    private lateinit var callBtnLinearLayout: LinearLayout
    private lateinit var imagesTitleTextView: TextView

    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout

    private lateinit var cameraIconImageView: ImageView
    /**
     * This field and fullDetailsBtnImageView point into the overlay that showPicker inflates, and
     * they are reassigned each time the viewer opens.
     */
    private lateinit var detailsFullScreenTextView: TextView
    private lateinit var fullDetailsBtnImageView: ImageView
    /**
     * Created in showPicker from the overlay's bottom sheet. changeFullImageDetails uses it, so it
     * only holds a value after the full-screen viewer has been opened once.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>

    private var webView: WebView? = null
    /**
     * Assigned when showPicker shows the viewer; the overlay's close button dismisses through it.
     */
    private lateinit var imageViewer: ImageViewer
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private lateinit var webViewRelativeLayout: RelativeLayout
    private lateinit var phoneEmailBtnsLinearLayout: LinearLayout
    /**
     * Item handed in by the launching intent. Every content method below dereferences it with !!,
     * so it must be set in onCreate before latLngFetch and initView run.
     */
    private var gastronomieItem : GastronomieItemsEntity? = null
    /**
     * Index of the slide currently shown, kept by setDetailsChangeForSlider so that a tap on the
     * slider opens the full-screen viewer at the same image; it starts at 0 for the first slide.
     */
    private var imageOnSliderSelected = 0
    private lateinit var locationTxtLinearLayout: LinearLayout
    private lateinit var locationTxtTextView: TextView
    private lateinit var telephoneTextLinearLayout : LinearLayout
    private lateinit var telephoneTextTextView : TextView
    private lateinit var faxTextLinearLayout : LinearLayout
    private lateinit var faxTextTextView : TextView

    /**
     * Holds the USER_LOCATION value and the location flag that locationSavedTrue and
     * locationSavedFalse write.
     */
    private lateinit var sharedPreference : SharedPreference
    // Client for reading the device's current location
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null

    private lateinit var phoneBtnLinearLayout: LinearLayout
    private lateinit var emailBtnLinearLayout: LinearLayout
    private lateinit var webBtnLinearLayout: LinearLayout
    private lateinit var emailTextLinearLayout: LinearLayout
    private lateinit var emailTextTextView : TextView
    private lateinit var webTextTextView : TextView
    private lateinit var webTextLinearLayout: LinearLayout

    private lateinit var buttonsPadding1TextView : TextView
    private lateinit var buttonsPadding2TextView : TextView
    internal lateinit var mapMainRelativeLayout : RelativeLayout
    private lateinit var categoryRecyclerView: RecyclerView
    private lateinit var titleTextView: TextView
    /**
     * Current map type, one of STANDARD, SATELLITE or GROUNDS. It is passed to the map-type dialog
     * and updated by the dialog's three callbacks.
     */
    private var selectedTypeMapView = STANDARD
    private lateinit var mSlider: SliderLayout
    /**
     * Source of the dialog texts, the map defaults and the configured heights used throughout the
     * screen.
     */
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private var screenWidth : Int = 0
    /**
     * Filled in pixels by screenSize; the full-screen map toggle sizes the map to screenHeight.
     */
    internal var screenHeight : Int = 0

    /**
     * True while the map is at full-screen height; each tap on the full-screen button flips it.
     */
    internal var doubleTap  = false
    /**
     * Set to true only after both fine and coarse location are found granted; getMyLocation does
     * nothing while it is false.
     */
    private var mLocationPermissionsGranted = false
    /**
     * Created in initView and set to high accuracy with its intervals in getMyLocation before
     * updates are requested.
     */
    internal lateinit var mLocationRequest: LocationRequest

    private var mContactPermissionsGranted = false

    /**
     * Set by the snackbar's settings action just before the app settings screen opens, so that
     * onResume knows whether to recheck location or contact permissions on return.
     */
    private var goToSettingsFlag = false
    private var goToSettingsFlagForContact = false

    /**
     * Provides dpsToPixels for every size set in code and userLocationReturn for parsing a saved
     * location string.
     */
    internal val helper = HelperDate()
    private lateinit var contactBtnRelativeLayout: RelativeLayout
    private val emailHelper = EmailComposer()
    /**
     * These hold the extra strings from the NotificationCenter broadcasts. urlIn is the address
     * that could not be opened, and the browser error dialog's yes action uses it.
     */
    private var noEmailString = ""
    private var noBrowserString = ""
    private var urlIn = ""

    private var webViewContent = ""
    private var mainTitleIn = ""
    /**
     * Filled from the item by valueInitialization. The content methods, buttons and contact export
     * read them, and each row shows only when its string is not empty.
     */
    private var locationString = ""
    private var telephoneString = ""
    private var faxString = ""
    private var emailString = ""
    private var webString = ""
    private var imageUrlString = ""
    /**
     * Coordinates as the item's raw strings, copied by latLngFetch.
     */
    private var latitude = ""
    private var longitude = ""
    private var webHtmlString = ""
    /**
     * False when the item has no longitude text; then the map is not requested and its container
     * is collapsed.
     */
    private var mapExistenceFlag = true

    /**
     * Parallel lists built from the item's bilderEntity in the same order, so index i in both
     * lists refers to the same picture.
     */
    private var listImagesUrl = ArrayList<String>()
    private var listImageTitles = ArrayList<String>()

    /**
     * Registered with NotificationCenter in initView for NoEmailAppFound and removed in onDestroy.
     * It stores the noEmailApp extra when one is present and always shows the e-mail error dialog.
     */
    private val noEmailAppFoundResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val noEmailApp = intent.getStringExtra("noEmailApp")
            noEmailApp?.apply {
                noEmailString = this

            }

            showNoEmailAppErrorDialog()

            println("noEmailApp" + noEmailApp)

        }
    }

    /**
     * Registered for NoBrowserAppFound. It keeps the failed address from the isUrl extra and the
     * noBrowserApp marker, and showNoBrowserAppErrorDialog compares that marker before opening the
     * address itself.
     */
    private val noBrowserAppFoundResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val noBrowserApp = intent.getStringExtra("noBrowserApp")
            // Calling toString on a missing extra gives the text null, so urlIn is never a Kotlin
            // null.
            urlIn = intent.getStringExtra("isUrl").toString()
            noBrowserApp?.apply {
                noBrowserString = this

            }
            showNoBrowserAppErrorDialog()

            println("noBrowserApp" + noBrowserApp)
            println("urlIn" + urlIn)
        }
    }
    /**
     * Handles three kinds of return to the screen: a shared request to fetch the location, a
     * return from app settings after location was denied for good, and the same for contact
     * permissions. Each flag is cleared before it is acted on, so it triggers only once.
     */
    override fun onResume() {
        super.onResume()
        println("onResume, gastronomie")

        if(GlobalApplication.settingForLocationFlag!!) {
            Log.e("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)

            // Cleared first so that a later resume does not fetch again. The read is posted 900 ms
            // later and only happens when config.canGetLocation reports that location is
            // available.
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this@GastronomieSingleItemDetailsActivity)) {
                Handler().postDelayed({
                    getMyLocation()
                }, 900)
            }
        }
//  user location
        if (goToSettingsFlag) {
            goToSettingsFlag = false


            // Both fine and coarse location must now be granted. Otherwise locationSavedFalse
            // clears the saved user location.
            if (ContextCompat.checkSelfPermission(this.applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION) === PackageManager.PERMISSION_GRANTED) {
                println("getLocationPermission: called 2")

                if (ContextCompat.checkSelfPermission(this.applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) === PackageManager.PERMISSION_GRANTED) {
                    println("getLocationPermission: called 3")




                    // The granted flag must be set first, or getMyLocation returns without doing
                    // anything.
                    mLocationPermissionsGranted = true
                    getMyLocation()

                }
                else {
                    println("getLocationPermission: called 4")
                    locationSavedFalse()
                } }
            else {
                println("not changed any location perm")

                locationSavedFalse()

            }


        }
//  user contacts
        if (goToSettingsFlagForContact) {
            goToSettingsFlagForContact = false

            // Both read and write contact permissions must be granted before the entry is added;
            // otherwise nothing happens.
            if (ContextCompat.checkSelfPermission(this.applicationContext,
                    Manifest.permission.READ_CONTACTS) === PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this.applicationContext,
                    Manifest.permission.WRITE_CONTACTS) === PackageManager.PERMISSION_GRANTED) {

                addContactEntries()
            }
            else {
                println("nop permission")

            }


        }

    }




    /**
     * The item is read before latLngFetch and initView because both dereference it. latLngFetch
     * must come before initView, since initView uses mapExistenceFlag for the map height and for
     * requesting the map.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gastronomie_single_item_details_activity)


        val intent : Intent = getIntent()
        // Precondition: the intent must carry GASTRONOMIE_ITEM as a GastronomieItemsEntity,
        // because the value is cast without a null check.
        gastronomieItem = intent.extras?.get("GASTRONOMIE_ITEM") as GastronomieItemsEntity

        sharedPreference = SharedPreference(this@GastronomieSingleItemDetailsActivity)


        // When the portrait_only resource is true the screen is locked to portrait; otherwise the
        // orientation is left as it is.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", 256.toString() + " " + this.javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", 256.toString() + "  " + this.javaClass.name)
        }

        latLngFetch()
        initView()
    }
    /**
     * Binds every view, then fills them in an order where each step only uses what earlier steps
     * set. The slider helpers need their views found first. titleTextView and valueInitialization
     * copy the item's strings before the description, the buttons and the text rows read them.
     * screenSize runs before the full-screen map toggle reads screenHeight.
     */
    private fun initView() {


        // Both observers are removed in onDestroy. The receivers open error dialogs when no e-mail
        // or browser app could handle a request.
        NotificationCenter.addObserver(this,
            NotificationType.NoEmailAppFound, noEmailAppFoundResponseReceiver)
        NotificationCenter.addObserver(this,
            NotificationType.NoBrowserAppFound, noBrowserAppFoundResponseReceiver)



        mainTopCoordinatorLayout = findViewById(R.id.gastronomie_details_coordinator_layout)
        val toolbar : Toolbar = findViewById(R.id.gastronomie_details_toolbar)
        val mapTransparentButton : View = findViewById(R.id.gastronomie_details_map_transparent_view)

        scrollView = findViewById(R.id.gastronomie_details_nestedScrollView)
        gastronomieMapCurveView = findViewById(R.id.gastronomie_details_curve_view)
        mapMainRelativeLayout = findViewById(R.id.gastronomie_details_map_main_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.gastronomie_details_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.gastronomie_details_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.gastronomie_details_map_find_me_button_imageView)
        categoryRecyclerView = findViewById(R.id.gastronomie_details_category_recyclerView)
        titleTextView = findViewById(R.id.gastronomie_details_title_textView)
        phoneEmailBtnsLinearLayout  = findViewById(R.id.gastronomie_details_buttons_linearLayout)
        phoneBtnLinearLayout = findViewById(R.id.gastronomie_details_phone_btn_linearLayout)
        emailBtnLinearLayout = findViewById(R.id.gastronomie_details_email_btn_linearLayout)
        webBtnLinearLayout = findViewById(R.id.gastronomie_details_web_btn_linearLayout)

        buttonsPadding1TextView = findViewById(R.id.gastronomie_details_btn_padding_textView)
        buttonsPadding2TextView = findViewById(R.id.gastronomie_details_btn_padding_2_textView)

        callBtnLinearLayout = findViewById(R.id.gastronomie_details_phone_btn_linearLayout)
        contactBtnRelativeLayout = findViewById(R.id.gastronomie_details_contact_btn_relativeLayout)

        locationTxtLinearLayout = findViewById(R.id.gastronomie_details_location_linearLayout)
        telephoneTextLinearLayout = findViewById(R.id.gastronomie_details_phone_linearLayout)
        faxTextLinearLayout = findViewById(R.id.gastronomie_details_fax_linearLayout)
        emailTextLinearLayout =  findViewById(R.id.gastronomie_details_email_linearLayout)
        webTextLinearLayout = findViewById(R.id.gastronomie_details_web_linearLayout)
        webViewRelativeLayout = findViewById(R.id.gastronomie_details_webView_relativeLayout)

        locationTxtTextView = findViewById(R.id.gastronomie_details_location_textView)
        telephoneTextTextView = findViewById(R.id.gastronomie_details_phone_textView)
        faxTextTextView = findViewById(R.id.gastronomie_details_fax_textView)
        emailTextTextView  = findViewById(R.id.gastronomie_details_email_textView)
        webTextTextView = findViewById(R.id.gastronomie_details_web_textView)

        gastronomieMapCurveView.setBackgroundColor(   Color.WHITE)


        sliderMainRelativeLayout = findViewById(R.id.gastronomie_details_middle_image_relativeLayout)
        mSlider = findViewById(R.id.gastronomie_details_images_slider)
        cameraIconImageView = findViewById(R.id.gastronomie_details_images_titles_camera_imageView)
        imagesTitleTextView = findViewById(R.id.gastronomie_details_images_titles_textView)
        sliderImagesTitlesLinearLayout = findViewById(R.id.gastronomie_details_images_title_linearLayout)
        curveView = findViewById(R.id.gastronomie_details_map_curveView)
        // The string resource is parsed with toBoolean, so only the text true, in any case, gives
        // the arc its 40 dp height; any other text collapses the arc to 0.
        when ((getString(R.string.curve_view_details_top)).toBoolean()) {
            true -> {
                curveView.layoutParams.height = helper.dpsToPixels( this  ,  40)
            }
            false -> {
                curveView.layoutParams.height = 0
            }
        }
        // Created before anything can call getMyLocation, which sets its priority and intervals.
        mLocationRequest = LocationRequest()
        // These three must run in this order: URLs and titles fill the parallel lists, and then
        // prepareImagesSliderView builds one slide per URL.
        imagesUrlsFetchForSlider()
        imagesTitlesFetchForSlider()
        prepareImagesSliderView()
        webView = findViewById(R.id.gastronomie_details_webView)
        screenSize()
        titleTextView()
        valueInitialization()
        categoryRecyclerViewGastronomie()
        mainTopCoordinatorLayout.setBackgroundColor(Color.WHITE)
        webViewContentSettings()
        mapViewHeight()
        // Installs the toolbar as the action bar. It gets an up arrow that acts like back, a black
        // title from gastronomie_title and a tinted navigation icon.
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        setSupportActionBar(toolbar)
        val titledActionBar = supportActionBar
        titledActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            // The text size change assumes that the toolbar's first child is its title TextView;
            // with any other first child the cast throws.
            it.title = getString(R.string.gastronomie_title)
            (toolbar.getChildAt(0) as TextView).textSize = 18f
        }
        toolbar.setNavigationOnClickListener{onBackPressed()}

        toolbar.navigationIcon?.setColorFilter(toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)
        // Requests the map only when mapExistenceFlag is true; onMapReady then adds the marker.
        initMap()
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // Opens the map-type dialog with the current selection. It is shown under the tag dialog,
        // and dismissMapTypeDialog looks up that tag to close it after a choice.
        mapTypeMenuIconImageView.setOnClickListener {

            println("mapTypeMenuIconImageView tapped")

            val typeMenuDialog : MapViewTypeCustomDialog = MapViewTypeCustomDialog.newInstance(mainConfig.mapTypeTitle,
                mainConfig.mapTypeStandardTitle ,  mainConfig.mapTypeSatelliteTitle,
                mainConfig.mapTypeGroundsTitle, selectedTypeMapView , this.mainConfig.windowPositionX, this.mainConfig.windowPositionY)
            // An exception while showing is caught and logged, so a failed show leaves the screen
            // as it was.
            try {
                typeMenuDialog.show(supportFragmentManager, "dialog")

            }
            catch (e: Exception) {
                e.printStackTrace()
                Log.e("e" , Unit.toString())

            }

        }
        // Toggles the map between full screen height and its normal height
        mapFullScreenIconImageView.setOnClickListener {
            // doubleTap holds the current state. Going full screen sets both the container and the
            // map fragment's view to screenHeight pixels and locks the scroll view so drags reach
            // the map. The second tap lets mapViewHeight restore the configured height and unlock
            // scrolling.
            if (!doubleTap) {
                doubleTap = true
                mapMainRelativeLayout.layoutParams.height = screenHeight
                mapMainRelativeLayout.requestLayout()
                val mapFragment : SupportMapFragment? =
                    supportFragmentManager.findFragmentById(R.id.gastronomie_details_map) as SupportMapFragment?
                mapFragment?.view?.let { mapView ->
                    mapView.layoutParams.height = screenHeight
                    mapView.requestLayout()
                }
                scrollView.setScrollingEnabled(false)
            } else {
                doubleTap = false
                mapViewHeight()
            }
        }
        // The find-me button goes through the permission check first; getMyLocation runs only when
        // both location permissions are held.
        mapUserLocationIconImageView.setOnClickListener {
            println("mapUserLocationIconImageView tapped")


            getLocationPermission()
        }
        // Keeps the surrounding scroll view from taking over the map's touch gestures
        mapTransparentButton.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> view.parent.requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.parent.requestDisallowInterceptTouchEvent(false)
            }
            // Returning false leaves the event unconsumed, so the map underneath still receives
            // it.
            false
        }
        // These run after valueInitialization, so the strings they test are already filled.
        telephoneEmailWebContent()
        contactAddBtnContent()
        locationContent()
        telephoneTextContent()
        faxTextContent()
        emailTextContent()
        webTextContent()


    }

    /**
     * Opens the full-screen image viewer over listImagesUrl at position, with an overlay that
     * shows the image's title in a bottom sheet. Swiping in the viewer moves the slider to the
     * same index and updates the overlay through changeFullImageDetails. Dismissing the viewer
     * turns the status bar white again, undoing the black that onSliderClick sets.
     */
    private fun showPicker(position : Int) {
        val displayHeight : Int
        val displayWidth : Int
        val displayMetrics: DisplayMetrics = DisplayMetrics()
        this@GastronomieSingleItemDetailsActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        displayHeight = displayMetrics.heightPixels
        displayWidth = displayMetrics.widthPixels
        Log.e("showPicker()", " lorin")

        // Fresco is initialized each time the viewer opens, with progressive JPEG, network resize
        // and rotate, and downsampling enabled, before the viewer is built.
        Fresco.initialize(this@GastronomieSingleItemDetailsActivity, ImagePipelineConfig.newBuilder(this)
            .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
            .setResizeAndRotateEnabledForNetwork(true)
            .setDownsampleEnabled(true)
            .build())


        val builder = ImageViewer.Builder<String>(this@GastronomieSingleItemDetailsActivity, listImagesUrl)
        builder.setStartPosition(position)
            .setImageChangeListener(object : ImageViewer.OnImageChangeListener {
                // Keeps the slider and the overlay in step with the image the viewer currently
                // shows.
                override fun onImageChange(position: Int) {
                    mSlider.currentPosition = position
                    this@GastronomieSingleItemDetailsActivity.changeFullImageDetails(position)
                }

            }).setOverlayView(ImageViewerOverlay(this@GastronomieSingleItemDetailsActivity))
        // The overlay is inflated here so its views can be wired before the viewer takes it. The
        // field assignments let changeFullImageDetails reach these views later.
        val view = ImageViewerOverlay(this@GastronomieSingleItemDetailsActivity)
        detailsFullScreenTextView = view.findViewById<View>(
            R.id.upon_image_view_text) as TextView
        fullDetailsBtnImageView = view.findViewById<View>(
            R.id.text_segment_imageView) as ImageView
        val closeBtn : ImageView = view.findViewById(R.id.close_btn)
        closeBtn.setOnClickListener {
            imageViewer.onDismiss()
        }
        // The starting title is set only when a title exists for the start index, and the text can
        // scroll inside its view.
        if (position < listImageTitles.size) {
            val viewText : TextView = view.findViewById<View>(R.id.upon_image_view_text) as TextView
            viewText.text = listImageTitles[position]
        }
        val viewText : TextView = view.findViewById<View>(R.id.upon_image_view_text) as TextView
        viewText.movementMethod = ScrollingMovementMethod()

        // The bottom sheet is sized to the display height minus helper.dpsToPixels(this, 110). For
        // example, if that call returns 330 on a 2000 px display, the sheet is 1670 px tall.
        bottomSheetBehavior =
            BottomSheetBehavior.from<NestedScrollView>(view.findViewById<NestedScrollView>(
                R.id.bottom_sheet))
        (view.findViewById<View>(R.id.bottom_sheet) as NestedScrollView).layoutParams.height =
            displayHeight - helper.dpsToPixels( this ,  110)
        (view.findViewById<View>(R.id.bottom_sheet) as NestedScrollView).requestLayout()
        (view.findViewById<View>(R.id.text_segment_imageView) as ImageView).setOnClickListener {
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        imageViewer = builder.setOverlayView(view)
            .setOnDismissListener(object : ImageViewer.OnDismissListener {
                override fun onDismiss() {
                    Log.e("listGaso()", "setOnDismissListener")
                    // The themed getColor is used from M on and the older overload on Lollipop;
                    // earlier versions keep their status bar unchanged.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        window.statusBarColor = resources.getColor(R.color.colorWhite, theme)
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        window.statusBarColor = resources.getColor(R.color.colorWhite)
                    }
                }
            }).show()

    }

    /**
     * Updates the overlay for the image at position. A non-empty title shows the details button,
     * collapses the sheet and shows the text. An empty title, an index past the titles or no
     * titles at all hide both the button and the sheet. It needs the overlay fields set by
     * showPicker, which is the only place that registers the listener calling it.
     */
    private fun changeFullImageDetails(position : Int){
        if (!listImageTitles.isNullOrEmpty()){
            if (position < listImageTitles.size) {
                val plantImageTitle : String = listImageTitles[position]
                if (plantImageTitle.isNotEmpty()) {
                    fullDetailsBtnImageView.visibility = View.VISIBLE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    detailsFullScreenTextView.text = plantImageTitle
                }
                else {
                    fullDetailsBtnImageView.visibility = View.INVISIBLE
                    detailsFullScreenTextView.text = ""
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }
            else {
                fullDetailsBtnImageView.visibility = View.INVISIBLE
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
        else {
            fullDetailsBtnImageView.visibility = View.INVISIBLE
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Copies each picture URL from bilderEntity in order. A null list leaves listImagesUrl empty,
     * and prepareImagesSliderView then hides the slider.
     */
    private fun imagesUrlsFetchForSlider() {

        gastronomieItem!!.bilderEntity?.let {
            for (i in 0 until it.size) {
                listImagesUrl.add(it[i].url)
                Log.e("listGaso()",  " " + it[i].url)
            }
        }
    }

    /**
     * Copies each title in the same order as the URLs and shows the first one under the slider.
     * The title strip is collapsed to zero height with no padding and set GONE when the first
     * title is empty or there are no titles. setDetailsChangeForSlider reopens it when a later
     * slide has a title.
     */
    private fun imagesTitlesFetchForSlider() {

        gastronomieItem!!.bilderEntity?.let {
            for (i in 0 until it.size) {
                listImageTitles.add(it[i].bezeichnung)
            }
            if (listImageTitles.isNotEmpty()) {
                Log.e("listImageTitles()", " " + listImageTitles.size)
                imagesTitleTextView.text = listImageTitles[0]
                if (imagesTitleTextView.text == "") {
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0
                    sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            }
            else
            {
                Log.e("listImageTitles else()", " empty")
                sliderImagesTitlesLinearLayout.layoutParams.height = 0
                sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Builds one centre-cropped slide per URL, with a progress bar, that calls back into
     * onSliderClick when tapped. Auto cycling is stopped, and with fewer than two images a
     * transformer that does nothing is installed. Without any URL the whole slider block is shrunk
     * and set GONE.
     */
    private fun prepareImagesSliderView() {

        if(listImagesUrl.isNotEmpty()) {
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.VISIBLE
            val options = RequestOptions()
            options.centerCrop()
            for (i  in 0 until  listImagesUrl.size) {
                var textSliderView: BaseSliderView? = null
                val defaultSliderView = DefaultSliderView(this)
                defaultSliderView.image(listImagesUrl[i])
                    .setRequestOption(options)
                    .setOnSliderClickListener(this)
                    .setProgressBarVisible(true)
                textSliderView = defaultSliderView
                // Each slide's bundle holds its own URL under the key extra.
                textSliderView.bundle(Bundle())
                textSliderView.getBundle().putString("extra", listImagesUrl.get(i))
                mSlider.addSlider(textSliderView)
            }
            mSlider.setPresetTransformer(SliderLayout.Transformer.Default)


            mSlider.setCustomIndicator(findViewById(R.id.gastronomie_details_slider_custom_indicator))
            mSlider.currentPosition = 0
            mSlider.clearAnimation()
            // The activity registers as page listener so that onPageSelected can track the shown
            // index.
            mSlider.addOnPageChangeListener(this)
            mSlider.stopAutoCycle()
            if (listImagesUrl.size < 2) {
                mSlider.stopAutoCycle()
                // A transformer that does nothing, so a single image stays still
                mSlider.setPagerTransformer(false, object : BaseTransformer() {
                    override fun onTransform(view: View, position: Float) {
                    }
                })
            }

        }
        else {
            sliderMainRelativeLayout.layoutParams.height = -15
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels( this ,   -9), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.GONE
        }
    }

    /**
     * Darkens the status bar for the viewer and opens it at the slide last reported by
     * onPageSelected, not at the slider passed in.
     */
    override fun onSliderClick(slider: BaseSliderView?) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.colorBlack, theme)
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.colorBlack)
        }

        showPicker(imageOnSliderSelected)

    }

    override fun onPageScrollStateChanged(state: Int) {
        println("onPageScrollStateChanged  " + state)

    }

    /**
     * Called by the slider whenever a page becomes the current one.
     */
    override fun onPageSelected(position: Int) {

        setDetailsChangeForSlider(position)

    }
    /**
     * Records the shown index. A non-empty title is shown in the strip with WRAP_CONTENT height
     * and 10 dp top padding, and an empty title or an index beyond the titles collapses and hides
     * the strip. With no titles at all only the index is stored. For example, with titles "A" and
     * "", position 1 hides the strip and position 0 shows A.
     */
    private fun setDetailsChangeForSlider(position:Int){

        imageOnSliderSelected = position
        if (!listImageTitles.isNullOrEmpty()){
            if (position < listImageTitles.size) {
                imagesTitleTextView.text =listImageTitles[position]
                if (listImageTitles[position].isNotEmpty()) {
                    sliderImagesTitlesLinearLayout.layoutParams.height =   ViewGroup.LayoutParams.WRAP_CONTENT
                    sliderImagesTitlesLinearLayout.setPadding(0, helper.dpsToPixels(this, 10) ,0,0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.VISIBLE
                }
                else {

                    imagesTitleTextView.text = listImageTitles[position]
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0
                    sliderImagesTitlesLinearLayout.setPadding(0, 0,  0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()

                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            }
            else {
                imagesTitleTextView.text = ""

                sliderImagesTitlesLinearLayout.layoutParams.height = 0
                sliderImagesTitlesLinearLayout.setPadding(0, 0 , 0, 0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        }
    }


    /**
     * Stores the default display's size in pixels; the full-screen map uses screenHeight.
     */
    private fun screenSize() {
        val displayMetrics: DisplayMetrics = DisplayMetrics()
        this@GastronomieSingleItemDetailsActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        println("screenHeight  " + screenHeight)
        println("screenWidth  " + screenWidth)


    }

    /**
     * Copies the item's coordinate strings. The map counts as present whenever the longitude text
     * is not empty, whatever the latitude holds.
     */
    private fun latLngFetch() {
        longitude = gastronomieItem!!.lng
        latitude = gastronomieItem!!.lat
        println("mapExist longitude enceFlag" + longitude)
        this.mapExistenceFlag = (longitude.isNotEmpty())
        println("mapExistenceFlag" + mapExistenceFlag)
    }
    /**
     * Lays the category chips out with flexbox in rows that wrap, aligned to the start, with items
     * stretched to the row height. Each element of kategorienEntity is shown by
     * GastronomieCategoryItemAdapter.
     */
    private fun categoryRecyclerViewGastronomie() {
        categoryRecyclerView = findViewById(R.id.gastronomie_details_category_recyclerView)
        categoryRecyclerView.setPadding(0, 0, 0, 0)
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.alignItems = AlignItems.STRETCH

        println("Picasso gastronomie.gastronomie" + gastronomieItem!!.kategorienEntity.size)
        categoryRecyclerView.adapter = GastronomieCategoryItemAdapter(gastronomieItem!!.kategorienEntity)
        categoryRecyclerView.layoutManager = layoutManager
    }
    /**
     * Copies the item's contact fields into the string fields. The address is the street, a line
     * break, then postal code and place joined by a space, so strasse S, plz P and ort O give "S",
     * a newline, and "P O".
     */
    private fun valueInitialization() {

        telephoneString = gastronomieItem!!.telefon
        emailString = gastronomieItem!!.email
        locationString = gastronomieItem!!.strasse + "\n" + gastronomieItem!!.plz  + " " + gastronomieItem!!.ort
        faxString = gastronomieItem!!.fax
        webString = gastronomieItem!!.homepage
        imageUrlString = gastronomieItem!!.bild
        webHtmlString = gastronomieItem!!.beschreibung

    }

    /**
     * A non-empty title gets 12 dp of top padding; an empty one gets none, so it takes no extra
     * room.
     */
    private fun titleTextView(){
        mainTitleIn = gastronomieItem!!.bezeichnung
        if (mainTitleIn.isNotEmpty()) {
            titleTextView.text =   mainTitleIn
            titleTextView.setPadding(0 , helper.dpsToPixels(this, 12) ,  0, 0)
            titleTextView.requestLayout()
        } else {
            titleTextView.text =  mainTitleIn
            titleTextView.setPadding(0 , 0 ,  0, 0)
            titleTextView.requestLayout()
        }

    }
    /**
     * Wires the phone, e-mail and web buttons and shares the button row among those whose strings
     * are not empty. In each of the eight presence cases the weights add up to 3, so visible
     * buttons split the row evenly and a missing one gets weight 0. Spacer 1 keeps its width only
     * when the phone button and at least one other are shown, and spacer 2 only when both e-mail
     * and web are. With no string at all the row's height is set to 0.
     */
    private fun telephoneEmailWebContent() {
        Log.e("telephoneContent", telephoneString + " " + emailString + " " + webString)
        println("telephoneString " + telephoneString)
        println("emailString " + emailString)

        // The phone button needs no emptiness check here, because an empty telephoneString gives
        // it weight 0 and width 0.
        phoneBtnLinearLayout.setOnClickListener {
            println("phoneBtnLinearLayout tapped")
            callPhoneOnNumber()
        }
        emailBtnLinearLayout.setOnClickListener {
            println("emailBtnLinearLayout tapped")
            if  (emailString.isNotEmpty()) {
                openEmailComposer()
            } }
        // Opens the homepage in a Custom Tab in a new task that is left out of recents. Any
        // failure, including a missing app to handle it, is caught and ignored.
        webBtnLinearLayout.setOnClickListener {
            println("webBtnLinearLayout tapped")
            try {


                val customTabsIntent = CustomTabsIntent.Builder().build()
                customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                customTabsIntent.launchUrl(this, Uri.parse(webString))

            } catch (e: Exception) {
                // ignore
            }
        }



        if (!(telephoneString.isNotEmpty()) && !(emailString.isNotEmpty()) && !(webString.isNotEmpty())) {
            Log.e("1", telephoneString + " " + emailString + " " + webString)
            phoneEmailBtnsLinearLayout.layoutParams.height = 0
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        }
        else if (!(telephoneString.isNotEmpty()) && !(emailString.isNotEmpty()) && (webString.isNotEmpty())) {
            println("jnekjnc")
            Log.e("2", telephoneString + " " + emailString + " " + webString)

            buttonsWeightInLayout( 0f , 0f , 3f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        }
        else if (telephoneString.isNotEmpty()  && emailString.isNotEmpty() && !(webString.isNotEmpty())) {
            Log.e("3", telephoneString + " " + emailString + " " + webString)

            buttonsWeightInLayout( 1.5f  , 1.5f , 0f)
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        }
        else if (telephoneString.isNotEmpty()  && !(emailString.isNotEmpty()) &&  webString.isNotEmpty()) {
            Log.e("4", telephoneString + " " + emailString + " " + webString)

            buttonsWeightInLayout( 1.5f  ,  0f , 1.5f)
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        }

        else if (!(telephoneString.isNotEmpty()) && emailString.isNotEmpty() && !(webString.isNotEmpty()))  {
            Log.e("5", telephoneString + " " + emailString + " " + webString)
            buttonsWeightInLayout( 0f  ,  3f , 0f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        }

        else if (telephoneString.isNotEmpty()  && emailString.isNotEmpty() &&  webString.isNotEmpty()) {
            Log.e("6", telephoneString + " " + emailString + " " + webString)

            buttonsWeightInLayout( 1f  ,  1f , 1f)
        }

        else if (!(telephoneString.isNotEmpty())  && emailString.isNotEmpty() &&  webString.isNotEmpty()) {
            Log.e("7", telephoneString + " " + emailString + " " + webString)
            buttonsWeightInLayout( 0f  ,  1.5f , 1.5f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
        }
        else if (telephoneString.isNotEmpty()  && !(emailString.isNotEmpty()) && !(webString.isNotEmpty())) {
            Log.e("7", telephoneString + " " + emailString + " " + webString)
            buttonsWeightInLayout( 3f  ,  0f , 0f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        }
        else {
            Log.e("wrong In", telephoneString + " " + emailString + " " + webString)
        }
    }

    /**
     * Adding the entry to the device contacts goes through getContactsPermission first.
     */
    private fun contactAddBtnContent() {
        println("telephoneString " + telephoneString)
        contactBtnRelativeLayout.setOnClickListener {
            getContactsPermission()
        }
    }



    /**
     * Shows the address with 10 dp top padding. When the string is empty, the row is collapsed to
     * the mainConfig.zeroFloat height without padding.
     */
    private fun locationContent() {
        println("locationString " + locationString)
        if (locationString.isNotEmpty()) {
            locationTxtTextView.text =   locationString
            locationTxtLinearLayout.setPadding(0 , helper.dpsToPixels(this, 10) ,  0, 0)
            locationTxtLinearLayout.requestLayout()
        }  else   {
            locationTxtTextView.text =  locationString
            locationTxtLinearLayout.layoutParams.height =  mainConfig.zeroFloat
            locationTxtLinearLayout.setPadding(0 , 0 ,  0, 0)
            locationTxtLinearLayout.requestLayout()
        }

    }

    /**
     * Same show-or-collapse rule as locationContent, applied to the phone number row.
     */
    private fun telephoneTextContent() {
        if (telephoneString.isNotEmpty()) {
            telephoneTextTextView.text =   telephoneString
            telephoneTextLinearLayout.setPadding(0 , helper.dpsToPixels( this ,  10) ,  0, 0)
            telephoneTextLinearLayout.requestLayout()
        }  else   {
            telephoneTextTextView.text =  telephoneString
            telephoneTextLinearLayout.layoutParams.height =  mainConfig.zeroFloat
            telephoneTextLinearLayout.setPadding(0 , 0 ,  0, 0)
            telephoneTextLinearLayout.requestLayout()
        }

    }

    /**
     * Same show-or-collapse rule, applied to the fax row.
     */
    private fun faxTextContent() {

        println("faxString " + faxString)

        if (faxString.isNotEmpty()) {
            faxTextTextView.text =   faxString
            faxTextLinearLayout.setPadding(0 , helper.dpsToPixels( this ,  10) ,  0, 0)
            faxTextLinearLayout.requestLayout()
        }  else   {
            faxTextTextView.text =  faxString
            faxTextLinearLayout.layoutParams.height =  mainConfig.zeroFloat
            faxTextLinearLayout.setPadding(0 , 0 ,  0, 0)
            faxTextLinearLayout.requestLayout()
        }

    }
    /**
     * Same show-or-collapse rule, applied to the e-mail row.
     */
    private fun emailTextContent() {
        if (emailString.isNotEmpty()) {
            emailTextTextView.text =   emailString
            emailTextLinearLayout.setPadding(0 , helper.dpsToPixels( this ,  10) ,  0, 0)
            emailTextLinearLayout.requestLayout()
        }  else   {
            emailTextTextView.text =  emailString
            emailTextLinearLayout.layoutParams.height =  mainConfig.zeroFloat
            emailTextLinearLayout.setPadding(0 , 0 ,  0, 0)
            emailTextLinearLayout.requestLayout()
        }

    }

    private fun webTextContent() {
        if (webString.isNotEmpty()) {
            if (webString.contains("http://")) {
                webTextTextView.text =   webString.replace("http://" , "")
            }
            if (webString.contains("https://")) {
                webTextTextView.text =   webString.replace("https://" , "")
            }
            webTextLinearLayout.setPadding(0 , helper.dpsToPixels( this ,  10) ,  0, 0)
            webTextLinearLayout.requestLayout()
        }  else   {
            webTextTextView.text =  webString
            webTextLinearLayout.layoutParams.height =  mainConfig.zeroFloat
            webTextLinearLayout.setPadding(0 , 0 ,  0, 0)
            webTextLinearLayout.requestLayout()
        }

    }

    /**
     * Renders the item's HTML description in the WebView with JavaScript on, the custom clients
     * attached, no base URL and a transparent background (color 0). Without a description the
     * WebView block is collapsed to the mainConfig.zeroFloat height.
     */
    private fun webViewContentSettings() {
        println("webHtmlString " + webHtmlString)
        if (webHtmlString.isNotEmpty()) {
            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
            // The clients are attached before loading so that they apply to this content.
            webView?.webViewClient = CustomWebViewClient(this, webView!!)
            webView?.webChromeClient = CustomWebChromeClient(this)
            webView?.loadDataWithBaseURL(null, this.webHtmlString, "text/html", "UTF-8", null)
            webView?.setBackgroundColor(0)
            webViewRelativeLayout.setPadding(0 ,  helper.dpsToPixels( this ,  20) , 0, 0)
            webViewRelativeLayout.requestLayout()

        }
        else {
            webViewRelativeLayout.layoutParams.height =  mainConfig.zeroFloat
            webViewRelativeLayout.setPadding(0 , 0 ,  0, 0)
            webViewRelativeLayout.requestLayout()

        }

    }
    /**
     * Called for each location update. It animates the camera to the location at zoom 18 and
     * stores it as the user's location. It uses mMap with !!, so updates must only arrive after
     * onMapReady.
     */
    fun onLocationChanged(location: Location) {
        Log.e("onLocationChanged()", " " + location)
        val latLng = LatLng(location.latitude, location.longitude)
        val update = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
        mMap!!.animateCamera(update)
        locationSavedTrue(latLng.toString())
    }

    /**
     * Reads the last known location and, when there is one, animates to it and saves it. When
     * there is none, it asks the user to turn on location services if config.canGetLocation says
     * they are off. Otherwise it checks the settings and subscribes to high-accuracy updates for
     * mLocationCallback. It does nothing without mLocationPermissionsGranted, and a
     * SecurityException is caught and ignored.
     */
    private fun getMyLocation() {

        try {
            if (mLocationPermissionsGranted) {
                val location = mFusedLocationProviderClient!!.lastLocation

                // Turns on the map's my-location layer; this needs a ready map and the location
                // permission.
                mMap!!.isMyLocationEnabled = true
                location.addOnCompleteListener(this@GastronomieSingleItemDetailsActivity, OnCompleteListener<Location> { task ->
                    if (task.isSuccessful && task.result != null) {
                        val currentLocation = task.result
                        val latLng = LatLng(currentLocation!!.latitude, currentLocation.longitude)
                        val update = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
                        mMap!!.animateCamera(update)
                        locationSavedTrue(latLng.toString())
                    }
                    else {
                        if (!config.canGetLocation(this@GastronomieSingleItemDetailsActivity)) {
                            config.showCustomDialogForInnerLocation(this@GastronomieSingleItemDetailsActivity)
                            Log.e("toast reform" , "Unable to get current location ")

                        }
                        else {
                            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            // Intervals are in milliseconds: updates come about every 8 s and
                            // never faster than every 6 s.
                            mLocationRequest.interval = 8000
                            mLocationRequest.fastestInterval = 6000
                            val builder = LocationSettingsRequest.Builder()
                            builder.addLocationRequest(mLocationRequest)
                            val locationSettingsRequest = builder.build()

                            val settingsClient = LocationServices.getSettingsClient(this)
                            settingsClient.checkLocationSettings(locationSettingsRequest)

                            // Updates are delivered on the current thread's looper to
                            // onLocationChanged until stopLocationUpdates removes the callback in
                            // onDestroy.
                            mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
                            Log.e("result()" , " " +   mLocationPermissionsGranted  )
                        }
                    }
                })
            }
        }
        catch (e: SecurityException) {
        }

    }

    /**
     * Uses the client created in initView and is called from onDestroy.
     */
    private  fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }
    /**
     * Forwards the latest location of each batch to onLocationChanged.
     */
    private val mLocationCallback = object : LocationCallback() {
        override  fun onLocationResult(locationResult: LocationResult) {
            Log.e("onLocationResult()", " " +  locationResult.lastLocation)
            locationResult.lastLocation
            onLocationChanged(locationResult.lastLocation)

        }
    }

    private fun locationSavedTrue(latLng:String) {
        println("locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save( "USER_LOCATION" ,latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG , true.toString())
        GlobalApplication.userLocationFlag = true
        val userLocation = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = userLocation!![0].toDouble()
        GlobalApplication.userLongitude = userLocation[1].toDouble()
    }

    /**
     * Stores an empty string as the location, sets the flag to false and resets the global flag
     * and coordinates to false and 0.0.
     */
    private fun locationSavedFalse() {
        println("locationSavedFalse")
        sharedPreference.save("USER_LOCATION" ,"")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG , false.toString())
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0



    }
    /**
     * Each map-type callback records the choice for the next time the dialog opens, switches the
     * map type and closes the dialog. Satellite uses the hybrid map type and grounds uses the
     * terrain type.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        println("onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        println("onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Closes the map-type dialog 50 ms later by finding it under the tag dialog used when it was
     * shown; if it is already gone, nothing happens.
     */
    private fun dismissMapTypeDialog() {
        Handler().postDelayed({run{
            var prev: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
            if (null != prev) {
                val typeDialog = prev as MapViewTypeCustomDialog
                typeDialog.dismiss()
            }
        }
        } , 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }


    /**
     * Set in onMapReady. Map calls use !!, so they must not run before the map is ready.
     */
    internal var mMap: GoogleMap? = null
    /**
     * Sets the map container and the map fragment's view to mainConfig.mapViewHeight and
     * re-enables scrolling, which also ends full-screen mode. It runs on the UI thread because it
     * changes layout. Without a map the container takes the mainConfig.zeroFloat height and
     * becomes INVISIBLE.
     */
    internal fun mapViewHeight() {

        if(mapExistenceFlag) {
            runOnUiThread {
                mapMainRelativeLayout.layoutParams.height =  helper.dpsToPixels(this ,  mainConfig.mapViewHeight)
                mapMainRelativeLayout.requestLayout()
                val mListItemViewHeightPixels : Int = helper.dpsToPixels( this ,  mainConfig.mapViewHeight)
                // Replaces the container's params with new match-parent RelativeLayout params that
                // have the same height.
                val fragmentParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mListItemViewHeightPixels)
                mapMainRelativeLayout.layoutParams  = fragmentParams
                mapMainRelativeLayout.requestLayout()

                val mapFragment : SupportMapFragment? =
                    supportFragmentManager.findFragmentById(R.id.gastronomie_details_map) as SupportMapFragment?
                val mapFragmentParams =  mapFragment?.view!!.layoutParams
                mapFragmentParams.height =   helper.dpsToPixels( this ,  mainConfig.mapViewHeight)
                mapFragment.view!!.layoutParams =  mapFragmentParams
                scrollView.setScrollingEnabled(true)
            }
        }
        else {
            mapMainRelativeLayout.layoutParams.height =   mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE
        }
    }

    private fun initMap() {
        println("Map initMap")
        if(mapExistenceFlag) {
            val mapFragment = this.supportFragmentManager
                .findFragmentById(R.id.gastronomie_details_map) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }
    }

    /**
     * Starts from a cleared map centred on the configured default point and zoom, hides the
     * built-in location button and compass and adds 100 px of bottom padding. If the item's
     * coordinates parse as numbers, it adds an azure marker titled with the street and with postal
     * code and place as snippet. It then moves the camera there at DEFAULT_ZOOM (15), and the
     * custom info window adapter draws the marker windows.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        println("Map is Ready")
        this.mMap = googleMap
        googleMap!!.clear()
        val latLng = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Log.e("defaultLatitude" , mainConfig.defaultLatitude.toString() )
        Log.e("defaultLongitude" , mainConfig.defaultLongitude.toString() )
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mainConfig.defaultMapZoomLevel ))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        mMap!!.setPadding(0, 0, 0, 100)

        // A blank or non-numeric coordinate leaves the map without a marker.
        val locationLatitude = gastronomieItem!!.lat.trim().toDoubleOrNull() ?: return
        val locationLongitude = gastronomieItem!!.lng.trim().toDoubleOrNull() ?: return
        val latLngNew = LatLng(locationLatitude, locationLongitude)
        mMap!!.addMarker(MarkerOptions()
            .position(latLngNew)
            .title(gastronomieItem!!.strasse)
            .snippet(gastronomieItem!!.plz + " " + gastronomieItem!!.ort)
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)))
        // Replaces the default camera position set above with the item's position.
        moveCamera(latLngNew , DEFAULT_ZOOM )
        val adapter = CustomMarkerInfoWindow(this)
        mMap!!.setInfoWindowAdapter(adapter)

    }
    private  fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }
    /**
     * Calls getMyLocation only when both fine and coarse location are granted. Otherwise it shows
     * the explanation dialog, whose yes button requests both permissions.
     */
    private fun getLocationPermission() {
        println("getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(
                this.applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) === PackageManager.PERMISSION_GRANTED
        ) {
            println("getLocationPermission: called 2")

            if (ContextCompat.checkSelfPermission(
                    this.applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) === PackageManager.PERMISSION_GRANTED
            ) {
                println("getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                getMyLocation()
            } else {
                println("getLocationPermission: called 4")
                showCustomDialogForLocation()
            } }  else {
            println("getLocationPermission: called 5")
            showCustomDialogForLocation()

        }
    }

    /**
     * The request codes link requestPermissions calls to their branches in
     * onRequestPermissionsResult. STANDARD, SATELLITE and GROUNDS name the map types stored in
     * selectedTypeMapView.
     */
    companion object {
        private const val PERMISSIONS_REQUEST_WRITE_CONTACT =  573
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        private  const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        private  const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private  const val DEFAULT_ZOOM = 15f
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"
        private  const val READ_CONTACTS = Manifest.permission.READ_CONTACTS
        private  const val WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS
    }
    /**
     * Passes the contact strings and the item's name, street, place and postal code to
     * ContactEntities to add a contact entry. Every caller runs it only after a permission check
     * has passed.
     */
    private fun addContactEntries() {

        ContactEntities().addContactEntries(this  , telephoneString , emailString , webString ,locationString ,  gastronomieItem!!.bezeichnung
            , gastronomieItem!!.strasse , gastronomieItem!!.ort
            , gastronomieItem!!.plz)

    }




    /**
     * Opens the dialer with the phone text rather than placing a call. Text that contains any
     * Latin letter is cut down to its first number part, and other text is passed on unchanged.
     */
    private fun callPhoneOnNumber() {


        val regex = Regex(".*[a-zA-Z]+.*").matches(telephoneString)
        Log.e("atLeastOneAlpha" , "atLeastOneAlpha  " + regex)


        if (regex) {
            // Splits on runs of letters or colons plus the spaces after them and dials only the
            // first non-blank piece. For "0123 456 mobil 0170 99" the pieces are "0123 456 " and "0170 99",
            // so only "0123 456 " is dialed. For "Tel: 0123" the leading empty piece is skipped,
            // so "0123" is dialed.
            val components = telephoneString.split(Regex("[a-zA-Z:]+\\s*"))
            val str = components.firstOrNull { it.isNotBlank() } ?: ""

            for (spaceDistance in components) {
                Log.e("str" , "str  " + spaceDistance)
            }
            // If every piece is blank, str is empty and the dialer opens with no number.
            val emailIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str))
            startActivity(emailIntent)

        }
        else {
            val emailIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephoneString))
            startActivity(emailIntent)
        }


    }

    private fun openEmailComposer() {
        println("emailstgg " +  emailString)
        emailHelper.emailOpenInDefault(this ,  emailString)
    }

    /**
     * Gives the three buttons fresh params with width 0, the height dpsToPixels returns for 50 and
     * the given weights, so the row is split by weight. The 1.0 weight passed to the constructor
     * is overwritten right after. For example, weights 0, 3 and 0 give e-mail the whole row.
     */
    private fun buttonsWeightInLayout(buttonFirst:Float, buttonSecond:Float, buttonThird:Float) {
        var params = LinearLayout.LayoutParams(
            0,
            helper.dpsToPixels( this ,  50),
            1.0f
        )

        params.weight = buttonFirst
        phoneBtnLinearLayout.layoutParams = params

        params = LinearLayout.LayoutParams(
            0,
            helper.dpsToPixels( this ,  50),
            1.0f
        )

        params.weight = buttonSecond
        emailBtnLinearLayout.layoutParams = params

        params = LinearLayout.LayoutParams(
            0,
            helper.dpsToPixels( this ,  50),
            1.0f
        )

        params.weight = buttonThird
        webBtnLinearLayout.layoutParams = params


    }
    /**
     * Adds the contact right away when both read and write contact permissions are held. Otherwise
     * it explains and offers to request them.
     */
    private fun getContactsPermission() {
        if (ContextCompat.checkSelfPermission(
                this.applicationContext,
               READ_CONTACTS
            ) === PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this.applicationContext,
                WRITE_CONTACTS
            ) === PackageManager.PERMISSION_GRANTED
        ) {  addContactEntries()
        } else {
            println("getLocationPermission: called 4")
            showAlertForSaveContacts()

        }
    }
    /**
     * Yes requests both contact permissions under PERMISSIONS_REQUEST_WRITE_CONTACT, and no does
     * nothing. A failure to show the dialog is logged, and the listener is attached after the show
     * call.
     */
    private fun showAlertForSaveContacts() {
        val fragmentAlert = CustomAlertDialogFragment.newInstance(mainConfig.alertContactServicesTitle,  mainConfig.alertContactServicesMessage, mainConfig.contactServicesActionTitleOne ,mainConfig.contactServicesActionTitleTwo , 2)
        try {
            fragmentAlert.show(supportFragmentManager, "yesNoAlert")

        }
        catch (e: Exception) {
            e.printStackTrace()
            Log.e("e" , Unit.toString())

        }
        fragmentAlert.setOnYesNoClick(object: CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                ActivityCompat.requestPermissions(this@GastronomieSingleItemDetailsActivity, arrayOf(READ_CONTACTS, WRITE_CONTACTS),
                    PERMISSIONS_REQUEST_WRITE_CONTACT
                )

            }

            override fun onNoClicked() {
                println("onNoClicked")

            }

        } )


    }
    /**
     * For both request codes only the first result is checked: READ_CONTACTS for contacts and
     * ACCESS_FINE_LOCATION for location. On denial every requested permission is checked, and one
     * with no rationale that is not granted counts as never ask again, which brings up a snackbar
     * offering app settings. For example, location denied with don't ask again has no rationale
     * and is not granted, so snackBarShow(true, false) runs. A plain first denial has a rationale,
     * so no snackbar appears.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")

        when (requestCode) {
            PERMISSIONS_REQUEST_WRITE_CONTACT -> {
                println("PERMISSIONS_REQUEST_WRITE_CONTACT")
                mContactPermissionsGranted  = false

                // An empty result array, which Android returns when the request is interrupted,
                // only leaves the granted flag reset to false.
                if(grantResults.isNotEmpty() ){
                    if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ){

                        println("onRequestPermissionsResult: permission granted")

                        mContactPermissionsGranted = true
                        addContactEntries()

                    }
                    else{
                        println("onRequestPermissionsResult: permission not granted")

                        mContactPermissionsGranted = false
                        var isForeverDenied = false
                        for (permission in permissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    permission)) {
                                println("denied  " + permission)

                            }
                            else if (ActivityCompat.checkSelfPermission(this,
                                    permission) == PackageManager.PERMISSION_GRANTED) {
                                println("allowed  " + permission)

                            }
                            else {
                                println("set to never ask again  " + permission)

                                isForeverDenied = true
                            }
                        }
                        if (isForeverDenied) {
                            println("somePermissionsForeverDenied")

                            snackBarShow(false , true)

                        }
                    }
                }


            }
            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted  = false

                if(grantResults.isNotEmpty() ){
                    if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ){
                        println("onRequestPermissionsResult: permission granted")

                        mLocationPermissionsGranted = true
                        getMyLocation()

                    }
                    else{
                        // The stored user location is cleared on any location denial.
                        locationSavedFalse()
                        mLocationPermissionsGranted = false

                        println("onRequestPermissionsResult: permission faffiled")
                        if (!mLocationPermissionsGranted){
                            var isForeverDenied = false
                            for (permission in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                        permission)) {
                                    println("denied  " + permission)
                                    locationSavedFalse()

                                }
                                else if (ActivityCompat.checkSelfPermission(this,
                                        permission) == PackageManager.PERMISSION_GRANTED) {
                                    println("allowed  " + permission)

                                }
                                else {
                                    println("set to never ask again  " + permission)
                                    locationSavedFalse()

                                    isForeverDenied = true
                                }
                            }
                            if (isForeverDenied) {
                                println("somePermissionsForeverDenied")

                                snackBarShow(true , false)

                            }
                        } }
                }





            }
        }
    }

    /**
     * Shows a long snackbar whose action stores which permission to recheck and then opens this
     * app's details page in the system settings, in a new task that is left out of recents.
     * onResume reads the stored flags on return. The message may take up to
     * mainConfig.maxLinesSnackBar lines.
     */
    private fun snackBarShow(goSettingsForLocation : Boolean  , goSettingsForContacts : Boolean  ) {
        val snackbar = Snackbar.make(
            mainTopCoordinatorLayout,
            mainConfig.snackbarContactMessage, Snackbar.LENGTH_LONG
        ).setAction(mainConfig.snackbarContactBtnTitle) {

            goToSettingsFlagForContact = goSettingsForContacts
            goToSettingsFlag = goSettingsForLocation
            val i = Intent()
            i.action = "android.intent.action.VIEW"
            i.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            i.addCategory("android.intent.category.DEFAULT")
            i.data = Uri.parse("package:" + packageName)
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            startActivity(i)
        }
        val snackBarView = snackbar.view
        val textView =
            snackBarView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        textView.maxLines = mainConfig.maxLinesSnackBar
        snackbar.setCallback(SnackBarShowCallback())
        snackbar.show()
    }
    private class SnackBarShowCallback : Snackbar.Callback() {
        override fun onShown(sb: Snackbar?) {
        }

        override fun onDismissed(sb: Snackbar?, event: Int) {
        }
    }
    /**
     * Explains the location request. Yes asks for fine and coarse location under
     * LOCATION_PERMISSION_REQUEST_CODE, and no does nothing.
     */
    private fun showCustomDialogForLocation() {
        val fragmentAlert = CustomAlertDialogFragment.newInstance(mainConfig.alertLocationServicesTitle,  mainConfig.alertLocationServicesMessage, mainConfig.locationServicesActionTitleOne ,mainConfig.locationServicesActionTitleTwo , 2)
        try {
            fragmentAlert.show(supportFragmentManager, "yesNoAlert")

        }
        catch (e: Exception) {
            e.printStackTrace()
            Log.e("e" , Unit.toString())

        }
        fragmentAlert.setOnYesNoClick(object: CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                ActivityCompat.requestPermissions(this@GastronomieSingleItemDetailsActivity, arrayOf(
                    FINE_LOCATION,
                    COURSE_LOCATION
                ), LOCATION_PERMISSION_REQUEST_CODE
                )

            }

            override fun onNoClicked() {
                println("onNoClicked")

            }

        } )


    }

    /**
     * Shown when no e-mail app was found; yes only clears the noEmailApp marker.
     */
    private fun showNoEmailAppErrorDialog() {
        val fragmentAlert = CustomAlertDialogFragment.newInstance(mainConfig.alertEmailServicesTitle,  mainConfig.alertEmailServicesMessage, mainConfig.emailServicesActionTitleOne ,mainConfig.emailServicesActionTitleTwo , 2)
        try {
            fragmentAlert.show(supportFragmentManager, "yesNoAlert")

        }
        catch (e: Exception) {
            e.printStackTrace()
            Log.e("e" , Unit.toString())

        }
        fragmentAlert.setOnYesNoClick(object: CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")

                if (noEmailString == "noEmailApp" ){
                    noEmailString = ""
                }

            }

            override fun onNoClicked() {
                println("onNoClicked")

            }

        } )


    }

    /**
     * Shown when no browser was found. Yes tries the address once more with a plain view intent,
     * catching ActivityNotFoundException, and then clears the marker, so a second yes does nothing
     * until another broadcast arrives.
     */
    private fun showNoBrowserAppErrorDialog() {
        val fragmentAlert = CustomAlertDialogFragment.newInstance(mainConfig.alertBrowserServicesTitle,  mainConfig.alertBrowserServicesMessage, mainConfig.browserServicesActionTitleOne  , mainConfig.browserServicesActionTitleTwo , 2)
        try {
            fragmentAlert.show(supportFragmentManager, "yesNoAlert")
        }
        catch (e: Exception) {
            e.printStackTrace()
            Log.e("e" , Unit.toString())
        }
        fragmentAlert.setOnYesNoClick(object: CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                if (noBrowserString == "noBrowserApp" ){
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlIn))
                    browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    try {
                        startActivity(browserIntent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    noBrowserString = ""
                }

            }
            override fun onNoClicked() {
                println("onNoClicked")
            }
        } )
    }

    /**
     * Unregisters both receivers and removes the location callback, whether or not updates were
     * ever requested.
     */
    override fun onDestroy() {
        super.onDestroy()
        println("gastronomie onDestroy")
        NotificationCenter.removeObserver(this, noEmailAppFoundResponseReceiver)
        NotificationCenter.removeObserver(this, noBrowserAppFoundResponseReceiver)
        stopLocationUpdates()

    }

}
