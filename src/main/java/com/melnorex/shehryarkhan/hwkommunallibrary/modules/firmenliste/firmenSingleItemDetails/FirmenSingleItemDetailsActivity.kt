/*
 * Shows one entry passed in the launching Intent: title, an image slider with a full-screen
 * viewer, contact rows and buttons, category items, an HTML description and, when lng is set, a
 * map with a marker. onCreate reads the entry. initView then binds the views and copies the
 * entry's fields into strings that the later row and button methods read, so the copies must come
 * first. Location and contact actions share a permission flow: a yes/no dialog,
 * onRequestPermissionsResult, a settings snackbar, then re-checks in onResume. Observers
 * registered in initView show fallback dialogs when no email or browser app is found, and
 * onDestroy removes them.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenSingleItemDetails

import android.Manifest
import android.annotation.SuppressLint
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
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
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
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.github.florent37.shapeofview.shapes.ArcView
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.SliderTypes.DefaultSliderView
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenCategoryItemAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.MapTransparentTouchListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.PermissionsSnackbarCallback
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import com.stfalcon.frescoimageviewer.ImageViewer

/**
 * Serves as its own map-ready callback, map-type dialog listener, slider click listener and pager
 * listener, so those callbacks share state through fields: the GoogleMap in mMap, the current map
 * type in selectedTypeMapView and the current slider page in imageOnSliderSelected. Most views are
 * lateinit and bound in initView, so nothing that touches them may run before onCreate has
 * finished initView.
 */
class FirmenSingleItemDetailsActivity : AppCompatActivity(), OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    /**
     * Stays null until onMapReady. initMap asks for the map only when mapExistenceFlag is true.
     * The map-type callbacks, onLocationChanged and getMyLocation dereference it with !!, so they
     * rely on the map having been delivered.
     */
    internal var mMap: GoogleMap? = null
    internal val helper = HelperDate()

    /**
     * Page index last reported through onPageSelected. onSliderClick opens the full-screen viewer
     * at this index rather than reading it from the clicked slider view, so it stays 0 until the
     * user swipes.
     */
    private var imageOnSliderSelected = 0
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout
    private lateinit var imagesTitleTextView: TextView
    private lateinit var cameraIconImageView: ImageView
    private lateinit var mSlider: SliderLayout
    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private lateinit var firmenMapCurveView: View
    /**
     * Internal rather than private, so other classes in this module can reach it; mapViewHeight
     * switches scrolling on once the map has been sized.
     */
    internal lateinit var scrollView: LockableNestedScrollView
    private lateinit var curveView: ArcView

    private lateinit var titleTextView: TextView
    private lateinit var phoneBtnLinearLayout: LinearLayout
    private lateinit var emailBtnLinearLayout: LinearLayout
    private lateinit var webBtnLinearLayout: LinearLayout
    private lateinit var buttonsPadding1TextView: TextView
    private lateinit var buttonsPadding2TextView: TextView
    private lateinit var contactBtnRelativeLayout: RelativeLayout
    private lateinit var locationTxtLinearLayout: LinearLayout
    private lateinit var telephoneTextLinearLayout: LinearLayout
    private lateinit var faxTextLinearLayout: LinearLayout
    private lateinit var emailTextLinearLayout: LinearLayout
    private lateinit var webTextLinearLayout: LinearLayout
    private lateinit var webViewRelativeLayout: RelativeLayout
    private lateinit var locationTxtTextView: TextView
    private lateinit var telephoneTextTextView: TextView
    private lateinit var faxTextTextView: TextView
    private lateinit var emailTextTextView: TextView
    private lateinit var webTextTextView: TextView
    /**
     * Nullable, unlike the other views, and used through safe calls in webViewContentSettings;
     * initView binds it from the layout.
     */
    private var webView : WebView? = null

    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var firmenItem: FirmenItemsEntity
    private lateinit var phoneEmailBtnsLinearLayout: LinearLayout
    internal lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var callBtnLinearLayout: LinearLayout

    private lateinit var categoryRecyclerView: RecyclerView
    private lateinit var detailsFullScreenTextView: TextView
    private lateinit var fullDetailsBtnImageView: ImageView
    /**
     * Assigned only in showPicker, from the builder's show() result. The overlay's close button
     * calls onDismiss on it, and a tap can only arrive after that assignment.
     */
    private lateinit var imageViewer: ImageViewer

    /**
     * Filled in pixels by screenSize during initView. It is internal, so other classes in the
     * module can read it.
     */
    internal var screenHeight: Int = 0
    private var screenWidth: Int = 0
    internal var doubleTap = false

    private var mapUserLocationIconImageView: ImageView? = null
    private var mapTypeMenuIconImageView: ImageView? = null
    /**
     * Holds one of STANDARD, SATELLITE or GROUNDS. It is handed to MapViewTypeCustomDialog so the
     * dialog can mark the current choice, and each of the three dialog callbacks overwrites it
     * together with mMap's map type.
     */
    private var selectedTypeMapView = STANDARD
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Set by the snackbar action just before the app's settings screen opens for location.
     * onResume clears it and re-checks both location permissions, so the outcome of the trip to
     * settings is acted on when the user returns.
     */
    private var goToSettingsFlag = false
    /**
     * Same pattern as goToSettingsFlag, but for the contacts permissions: the snackbar action sets
     * it, and onResume reads and resets it.
     */
    private var goToSettingsFlagForContact = false
    /**
     * Gate for getMyLocation. It becomes true only after both location permissions were seen as
     * granted, and it is reset to false at the start of each location permission result.
     */
    private var mLocationPermissionsGranted = false
    private var mContactPermissionsGranted = false
    private val emailHelper = EmailComposer()
    /**
     * Holds the noEmailApp extra from the last NoEmailAppFound notification; the error dialog's
     * yes handler resets it when it equals noEmailApp.
     */
    private var noEmailString = ""
    private var noBrowserString = ""
    private var webViewContent = ""
    /**
     * URL taken from the isUrl extra of a NoBrowserAppFound notification and opened by the
     * no-browser dialog's yes handler.
     */
    private var urlIn = ""
    private var mainTitleIn = ""
    private var locationString = ""
    /**
     * telephoneString, faxString, emailString and webString are copied from firmenItem in
     * valueInitialization. An empty string means the value is absent, and each row method and the
     * button weight table branch on isEmpty.
     */
    private var telephoneString = ""
    private var faxString = ""
    private var emailString = ""
    private var webString = ""
    private var imageUrlString = ""
    private var latitude = ""
    private var longitude = ""
    private var webHtmlString = ""
    /**
     * Starts true, but latLngFetch in onCreate always overwrites it before initView reads it in
     * mapViewHeight and initMap.
     */
    private var mapExistenceFlag = true

    /**
     * Created in showPicker from the overlay's bottom_sheet view. changeFullImageDetails and the
     * details button use it with !!, and both are only reached from the viewer that showPicker
     * builds, after this field is set.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>? = null

    /**
     * Parallel lists indexed by slider position. listImagesUrl gets at most one entry, from bild,
     * and listImageTitles gets one empty title, so index 0 is the only position either holds.
     * Title lookups still check position < size before indexing.
     */
    private var listImagesUrl = ArrayList<String>()
    private var listImageTitles = ArrayList<String>()
    /**
     * Created in onCreate before initView, because locationSavedTrue and locationSavedFalse write
     * to it.
     */
    private lateinit var sharedPreference: SharedPreference

    /**
     * Reads the entry, prepares SharedPreference, fixes the orientation, then builds the screen.
     * Every later step reads firmenItem, so it has to be set first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.firmen_single_item_details_activity)

        var temFirmenItem: Any? = null
        val intent = this.intent
        val extras = intent.extras
        if (extras != null) {
            temFirmenItem = extras.get("FIRMEN_ITEM")
        }
        // The cast throws when the FIRMEN_ITEM extra is missing, because null cannot be cast to
        // the non-null FirmenItemsEntity type. It also throws if a different type was stored under
        // that key.
        firmenItem = temFirmenItem as FirmenItemsEntity

        sharedPreference = SharedPreference(this)
        // portrait_only is a boolean resource, so its value can differ by device configuration.
        // When it is true the activity is locked to portrait; otherwise the orientation is left to
        // the system and only the log line differs.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 "+this.javaClass.name)
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  "+this.javaClass.name)
        }

        // latLngFetch runs before initView because initView's mapViewHeight and initMap read the
        // mapExistenceFlag it sets.
        latLngFetch()
        initView()

    }

    /**
     * Binds every view, then fills the screen in a fixed order: slider lists and slider, location
     * request, screen size, title, field copies, category list, HTML description, map height,
     * toolbar, map, location client, button listeners and finally the contact rows. The row and
     * button methods near the end read the strings copied by valueInitialization, so they must
     * stay after it.
     */
    private fun initView() {

        // onDestroy removes both observers. The receivers are property initializers, which run
        // while the object is constructed, so they already exist here.
        NotificationCenter.addObserver(this@FirmenSingleItemDetailsActivity, NotificationType.NoEmailAppFound, noEmailAppFoundResponseReceiver)
        NotificationCenter.addObserver(this@FirmenSingleItemDetailsActivity, NotificationType.NoBrowserAppFound, noBrowserAppFoundResponseReceiver)

        mainTopCoordinatorLayout =
                findViewById<View>(R.id.firmen_details_coordinator_layout) as CoordinatorLayout
        val toolbar = findViewById<Toolbar>(R.id.firmen_details_toolbar)
        val coordinator_layout =
                findViewById<View>(R.id.firmen_details_coordinator_layout) as CoordinatorLayout
        val firmenMapTransparentView =
                findViewById<View>(R.id.firmen_details_map_transparent_view)
        scrollView =
                findViewById<View>(R.id.firmen_details_nestedScrollView) as LockableNestedScrollView
        firmenMapCurveView =
                findViewById<View>(R.id.firmen_details_curve_view) as View
        mapMainRelativeLayout =
                findViewById<View>(R.id.firmen_details_map_main_relativeLayout) as RelativeLayout
        mapTypeMenuIconImageView =
                findViewById<View>(R.id.firmen_details_map_type_button_imageView) as ImageView
        mapFullScreenIconImageView =
                findViewById<View>(R.id.firmen_details_map_full_button_imageView) as ImageView
        mapUserLocationIconImageView =
                findViewById<View>(R.id.firmen_details_map_find_me_button_imageView) as ImageView
        categoryRecyclerView =
                findViewById<View>(R.id.firmen_details_category_recyclerView) as RecyclerView


        titleTextView = findViewById<View>(R.id.firmen_details_title_textView) as TextView
        phoneEmailBtnsLinearLayout = findViewById<View>(R.id.firmen_details_buttons_linearLayout) as LinearLayout
        phoneBtnLinearLayout = findViewById<View>(R.id.firmen_details_phone_btn_linearLayout) as LinearLayout
        emailBtnLinearLayout = findViewById<View>(R.id.firmen_details_email_btn_linearLayout) as LinearLayout
        webBtnLinearLayout = findViewById<View>(R.id.firmen_details_web_btn_linearLayout) as LinearLayout

        buttonsPadding1TextView = findViewById<View>(R.id.firmen_details_btn_padding_textView) as TextView
        buttonsPadding2TextView = findViewById<View>(R.id.firmen_details_btn_padding_2_textView) as TextView


        callBtnLinearLayout = findViewById<View>(R.id.firmen_details_phone_btn_linearLayout) as LinearLayout
        contactBtnRelativeLayout = findViewById<View>(R.id.firmen_details_contact_btn_relativeLayout) as RelativeLayout
        locationTxtLinearLayout = findViewById<View>(R.id.firmen_details_location_linearLayout) as LinearLayout
        telephoneTextLinearLayout = findViewById<View>(R.id.firmen_details_phone_linearLayout) as LinearLayout
        faxTextLinearLayout = findViewById<View>(R.id.firmen_details_fax_linearLayout) as LinearLayout
        emailTextLinearLayout = findViewById<View>(R.id.firmen_details_email_linearLayout) as LinearLayout
        webTextLinearLayout = findViewById<View>(R.id.firmen_details_web_linearLayout) as LinearLayout
        webViewRelativeLayout = findViewById<View>(R.id.firmen_details_webView_relativeLayout) as RelativeLayout
        locationTxtTextView = findViewById<View>(R.id.firmen_details_location_textView) as TextView
        telephoneTextTextView = findViewById<View>(R.id.firmen_details_phone_textView) as TextView
        faxTextTextView = findViewById<View>(R.id.firmen_details_fax_textView) as TextView
        emailTextTextView = findViewById<View>(R.id.firmen_details_email_textView) as TextView
        webTextTextView = findViewById<View>(R.id.firmen_details_web_textView) as TextView
        firmenMapCurveView.setBackgroundColor(Color.WHITE)
        webView = findViewById<View>(R.id.firmen_details_webView) as WebView?
        sliderMainRelativeLayout = findViewById<View>(R.id.firmen_details_middle_image_relativeLayout) as RelativeLayout
        mSlider = findViewById<View>(R.id.firmen_details_images_slider) as SliderLayout
        cameraIconImageView = findViewById<View>(R.id.firmen_details_images_titles_camera_imageView) as ImageView
        imagesTitleTextView = findViewById<View>(R.id.firmen_details_images_titles_textView) as TextView
        sliderImagesTitlesLinearLayout = findViewById<View>(R.id.firmen_details_images_title_linearLayout) as LinearLayout


            // The curve height comes from the string resource curve_view_details_top parsed with
            // toBoolean, which yields true only for the text true in any letter case. True gives
            // the curve helper.dpsToPixels(this, 40); any other value gives it a height of 0.
            curveView = findViewById<View>(R.id.firmen_details_map_curveView) as ArcView
            if (getString(R.string.curve_view_details_top).toBoolean()){
                curveView.layoutParams.height = helper.dpsToPixels(this,40)
            } else {
                curveView.layoutParams.height = 0
            }

        // These three run in this order. The URL list and title list must be filled before
        // prepareImagesSliderView builds one slider page per URL, and imagesTitlesFetchForSlider
        // sets the title strip for page 0.
        imagesUrlsFetchForSlider()
        imagesTitlesFetchForSlider()
        prepareImagesSliderView()

        // Created empty here. Its priority and intervals are set only in getMyLocation's fallback
        // branch, just before requestLocationUpdates, and because it is lateinit it must exist
        // before that branch can run.
        mLocationRequest = LocationRequest()

        screenSize()
        titleTextView()
        // Copies the entry's fields into the string fields; webViewContentSettings below and the
        // row methods at the end of initView read those copies.
        valueInitialization()
        categoryRecyclerViewFirmen()
        mainTopCoordinatorLayout.setBackgroundColor(Color.WHITE)

        webViewContentSettings()
        // Sizes or collapses the map container from mapExistenceFlag before initMap asks for the
        // map.
        mapViewHeight()

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar

        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })


        setSupportActionBar(toolbar)
        val actionBar2 = supportActionBar

        if (actionBar2 != null) {
            setSupportActionBar(toolbar)
            actionBar2.setDisplayHomeAsUpEnabled(true)
            actionBar2.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar2.title = getString(R.string.firmen_title)

            // Casts the toolbar's first child to TextView, so this relies on the title TextView
            // being child 0 once the title has been set above.
            val tv = toolbar.getChildAt(0) as TextView
            tv.textSize = 18f
        }
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        val upArrow = toolbar.navigationIcon
        // Recolours the up arrow with colorDefaultTint; SRC_ATOP keeps the icon's shape and
        // replaces its colour. The safe call skips tinting when the toolbar has no navigation
        // icon.
        upArrow?.setColorFilter(toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)

        // getMapAsync is asynchronous, so onMapReady runs later on the main thread, and mMap is
        // null until then.
        initMap()

        // getMyLocation, stopLocationUpdates and onDestroy use this client with !!, so it has to
        // be created here during onCreate.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        mapTypeMenuIconImageView!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                println("mapTypeMenuIconImageView tapped")

                // The dialog receives its titles and window position from mainConfig, plus the
                // current selectedTypeMapView. Its choice comes back through onStandardClicked,
                // onSatelliteClicked or onGroundsClicked. It is shown under the tag dialog, which
                // dismissMapTypeDialog looks up.
                val dialog = MapViewTypeCustomDialog.newInstance(mainConfig.mapTypeTitle, mainConfig.mapTypeStandardTitle, mainConfig.mapTypeSatelliteTitle, mainConfig.mapTypeGroundsTitle, selectedTypeMapView, mainConfig.windowPositionX, mainConfig.windowPositionY)
                // DialogFragment.show can throw IllegalStateException once the activity's state
                // has been saved; the exception is printed and no dialog appears.
                try {
                    dialog.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("e", Unit.toString())
                }

            }
        })
        mapFullScreenIconImageView!!.setOnClickListener(FirmenSingleItemDetailsActivityMapClickListener(this))
        mapUserLocationIconImageView!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                println("mapUserLocationIconImageView tapped")
                // Starts the permission check. Only when both location permissions are already
                // granted does this lead straight to getMyLocation; otherwise a yes/no dialog
                // comes first.
                getLocationPermission()
            }
        })
        firmenMapTransparentView.setOnTouchListener(MapTransparentTouchListener())

        // These run last because each reads a string set by valueInitialization and sets padding
        // or height on a row bound above.
        telephoneEmailWebContent()
        contactAddBtnContent()
        locationContent()
        telephoneTextContent()
        faxTextContent()
        emailTextContent()
        webTextContent()

    }

    /**
     * Opens the full-screen viewer over listImagesUrl at the given page. Fresco is initialised on
     * every call with progressive JPEG, network resize and rotate, and downsampling. A custom
     * overlay supplies the title text, a close button and a bottom sheet for long titles. Paging
     * in the viewer moves the inline slider and refreshes the overlay, and dismissing it turns the
     * status bar white again after onSliderClick made it black.
     */
    private fun showPicker(position: Int) {


        // The screen height in pixels sizes the overlay's bottom sheet below, as height minus
        // helper.dpsToPixels(this, 110). If that helper returns 330 for 110, a 1920-pixel-tall
        // display gives a sheet of 1590 pixels.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        Log.e("showPicker()", " viewer")

        val context = this


        Fresco.initialize(context,
                ImagePipelineConfig.newBuilder(this)
            .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
                        .setResizeAndRotateEnabledForNetwork(true)
                        .setDownsampleEnabled(true)
                        .build())
        val builder = ImageViewer.Builder(context, listImagesUrl)
            .setStartPosition(position)
            .setImageChangeListener(object : ImageViewer.OnImageChangeListener {
                // Keeps the inline slider on the same page as the viewer and updates the overlay's
                // title and bottom sheet for the new page, so closing the viewer leaves the slider
                // on the image last seen.
                override fun onImageChange(position: Int) {
                    mSlider.currentPosition = position
                    changeFullImageDetails(position)
                }
            })
                .setOverlayView(ImageViewerOverlay(context))


        // This overlay instance is the one handed to the builder just before show().
        // detailsFullScreenTextView and fullDetailsBtnImageView point into it so that
        // changeFullImageDetails can update it later.
        val customOverlay = ImageViewerOverlay(context)
        detailsFullScreenTextView = customOverlay.findViewById<TextView>(R.id.upon_image_view_text)
        fullDetailsBtnImageView = customOverlay.findViewById<ImageView>(R.id.text_segment_imageView)
        customOverlay.findViewById<ImageView>(R.id.close_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                imageViewer.onDismiss()
            }
        })
        // The starting title is set only when the position has one. Because listImageTitles holds
        // a single entry, only position 0 can get text here.
        if (position < listImageTitles.size) {
            customOverlay.findViewById<TextView>(R.id.upon_image_view_text).text = listImageTitles.get(position)
        }
        // ScrollingMovementMethod lets a title longer than the view scroll inside the TextView.
        customOverlay.findViewById<TextView>(R.id.upon_image_view_text).movementMethod = ScrollingMovementMethod()
        bottomSheetBehavior = BottomSheetBehavior.from(customOverlay.findViewById<NestedScrollView>(R.id.bottom_sheet))
        customOverlay.findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height = height - helper.dpsToPixels(this,110)
        customOverlay.findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()


        // Toggles the sheet: from expanded it collapses, and from any other state, including
        // collapsed or hidden, it expands.
        customOverlay.findViewById<ImageView>(R.id.text_segment_imageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (bottomSheetBehavior!!.state != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        })


        imageViewer = builder.setOverlayView(customOverlay)
                .setOnDismissListener(object : ImageViewer.OnDismissListener {
                    override fun onDismiss() {
                        Log.e("listGaso()", "setOnDismissListener")

                        // statusBarColor exists from Lollipop on. Marshmallow and later use the
                        // theme-aware getColor overload, Lollipop and Lollipop MR1 use the older
                        // one, and earlier versions leave the status bar unchanged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            window.statusBarColor =
                                    this@FirmenSingleItemDetailsActivity.resources.getColor(R.color.colorWhite, this@FirmenSingleItemDetailsActivity.theme)
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.statusBarColor =
                                    this@FirmenSingleItemDetailsActivity.resources.getColor(R.color.colorWhite)
                        }
                    }
                }).show()
    }

    /**
     * Only bild feeds the slider, so there is at most one image. A null bild adds nothing, while
     * an empty one is added and then turned away by prepareImagesSliderView's check on the first
     * entry.
     */
    private fun imagesUrlsFetchForSlider() {
        val bild = firmenItem.bild
        if (bild != null) {
            listImagesUrl.add(bild)
        }
    }

    /**
     * Adds one empty title for the single possible image, so the title strip starts hidden: height
     * 0, no padding and GONE. setDetailsChangeForSlider shows it again only for a page that has a
     * non-empty title.
     */
    private fun imagesTitlesFetchForSlider() {

        listImageTitles.add("")
        if (!listImageTitles.isEmpty()) {
            Log.e("listImageTitles()", " " + listImageTitles.size)

            imagesTitleTextView.text = listImageTitles[0]
            if (imagesTitleTextView.text == "") {
                sliderImagesTitlesLinearLayout.layoutParams.height = 0

                sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        } else {
            Log.e("listImageTitles else()", " empty")

            sliderImagesTitlesLinearLayout.layoutParams.height = 0
            sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
            sliderImagesTitlesLinearLayout.requestLayout()
            sliderImagesTitlesLinearLayout.visibility = View.GONE
        }
    }

    /**
     * Shows the slider only when a first URL exists and is not empty. Each URL gets a
     * DefaultSliderView with centre-crop loading, this activity as click listener, a progress bar
     * and a Bundle holding the URL under extra. Auto-cycling is stopped, and with fewer than two
     * images the pager is then given SliderPagerTransformer.
     */
    private fun prepareImagesSliderView() {
        if (listImagesUrl.isNotEmpty() && listImagesUrl[0] != "") {
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this,12), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.VISIBLE

            val requestOptions = RequestOptions()
            requestOptions.centerCrop()
            for (i in 0 until listImagesUrl.size) {
                val textSliderView = DefaultSliderView(this)
                textSliderView
                        .image(listImagesUrl[i])
                        .setRequestOption(requestOptions)
                        .setOnSliderClickListener(this)
                        .setProgressBarVisible(true)

                textSliderView.bundle(Bundle())
                textSliderView.getBundle()
                        .putString("extra", listImagesUrl[i])
                mSlider.addSlider(textSliderView)
            }
            // Selects page 0 and registers this activity for page changes, so onPageSelected keeps
            // imageOnSliderSelected and the title strip in step with swiping.
            mSlider.setPresetTransformer(SliderLayout.Transformer.Default)
            mSlider.currentPosition = 0
            mSlider.clearAnimation()
            mSlider.addOnPageChangeListener(this)
            mSlider.stopAutoCycle()

            if (listImagesUrl.size < 2) {
                mSlider.stopAutoCycle()
                mSlider.setPagerTransformer(false, SliderPagerTransformer())
            }

        } else {

            sliderMainRelativeLayout.layoutParams.height= -15
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this,-9), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.GONE
        }
    }

    /**
     * Ignores the clicked slider argument and opens the viewer at imageOnSliderSelected. The
     * status bar turns black first, and showPicker's dismiss listener turns it white again using
     * the same version split.
     */
    override fun onSliderClick(slider: BaseSliderView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor =
                    this@FirmenSingleItemDetailsActivity.resources.getColor(R.color.colorBlack, this@FirmenSingleItemDetailsActivity.theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor =
                    this@FirmenSingleItemDetailsActivity.resources.getColor(R.color.colorBlack)
        }
        showPicker(imageOnSliderSelected)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
        println("onPageScrollStateChanged  $state")
    }

    /**
     * Every page change goes through setDetailsChangeForSlider, which records the index used by
     * onSliderClick and shows or hides the title strip.
     */
    override fun onPageSelected(position: Int) {
        setDetailsChangeForSlider(position)
    }

    /**
     * Updates the viewer overlay for a page. A non-empty title shows the details button, puts the
     * title in the text and collapses the sheet; an empty or missing title hides the button and
     * the sheet. With titles holding one empty entry, positions 0 and 1 both end with the sheet
     * hidden, but only position 0 also clears the text.
     */
    private fun changeFullImageDetails(position: Int) {

        if (listImageTitles.isNotEmpty()) {

            if (position < listImageTitles.size) {

                if (listImageTitles[position].isNotEmpty()) {
                    fullDetailsBtnImageView.visibility = View.VISIBLE
                    bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
                    detailsFullScreenTextView.text = listImageTitles[position]
                } else {
                    fullDetailsBtnImageView.visibility = View.INVISIBLE
                    detailsFullScreenTextView.text = ""
                    bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
                }
            } else {
                fullDetailsBtnImageView.visibility = View.INVISIBLE
                bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN

            }
        } else {
            fullDetailsBtnImageView.visibility = View.INVISIBLE
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * The index is stored before any check, so it changes even when no title exists for that page.
     * An in-range page with a title shows the strip at wrap-content height with top padding from
     * helper.dpsToPixels(this, 10). An empty or out-of-range title collapses the strip to height 0
     * and GONE, and an empty title list leaves it as it was.
     */
    private fun setDetailsChangeForSlider(position: Int) {

        imageOnSliderSelected = position

        if (listImageTitles.isNotEmpty()) {


            if (position < listImageTitles.size) {
                imagesTitleTextView.text = listImageTitles[position]
                if (listImageTitles[position].isNotEmpty()) {
                    sliderImagesTitlesLinearLayout.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT

                    sliderImagesTitlesLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.VISIBLE
                } else {
                    imagesTitleTextView.text = listImageTitles[position]
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0

                    sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            } else {
                imagesTitleTextView.text = ""
                sliderImagesTitlesLinearLayout.layoutParams.height = 0

                sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Reads the default display's metrics in pixels. In this class, screenHeight and screenWidth
     * are written only here, once, during initView.
     */
    private fun screenSize() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        println("screenHeight  $screenHeight")
        println("screenWidth  $screenWidth")

    }

    private fun latLngFetch() {
        // Copies the raw coordinate strings without parsing them as numbers. onMapReady reads lat
        // and lng again from firmenItem rather than from these fields.
        longitude = firmenItem.lng

        latitude = firmenItem.lat

        println("mapExist longitude enceFlag$longitude")
        // A map is shown only when lng is non-empty. lat is never checked here, so an item with lng
        // but no lat still reaches the coordinate parsing in onMapReady.
        mapExistenceFlag = longitude.isNotEmpty()
        println("mapExistenceFlag$mapExistenceFlag")
    }

    /**
     * Lays out the entry's kategorienEntity items with FlexboxLayoutManager in rows that wrap onto
     * new lines, packed to the start, with items stretched to each line's height.
     */
    private fun categoryRecyclerViewFirmen() {


        categoryRecyclerView = findViewById<View>(R.id.firmen_details_category_recyclerView) as RecyclerView
        categoryRecyclerView.setPadding(0, 0, 0, 0)
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.alignItems = AlignItems.STRETCH
        println("Picasso firmen.firmen${firmenItem.kategorienEntity.size}")
        categoryRecyclerView.adapter = FirmenCategoryItemAdapter(firmenItem.kategorienEntity)
        categoryRecyclerView.layoutManager = layoutManager
    }

    private fun valueInitialization() {

        telephoneString = firmenItem.telefon

        emailString = firmenItem.email

        val temLocationString = firmenItem.strasse
        val temLocationString2 = firmenItem.plz
        // Builds a two-line address: strasse, a line break, then plz, a space and ort. For
        // example, strasse Main 1, plz 12345 and ort Town give Main 1, a line break, then 12345
        // Town. The line break and space are always added, so the result is never empty and
        // locationContent always takes its non-empty branch.
        locationString = temLocationString + "\n" + temLocationString2 + " " + firmenItem.ort

        faxString = firmenItem.fax

        webString = firmenItem.homepage

        imageUrlString = firmenItem.bild
        webHtmlString = firmenItem.beschreibung

    }

    /**
     * Shows bezeichnung as the title. A non-empty title gets top padding from
     * helper.dpsToPixels(this, 12); an empty one gets none, so no blank gap is left above the
     * rows.
     */
    private fun titleTextView() {
        mainTitleIn = firmenItem.bezeichnung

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

    private fun telephoneEmailWebContent() {

        Log.e("telephoneContent", "$telephoneString $emailString $webString")
        println("telephoneString $telephoneString")
        println("emailString $emailString")

        // Dials through callPhoneOnNumber without checking telephoneString. When that string is
        // empty, the weight table below leaves this button with zero width.
        phoneBtnLinearLayout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                println("phoneBtnLinearLayout tapped")
                callPhoneOnNumber()
            }
        })

        // Only a non-empty address opens the composer. A NoEmailAppFound notification is handled
        // by the observer registered at the start of initView.
        emailBtnLinearLayout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                println("emailBtnLinearLayout tapped")
                if (emailString.isNotEmpty()) {
                    openEmailComposer()
                }
            }
        })


        webBtnLinearLayout.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                println("webBtnLinearLayout tapped")
                val builder = CustomTabsIntent.Builder()

                val customTabsIntent = builder.build()

                // Launches the Custom Tab with the NEW_TASK and EXCLUDE_FROM_RECENTS flags and the
                // unmodified webString. Any exception from the launch, for instance when no app
                // can open the URL, is caught and dropped without a message.
                try {
                    customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    customTabsIntent.launchUrl(this@FirmenSingleItemDetailsActivity, Uri.parse(webString))
                } catch (e: Exception) {

                }

            }
        })

        // Sizes the three buttons by which strings are present. The present buttons share 3 weight
        // units evenly: one gets 3, two get 1.5 each, three get 1 each, and an absent one gets 0
        // and so no width. Which spacers are zeroed depends on the case, and with nothing present
        // the whole row's height is set to 0. For example, phone and web only give weights 1.5, 0
        // and 1.5 and zero the second spacer.
        if (telephoneString.isEmpty() && emailString.isEmpty() && webString.isEmpty()) {
            Log.e("1", "$telephoneString $emailString $webString")

            phoneEmailBtnsLinearLayout.layoutParams.height = 0

            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isEmpty() && emailString.isEmpty() && webString.isNotEmpty()) {
            println("jnekjnc")
            Log.e("2", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(0f, 0f, 3f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()

            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isNotEmpty() && webString.isEmpty()) {
            Log.e("3", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(1.5f, 1.5f, 0f)

            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isEmpty() && webString.isNotEmpty()) {
            Log.e("4", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(1.5f, 0f, 1.5f)

            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isEmpty() && emailString.isNotEmpty() && webString.isEmpty()) {
            Log.e("5", "$telephoneString $emailString $webString")

            buttonsWeightInLayout(0f, 3f, 0f)

            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isNotEmpty() && webString.isNotEmpty()) {
            Log.e("6", "$telephoneString $emailString $webString")

            buttonsWeightInLayout(1f, 1f, 1f)
        } else if (telephoneString.isEmpty() && emailString.isNotEmpty() && webString.isNotEmpty()) {
            Log.e("7", "$telephoneString $emailString $webString")

            buttonsWeightInLayout(0f, 1.5f, 1.5f)

            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isEmpty() && webString.isEmpty()) {
            Log.e("7", "$telephoneString $emailString $webString")

            buttonsWeightInLayout(3f, 0f, 0f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else {
            Log.e("wrong In", "$telephoneString $emailString $webString")
        }


    }

    /**
     * The add-contact button goes through getContactsPermission, which adds the entry at once when
     * READ_CONTACTS and WRITE_CONTACTS are both granted, and otherwise asks first.
     */
    private fun contactAddBtnContent() {
        println("telephoneString $telephoneString")

        contactBtnRelativeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getContactsPermission()
            }
        })

    }

    /**
     * The phone, fax, email and web rows follow the same pattern. Present text gives the row top
     * padding from helper.dpsToPixels(this, 10). Empty text sets the row height to
     * mainConfig.zeroFloat converted to Int and removes the padding. The TextView gets the string
     * in both branches.
     */
    private fun locationContent() {
        println("locationString $locationString")

        if (locationString.isNotEmpty()) {
            locationTxtTextView.text = locationString

            locationTxtLinearLayout.setPadding(0, helper.dpsToPixels(this,10), 0, 0)
            locationTxtLinearLayout.requestLayout()
        } else {
            locationTxtTextView.text = locationString
            locationTxtLinearLayout.layoutParams.height = mainConfig.zeroFloat.toInt()

            locationTxtLinearLayout.setPadding(0, 0, 0, 0)
            locationTxtLinearLayout.requestLayout()
        }
    }

    private fun telephoneTextContent() {

        if (telephoneString.isNotEmpty()) {
            telephoneTextTextView.text = telephoneString

            telephoneTextLinearLayout.setPadding(0, helper.dpsToPixels(this,10), 0, 0)
            telephoneTextLinearLayout.requestLayout()
        } else {

            telephoneTextTextView.text = telephoneString
            telephoneTextLinearLayout.layoutParams.height = mainConfig.zeroFloat.toInt()

            telephoneTextLinearLayout.setPadding(0, 0, 0, 0)
            telephoneTextLinearLayout.requestLayout()
        }
    }

    private fun faxTextContent() {
        println("faxString $faxString")

        if (faxString.isNotEmpty()) {
            faxTextTextView.text = faxString

            faxTextLinearLayout.setPadding(0, helper.dpsToPixels(this,10), 0, 0)
            faxTextLinearLayout.requestLayout()
        } else {
            faxTextTextView.text = faxString
            faxTextLinearLayout.layoutParams.height = mainConfig.zeroFloat.toInt()

            faxTextLinearLayout.setPadding(0, 0, 0, 0)
            faxTextLinearLayout.requestLayout()
        }
    }

    private fun emailTextContent() {
        if (emailString.isNotEmpty()) {
            emailTextTextView.text = emailString
            emailTextLinearLayout.setPadding(0, helper.dpsToPixels(this,10), 0, 0)
            emailTextLinearLayout.requestLayout()
        } else {
            emailTextTextView.text = emailString
            emailTextLinearLayout.layoutParams.height = mainConfig.zeroFloat.toInt()

            emailTextLinearLayout.setPadding(0, 0, 0, 0)
            emailTextLinearLayout.requestLayout()
        }
    }

    private fun webTextContent() {

        if (webString.isNotEmpty()) {

            webTextTextView.text = webString
            if (webString.contains("http://")) {
                webTextTextView.text = webString.replace("http://", "")
            }
            if (webString.contains("https://")) {
                webTextTextView.text = webString.replace("https://", "")
            }
            webTextLinearLayout.setPadding(0, helper.dpsToPixels(this,10), 0, 0)
            webTextLinearLayout.requestLayout()
        } else {
            webTextTextView.text = webString
            webTextLinearLayout.layoutParams.height = mainConfig.zeroFloat.toInt()

            webTextLinearLayout.setPadding(0, 0, 0, 0)
            webTextLinearLayout.requestLayout()
        }
    }

    /**
     * Loads beschreibung as HTML through CustomWebViewClient and CustomWebChromeClient, with
     * JavaScript on and scripts allowed to open windows. loadDataWithBaseURL gets a null base URL
     * and a null history URL, so relative links in the HTML have no page to resolve against.
     * 0x00000000 is fully transparent ARGB, so the layout's background shows through.
     */
    private fun webViewContentSettings() {
        println("webHtmlString $webHtmlString")

        if (webHtmlString.isNotEmpty()) {
            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
            webView?.webViewClient = CustomWebViewClient(this, webView!!)

            webView?.webChromeClient = CustomWebChromeClient(this)

            webView?.loadDataWithBaseURL(null, webHtmlString, "text/html", "UTF-8", null)
            webView?.setBackgroundColor(0x00000000)

            webViewRelativeLayout.setPadding(0, helper.dpsToPixels(this,20), 0, 0)
            webViewRelativeLayout.requestLayout()
        } else {

            webViewRelativeLayout.layoutParams.height = mainConfig.zeroFloat.toInt()

            webViewRelativeLayout.setPadding(0, 0, 0, 0)
            webViewRelativeLayout.requestLayout()
        }
    }

    internal lateinit var mLocationRequest: LocationRequest

    /**
     * Receives the updates requested in getMyLocation's fallback branch; each result moves the
     * camera to the newest location and saves it. Updates keep arriving until stopLocationUpdates
     * removes this callback in onDestroy.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            val mLastLocation: Location = locationResult.lastLocation
            Log.e("onLocationResult()", " " + locationResult.lastLocation)

            onLocationChanged(mLastLocation)
        }
    }
    /**
     * Animates to zoom 18 on the location and stores LatLng.toString() through locationSavedTrue,
     * which hands that text to helper.userLocationReturn.
     */
    fun onLocationChanged(location: Location) {
        val cooridinate = LatLng(location.latitude, location.longitude)
        val zoom = CameraUpdateFactory.newLatLngZoom(cooridinate, 18f)
        mMap!!.animateCamera(zoom)
        locationSavedTrue(cooridinate.toString())
    }


    /**
     * Needs mLocationPermissionsGranted and a ready map, and the lint check is suppressed because
     * the permission test happens through that flag. It asks for the last known location and turns
     * on the map's own location layer. If config.canGetLocation reports location unavailable, a
     * dialog is shown. Otherwise high-accuracy updates are requested every 8000 ms, no faster than
     * 6000 ms. A SecurityException, if a permission is revoked in between, is caught and ignored.
     */
    @SuppressLint("MissingPermission")
    private fun getMyLocation() {

        try {

            if (mLocationPermissionsGranted) {
                val location = mFusedLocationProviderClient!!.getLastLocation()
                mMap!!.setMyLocationEnabled(true)
                location
                        .addOnCompleteListener(this@FirmenSingleItemDetailsActivity, object : OnCompleteListener<Location> {
                            override fun onComplete(task: Task<Location>) {
                                // The task can succeed with a null result when no recent location
                                // is cached, so both conditions are needed before the result is
                                // used; a null result falls through to the other branches.
                                if (task.isSuccessful && task.getResult() != null) {

                                    Log.e("task()", " " + mLocationPermissionsGranted)
                                    val currentLocation = task.getResult()
                                    val cooridinate = LatLng(currentLocation.getLatitude(),
                                            currentLocation.getLongitude())
                                    val zoom = CameraUpdateFactory.newLatLngZoom(cooridinate, 18f)
                                    mMap!!.animateCamera(zoom)
                                    locationSavedTrue(cooridinate.toString())
                                } else if (!config.canGetLocation(this@FirmenSingleItemDetailsActivity)) {
                                    config.showCustomDialogForInnerLocation(this@FirmenSingleItemDetailsActivity)
                                    Log.e("toast reform", "Unable to get current location ")
                                } else {
                                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                    mLocationRequest.setInterval(8000)
                                    mLocationRequest.setFastestInterval(6000)
                                    val builder = LocationSettingsRequest.Builder()
                                    builder.addLocationRequest(mLocationRequest)

                                    val locationSettingsRequest = builder.build()
                                    val settingsClient = LocationServices.getSettingsClient(this@FirmenSingleItemDetailsActivity)
                                    settingsClient
                                            .checkLocationSettings(locationSettingsRequest)
                                    // An activity-bound OnCompleteListener runs on the main
                                    // thread, so Looper.myLooper() here is the main looper and
                                    // mLocationCallback runs there too.
                                    mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
                                    Log.e("result()", " " + mLocationPermissionsGranted)
                                }
                            }
                        })
            } else Log.e("mLocationGranted", "mLocationPermissionsGranted = false")

        } catch (e: SecurityException) {
        }
    }

    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    private fun locationSavedTrue(latLng: String) {
        println("locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, true.toString())
        val result = helper.userLocationReturn(latLng)
        GlobalApplication.userLocationFlag = true
        GlobalApplication.userLatitude = result!![0].toDouble()
        GlobalApplication.userLongitude = result[1].toDouble()
    }

    /**
     * Clears the stored location: USER_LOCATION becomes an empty string, the flag becomes the text
     * false, userLocationFlag becomes false and both global coordinates become 0.0.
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
     * Maps each dialog choice to a GoogleMap constant: STANDARD to MAP_TYPE_NORMAL, SATELLITE to
     * MAP_TYPE_HYBRID, which is satellite imagery with roads and labels, and GROUNDS to
     * MAP_TYPE_TERRAIN. Each callback also records the choice and closes the dialog.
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
     * Posts the dismissal 50 ms later through a Handler on the current thread's looper, rather
     * than dismissing inside the click callback. It looks the dialog up by the tag dialog used
     * when it was shown, and if no fragment has that tag any more, nothing happens.
     */
    private fun dismissMapTypeDialog() {
        Handler().postDelayed({
            val dialog = supportFragmentManager.findFragmentByTag("dialog")
            if (dialog != null) {
                (dialog as MapViewTypeCustomDialog).dismiss()
            }
        }, 50)

    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }


    /**
     * With a map, the container and the map fragment's view both get the height
     * helper.dpsToPixels(this, mainConfig.firmenMapViewHeight), and scrolling is switched on.
     * Because onCreate calls this on the UI thread, runOnUiThread runs the block straight away.
     * Without a map, the container's height is set from mainConfig.zeroFloat and the container
     * becomes INVISIBLE.
     */
    internal fun mapViewHeight() {
        if (mapExistenceFlag) {
            runOnUiThread(Runnable {

                mapMainRelativeLayout.layoutParams.height = helper.dpsToPixels(this,mainConfig.firmenMapViewHeight)

                mapMainRelativeLayout.requestLayout()

                val height_map_firmen = helper.dpsToPixels(this,mainConfig.firmenMapViewHeight)

                // The replacement params are RelativeLayout.LayoutParams, which fit only when the
                // container's parent is a RelativeLayout; they also set the width to MATCH_PARENT.
                val rl_map_params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_map_firmen)
                mapMainRelativeLayout.layoutParams = rl_map_params
                mapMainRelativeLayout.requestLayout()

                // Requires the firmen_details_map fragment to be attached with its view created;
                // otherwise the !! operators throw.
                val item = supportFragmentManager.findFragmentById(R.id.firmen_details_map) as SupportMapFragment?
                val view = item!!.view!!
                val params_map_firmen = view.layoutParams


                params_map_firmen.height = helper.dpsToPixels(this,mainConfig.firmenMapViewHeight)


                item!!.view!!.layoutParams = params_map_firmen
                scrollView.setScrollingEnabled(true)

            })
        } else {
            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat.toInt()
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Requests the map only when mapExistenceFlag is set and the fragment exists; otherwise
     * onMapReady never runs and mMap stays null.
     */
    private fun initMap() {
        println("Map initMap")

        if (mapExistenceFlag) {
            val mapFragment = supportFragmentManager.findFragmentById(R.id.firmen_details_map) as SupportMapFragment?

            if (mapFragment != null) {
                mapFragment!!.getMapAsync(this)

            }
        }
    }


    override fun onMapReady(googleMap: GoogleMap?) {

        println("Map is Ready")

        mMap = googleMap
        // clear() removes any existing markers before this entry's marker is added, so a repeated
        // onMapReady does not stack markers.
        mMap!!.clear()
        val DefaultLatitude = mainConfig.defaultLatitude
        val DefaultLongitude = mainConfig.defaultLongitude
        val DefaultZoomLevel = mainConfig.defaultMapZoomLevel

        val defaultLocation = LatLng(DefaultLatitude, DefaultLongitude)

        Log.e("defaultLatitude", "" + mainConfig.defaultLatitude)
        Log.e("defaultLongitude", "" + mainConfig.defaultLongitude)
        // Applies the default position from mainConfig first, so the map still shows that view
        // when the coordinate parsing below returns early.
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, DefaultZoomLevel.toFloat()))

        // Turns off the built-in my-location button and compass; the layout's own find-me button
        // drives location instead. The 100 in setPadding is in pixels and moves the map's centre
        // and controls up from the bottom edge.
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        mMap!!.setPadding(0, 0, 0, 100)

        // Coordinates are parsed here: mapExistenceFlag only checks that lng is non-empty, so a
        // blank or non-numeric lat or lng leaves the map at the default location with no marker.
        // A comma as decimal separator is read as a dot.
        val latF = firmenItem.lat.trim().replace(',', '.').toDoubleOrNull()
        val lngF = firmenItem.lng.trim().replace(',', '.').toDoubleOrNull()
        if (latF == null || lngF == null) return

        // Marker at the company's address, then centre the camera on it
        val firmenLocation = LatLng(latF, lngF)
        // The marker uses strasse as its title and plz plus ort as its snippet, in the azure hue,
        // and the camera jumps to it at zoom 15 without animation.
        mMap!!.addMarker(MarkerOptions().position(firmenLocation).title(firmenItem.strasse).snippet(firmenItem.plz + " " + firmenItem.ort).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)))
        moveCamera(firmenLocation, 15f)


        // The info window adapter is set only after a valid marker, because the early return above
        // skips it when either coordinate fails to parse.
        val customInfoWindow = CustomMarkerInfoWindow(this)
        mMap!!.setInfoWindowAdapter(customInfoWindow)
    }

    /**
     * Jumps without animation, unlike the animateCamera calls used for the user's location.
     */
    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * getMyLocation runs directly only when ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION are
     * both already granted. If either is missing, the yes/no dialog is shown, and its yes button
     * asks for both.
     */
    private fun getLocationPermission() {
        println("getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(this.applicationContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            println("getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(this.applicationContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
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
     * Hands every contact field to ContactEntities: the combined locationString, and also
     * bezeichnung and the address parts separately.
     */
    private fun addContactEntries() {
        val entities = ContactEntities()
        entities.addContactEntries(this, telephoneString, emailString, webString, locationString, firmenItem.bezeichnung, firmenItem.strasse, firmenItem.ort, firmenItem.plz)
    }


    private fun callPhoneOnNumber() {
        // A number with letters, such as "Tel: 0123 456", is split on runs of letters and colons
        // plus the spaces after them, and the first non-blank piece is dialled, so a leading
        // label is skipped. Input with no letters is dialled as it is.
        val atLeastOneAlpha = telephoneString    // a string which you have to check
        val atLeastOneAlphaPattern = ".*[a-zA-Z]+.*"    // a pattern for a string that has at-least one alphabet
        val m: Boolean = atLeastOneAlpha.matches(atLeastOneAlphaPattern.toRegex()) // this is the string matching operation
        Log.e("atLeastOneAlpha", "atLeastOneAlpha  $m")

        if (m) {
            // Example: Tel: 0123 456 Mobil: 0789 splits into an empty piece, 0123 456 with a
            // trailing space, and 0789. The first non-blank piece, trimmed, gives tel:0123 456. If
            // every piece is blank, the URI is just tel:.
            val phoneNo = telephoneString.split("[a-zA-Z:]+\\s*".toRegex()).toTypedArray()
            val PhoneNoStart = phoneNo.firstOrNull { it.isNotBlank() }?.trim() ?: ""
            for (str in phoneNo) {
                Log.e("str", "str  $str")
            }
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed and the user places the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$PhoneNoStart")))

        } else {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telephoneString")))
        }
    }

    private fun openEmailComposer() {
        println("emailstgg $emailString")
        emailHelper.emailOpenInDefault(this, emailString)
    }

    /**
     * Stores the noEmailApp extra when present and shows the error dialog on every notification,
     * with or without the extra.
     */
    private val noEmailAppFoundResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val temEmail = intent.getStringExtra("noEmailApp")
            if (temEmail != null) {
                noEmailString = temEmail
            }

            showNoEmailAppErrorDialog()
            println("noEmailApp$temEmail")
        }
    }

    private val noBrowserAppFoundResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val tem = intent.getStringExtra("noBrowserApp")
            // Concatenating with an empty string turns a missing isUrl extra into the text null,
            // which the no-browser dialog would then open as a URI.
            urlIn = "" + intent.getStringExtra("isUrl")
            if (tem != null) {
                noBrowserString = tem
            }

            showNoBrowserAppErrorDialog()
            println("noBrowserApp$tem")
            println("urlIn$urlIn")

        }
    }

    /**
     * Gives each button new LinearLayout params of width 0 and height helper.dpsToPixels(this,
     * 50). The given weight replaces the one passed to the constructor, and because the width is
     * 0, the weights alone decide how the row's width is shared; a weight of 0 leaves a button
     * with no width.
     */
    private fun buttonsWeightInLayout(buttonFirst: Float, buttonSecond: Float, buttonThird: Float) {
        var paramsBtn1: LinearLayout.LayoutParams
        var paramsBtn2: LinearLayout.LayoutParams
        var paramsBtn3: LinearLayout.LayoutParams

        paramsBtn1 = LinearLayout.LayoutParams(0, helper.dpsToPixels(this,50), 1f) // value is in pixels
        paramsBtn1.weight = buttonFirst

        phoneBtnLinearLayout.layoutParams = paramsBtn1

        paramsBtn2 = LinearLayout.LayoutParams(0, helper.dpsToPixels(this,50), 1f) // value is in pixels
        paramsBtn2.weight = buttonSecond

        emailBtnLinearLayout.layoutParams = paramsBtn2

        paramsBtn3 = LinearLayout.LayoutParams(0, helper.dpsToPixels(this,50), 1f) // value is in pixels
        paramsBtn3.weight = buttonThird

        webBtnLinearLayout.layoutParams = paramsBtn3

    }

    private fun getContactsPermission() {
        // READ_CONTACTS and WRITE_CONTACTS are both required. If either is missing, the dialog is
        // shown and yes requests both with PERMISSIONS_REQUEST_WRITE_CONTACT; no only logs.
        val permissions = arrayOf<String>(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        if (ContextCompat.checkSelfPermission(this.applicationContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.applicationContext, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            addContactEntries()
        } else {
            println("getLocationPermission: called 4")

            val alert = CustomAlertDialogFragment.newInstance(mainConfig.alertContactServicesTitle, mainConfig.alertContactServicesMessage, mainConfig.contactServicesActionTitleOne, mainConfig.contactServicesActionTitleTwo, 2)

            try {
                alert.show(supportFragmentManager, "yesNoAlert")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", Unit.toString())
            }
            // The yes/no listener is attached after show(), and taps can only arrive once the
            // dialog is on screen, which is later than this line.
            alert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {
                    println("onYesClicked")
                    ActivityCompat.requestPermissions(this@FirmenSingleItemDetailsActivity, permissions, PERMISSIONS_REQUEST_WRITE_CONTACT)
                }

                override fun onNoClicked() {
                    println("onNoClicked")
                }
            })
        }
    }


    /**
     * Runs three independent checks when the activity comes back. A set
     * GlobalApplication.settingForLocationFlag is cleared, and if location is available
     * getMyLocation runs after 900 ms; the !! means that flag must not be null. The two settings
     * flags set by the snackbar action are cleared and the matching permissions re-read. Granted
     * location starts getMyLocation, denied location clears the saved location, and granted
     * contacts add the entry.
     */
    override fun onResume() {
        super.onResume()

        println("onResume, firmen")
        if (GlobalApplication.settingForLocationFlag!!) {
            Log.e("GlobalApplication()", " ${GlobalApplication.settingForLocationFlag}")
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this@FirmenSingleItemDetailsActivity)) {
                Handler().postDelayed({
                    getMyLocation()
                }, 900)
            }

        }
        Log.e("canGetLocation()", " ${config.canGetLocation(this@FirmenSingleItemDetailsActivity)}")
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(this.applicationContext,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                println("getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(this.applicationContext,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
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
        if (goToSettingsFlagForContact) {
            goToSettingsFlagForContact = false
            if (ContextCompat.checkSelfPermission(this.applicationContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this.applicationContext, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                addContactEntries()
            } else {
                println("nop permission")
            }
        }
    }

    /**
     * Both branches look only at grantResults[0], the first permission of the request. An empty
     * grantResults array, as when the request is interrupted, changes nothing beyond resetting the
     * flag. On denial, a permission that is neither granted nor eligible for a rationale counts as
     * never ask again and leads to the settings snackbar; one that still allows a rationale is
     * only logged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")
        if(requestCode == PERMISSIONS_REQUEST_WRITE_CONTACT) {
            println("PERMISSIONS_REQUEST_WRITE_CONTACT")
            mContactPermissionsGranted = false

            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    println("onRequestPermissionsResult: permission granted")
                    mContactPermissionsGranted = true
                    addContactEntries() }
                else {
                    println("onRequestPermissionsResult: permission not granted")
                    mContactPermissionsGranted = false

                    var calledAtleastOnce = false

                    for (permission in permissions) {
                        // shouldShowRequestPermissionRationale is false both before any request
                        // and after never ask again. Right after a denial, false together with a
                        // permission that is still not granted is taken as never ask again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            println("denied  $permission")
                        } else {
                            if (ActivityCompat.checkSelfPermission(this, permission)  ==
                                    PackageManager.PERMISSION_GRANTED) {
                                println("allowed  $permission")
                            } else {
                                println("set to never ask again  $permission")
                                calledAtleastOnce =  true
                            }
                        }
                    }
                    if (calledAtleastOnce) {
                        println("somePermissionsForeverDenied")
                        snackBarShow(false, true)
                    }
                }
            }
        }
        // Same shape as the contacts branch, but every denial path also clears the saved user
        // location through locationSavedFalse, and the snackbar is opened for location rather than
        // contacts.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            mLocationPermissionsGranted = false
            when {
                grantResults.isNotEmpty() -> when {
                    grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                        println("onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                    }
                    else -> {
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        println("onRequestPermissionsResult: permission faffiled")

                        if (!mLocationPermissionsGranted) {

                            var calledAtleastOnce = false

                            for (permission in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                    println("denied  $permission")
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(this, permission)  ==
                                            PackageManager.PERMISSION_GRANTED) {
                                        println("allowed  $permission")
                                    } else {
                                        println("set to never ask again  $permission")
                                        calledAtleastOnce =  true
                                        locationSavedFalse()
                                    }
                                }
                            }
                            if (calledAtleastOnce) {
                                println("somePermissionsForeverDenied")
                                snackBarShow(true, false)

                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a long snackbar whose action records which permission the user is fixing, then opens
     * this app's details page in system settings as a new task kept out of recents. onResume reads
     * those flags when the user comes back. The text view's maxLines comes from mainConfig, so a
     * long message is not cut at the default line count.
     */
    private fun snackBarShow(goSettingsForLocation: Boolean, goSettingsForContacts: Boolean) {
        val snackbar = Snackbar
                .make(mainTopCoordinatorLayout, mainConfig.snackbarContactMessage, Snackbar.LENGTH_LONG)
                .setAction(mainConfig.snackbarContactBtnTitle) { view ->
                    goToSettingsFlagForContact = goSettingsForContacts
                    goToSettingsFlag = goSettingsForLocation

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse("package:$packageName")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    startActivity(intent)
                }

        val view = snackbar.view
        val tv = view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        tv.maxLines = mainConfig.maxLinesSnackBar


        snackbar.setCallback(PermissionsSnackbarCallback())

        snackbar.show()
    }

    /**
     * Explains the need for location and, on yes, requests fine and coarse location together with
     * LOCATION_PERMISSION_REQUEST_CODE; the answer arrives in onRequestPermissionsResult.
     */
    private fun showCustomDialogForLocation() {
        val permissions = arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val alert = CustomAlertDialogFragment.newInstance(mainConfig.alertLocationServicesTitle, mainConfig.alertLocationServicesMessage, mainConfig.locationServicesActionTitleOne, mainConfig.locationServicesActionTitleTwo, 2)
        try {
            alert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        alert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {


            override fun onYesClicked() {
                println("onYesClicked")
                ActivityCompat.requestPermissions(this@FirmenSingleItemDetailsActivity, permissions, LOCATION_PERMISSION_REQUEST_CODE)
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }

    /**
     * Yes only resets noEmailString when it holds noEmailApp; neither button starts another
     * action.
     */
    private fun showNoEmailAppErrorDialog() {
        val alert = CustomAlertDialogFragment.newInstance(mainConfig.alertEmailServicesTitle, mainConfig.alertEmailServicesMessage, mainConfig.emailServicesActionTitleOne, mainConfig.emailServicesActionTitleTwo, 1)
        try {
            alert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        alert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {

            override fun onYesClicked() {
                println("onYesClicked")

                if (noEmailString == "noEmailApp") {
                    noEmailString = ""
                }
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }


    /**
     * On yes, when the notification carried noBrowserApp, urlIn is opened with a plain ACTION_VIEW
     * intent in a new task. An ActivityNotFoundException is caught and printed, and
     * noBrowserString is cleared either way.
     */
    private fun showNoBrowserAppErrorDialog() {
        val alert = CustomAlertDialogFragment.newInstance(mainConfig.alertBrowserServicesTitle, mainConfig.alertBrowserServicesMessage, mainConfig.browserServicesActionTitleOne, mainConfig.browserServicesActionTitleTwo, 2)
        try {
            alert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        alert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {

            override fun onYesClicked() {
                println("onYesClicked")

                if (noBrowserString == "noBrowserApp") {


                    // ACTION_VIEW intent launches a web browser
                    val intent = Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(urlIn))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    noBrowserString = ""
                }

            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }

    /**
     * Undoes what initView set up: both observers are removed and location updates stop, which
     * ends further calls into mLocationCallback and onLocationChanged.
     */
    override fun onDestroy() {
        super.onDestroy()
        println("firmen onDestroy")
        NotificationCenter.removeObserver(this@FirmenSingleItemDetailsActivity, noEmailAppFoundResponseReceiver)

        NotificationCenter.removeObserver(this@FirmenSingleItemDetailsActivity, noBrowserAppFoundResponseReceiver)
        stopLocationUpdates()

    }

    companion object {

        /**
         * Request code for ActivityCompat.requestPermissions; onRequestPermissionsResult tells
         * location answers from contact answers by comparing requestCode against this value and
         * PERMISSIONS_REQUEST_WRITE_CONTACT.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        /**
         * Values stored in selectedTypeMapView and passed to MapViewTypeCustomDialog to mark the
         * current map type.
         */
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"
        private const val DEFAULT_ZOOM = 15f

        private const val FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION = android.Manifest.permission.ACCESS_COARSE_LOCATION
        private const val WRITE_CONTACTS = android.Manifest.permission.WRITE_CONTACTS
        private const val READ_CONTACTS = android.Manifest.permission.READ_CONTACTS
        private const val PERMISSIONS_REQUEST_WRITE_CONTACT = 573
    }
}
