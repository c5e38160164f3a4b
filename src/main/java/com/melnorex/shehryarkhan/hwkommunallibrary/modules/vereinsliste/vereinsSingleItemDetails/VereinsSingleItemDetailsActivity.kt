package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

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
import android.provider.Settings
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsCategoryItemAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.MapTouchListener
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import com.stfalcon.frescoimageviewer.ImageViewer

/**
 * One activity instance serves as the map-ready callback, the map-type dialog listener and the
 * slider's click and page listener, so all of those callbacks act on the fields below.
 */
class VereinsSingleItemDetailsActivity : AppCompatActivity(), OnMapReadyCallback,
        MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {
    /**
     * Created in onCreate; locationSavedTrue and locationSavedFalse dereference it with !!, so
     * neither may run before onCreate.
     */
    private var sharedPreference: SharedPreference? = null
    /**
     * Set by the snackbar action after location permission was permanently denied; onResume checks
     * location permission once when the user comes back and then clears the flag.
     */
    private var goToSettingsFlag: Boolean = false
    /**
     * Same as goToSettingsFlag but for the contacts permissions; onResume adds the contact when
     * both contacts permissions are granted on return.
     */
    private var goToSettingsFlagForContact: Boolean = false
    /**
     * getMyLocation does nothing while this is false; it is set by getLocationPermission, by
     * onResume after a return from settings, and by the location branch of
     * onRequestPermissionsResult.
     */
    private var mLocationPermissionsGranted: Boolean = false
    private var mContactPermissionsGranted: Boolean = false
    /**
     * Assigned in initView; stopLocationUpdates in onDestroy uses it with !!, so it relies on
     * initView having run.
     */
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private var mainTopCoordinatorLayout: CoordinatorLayout? = null
    /**
     * The scroll view around the page; mapViewHeight turns its scrolling on once the map is sized.
     */
    internal lateinit var scrollView: LockableNestedScrollView
    internal lateinit var mapMainRelativeLayout: RelativeLayout
    private var mapTypeMenuIconImageView: ImageView? = null
    private var sliderMainRelativeLayout: RelativeLayout? = null
    private var mapFullScreenIconImageView: ImageView? = null
    private var mapUserLocationIconImageView: ImageView? = null
    private var categoryRecyclerView: RecyclerView? = null
    private var vereinsItem: VereinsItemsEntity? = null
    private var curveView: ArcView? = null
    private var vereinsMapCurveView: View? = null
    /**
     * Stays null until onMapReady runs, and never gets set when mapExistenceFlag is false, because
     * initMap then does not request the map; the map-type handlers and the location code use it
     * with !!.
     */
    internal var mMap: GoogleMap? = null
    /**
     * Holds one of the companion strings STANDARD, SATELLITE or GROUNDS; passed to the map-type
     * dialog as the current choice and updated by the three dialog handlers.
     */
    private var selectedTypeMapView = STANDARD
    /**
     * Created in initView; getMyLocation sets its priority and intervals just before asking for
     * updates.
     */
    internal lateinit var mLocationRequest: LocationRequest
    /**
     * Filled by screenSize; showPicker measures the display again in its own locals instead of
     * reading this.
     */
    internal var screenHeight: Int = 0
    private var screenWidth: Int = 0
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    internal val helper = HelperDate()
    private val emailHelper = EmailComposer()
    private var titleTextView: TextView? = null
    private var webViewRelativeLayout: RelativeLayout? = null
    private var phoneEmailBtnsLinearLayout: LinearLayout? = null
    private var buttonsPadding1TextView: TextView? = null
    private var buttonsPadding2TextView: TextView? = null
    private var phoneBtnLinearLayout: LinearLayout? = null
    private var emailBtnLinearLayout: LinearLayout? = null
    private var webBtnLinearLayout: LinearLayout? = null
    private var callBtnLinearLayout: LinearLayout? = null
    private var contactBtnRelativeLayout: RelativeLayout? = null
    private var locationTxtLinearLayout: LinearLayout? = null
    private var telephoneTextLinearLayout: LinearLayout? = null
    private var faxTextLinearLayout: LinearLayout? = null
    private var emailTextLinearLayout: LinearLayout? = null
    private var webTextLinearLayout: LinearLayout? = null
    private var locationTxtTextView: TextView? = null
    private var telephoneTextTextView: TextView? = null
    private var faxTextTextView: TextView? = null
    private var emailTextTextView: TextView? = null
    private var webTextTextView: TextView? = null
    /**
     * Receives the "noEmailApp" extra from the no-email broadcast; the dialog's Yes handler clears
     * it when it equals "noEmailApp".
     */
    private var noEmailString: String = ""
    /**
     * Receives the "noBrowserApp" extra; the browser dialog's Yes handler opens urlIn only when
     * this equals "noBrowserApp".
     */
    private var noBrowserString: String = ""
    private var webViewContent: String = ""
    /**
     * Address taken from the "isUrl" extra of the no-browser broadcast and opened by the browser
     * dialog's Yes button.
     */
    private var urlIn: String = ""
    private var mainTitleIn: String = ""
    /**
     * Street, postcode and town joined by valueInitialization; shown by locationContent and passed
     * to the contact entry.
     */
    private var locationString: String = ""
    private var telephoneString: String = ""
    private var faxString: String = ""
    private var emailString: String = ""
    private var webString: String = ""
    private var imageUrlString: String = ""
    /**
     * Latitude text copied from the entry by latLngFetch; onMapReady parses the entry's own lat
     * instead of this copy.
     */
    private var latitude: String = ""
    /**
     * Longitude text; latLngFetch decides from it alone whether the map section is shown.
     */
    private var longitude: String = ""
    private var webHtmlString: String = ""
    private var webView: WebView? = null
    /**
     * Starts true but latLngFetch overwrites it before initView, which reads it in mapViewHeight
     * and initMap.
     */
    private var mapExistenceFlag: Boolean = true
    private var mSlider: SliderLayout? = null
    /**
     * Holds at most one URL, the entry's bild when it is not null, because
     * imagesUrlsFetchForSlider is the only code that adds to it.
     */
    private var listImagesUrl: ArrayList<String> = ArrayList<String>()
    /**
     * Gets a single empty title from imagesTitlesFetchForSlider, so index 0 exists but holds no
     * text, and the title strip and full-screen title sheet stay hidden for it.
     */
    private var listImageTitles: ArrayList<String> = ArrayList()
    private var cameraIconImageView: ImageView? = null
    private var imagesTitleTextView: TextView? = null
    private var sliderImagesTitlesLinearLayout: LinearLayout? = null
    /**
     * The slider page last reported by onPageSelected; onSliderClick opens the full-screen viewer
     * at this index.
     */
    private var imageOnSliderSelected: Int = 0
    /**
     * Assigned in showPicker; the overlay's close button calls onDismiss on it.
     */
    private lateinit var imageViewer: ImageViewer
    /**
     * Assigned while showPicker builds the overlay; changeFullImageDetails sets its state and is
     * only called from the viewer's change listener, so it never sees this uninitialised.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>
    /**
     * Set from the overlay's upon_image_view_text view in showPicker; changeFullImageDetails
     * writes the current image's title into it.
     */
    private lateinit var detailsFullScreenTextView: TextView
    /**
     * The overlay button that toggles the bottom sheet; shown only when the current image has a
     * non-empty title.
     */
    private lateinit var fullDetailsBtnImageView: ImageView
    internal var doubleTap: Boolean = false


    // Set up a BroadcastReceiver
    private val noEmailAppFoundResponseReceiver = object : BroadcastReceiver() {
        // Registered through NotificationCenter in initView and removed in onDestroy. The extra is
        // stored only when present, but the error dialog opens either way, so a missing extra
        // leaves noEmailString with its earlier value.
        override fun onReceive(context: Context, intent: Intent) {
            val temp = intent.getStringExtra("noEmailApp")
            if (temp != null) {
                noEmailString = temp
            }
            showNoEmailAppErrorDialog()
            println("noEmailApp" + temp)
        }
    }

    // Set up a BroadcastReceiver
    private val noBrowserAppFoundResponseReceiver = object : BroadcastReceiver() {
        // On a no-browser broadcast, stores the address and the flag text, then shows the dialog.
        // When "isUrl" is missing, toString on the null String? gives the text "null", which is
        // what urlIn then holds.
        override fun onReceive(context: Context, intent: Intent) {
            val temp = intent.getStringExtra("noBrowserApp")
            urlIn = intent.getStringExtra("isUrl").toString()
            if (temp != null) {
                noBrowserString = temp
            }
            showNoBrowserAppErrorDialog()
            println("noBrowserApp" + temp)
            println("urlIn$urlIn")
        }
    }

    /**
     * The activity expects an intent extra "VEREINS_ITEM" holding a VereinsItemsEntity; everything
     * below reads from that entry.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vereins_single_item_details_activity)
        val bundle = intent.extras
        // The cast is to a non-null type, so a missing bundle or a missing or other-typed extra
        // makes this line throw and the activity fails to start.
        vereinsItem = bundle?.get("VEREINS_ITEM") as VereinsItemsEntity
        sharedPreference = SharedPreference(this)
        // When the portrait_only resource is true the screen is locked to portrait; otherwise the
        // requested orientation is left unchanged and only a log line is written.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + this.javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + this.javaClass.name)
        }
        // Must come before initView, since mapViewHeight and initMap inside it read
        // mapExistenceFlag, which latLngFetch sets.
        latLngFetch()
        initView()
    }

    /**
     * Binds every view, then fills the sections in a fixed order: the slider first, then title,
     * copied values, categories, description and map size, then toolbar, map and button listeners,
     * and last the contact rows that read the copied strings.
     */
    private fun initView() {
        // These registrations are paired with removeObserver calls in onDestroy; without those,
        // broadcasts would still reach this activity after it is gone.
        NotificationCenter.addObserver(this, NotificationType.NoEmailAppFound, noEmailAppFoundResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.NoBrowserAppFound, noBrowserAppFoundResponseReceiver)
        mainTopCoordinatorLayout = findViewById(R.id.vereins_details_coordinator_layout)
        val mainToolbar = findViewById<Toolbar>(R.id.vereins_details_toolbar)
        val mapTransparentView = findViewById<View>(R.id.vereins_details_map_transparent_view)
        scrollView = findViewById(R.id.vereins_details_nestedScrollView)
        vereinsMapCurveView = findViewById(R.id.vereins_details_curve_view)
        mapMainRelativeLayout = findViewById(R.id.vereins_details_map_main_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.vereins_details_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.vereins_details_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.vereins_details_map_find_me_button_imageView)
        categoryRecyclerView = findViewById(R.id.vereins_details_category_recyclerView)
        titleTextView = findViewById(R.id.vereins_details_title_textView)
        phoneEmailBtnsLinearLayout = findViewById(R.id.vereins_details_buttons_linearLayout)
        phoneBtnLinearLayout = findViewById(R.id.vereins_details_phone_btn_linearLayout)
        emailBtnLinearLayout = findViewById(R.id.vereins_details_email_btn_linearLayout)
        webBtnLinearLayout = findViewById(R.id.vereins_details_web_btn_linearLayout)
        buttonsPadding1TextView = findViewById(R.id.vereins_details_btn_padding_textView)
        buttonsPadding2TextView = findViewById(R.id.vereins_details_btn_padding_2_textView)
        callBtnLinearLayout = findViewById(R.id.vereins_details_phone_btn_linearLayout)
        contactBtnRelativeLayout = findViewById(R.id.vereins_details_contact_btn_relativeLayout)
        locationTxtLinearLayout = findViewById(R.id.vereins_details_location_linearLayout)
        telephoneTextLinearLayout = findViewById(R.id.vereins_details_phone_linearLayout)
        faxTextLinearLayout = findViewById(R.id.vereins_details_fax_linearLayout)
        emailTextLinearLayout = findViewById(R.id.vereins_details_email_linearLayout)
        webTextLinearLayout = findViewById(R.id.vereins_details_web_linearLayout)
        webViewRelativeLayout = findViewById(R.id.vereins_details_webView_relativeLayout)
        locationTxtTextView = findViewById(R.id.vereins_details_location_textView)
        telephoneTextTextView = findViewById(R.id.vereins_details_phone_textView)
        faxTextTextView = findViewById(R.id.vereins_details_fax_textView)
        emailTextTextView = findViewById(R.id.vereins_details_email_textView)
        webTextTextView = findViewById(R.id.vereins_details_web_textView)
        vereinsMapCurveView!!.setBackgroundColor(Color.WHITE)
        sliderMainRelativeLayout = findViewById(R.id.verein_details_middle_image_relativeLayout)
        mSlider = findViewById(R.id.verein_details_images_slider)
        cameraIconImageView = findViewById(R.id.verein_details_images_titles_camera_imageView)
        imagesTitleTextView = findViewById(R.id.verein_details_images_titles_textView)
        sliderImagesTitlesLinearLayout = findViewById(R.id.verein_details_images_title_linearLayout)
        curveView = findViewById(R.id.vereins_details_map_curveView)
        // The resource string is parsed with Boolean.parseBoolean, which is true only for "true"
        // in any case; any other text, even "yes", gives the curve a height of zero.
        if (java.lang.Boolean.parseBoolean(getString(R.string.curve_view_details_top))) {
            curveView!!.layoutParams.height = helper.dpsToPixels(this, 40)
        } else {
            curveView!!.layoutParams.height = 0
        }
        // Order matters: the title and slider methods read the list the URL step just filled, and
        // prepareImagesSliderView hides the whole slider when that list is empty.
        imagesUrlsFetchForSlider()
        imagesTitlesFetchForSlider()
        prepareImagesSliderView()
        // Created now so getMyLocation can configure and reuse it when it needs to ask for live
        // updates.
        mLocationRequest = LocationRequest()
        webView = findViewById(R.id.vereins_details_webView)
        // valueInitialization must run before webViewContentSettings, which reads webHtmlString,
        // and before the content methods at the end of initView; titleTextView reads the entry
        // directly and does not depend on it.
        screenSize()
        titleTextView()
        valueInitialization()
        categoryRecyclerViewVereins()
        mainTopCoordinatorLayout!!.setBackgroundColor(Color.WHITE)
        webViewContentSettings()
        mapViewHeight()
        setSupportActionBar(mainToolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(mainToolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }
        mainToolbar.setNavigationOnClickListener {
            // handle back button's click listener
            onBackPressed()
        }
        setSupportActionBar(mainToolbar)
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            setSupportActionBar(mainToolbar)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)
            mainToolbar.setTitleTextColor(Color.BLACK)
            mainToolbar.setSubtitleTextColor(Color.BLACK)
            val title = resources.getString(R.string.vereins_title)
            supportActionBar.title = title
            // Expects the toolbar's first child to be a TextView once the title is set; any other
            // view in that position makes this cast throw.
            val toolbarChild = mainToolbar.getChildAt(0) as TextView
            toolbarChild.textSize = 18f
        }
        mainToolbar.setNavigationOnClickListener {
            // handle back button's click listener
            onBackPressed()
        }
        // SRC_ATOP recolours the opaque pixels of the back arrow with colorDefaultTint and leaves
        // transparent areas transparent.
        val drawable = mainToolbar.navigationIcon
        drawable?.setColorFilter(
                mainToolbar.resources.getColor(R.color.colorDefaultTint),
                PorterDuff.Mode.SRC_ATOP)
        // The map loads asynchronously; onMapReady fills it in later, and only when
        // mapExistenceFlag is true.
        initMap()
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // The dialog is shown with the tag "dialog", which dismissMapTypeDialog uses to find and
        // close it after a map type is picked.
        mapTypeMenuIconImageView!!.setOnClickListener {
            println("mapTypeMenuIconImageView tapped")
            val newFragment = MapViewTypeCustomDialog.newInstance(
                    mainConfig.mapTypeTitle,
                    mainConfig.mapTypeStandardTitle,
                    mainConfig.mapTypeSatelliteTitle,
                    mainConfig.mapTypeGroundsTitle,
                    selectedTypeMapView,
                    mainConfig.windowPositionX,
                    mainConfig.windowPositionY)
            // A failure to show the dialog is printed and logged, and the tap then has no visible
            // effect.
            try {
                newFragment.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", "" + Unit)
            }
        }
        mapFullScreenIconImageView!!.setOnClickListener(VereinsSingleItemDetailsActivityInitView5(this))
        // Goes through getLocationPermission, which either fetches the location right away or asks
        // the user via a dialog first.
        mapUserLocationIconImageView!!.setOnClickListener {
            println("mapUserLocationIconImageView tapped")
            getLocationPermission()
        }
        mapTransparentView.setOnTouchListener(MapTouchListener())
        // These read telephoneString, emailString, webString, locationString and faxString, so
        // they must stay after valueInitialization.
        telephoneEmailWebContent()
        contactAddBtnContent()
        locationContent()
        telephoneTextContent()
        faxTextContent()
        emailTextContent()
        webTextContent()
    }

    /**
     * Opens the full-screen viewer at the given index. It initialises Fresco, builds an overlay
     * with a close button and a title bottom sheet, keeps the slider's page in step with the
     * viewer's image, and sets the status bar back to white when the viewer closes, undoing the
     * black set in onSliderClick.
     */
    private fun showPicker(position: Int) {
        // Local values that shadow the fields; they are measured again here and only screenHeight
        // is used, for the bottom sheet height.
        var screenHeight = 0
        var screenWidth = 0
        val displayMetrics = DisplayMetrics()
        val windowManager = windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Log.e("showPicker()", " zubi")
        // Fresco is initialised again on every opening, just before the stfalcon viewer, which
        // loads its images through Fresco, is built.
        Fresco.initialize(this,
                ImagePipelineConfig.newBuilder(this)
                        .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
                        .setResizeAndRotateEnabledForNetwork(true)
                        .setDownsampleEnabled(true)
                        .build())
        // The viewer shows the same URL list as the slider, so an index there matches a slider
        // page and a title index.
        imageViewer = ImageViewer.Builder(this, listImagesUrl)
                .setStartPosition(position)
                .setImageChangeListener(object :ImageViewer.OnImageChangeListener{
                    override fun onImageChange(imageIndex: Int){
                        // Moving the slider along with the viewer means that closing the viewer
                        // leaves the slider on the image that was last shown.
                        mSlider!!.setCurrentPosition(imageIndex)
                        changeFullImageDetails(imageIndex)
                    }
                })
                .setOverlayView(ImageViewerOverlay(this))
                .setOverlayView(ImageViewerOverlay(this).apply {
                    // These lateinit fields get their values only here, which is why
                    // changeFullImageDetails must not run before the overlay exists.
                    detailsFullScreenTextView = findViewById(R.id.upon_image_view_text)
                    fullDetailsBtnImageView = findViewById(R.id.text_segment_imageView)
                    findViewById<ImageView>(R.id.close_btn).setOnClickListener {
                        imageViewer.onDismiss()
                    }
                    // A title is shown only when the index falls inside the title list; with the
                    // single "" title and index 0, the text is set but is empty.
                    if (position < listImageTitles.size) {
                        val uponImageViewText = findViewById<TextView>(R.id.upon_image_view_text)
                        uponImageViewText.text = listImageTitles[position]
                    }
                    val uponImageViewText = findViewById<TextView>(R.id.upon_image_view_text)
                    // ScrollingMovementMethod lets a long title scroll inside its text view
                    // instead of being cut off.
                    uponImageViewText.movementMethod = ScrollingMovementMethod()

                    bottomSheetBehavior = BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottom_sheet))
                    // The sheet fills the screen minus the pixels returned for 110; for example,
                    // if helper.dpsToPixels returns 330 for 110 on a 1920-pixel-high screen, the
                    // sheet is 1590 pixels high.
                    findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height = screenHeight - helper.dpsToPixels(this@VereinsSingleItemDetailsActivity, 110)
                    findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()
                    // Toggles the sheet: when expanded it collapses, and from any other state,
                    // including hidden, it expands.
                    findViewById<ImageView>(R.id.text_segment_imageView).setOnClickListener {
                        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                        } else {
                            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                    }
                })
                .setOnDismissListener(object : ImageViewer.OnDismissListener {
                    override fun onDismiss() {
                        Log.e("listGaso()", "setOnDismissListener")
                        // API 23 and above use the theme-aware getColor; 21 and 22 use the older
                        // overload; below 21 the status bar colour is left alone, since
                        // window.statusBarColor does not exist there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val window = this@VereinsSingleItemDetailsActivity.window
                            window.statusBarColor = this@VereinsSingleItemDetailsActivity.resources.getColor(R.color.colorWhite, this@VereinsSingleItemDetailsActivity.theme)
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            val window = this@VereinsSingleItemDetailsActivity.window
                            window.statusBarColor = this@VereinsSingleItemDetailsActivity.resources.getColor(R.color.colorWhite)
                        }
                    }
                }).show()
    }


    /**
     * A null bild leaves the list empty, and prepareImagesSliderView then hides the image section.
     */
    private fun imagesUrlsFetchForSlider() {
        val bild = vereinsItem!!.bild
        if (bild != null) {
            listImagesUrl.add(bild)
        }
    }

    /**
     * Sets up the caption strip under the slider from listImageTitles.
     */
    private fun imagesTitlesFetchForSlider() {

        // After this add the list always has one entry, the empty string, so the first branch
        // runs, finds the text "" and collapses the strip to zero height and GONE.
        listImageTitles.add("")
        if (!listImageTitles.isEmpty()) {
            Log.e("listImageTitles()", " " + listImageTitles.size)
            imagesTitleTextView!!.text = listImageTitles[0]
            if (imagesTitleTextView!!.text == "") {
                sliderImagesTitlesLinearLayout!!.layoutParams.height = 0
                sliderImagesTitlesLinearLayout!!.setPadding(0, 0, 0, 0)
                sliderImagesTitlesLinearLayout!!.requestLayout()
                sliderImagesTitlesLinearLayout!!.visibility = View.GONE
            }
        } else {
            Log.e("listImageTitles else()", " " + "empty")
            sliderImagesTitlesLinearLayout!!.layoutParams.height = 0
            sliderImagesTitlesLinearLayout!!.setPadding(0, 0, 0, 0)
            sliderImagesTitlesLinearLayout!!.requestLayout()
            sliderImagesTitlesLinearLayout!!.visibility = View.GONE
        }
    }

    /**
     * Builds the slider when there is a non-empty first URL; otherwise hides the image container.
     */
    private fun prepareImagesSliderView() {
        // Both checks are needed: an empty list would fail on index 0, and an empty first URL
        // should show no slider.
        if (!listImagesUrl.isEmpty() && listImagesUrl[0] != "") {
            sliderMainRelativeLayout!!.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            sliderMainRelativeLayout!!.requestLayout()
            sliderMainRelativeLayout!!.visibility = View.VISIBLE
            val requestOptions = RequestOptions()
            requestOptions.centerCrop()
            // Each URL becomes a DefaultSliderView with centre-crop, a progress bar and this
            // activity as click listener, so a tap reaches onSliderClick.
            for (i in listImagesUrl.indices) {

                val sliderView = DefaultSliderView(this)
                sliderView
                        .image(listImagesUrl[i])
                        .setRequestOption(requestOptions)
                        .setOnSliderClickListener(this)
                        .setProgressBarVisible(true)

                //add your extra information
                sliderView.bundle(Bundle())
                // The URL is also kept in the page's bundle under "extra"; this activity itself
                // reads the URL list, not the bundle.
                sliderView.bundle.putString("extra", listImagesUrl[i])
                mSlider!!.addSlider(sliderView)
            }
            // Auto-cycling is stopped, so pages only change by swiping, and every swipe reaches
            // onPageSelected through the listener added here.
            mSlider!!.setPresetTransformer(SliderLayout.Transformer.Default)
            mSlider!!.currentPosition = 0
            mSlider!!.clearAnimation()
            mSlider!!.addOnPageChangeListener(this)
            mSlider!!.stopAutoCycle()
            // The list holds at most one URL, so in this branch this block always runs and
            // installs SliderTransformer on the pager.
            if (listImagesUrl.size < 2) {
                mSlider!!.stopAutoCycle()
                mSlider!!.setPagerTransformer(false, SliderTransformer())
            }
        } else {
            // No usable image: the container is shrunk and set to GONE so it takes no space in the
            // layout.
            sliderMainRelativeLayout!!.layoutParams.height = -15
            sliderMainRelativeLayout!!.setPadding(0, helper.dpsToPixels(this, -9), 0, 0)
            sliderMainRelativeLayout!!.requestLayout()
            sliderMainRelativeLayout!!.visibility = View.GONE
        }
    }

    /**
     * Darkens the status bar for the viewer, using the same API checks as the viewer's dismiss
     * listener, then opens it at the page last reported by onPageSelected.
     */
    override fun onSliderClick(slider: BaseSliderView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = getWindow()
            window.statusBarColor = resources.getColor(R.color.colorBlack, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = getWindow()
            window.statusBarColor = resources.getColor(R.color.colorBlack)
        }
        showPicker(imageOnSliderSelected)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Every page change goes through setDetailsChangeForSlider, which records the index and
     * updates the caption strip.
     */
    override fun onPageSelected(position: Int) {
        setDetailsChangeForSlider(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        val tempName = "onPageScrollStateChanged  $state"
        println(tempName)
    }

    /**
     * Keeps the full-screen overlay in step with the shown image: a non-empty title shows the
     * toggle button and a collapsed sheet with the text, while an empty title, an index past the
     * list or an empty list hides both. For example, index 0 with the single "" title gives an
     * INVISIBLE button and a HIDDEN sheet.
     */
    private fun changeFullImageDetails(position: Int) {
        if (!listImageTitles.isEmpty()) {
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
     * Updates the caption strip under the slider for a page: a non-empty title gets WRAP_CONTENT
     * height with top padding and is shown; an empty or out-of-range one collapses the strip. With
     * an empty list only the index is stored.
     */
    private fun setDetailsChangeForSlider(position: Int) {
        // Recorded before any checks, so onSliderClick opens the viewer at this page even when it
        // has no title.
        imageOnSliderSelected = position
        if (!listImageTitles.isEmpty()) {
            if (position < listImageTitles.size) {
                imagesTitleTextView!!.text = listImageTitles[position]
                if (listImageTitles[position].isNotEmpty()) {
                    sliderImagesTitlesLinearLayout!!.layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                    sliderImagesTitlesLinearLayout!!.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                    sliderImagesTitlesLinearLayout!!.requestLayout()
                    sliderImagesTitlesLinearLayout!!.visibility = View.VISIBLE
                } else {
                    imagesTitleTextView!!.text = listImageTitles[position]
                    sliderImagesTitlesLinearLayout!!.layoutParams.height = 0
                    sliderImagesTitlesLinearLayout!!.setPadding(0, 0, 0, 0)
                    sliderImagesTitlesLinearLayout!!.requestLayout()
                    sliderImagesTitlesLinearLayout!!.visibility = View.GONE
                }
            } else {
                imagesTitleTextView!!.text = ""
                sliderImagesTitlesLinearLayout!!.layoutParams.height = 0
                sliderImagesTitlesLinearLayout!!.setPadding(0, 0, 0, 0)
                sliderImagesTitlesLinearLayout!!.requestLayout()
                sliderImagesTitlesLinearLayout!!.visibility = View.GONE
            }
        }
    }

    /**
     * Reads the current display size in pixels into the screenHeight and screenWidth fields.
     */
    private fun screenSize() {
        val displayMetrics = DisplayMetrics()
        val windowManager = windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        var tempName = "screenHeight  $screenHeight"
        println(tempName)
        tempName = "screenWidth  $screenWidth"
        println(tempName)
    }

    /**
     * Copies the coordinate strings and decides whether the map section exists.
     */
    private fun latLngFetch() {
        longitude = vereinsItem!!.lng
        latitude = vereinsItem!!.lat
        println("mapExist longitude enceFlag$longitude")
        // Only the longitude decides: an entry with a longitude but a blank latitude still gets a
        // sized map, which onMapReady then leaves without a marker.
        mapExistenceFlag = longitude.isNotEmpty()
        println("mapExistenceFlag$mapExistenceFlag")
    }

    /**
     * Shows the entry's kategorienEntity list as chips in a wrapping flexbox.
     */
    private fun categoryRecyclerViewVereins() {
        categoryRecyclerView = findViewById(R.id.vereins_details_category_recyclerView)
        categoryRecyclerView!!.setPadding(0, 0, 0, 0)
        // The items flow left to right, wrap onto new rows when a row is full, start at the row's
        // beginning, and stretch to the height of the row.
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.alignItems = AlignItems.STRETCH
        val tempName = "Picasso vereins.vereins" + vereinsItem!!.kategorienEntity.size
        println(tempName)
        categoryRecyclerView!!.adapter = VereinsCategoryItemAdapter(vereinsItem!!.kategorienEntity)
        categoryRecyclerView!!.layoutManager = layoutManager
    }

    /**
     * Copies the entry's fields into the string properties that the content methods, the buttons
     * and addContactEntries read.
     */
    private fun valueInitialization() {
        telephoneString = vereinsItem!!.telefon
        emailString = vereinsItem!!.email
        val streetName = vereinsItem!!.strasse
        val plzCode = vereinsItem!!.plz
        // For example, strasse "Hauptstr. 1", plz "12345" and ort "Musterstadt" give "Hauptstr.
        // 1\n12345 Musterstadt", so the postcode and town go on a second line.
        locationString = streetName + "\n" + plzCode + " " + vereinsItem!!.ort
        faxString = vereinsItem!!.fax
        webString = vereinsItem!!.homepage
        imageUrlString = vereinsItem!!.bild
        webHtmlString = vereinsItem!!.beschreibung
    }

    /**
     * Shows the entry's bezeichnung; a non-empty title gets top padding from the helper's value
     * for 12, and an empty one gets no padding.
     */
    private fun titleTextView() {
        mainTitleIn = vereinsItem!!.bezeichnung
        if (mainTitleIn.isNotEmpty()) {
            titleTextView!!.text = mainTitleIn
            titleTextView!!.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            titleTextView!!.requestLayout()
        } else {
            titleTextView!!.text = mainTitleIn
            titleTextView!!.setPadding(0, 0, 0, 0)
            titleTextView!!.requestLayout()
        }
    }

    /**
     * Wires the phone, email and web buttons and splits the row's width among the ones that have
     * data. Each branch passes weights summing to 3 and collapses the spacer text views next to a
     * missing button; for example, phone and email without web gives 1.5, 1.5 and 0 and removes
     * the second spacer, so the two buttons share the row equally.
     */
    private fun telephoneEmailWebContent() {
        Log.e("telephoneContent", "$telephoneString $emailString $webString")
        var tempName = "telephoneString $telephoneString"
        println(tempName)
        tempName = "emailString $emailString"
        println(tempName)
        // The phone button dials whatever callPhoneOnNumber extracts from telephoneString.
        phoneBtnLinearLayout!!.setOnClickListener {
            println("phoneBtnLinearLayout tapped")
            callPhoneOnNumber()
        }
        // With no email address the tap does nothing.
        emailBtnLinearLayout!!.setOnClickListener {
            println("emailBtnLinearLayout tapped")
            if (emailString.isNotEmpty()) {
                openEmailComposer()
            }
        }
        // Opens the address in a Custom Tab. Any exception, such as a missing browser, is
        // swallowed here, so a failed launch shows nothing.
        webBtnLinearLayout!!.setOnClickListener {
            println("webBtnLinearLayout tapped")
            try {
                val customTabsIntent = CustomTabsIntent.Builder().build()
                // NEW_TASK opens the tab in its own task, and EXCLUDE_FROM_RECENTS keeps that task
                // out of the recent-apps list.
                customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                customTabsIntent.launchUrl(this@VereinsSingleItemDetailsActivity, Uri.parse(webString))
            } catch (ignored: Exception) {
            }
        }
        // All three empty: the button row gets zero height and both spacers zero width.
        if (telephoneString.isEmpty() && emailString.isEmpty() && webString.isEmpty()) {
            Log.e("1", "$telephoneString $emailString $webString")
            phoneEmailBtnsLinearLayout!!.layoutParams.height = 0
            buttonsPadding1TextView!!.layoutParams.width = 0
            buttonsPadding1TextView!!.requestLayout()
            buttonsPadding2TextView!!.layoutParams.width = 0
            buttonsPadding2TextView!!.requestLayout()
        } else if (telephoneString.isEmpty() && emailString.isEmpty() && webString.isNotEmpty()) {
            println("jnekjnc")
            Log.e("2", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(0f, 0f, 3f)
            buttonsPadding1TextView!!.layoutParams.width = 0
            buttonsPadding1TextView!!.requestLayout()
            buttonsPadding2TextView!!.layoutParams.width = 0
            buttonsPadding2TextView!!.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isNotEmpty() && webString.isEmpty()) {
            Log.e("3", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(1.5f, 1.5f, 0f)
            buttonsPadding2TextView!!.layoutParams.width = 0
            buttonsPadding2TextView!!.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isEmpty() && webString.isNotEmpty()) {
            Log.e("4", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(1.5f, 0f, 1.5f)
            buttonsPadding2TextView!!.layoutParams.width = 0
            buttonsPadding2TextView!!.requestLayout()
        } else if (telephoneString.isEmpty() && emailString.isNotEmpty() && webString.isEmpty()) {
            Log.e("5", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(0f, 3f, 0f)
            buttonsPadding1TextView!!.layoutParams.width = 0
            buttonsPadding1TextView!!.requestLayout()
            buttonsPadding2TextView!!.layoutParams.width = 0
            buttonsPadding2TextView!!.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isNotEmpty() && webString.isNotEmpty()) {
            Log.e("6", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(1f, 1f, 1f)
        } else if (telephoneString.isEmpty() && emailString.isNotEmpty() && webString.isNotEmpty()) {
            Log.e("7", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(0f, 1.5f, 1.5f)
            buttonsPadding1TextView!!.layoutParams.width = 0
            buttonsPadding1TextView!!.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isEmpty() && webString.isEmpty()) {
            Log.e("7", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(3f, 0f, 0f)
            buttonsPadding1TextView!!.layoutParams.width = 0
            buttonsPadding1TextView!!.requestLayout()
            buttonsPadding2TextView!!.layoutParams.width = 0
            buttonsPadding2TextView!!.requestLayout()
        } else {
            Log.e("wrong In", "$telephoneString $emailString $webString")
        }
    }

    /**
     * The contact button only starts the permission check; the contact is added once both contacts
     * permissions are granted.
     */
    private fun contactAddBtnContent() {
        val tempName = "telephoneString $telephoneString"
        println(tempName)
        contactBtnRelativeLayout!!.setOnClickListener {
            getContactsPermission()
        }
    }

    /**
     * Shows the address row with top padding when locationString has text; otherwise the row gets
     * zero height and no padding.
     */
    private fun locationContent() {
        val tempName = "locationString $locationString"
        println(tempName)
        if (locationString.isNotEmpty()) {
            locationTxtTextView!!.text = locationString
            locationTxtLinearLayout!!.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            locationTxtLinearLayout!!.requestLayout()
        } else {
            locationTxtTextView!!.text = locationString
            locationTxtLinearLayout!!.layoutParams.height = mainConfig.zeroFloat.toInt()
            locationTxtLinearLayout!!.setPadding(0, 0, 0, 0)
            locationTxtLinearLayout!!.requestLayout()
        }
        // A locationString of exactly two spaces is treated like an empty one and collapsed too.
        if (locationString == "  ") {
            locationTxtTextView!!.text = locationString
            locationTxtLinearLayout!!.layoutParams.height = mainConfig.zeroFloat.toInt()
            locationTxtLinearLayout!!.setPadding(0, 0, 0, 0)
            locationTxtLinearLayout!!.requestLayout()
        }
    }

    /**
     * Shows the phone row with top padding when telephoneString has text; otherwise the row
     * collapses to zero height.
     */
    private fun telephoneTextContent() {
        if (telephoneString.isNotEmpty()) {
            telephoneTextTextView!!.text = telephoneString
            telephoneTextLinearLayout!!.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            telephoneTextLinearLayout!!.requestLayout()
        } else {
            telephoneTextTextView!!.text = telephoneString
            telephoneTextLinearLayout!!.layoutParams.height = mainConfig.zeroFloat.toInt()
            telephoneTextLinearLayout!!.setPadding(0, 0, 0, 0)
            telephoneTextLinearLayout!!.requestLayout()
        }
    }

    /**
     * Shows the fax row with top padding when faxString has text; otherwise the row collapses to
     * zero height.
     */
    private fun faxTextContent() {
        val tempName = "faxString $faxString"
        println(tempName)
        if (faxString.isNotEmpty()) {
            faxTextTextView!!.text = faxString
            faxTextLinearLayout!!.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            faxTextLinearLayout!!.requestLayout()
        } else {
            faxTextTextView!!.text = faxString
            faxTextLinearLayout!!.layoutParams.height = mainConfig.zeroFloat.toInt()
            faxTextLinearLayout!!.setPadding(0, 0, 0, 0)
            faxTextLinearLayout!!.requestLayout()
        }
    }

    /**
     * Shows the email row with top padding when emailString has text; otherwise the row collapses
     * to zero height.
     */
    private fun emailTextContent() {
        if (emailString.isNotEmpty()) {
            emailTextTextView!!.text = emailString
            emailTextLinearLayout!!.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            emailTextLinearLayout!!.requestLayout()
        } else {
            emailTextTextView!!.text = emailString
            emailTextLinearLayout!!.layoutParams.height = mainConfig.zeroFloat.toInt()
            emailTextLinearLayout!!.setPadding(0, 0, 0, 0)
            emailTextLinearLayout!!.requestLayout()
        }
    }

    private fun webTextContent() {
        if (webString.isNotEmpty()) {
            // replace removes every occurrence of the scheme text, not just a leading one, and the
            // https check runs second, so its result is what the view keeps.
            if (webString.contains("http://")) {
                webTextTextView!!.text = webString.replace("http://", "")
            }
            if (webString.contains("https://")) {
                webTextTextView!!.text = webString.replace("https://", "")
            }
            webTextLinearLayout!!.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            webTextLinearLayout!!.requestLayout()
        } else {
            webTextTextView!!.text = webString
            webTextLinearLayout!!.layoutParams.height = mainConfig.zeroFloat.toInt()
            webTextLinearLayout!!.setPadding(0, 0, 0, 0)
            webTextLinearLayout!!.requestLayout()
        }
    }

    /**
     * Renders the entry's HTML beschreibung in the WebView with JavaScript and the custom clients;
     * with no HTML the container collapses to zero height.
     */
    private fun webViewContentSettings() {
        val tempName = "webHtmlString $webHtmlString"
        println(tempName)
        if (webHtmlString.isNotEmpty()) {
            if (webView != null) {
                webView!!.settings
                if (webView!!.settings != null) {
                    // JavaScript is enabled before any content is loaded, so scripts in the
                    // description run from the start.
                    webView!!.settings.javaScriptEnabled = true
                }
            }
            if (webView != null) {
                webView!!.settings
                if (webView!!.settings != null) {
                    webView!!.settings.javaScriptCanOpenWindowsAutomatically = true
                }
            }
            if (webView != null) {
                // Both clients are installed before loadDataWithBaseURL, so the first page load
                // already goes through them.
                webView!!.webViewClient = CustomWebViewClient(this, webView!!)
            }
            if (webView != null) {
                webView!!.webChromeClient = CustomWebChromeClient(this)
            }

            if (webView != null) {
                // A null base URL makes the WebView use about:blank as the base, so relative links
                // in the description have no site to resolve against.
                webView!!.loadDataWithBaseURL(null, webHtmlString, "text/html", "UTF-8", null)
            }
            if (webView != null) {
                // Colour 0 is fully transparent, so the activity's white background shows through
                // the HTML.
                webView!!.setBackgroundColor(0)
            }
            // The padding value for 20 separates the description from the rows above it.
            webViewRelativeLayout!!.setPadding(0, helper.dpsToPixels(this, 20), 0, 0)
            webViewRelativeLayout!!.requestLayout()
        } else {
            webViewRelativeLayout!!.layoutParams.height = mainConfig.zeroFloat.toInt()
            webViewRelativeLayout!!.setPadding(0, 0, 0, 0)
            webViewRelativeLayout!!.requestLayout()
        }
    }
    ///////////////////////////Location Detection Methods//////////////////////////////////////////
    fun onLocationChanged(location: Location) {
        // Called by mLocationCallback for every location update; it zooms the map to level 18 on
        // the new position and saves it through locationSavedTrue.
        Log.e("onLocationChanged()", " " + location)
        val latLng = LatLng(location.latitude, location.longitude)
        //move map camera
        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f))
        locationSavedTrue(latLng.toString())
    }

    /**
     * Centres the map on the user. It tries the last known location first; if there is none and
     * location services are on, it starts high-accuracy updates that arrive through
     * mLocationCallback, and if services are off it shows AppConfig's dialog. A SecurityException
     * from a revoked permission is caught and ignored.
     */
    private fun getMyLocation() {
        try {
            // Nothing happens unless a permission check has set this flag first.
            if (mLocationPermissionsGranted) {
                // lastLocation gives a cached fix, which can be null when the device has none.
                val location = mFusedLocationProviderClient!!.lastLocation
                // Turns on the map's own blue dot; this needs location permission, which is why
                // the block sits inside the SecurityException catch.
                mMap!!.isMyLocationEnabled = true
                location.addOnCompleteListener(this) { task ->
                    if (task.isSuccessful && task.result != null) {
                        val currentLocation = task.result!!
                        val lati = currentLocation.latitude
                        val longi = currentLocation.longitude
                        val currentLatLng = LatLng(lati, longi)
                        mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 18f))
                        locationSavedTrue(currentLatLng.toString())
                    } else {
                        // No cached fix: if location cannot be obtained at all, the user is shown
                        // AppConfig's dialog instead of waiting for updates.
                        if (!config.canGetLocation(this@VereinsSingleItemDetailsActivity)) {
                            config.showCustomDialogForInnerLocation(this@VereinsSingleItemDetailsActivity)
                            Log.e("toast reform", "Unable to " + "current location ")
                        } else {
                            // Updates are requested at high accuracy, normally every 8000 ms and
                            // no more often than every 6000 ms.
                            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            mLocationRequest.interval = 8000
                            mLocationRequest.fastestInterval = 6000

                            val builder = LocationSettingsRequest.Builder()
                                    .addLocationRequest(mLocationRequest)

                            val client = LocationServices.getSettingsClient(this@VereinsSingleItemDetailsActivity)
                            client.checkLocationSettings(builder.build())

                            // Updates are delivered on the current thread's looper, here the main
                            // one, and keep coming until stopLocationUpdates runs in onDestroy.
                            mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest,
                                    mLocationCallback, Looper.myLooper())
                            Log.e("result()", " " + mLocationPermissionsGranted)
                        }
                    }
                }
            }
        } catch (e: SecurityException) {
        }

    }

    /**
     * Removes mLocationCallback from the client; it is called from onDestroy so updates do not
     * reach a destroyed activity.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    private val mLocationCallback = object : LocationCallback() {
        // Forwards the newest fix in each result to onLocationChanged.
        override fun onLocationResult(locationResult: LocationResult) {
            Log.e("onLocationResult()", " " + locationResult.lastLocation)
            locationResult.lastLocation
            onLocationChanged(locationResult.lastLocation)
        }
    }

    /**
     * Replaces the saved user location with the LatLng's text form and mirrors it into
     * GlobalApplication.
     */
    private fun locationSavedTrue(latLng: String) {
        println("locationSavedTrue")
        // The old values are removed first, then the new location and a "true" flag are written.
        sharedPreference!!.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference!!.removeValue("USER_LOCATION")
        sharedPreference!!.save("USER_LOCATION", latLng)
        sharedPreference!!.save(AppConfig.USER_LOCATION_FLAG, true.toString())
        GlobalApplication.userLocationFlag = true
        // helper.userLocationReturn must give at least two strings that parse as numbers, latitude
        // first; otherwise the !! or parseDouble throws.
        val returnLocation = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = java.lang.Double.parseDouble(returnLocation!![0])
        GlobalApplication.userLongitude = java.lang.Double.parseDouble(returnLocation[1])
    }

    /**
     * Clears the saved location to "" and a "false" flag, and resets the global coordinates to 0.0
     * and the flag to false.
     */
    private fun locationSavedFalse() {
        println("locationSavedFalse")
        sharedPreference!!.save("USER_LOCATION", "")
        sharedPreference!!.save(AppConfig.USER_LOCATION_FLAG, false.toString())
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    ///////////////////////////////////Map Type Methods///////////////////////////////////////////
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        // Each of the three handlers records the choice for the next time the dialog opens,
        // switches the map type and closes the dialog after a short delay.
        selectedTypeMapView = STANDARD
        println("onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()

    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        println("onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        // MAP_TYPE_HYBRID shows satellite imagery with road and place labels on top.
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()

    }

    /**
     * Closes the map-type dialog by finding it under the tag "dialog" that the map-type button
     * used; if no fragment has that tag, nothing happens.
     */
    private fun dismissMapTypeDialog() {
        // A Handler made with no arguments posts to the looper of the calling thread, here the
        // main thread.
        val handler = Handler()
        val runnable = Runnable {
            val prev = supportFragmentManager.findFragmentByTag("dialog")
            val df: MapViewTypeCustomDialog?
            if (prev != null) {
                df = prev as MapViewTypeCustomDialog
                df.dismiss()
            }
        }
        // The dismissal runs 50 ms after the click, not during the click callback itself.
        handler.postDelayed(runnable, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN

        dismissMapTypeDialog()
    }
    //////////////////////GoogleMap Integration//////////////////////////////////////////////////
    internal fun mapViewHeight() {
        // Sizes the map section: with a map, both the container and the map fragment's view get
        // the height MainConfig gives for vereinMapViewHeight; without one, the container gets
        // zero height and is made INVISIBLE.
        if (mapExistenceFlag) {
            // Called from onCreate on the main thread, so runOnUiThread runs the block right away
            // rather than queueing it.
            runOnUiThread {
                val layoutParams = mapMainRelativeLayout!!.layoutParams
                layoutParams.height = helper.dpsToPixels(this@VereinsSingleItemDetailsActivity, mainConfig.vereinMapViewHeight)
                mapMainRelativeLayout!!.requestLayout()
                val dp = helper.dpsToPixels(this@VereinsSingleItemDetailsActivity,
                        mainConfig.vereinMapViewHeight)
                val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp)
                mapMainRelativeLayout!!.layoutParams = lp
                mapMainRelativeLayout!!.requestLayout()
                val fragment = supportFragmentManager.findFragmentById(R.id.vereins_details_map) as SupportMapFragment?
                val view = fragment?.view
                val params = view!!.layoutParams
                params.height = helper.dpsToPixels(this@VereinsSingleItemDetailsActivity, mainConfig.vereinMapViewHeight)
                view.layoutParams = params
                // Scrolling is re-enabled here. MapTouchListener on the overlay view
                // manages this scroll view while the user touches the map.
                scrollView!!.setScrollingEnabled(true)
            }
        } else {
            // This branch does not touch the map fragment; initMap does not load the map either,
            // so mMap stays null.
            mapMainRelativeLayout!!.layoutParams.height = mainConfig.zeroFloat.toInt()
            mapMainRelativeLayout!!.requestLayout()
            mapMainRelativeLayout!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Requests the map only when mapExistenceFlag is set; onMapReady then runs on this activity.
     */
    private fun initMap() {
        println("Map initMap")
        if (mapExistenceFlag) {
            val mp = supportFragmentManager.findFragmentById(R.id.vereins_details_map) as SupportMapFragment?
            if (mp != null) {
                if (mp != null) {
                    mp.getMapAsync(this)
                }
            }
        }
    }

    /**
     * Clears the map and centres it on MainConfig's default position at its default zoom, then
     * hides the my-location button and the compass and adds bottom padding. If both entry
     * coordinates parse, it adds an azure marker with the street as title and the postcode and
     * town as snippet, centres the camera on the marker at DEFAULT_ZOOM and sets the info-window
     * adapter.
     */
    override fun onMapReady(map: GoogleMap) {
        println("Map is Ready")
        mMap = map
        map.clear()
        // The default position is set first, so the map has a sensible view even when the entry's
        // coordinates do not parse and the method returns early.
        val mylatLng = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Log.e("defaultLatitude", mainConfig.defaultLatitude.toString())
        Log.e("defaultLongitude", mainConfig.defaultLongitude.toString())
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(mylatLng, mainConfig.defaultMapZoomLevel))
        // The map's own my-location button is hidden; the layout's find-me image view takes its
        // place by calling getLocationPermission.
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        // 100 pixels of bottom padding moves the map's centre point and its controls up by that
        // amount.
        mMap!!.setPadding(0, 0, 0, 100)
        val temp = vereinsItem!!
        // Both coordinates are stored as strings; a blank or non-numeric one leaves the map without
        // a marker.
        val lati = temp.lat.trim().toDoubleOrNull() ?: return
        val longi = temp.lng.trim().toDoubleOrNull() ?: return
        val latLng = LatLng(lati, longi)
        // The marker's title is the street and its snippet is "plz ort", such as "12345
        // Musterstadt"; CustomMarkerInfoWindow draws the info window for it.
        val markerOptions = MarkerOptions().position(latLng).title(temp.strasse)
        mMap!!.addMarker(markerOptions
                .snippet(temp.plz + " " + temp.ort)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)))
        // Moving the camera without animation replaces the default view immediately.
        moveCamera(latLng, DEFAULT_ZOOM)
        mMap!!.setInfoWindowAdapter(CustomMarkerInfoWindow(this))

    }

    /**
     * Moves the camera instantly, without animation, to the given point and zoom.
     */
    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }
    //*************************************Permissions Requests*****************************************************//
    private fun getLocationPermission() {
        // Both FINE_LOCATION and COURSE_LOCATION must already be granted to go straight to
        // getMyLocation; if either is missing, the explanation dialog opens, and its Yes button
        // requests both.
        println("getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(this.applicationContext, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            println("getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(this.applicationContext, COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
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


    /////////////////////////////Contact Methods//////////////////////////////////////////////////
    private fun addContactEntries() {
        // Passes the copied phone, email, web and address strings, together with the entry's name
        // and raw address parts, to ContactEntities, which performs the contact entry; it is
        // reached only after both contacts permissions are granted.
        val contactEntity = ContactEntities()
        val activity = this
        val vereinsTemp = vereinsItem!!
        val vereinsNameString = vereinsTemp.bezeichnung
        val vereinsStreetString = vereinsTemp.strasse
        val vereinsOrtString = vereinsTemp.ort
        val vereinsPlzString = vereinsTemp.plz
        contactEntity.addContactEntries(activity, telephoneString, emailString, webString, locationString,
                vereinsNameString, vereinsStreetString, vereinsOrtString, vereinsPlzString)
    }

    /**
     * Dials only the leading part of the stored number when it contains letters. The text is split
     * at each run of letters or colons plus any following whitespace, and the first non-blank
     * piece is dialled. For example, "0123 456 mobil" becomes "tel:0123 456 ". A number with no
     * letters is passed to ACTION_DIAL unchanged. ACTION_DIAL only opens the dialer, so no call permission is
     * needed here.
     */
    private fun callPhoneOnNumber() {
        val pattern = ".*[a-zA-Z]+.*"
        // matches needs the whole string to fit, and the .* on both sides turn it into "contains
        // at least one ASCII letter"; "+49 123 456" has none and is dialled as it is.
        val check = telephoneString.matches(pattern.toRegex())
        Log.e("atLeastOneAlpha", "atLeastOneAlpha  $check")
        if (check) {
            // Only the first non-blank piece is used, so "Tel: 0123" dials "0123"; the other
            // pieces are just logged.
            val parts = telephoneString.split("[a-zA-Z:]+\\s*".toRegex())
            val str = parts.firstOrNull { it.isNotBlank() } ?: ""
            for (str1 in parts) {
                Log.e("str", "str  $str1")
            }
            // ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in, waiting
            // for the user to place the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$str")))
        } else {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telephoneString")))
        }
    }

    /**
     * Hands the address to EmailComposer; a missing mail app is reported back through the
     * NoEmailAppFound notification, which leads to showNoEmailAppErrorDialog.
     */
    private fun openEmailComposer() {
        println("emailstgg $emailString")
        emailHelper.emailOpenInDefault(this, emailString)
    }

    /**
     * Gives each of the three buttons a width of 0 and a height of the helper's value for 50
     * pixels, so the LinearLayout splits the row by weight and a weight of 0 leaves a button with
     * no width.
     */
    private fun buttonsWeightInLayout(buttonFirst: Float, buttonSecond: Float, buttonThird: Float) {
        val tempActivity = this@VereinsSingleItemDetailsActivity
        // The 1.0f passed to the constructor is overwritten by the weight argument on the next
        // line.
        val parms1 = LinearLayout.LayoutParams(0, helper.dpsToPixels(tempActivity, 50), 1.0f)
        parms1.weight = buttonFirst
        phoneBtnLinearLayout!!.layoutParams = parms1
        val parms2 = LinearLayout.LayoutParams(0, helper.dpsToPixels(tempActivity, 50), 1.0f)
        parms2.weight = buttonSecond
        emailBtnLinearLayout!!.layoutParams = parms2
        val parms3 = LinearLayout.LayoutParams(0, helper.dpsToPixels(tempActivity, 50), 1.0f)
        parms3.weight = buttonThird
        webBtnLinearLayout!!.layoutParams = parms3
    }

    /**
     * Adds the contact at once if both READ_CONTACTS and WRITE_CONTACTS are granted; otherwise it
     * shows an explanation dialog whose Yes button requests both under
     * PERMISSIONS_REQUEST_WRITE_CONTACT.
     */
    private fun getContactsPermission() {
        val permissions = arrayOf(READ_CONTACTS, WRITE_CONTACTS)
        if (ContextCompat.checkSelfPermission(this.applicationContext, READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.applicationContext, WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            addContactEntries()
        } else {
            println("getLocationPermission: called 4")
            // The dialog is created and shown before its Yes/No listener is attached below.
            val newFragment = CustomAlertDialogFragment.newInstance(
                    mainConfig.alertContactServicesTitle,
                    mainConfig.alertContactServicesMessage,
                    mainConfig.contactServicesActionTitleOne,
                    mainConfig.contactServicesActionTitleTwo,
                    2)
            try {
                newFragment.show(supportFragmentManager, "yesNoAlert")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", "" + Unit)
            }

            // The listener's onNoClicked only prints, so declining leaves everything as it was.
            newFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {
                    println("onYesClicked")
                    ActivityCompat.requestPermissions(this@VereinsSingleItemDetailsActivity, permissions, PERMISSIONS_REQUEST_WRITE_CONTACT)
                }

                override fun onNoClicked() {
                    println("onNoClicked")
                }
            })
        }
    }
    ////////////////////////////////Activity Life Circle Cycle//////////////////////////////////////
    override fun onResume() {
        // Runs three one-shot checks, each clearing its own flag: the global location-settings
        // flag, the return from the settings page for location, and the return from the settings
        // page for contacts.
        super.onResume()
        println("onResume, vereins")
        // GlobalApplication.settingForLocationFlag must not be null here, because the !! throws
        // otherwise.
        if (GlobalApplication.settingForLocationFlag!!) {
            Log.e("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag!!)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                Log.e("canGetLocation()", " " + GlobalApplication.settingForLocationFlag!!)
                getMyLocation()
            }
        }
        // Back from app settings after a location denial: both permissions granted means the
        // location is fetched, and anything less clears the saved location.
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(this.applicationContext, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                println("getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(this.applicationContext, COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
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
        // Back from app settings after a contacts denial: the contact is added only if both
        // contacts permissions are now granted; otherwise nothing happens.
        if (goToSettingsFlagForContact) {
            goToSettingsFlagForContact = false
            if (ContextCompat.checkSelfPermission(this.applicationContext, READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this.applicationContext, WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                addContactEntries()
            } else {
                println("nop permission")
            }
        }
    }

    /**
     * Handles the two permission requests made in this activity. Only grantResults[0] decides
     * success: for location that is FINE_LOCATION, and for contacts READ_CONTACTS. When the
     * request is refused, each permission that has no rationale to show and is still not granted
     * counts as permanently denied, and a snackbar then offers the settings page.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")
        // The request codes are 1234 for location and 573 for contacts; results with any other
        // code are ignored.
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted = false
                // An empty result array, such as from an interrupted request, leaves the granted
                // flag false and does nothing else.
                if (grantResults.size != 0) {
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        println("onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                    } else {
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        println("onRequestPermissionsResult: permission faffiled")
                        if (!mLocationPermissionsGranted) {
                            var foreverDeny = false
                            // shouldShowRequestPermissionRationale returns false both for a
                            // permanent denial and for a granted permission, so the self-check
                            // below tells the two apart.
                            for (permission in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                    println("denied  $permission")
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                        println("allowed  $permission")
                                    } else {
                                        println("set to never ask again  $permission")
                                        locationSavedFalse()
                                        foreverDeny = true
                                    }
                                }
                            }
                            // The arguments (true, false) mean that returning from settings
                            // triggers the location recheck in onResume and not the contacts one.
                            if (foreverDeny) {
                                println("somePermissionsForeverDenied")
                                snackBarShow(true, false)
                            }
                        }
                    }
                }
            }
            // Same flow as location, but success adds the contact, and the snackbar is called with
            // (false, true) so that onResume rechecks the contacts permissions.
            PERMISSIONS_REQUEST_WRITE_CONTACT -> {
                println("PERMISSIONS_REQUEST_WRITE_CONTACT")
                mContactPermissionsGranted = false
                if (grantResults.size != 0) {
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        println("onRequestPermissionsResult: permission granted")
                        mContactPermissionsGranted = true
                        addContactEntries()
                    } else {
                        println("onRequestPermissionsResult: permission not granted")
                        mContactPermissionsGranted = false
                        var foreverDeny = false
                        for (permission in permissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                println("denied  $permission")
                            } else {
                                if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                    println("allowed  $permission")
                                } else {
                                    println("set to never ask again  $permission")
                                    foreverDeny = true
                                }
                            }
                        }
                        if (foreverDeny) {
                            println("somePermissionsForeverDenied")
                            snackBarShow(false, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a long snackbar on the coordinator layout. Its action stores which recheck onResume
     * should run and opens this app's system details page, where the user can grant the
     * permission.
     */
    private fun snackBarShow(goSettingsForLocation: Boolean, goSettingsForContacts: Boolean) {
        val snackbar = Snackbar.make(this.mainTopCoordinatorLayout!!, mainConfig.snackbarContactMessage, Snackbar.LENGTH_LONG)
                .setAction(mainConfig.snackbarContactBtnTitle) {
                    // The flags are set before leaving, because onResume reads them when the user
                    // returns from settings.
                    goToSettingsFlagForContact = goSettingsForContacts
                    goToSettingsFlag = goSettingsForLocation
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    // The "package:" URI with this package name selects this app's own details
                    // page.
                    intent.data = Uri.parse("package:" + this@VereinsSingleItemDetailsActivity.packageName)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    startActivity(intent)
                }
        // Get the snackbar's view
        val snackbarView = snackbar.view
        // Get the snackbar text view and set its max lines
        val textView = snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView.maxLines = mainConfig.maxLinesSnackBar
        snackbar.setCallback(SnackBarCallback())
        snackbar.show()
    }


    /**
     * Explains why location is needed; Yes requests FINE_LOCATION and COURSE_LOCATION together
     * under LOCATION_PERMISSION_REQUEST_CODE, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private fun showCustomDialogForLocation() {
        val newFragment = CustomAlertDialogFragment.newInstance(
                mainConfig.alertLocationServicesTitle,
                mainConfig.alertLocationServicesMessage,
                mainConfig.locationServicesActionTitleOne,
                mainConfig.locationServicesActionTitleTwo,
                2)
        try {
            newFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", "" + Unit)
        }

        newFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                val permissions = arrayOf(FINE_LOCATION, COURSE_LOCATION)
                ActivityCompat.requestPermissions(this@VereinsSingleItemDetailsActivity, permissions, LOCATION_PERMISSION_REQUEST_CODE)
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }

    /**
     * Shown whenever the no-email broadcast arrives; Yes only clears noEmailString when it equals
     * "noEmailApp", and No just prints.
     */
    private fun showNoEmailAppErrorDialog() {
        val newFragment = CustomAlertDialogFragment.newInstance(
                mainConfig.alertEmailServicesTitle,
                mainConfig.alertEmailServicesMessage,
                mainConfig.emailServicesActionTitleOne,
                mainConfig.emailServicesActionTitleTwo,
                1)
        try {
            newFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", "" + Unit)
        }

        newFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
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
     * Shown whenever the no-browser broadcast arrives; Yes tries to open urlIn with ACTION_VIEW
     * and then clears the flag.
     */
    private fun showNoBrowserAppErrorDialog() {
        val newFragment = CustomAlertDialogFragment.newInstance(
                mainConfig.alertBrowserServicesTitle,
                mainConfig.alertBrowserServicesMessage,
                mainConfig.browserServicesActionTitleOne,
                mainConfig.browserServicesActionTitleTwo,
                2)
        try {
            newFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", "" + Unit)
        }

        newFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                if (noBrowserString == "noBrowserApp") {
                    // NEW_TASK and EXCLUDE_FROM_RECENTS match the Custom Tab launch; if no app can
                    // handle the address, the ActivityNotFoundException is printed and nothing
                    // opens.
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(urlIn))
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    try {
                        startActivity(i)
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
     * Removes both notification receivers registered in initView and stops location updates.
     */
    override fun onDestroy() {
        super.onDestroy()
        println("vereins onDestroy")
        NotificationCenter.removeObserver(this, noEmailAppFoundResponseReceiver)
        NotificationCenter.removeObserver(this, noBrowserAppFoundResponseReceiver)
        stopLocationUpdates()
    }


    /**
     * SATELLITE, STANDARD and GROUNDS are public so the map-type dialog can receive and compare
     * the current choice.
     */
    companion object {
        const val SATELLITE = "SATELLITE"
        const val STANDARD = "STANDARD"
        const val GROUNDS = "GROUNDS"
        /**
         * The zoom used when centring on the entry's marker; a user's own location is shown
         * closer, at zoom 18.
         */
        private const val DEFAULT_ZOOM = 15f
        /**
         * The two request codes only need to differ from each other so onRequestPermissionsResult
         * can tell the contacts answer from the location answer.
         */
        private const val PERMISSIONS_REQUEST_WRITE_CONTACT = 573
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        private const val FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
        private const val COURSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
        private const val WRITE_CONTACTS = "android.permission.WRITE_CONTACTS"
        private const val READ_CONTACTS = "android.permission.READ_CONTACTS"
    }
}
