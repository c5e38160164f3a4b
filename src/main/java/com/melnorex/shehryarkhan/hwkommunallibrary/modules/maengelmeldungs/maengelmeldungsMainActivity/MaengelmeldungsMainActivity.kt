/*
 * Runs a defect-report form: the user types a name, an email and a description, may pin a point on
 * a Google map, may attach up to four photos from the camera or the gallery, and must tick the
 * terms box before the report is posted. Photos go from onActivityResult through decoding, scaling
 * and EXIF rotation into imagesBitmapList, which both the RecyclerView adapter and the JSON
 * payload read. sendDetailsToServer checks the fields, and sentFormToServer builds the JSON and
 * hands it to MyNetworkTask. The task's result comes back as a NotificationCenter post, which
 * successServerResponseReceiver turns into a success or failure dialog. Camera, gallery and
 * location permissions follow one pattern: an explanation dialog, then a system request, then on a
 * permanent denial a snackbar that opens app settings and sets a flag that onResume reads when the
 * user comes back.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.Rect
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.ChooseCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.LoadingCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Activity that is also the map-ready callback and the listener for both the map-type dialog and
 * the camera/gallery chooser, so those dialogs report back through the overrides below.
 */
class MaengelmeldungsMainActivity : AppCompatActivity(), OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, ChooseCustomDialog.OnChooserDialogClickListener {

    private val mainConfig = MainConfig()
    var geocoder: Geocoder? = null
    private val config = AppConfig()
    /**
     * Supplies the dp-to-pixel conversion for the map height and parses stored location text in
     * locationSavedTrue.
     */
    internal val helper = HelperDate()
    private val emailHelper = EmailComposer()
    /**
     * Full display height in pixels, filled by screenSize(); the full-screen map toggle gives the
     * map container this height.
     */
    internal var screenHeight: Int = 0
    private var screenWidth: Int = 0

    /**
     * True while the map is shown full screen. The full-screen button toggles it, and the map-type
     * button reads it to decide where its dialog opens.
     */
    internal var doubleTap = false

    lateinit var scrollView: LockableNestedScrollView
    lateinit var mapMainRelativeLayout: RelativeLayout
    /**
     * Null until onMapReady runs. The marker-removal, map-type, success and location handlers
     * dereference it with !!, so they expect the map to have loaded first.
     */
    internal var mMap: GoogleMap? = null
    /**
     * Read by initMap and mapViewHeight to decide whether the map fragment is loaded and sized or
     * the container is collapsed.
     */
    private var mapExistenceFlag = true
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var mapRemoveMarkerIconImageView: ImageView
  
    /**
     * Set true only after both location permissions are confirmed granted; while it is false,
     * getMyLocation only logs.
     */
    private var mLocationPermissionsGranted = false
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null

    /**
     * Each flag marks which permission the user was sent to app settings for. snackBarShow sets
     * them when its action is tapped, and onResume clears the flag that is set and retries that
     * action if the permission is now granted.
     */
    private var goToSettingsFlag = false
    private var goToSettingsFlagCamera = false
    private var goToSettingsFlagGallery = false

    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var nameEditText: EditText
    private lateinit var emailEditText: EditText
    private lateinit var detailsEditText: EditText
    private lateinit var noteTextView: TextView

    private lateinit var sendButtonTopLinearLayout: LinearLayout

    private lateinit var addImageIconImageView: ImageView
    /**
     * Set true when camera or gallery is picked in the chooser, and false when the chooser is
     * opened from the big add button or cancelled.
     */
    private var addImageBtnFlag = false

    private lateinit var imagesRecyclerView: RecyclerView
    private lateinit var recyclerViewMainRelativeLayout: RelativeLayout

    private lateinit var termsNoticeMainRelativelayout: RelativeLayout
    private lateinit var termsTitleTextView: TextView
    private lateinit var termsCheckBox: CheckBox
    private lateinit var termsNoticeDetailsTextView: TextView

    internal lateinit var mLocationRequest: LocationRequest

    private lateinit var sharedPreference: SharedPreference

    /**
     * Coordinates of the tapped map point that go into the report. A value of 0.0 for both means
     * no point is chosen; the marker-removal button and a successful send both reset them to that.
     */
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()

    /**
     * Current map type. It is passed to the map-type dialog so the dialog can mark the active
     * choice.
     */
    private var selectedTypeMapView = STANDARD

    /**
     * Holds the extra delivered with a NoEmailAppFound post. The yes action of the dialog that
     * follows clears it when it equals noEmailApp.
     */
    private var noEmailString = ""

    companion object {
        /**
         * Request code for the location permission dialog. Camera and gallery permission requests
         * reuse PICK_IMAGE_CAMERA (written as the literal 0) and PICK_IMAGE_GALLERY, so those two
         * codes appear in both onRequestPermissionsResult and onActivityResult.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val DEFAULT_ZOOM = 15f
        private const val PICK_IMAGE_CAMERA = 0
        private const val PICK_IMAGE_GALLERY = 1
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"
        const val STANDARD = "STANDARD"
        /**
         * Serves as both the key and the expected value of the result carried in a ServerSuccess
         * notification.
         */
        private const val SUCCESS = "SUCCESS"
    }

    /**
     * Both observers are registered before initView, so a result posted later by MyNetworkTask
     * reaches the receivers. onDestroy removes the success observer again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.maengelmeldungs_main_activity)

        val obj: Any = this
        val c = obj as Context

        sharedPreference = SharedPreference(c)

        // When the portrait_only resource is true, the screen is locked to portrait; otherwise
        // orientation is left to the device.
        val tabletSize = this.resources.getBoolean(R.bool.portrait_only)

        if (tabletSize) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)

        }

        NotificationCenter.addObserver(this@MaengelmeldungsMainActivity, NotificationType.ServerSuccess, successServerResponseReceiver)
        NotificationCenter.addObserver(this@MaengelmeldungsMainActivity, NotificationType.NoEmailAppFound, noEmailAppFoundResponseReceiver)

        initView()
    }

    /**
     * Binds every view, sets up the toolbar, starts loading the map and wires all the click, touch
     * and focus listeners. It must run after setContentView, because each findViewById looks in
     * that layout.
     */
    private fun initView() {

        mainTopCoordinatorLayout = findViewById(R.id.maengel_main_top_coordinator_layout)

        val toolbar = findViewById<Toolbar>(R.id.maengel_toolbar) as Toolbar
        val mapTransparentView = findViewById<View>(R.id.maengel_map_transparent_view) as View
        scrollView = findViewById(R.id.maengel_nestedScrollView)

        mapMainRelativeLayout = findViewById(R.id.maengel_map_main_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.maengel_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.maengel_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.maengel_map_find_me_button_imageView)
        mapRemoveMarkerIconImageView = findViewById(R.id.maengel_map_remove_marker_button_imageView)

        nameEditText = findViewById(R.id.maengel_name_editText)
        emailEditText = findViewById(R.id.maengel_email_editText)
        detailsEditText = findViewById(R.id.maengel_details_editText)
        noteTextView = findViewById(R.id.maengel_note_text_textView)
        sendButtonTopLinearLayout = findViewById(R.id.maengel_send_button_linearLayout)

        addImageIconImageView = findViewById(R.id.maengel_add_image_button_imageView)
        imagesRecyclerView = findViewById(R.id.maengel_image_recyclerView)
        recyclerViewMainRelativeLayout = findViewById(R.id.maengel_image_recyclerView_relativeLayout)
        termsNoticeMainRelativelayout = findViewById(R.id.maengel_terms_relativeLayout)

        termsTitleTextView = findViewById(R.id.maengel_terms_title_textView)
        termsCheckBox = findViewById(R.id.maengel_terms_checkBox)
        termsNoticeDetailsTextView = findViewById(R.id.maengel_terms_notice_details_textView)

        // Created empty here; getMyLocation sets its priority and intervals only when no last
        // known location is available.
        mLocationRequest = LocationRequest()

        // Measures the display here, so screenHeight is ready before the full-screen button can be
        // tapped.
        screenSize()

        noteTextView.text = mainConfig.noteForMaengelmeldung

        //--------------- ToolBars items --------//
        setSupportActionBar(toolbar)
        supportActionBar?.let { actionBar ->
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        // Replaced by the identical listener set further down; both call onBackPressed.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        setSupportActionBar(toolbar)
        supportActionBar?.let { actionBar ->
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            toolbar.apply {
                setTitleTextColor(Color.BLACK)
                setSubtitleTextColor(Color.BLACK)
            }
            actionBar.title = getString(R.string.maengel_title)

            // Relies on the toolbar's first child being its title TextView, whose text size is
            // then set to 18.
            val toolbarTitleTextView = toolbar.getChildAt(0) as TextView
            val titlesize = 18
            toolbarTitleTextView.textSize = titlesize.toFloat()

        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val menuIcon = toolbar.navigationIcon
        // Tints the back arrow with the library's default tint colour.
        menuIcon?.setColorFilter(toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)

        // Map loading is asynchronous: onMapReady runs later, so mMap is still null while the
        // listeners below are attached.
        initMap()

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        mapTypeMenuIconImageView.setOnClickListener {
            println("mapTypeMenuIconImageView tapped")

            val mapViewTypeCustomDialog = MapViewTypeCustomDialog()

            val dialog: MapViewTypeCustomDialog
            // In full-screen mode the dialog opens at the configured window position. Otherwise it
            // opens beside the map-type icon: the icon's on-screen top edge from
            // getGlobalVisibleRect, moved up by a fixed amount.
            if (doubleTap) {
                dialog = MapViewTypeCustomDialog.newInstance(mainConfig.mapTypeTitle, mainConfig.mapTypeStandardTitle, mainConfig.mapTypeSatelliteTitle, mainConfig.mapTypeGroundsTitle, selectedTypeMapView, mainConfig.windowPositionX, mainConfig.windowPositionY)
            } else {
                val offsetViewBounds = Rect()
                //returns the visible bounds
                mapTypeMenuIconImageView.getGlobalVisibleRect(offsetViewBounds)

                Log.e("scrollView.childCount", scrollView.childCount.toString())
                Log.e("position", offsetViewBounds.right.toString())
                Log.e("position", offsetViewBounds.top.toString())

                dialog = MapViewTypeCustomDialog.newInstance(mainConfig.mapTypeTitle, mainConfig.mapTypeStandardTitle, mainConfig.mapTypeSatelliteTitle, mainConfig.mapTypeGroundsTitle, selectedTypeMapView, 30, offsetViewBounds.top - 105)

            }
            // show can throw, for example once the activity's state has been saved; the exception
            // is logged and no dialog appears.
            try {
                dialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", Unit.toString())
            }


        }
        // toggles between the full screen map and the normal map height
        mapFullScreenIconImageView.setOnClickListener {
            println("mapFullScreenIconImageView tapped")
            // A second tap restores the configured height through mapViewHeight, which also turns
            // scrolling back on. The first tap stretches the map to the full display height and
            // locks the scroll view, so drags move the map and not the page.
            if (doubleTap) {
                doubleTap = false
                mapViewHeight()
            } else {
                doubleTap = true
                mapMainRelativeLayout.layoutParams.height = screenHeight
                mapMainRelativeLayout.requestLayout()
                scrollView.setScrollingEnabled(false)
            }
        }
        mapUserLocationIconImageView.setOnClickListener {
            println("mapUserLocationIconImageView tapped")
            // Does not move the camera by itself. It checks both location permissions, and once
            // they are granted getMyLocation animates to the device position.
            getLocationPermission()

        }
        mapRemoveMarkerIconImageView.setOnClickListener {
            println("mapRemoveMarkerIconImageView tapped")
            // Removes every marker and resets the chosen point, so a report sent afterwards
            // carries 0.0 for both coordinates.
            mMap!!.clear()
            latitude = 0.0
            longitude = 0.0
        }

        // Touches that reach the scroll view itself take focus from all three fields and hide the
        // keyboard. Returning false lets the scroll view still handle the gesture.
        scrollView.setOnTouchListener { _, motionEvent ->
            if (motionEvent?.action == MotionEvent.ACTION_UP) {
                nameEditText.clearFocus()
                emailEditText.clearFocus()
                detailsEditText.clearFocus()
                hideKeyboard()
            } else {
                nameEditText.clearFocus()
                emailEditText.clearFocus()
                detailsEditText.clearFocus()
                hideKeyboard()
            }
            false
        }

        // keeps the scroll view from taking over the touch gestures meant for the map
        mapTransparentView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    // The parent is told not to intercept from the first down event until the
                    // finger lifts, so vertical drags pan the map. Returning false passes each
                    // event on to the map below the transparent view.
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> v.parent.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                }
                return false
            }
        })

        //onfocslistener
        nameEditText.onFocusChangeListener = View.OnFocusChangeListener { view, hasfocus ->
            if (hasfocus) {
                scrollView.smoothScrollTo(0, nameEditText.bottom + 5)
            }
        }
        emailEditText.onFocusChangeListener = View.OnFocusChangeListener { view, hasfocus ->
            if (hasfocus) {
                scrollView.smoothScrollTo(0, emailEditText.bottom + 5)
            }
        }
        detailsEditText.onFocusChangeListener = View.OnFocusChangeListener { view, hasfocus ->
            if (hasfocus) {
                scrollView.smoothScrollTo(0, detailsEditText.bottom + 5)
            }
        }

        nameEditText.setLines(1)
        emailEditText.setLines(1)

        // Adds the clear icon and tap-to-clear behaviour to these two fields. This touch listener
        // takes the place of any touch listener set on them earlier.
        nameEditText.setupClearButtonWithAction()
        emailEditText.setupClearButtonWithAction()


        // Send the detail to server
        sendButtonTopLinearLayout.setOnClickListener { sendDetailsToServer() }

        addImageIconImageView.setOnClickListener {
            addImageBtnFlag = false
            // The chooser reports back through onCameraClicked, onGalleryClicked or
            // onCancelClicked.
            openImageIntent()
        }

        termsNoticeDetails()

    }
    /**
     * Fills the terms block. handleUrlClicks must run after the text is set, because it rewrites
     * the spans already in that text. Any link in the terms text opens the mail app addressed to
     * the city email, whatever URL the link carries.
     */
    private fun termsNoticeDetails() {
        termsTitleTextView.text = mainConfig.termsTitleString

        termsNoticeDetailsTextView.text = config.termsDetailsText
        termsNoticeDetailsTextView.setLinkTextColor(DefaultConfig.defaultTintColor)

        termsNoticeDetailsTextView.handleUrlClicks {
            Log.e("tari", "click on found span: " + it)
            emailHelper.emailOpenInDefault(this@MaengelmeldungsMainActivity, mainConfig.cityEmail)
        }
    }
    /**
     * Swaps each URLSpan in the current text for a ClickableSpan at the same start and end, which
     * passes the span's URL to onClicked, so link taps reach the callback instead of opening the
     * URL. LinkMovementMethod is set because ClickableSpans get no taps without it. Text with no
     * URLSpans is set again unchanged.
     */
    fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
        val spannableText = SpannableStringBuilder.valueOf(text)
        spannableText.getSpans(0, spannableText.length, URLSpan::class.java).forEach {
            spannableText.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClicked?.invoke(it.url)
                }
            }, spannableText.getSpanStart(it), spannableText.getSpanEnd(it), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableText.removeSpan(it)
        }
        text = spannableText
        movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Triggered by a NoEmailAppFound post. It stores the extra when there is one and always shows
     * the no-mail-app dialog, even when the extra is missing.
     */
    private  val noEmailAppFoundResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("noEmailApp")
            if (result != null) {
                noEmailString = result
            }

            showNoEmailAppErrorDialog()

            println("noEmailApp$result")
        }
    }

    private fun showNoEmailAppErrorDialog() {
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
                mainConfig.alertEmailServicesTitle,
                mainConfig.alertEmailServicesMessage,
                mainConfig.emailServicesActionTitleOne,
                mainConfig.emailServicesActionTitleTwo,
                2
        )
        try {
            customDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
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
        * Receives the result that MyNetworkTask posts. Only the exact value SUCCESS counts as
        * success. The empty string posted after a failed request shows the failure dialog and
        * leaves the form as it was, so the user can send again.
        */
       private val successServerResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra(SUCCESS)
            println("result$result")
            if (result == SUCCESS) {
                println("urlIn")

                showErrorDialog(mainConfig.titleMaengleSuccessAlert, mainConfig.messageMaengleAlertSuccessServer)
                // On success every part of the form is reset: the terms box, the three fields, the
                // photo lists and paths, the map marker and the coordinates. The big add-image
                // icon comes back because the list is now empty.
                termsCheckBox.isChecked = false
                emailEditText.setText("")
                nameEditText.setText("")
                detailsEditText.setText("")
                imagePath = ""
                imagesPathList.clear()
                imagesBitmapList.clear()
                // The adapter is assigned only once an image was added. The guard avoids touching
                // the lateinit adapter before that.
                if (::adapter.isInitialized) adapter.notifyDataSetChanged()

                base64ArrayImage.clear()
                currentPhotoPath = ""
                // mMap!! relies on the map having loaded before a report could be sent.
                mMap!!.clear()
                latitude = 0.toDouble()
                longitude = 0.toDouble()
                addImageIconImageView.visibility = View.VISIBLE

            } else {
                showErrorDialog(mainConfig.titleMaengleFailureAlert, mainConfig.messageMaengleAlertServerNotReach)

            }
        }
    }

    /**
     * Lets the thumbnail strip wrap its content and anchors it below the
     * maengel_note_border_textView7 view. It is called after an adapter is set, so the strip takes
     * the height of the thumbnails.
     */
    private fun changeHeightOfRecyclerView() {
        val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.BELOW, R.id.maengel_note_border_textView7)
        recyclerViewMainRelativeLayout.layoutParams = params
        recyclerViewMainRelativeLayout.requestLayout()
    }


    /**
     * Created in imageRecyclerViewSet. showRemoveImageNoticeDialog uses it without a check,
     * because that dialog is opened only from this adapter's remove callback.
     */
    lateinit var adapter: MaengelmeldungsListAdapter


    /**
     * Rebuilds the thumbnail strip from imagesBitmapList after each picker result. With at least
     * one image it hides the big add button, trims the list to four after showing the limit
     * notice, and sets a fresh horizontal adapter; with none it shows the add button again.
     * Example: 3 images held plus 2 from the gallery makes 5, so the notice appears and the fifth
     * is dropped.
     */
    private fun imageRecyclerViewSet() {
        Log.e("afterRecyclerViewSet", imagesBitmapList.size.toString())

        if (imagesBitmapList.size != 0) {
            addImageIconImageView.visibility = View.GONE
            val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            imagesRecyclerView.layoutManager = mLayoutManager

            if (imagesBitmapList.size > 4) {
                showMaximumImageNoteDialog()
                // Clearing the subList view removes elements 4 onward from imagesBitmapList
                // itself, keeping the first four.
                imagesBitmapList.subList(4, imagesBitmapList.size).clear()

                Log.e("after", imagesBitmapList.size.toString())
            }

            // A new adapter is built on each call. Its add callback reopens the chooser, and its
            // remove callback asks for confirmation before the image at that position is deleted.
            adapter = MaengelmeldungsListAdapter(this@MaengelmeldungsMainActivity, imagesBitmapList, object : MaengelmeldungsListAdapter.MaengelAdapterListener {
                override fun addImageViewOnClick(v: View, position: Int) {
                   Log.e("add","clicked")
                    openImageIntent()
                }

                override fun removeImageViewOnClick(v: View, position: Int) {
                    Log.e("remove","clicked")
                    showRemoveImageNoticeDialog(position)
                }
            })

            imagesRecyclerView.adapter = adapter
            changeHeightOfRecyclerView()
        }else{
            addImageIconImageView.visibility = View.VISIBLE
        }
    }


  
    /**
     * Called by ChooseCustomDialog. The permission check that follows either opens the camera or
     * shows the camera explanation dialog.
     */
    override fun onCameraClicked(dialog: ChooseCustomDialog) {
        Log.e("onCameraClicked", "onCameraClicked")
        addImageBtnFlag = true
        getCameraPermissions()
    }

    override fun onGalleryClicked(dialog: ChooseCustomDialog) {
        Log.e("onGalleryClicked", "onGalleryClicked")
        addImageBtnFlag = true
        getGalleryPermission()
    }

    override fun onCancelClicked(dialog: ChooseCustomDialog) {
        Log.e("onCancelClicked", "onCancelClicked")

        addImageBtnFlag = false
        // The chooser is found through the shared tag dialog, which the map-type and loading
        // dialogs also use.
        val fragmentDialog = supportFragmentManager.findFragmentByTag("dialog")
        (fragmentDialog as ChooseCustomDialog?)?.let { it.dismiss() }
    }

    //region camera and gallery functions

    private fun getCameraPermissions() {
        // Checks the camera permission through PackageManager.checkPermission for this package.
        // Any exception is treated like a missing permission and shows the explanation dialog.
        try {
                if (packageManager.checkPermission(Manifest.permission.CAMERA,
                                packageName) == PackageManager.PERMISSION_GRANTED) {
                    goToCamera()
                } else showCustomDialogForCamera()


        } catch (e: Exception) {
            showCustomDialogForCamera()
            Log.e("Permission", "Camera Permission error")
            e.printStackTrace()
        }
    }


    /**
     * Only READ_EXTERNAL_STORAGE is checked. If it is granted the gallery opens at once;
     * otherwise, or on any exception, the gallery explanation dialog is shown.
     */
    private fun getGalleryPermission() {
        try {
            if (ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                goToGallery()
            } else {
                showCustomDialogForGallery()
            }

        } catch (e: Exception) {
            e.printStackTrace()
                showCustomDialogForGallery()
        }
    }


    /**
     * Opens the camera only when some app can handle ACTION_IMAGE_CAPTURE. The photo is written
     * through EXTRA_OUTPUT into the file from createImageFile, so the result intent carries no
     * image and onActivityResult reads the file at currentPhotoPath. The chooser is dismissed
     * whether or not the camera starts.
     */
    private fun goToCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
                Log.e("IOException", Unit.toString())
                // Error occurred while creating the File
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider turns the file into a content URI that the camera app can write to.
                // The authority packageName + .provider must match a provider declared for this
                // app, or getUriForFile throws.
                val photoURI = FileProvider.getUriForFile(this,
                        application.packageName + ".provider",
                        photoFile)

                Log.e("application.packageName", application.packageName)

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        photoURI)
                startActivityForResult(takePictureIntent, PICK_IMAGE_CAMERA)
            }
        }

        dismissChooser() //dialog
    }


    /**
     * Asks for any image type with multiple selection allowed. A multi-pick comes back in clipData
     * and a single pick in data, and onActivityResult handles the two cases separately.
     */
    private fun goToGallery() {

        val intent = Intent()
        intent.type = "image/*"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intent, PICK_IMAGE_GALLERY)

        dismissChooser() //dialog

    }

    /**
     * Dismisses the fragment under the tag dialog if there is one. The nullable cast means nothing
     * happens when no dialog is showing.
     */
    private fun dismissChooser() {
        val fragobj = supportFragmentManager.findFragmentByTag("dialog")
        (fragobj as ChooseCustomDialog?)?.let { it.dismiss() }
    }

    /**
     * Shows the camera/gallery chooser under the tag dialog, which dismissChooser and
     * onCancelClicked later look up.
     */
    private fun openImageIntent() {
        val chooseCustomDialog =  ChooseCustomDialog.newInstance(
                mainConfig.titleDialog,
                mainConfig.cameraTitle,
                mainConfig.galleryTitle,
                mainConfig.cancelDialog)

        try {
            chooseCustomDialog.show(supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }



    }

    //endregion
    //region map post ready functions and get location

    private fun mapViewSet() {

        // Picks the first camera position. With both location permissions and a stored position
        // other than 0.0, it centres on the user at zoom 15. With the permissions but no stored
        // position, it shows the configured default at the wider zoom 8. Without the permissions,
        // it shows the default at zoom 15.
        if (ContextCompat.checkSelfPermission(applicationContext, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            println("getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(applicationContext, COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                println("permission granted")
                val lat = GlobalApplication.userLatitude
                val lng = GlobalApplication.userLongitude

                Log.e("lat", lat.toString())
                Log.e("lng", lng.toString())

                if (lat != 0.0 && lng != 0.0) {
                    moveCamera(LatLng(GlobalApplication.userLatitude!!, GlobalApplication.userLongitude!!), DEFAULT_ZOOM)
                } else {
                    moveCamera(LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude), 8f)
                    Log.e("defaultLatitude", mainConfig.defaultLatitude.toString())
                    Log.e("defaultLongitude", mainConfig.defaultLongitude.toString())
                }

            } else {
                moveCamera(LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude), DEFAULT_ZOOM)
                Log.e("defaultLatitude", mainConfig.defaultLatitude.toString())
                Log.e("defaultLongitude", mainConfig.defaultLongitude.toString())

                println("not granted")
            }
        } else {
            moveCamera(LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude), DEFAULT_ZOOM)
            Log.e("defaultLatitude", mainConfig.defaultLatitude.toString())
            Log.e("defaultLongitude", mainConfig.defaultLongitude.toString())

            println("not granted again")
        }
    }

    /**
     * Path of the file the camera writes into. createImageFile sets it, the camera branch of
     * onActivityResult decodes it, and the success receiver resets it to the empty string.
     */
    private lateinit var currentPhotoPath: String

    private var outputFileUri: Uri? = null

    /**
     * File path of the most recent gallery image, filled by getPathFromURI from the MediaStore
     * DATA column.
     */
    lateinit var imagePath: String
    /**
     * Paths of the gallery images read so far; camera photos are not added here.
     */
    private var imagesPathList: MutableList<String> = arrayListOf()
    /**
     * Decoded images shown as thumbnails and encoded into the report. imageRecyclerViewSet keeps
     * it at four entries at most.
     */
    private var imagesBitmapList: MutableList<Bitmap> = arrayListOf()
    private var base64ArrayImage: MutableList<String> = arrayListOf()


    /**
     * Turns a camera or gallery result into bitmaps in imagesBitmapList. Any exception while
     * decoding is caught and logged. imageRecyclerViewSet runs afterwards in every case, including
     * a cancelled pick, so the strip always matches the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("requestCode", requestCode.toString())
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                when (requestCode) {
                    PICK_IMAGE_CAMERA -> {
                        if (resultCode == Activity.RESULT_OK) {
                            Log.e("PICK_IMAGE_CAMERA", outputFileUri.toString())

                            val options = BitmapFactory.Options()
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888
                            // Decodes the full photo from the file the camera wrote, then scales
                            // both sides to 60 percent. A 4000 by 3000 photo becomes 2400 by 1800
                            // before rotation.
                            val bitmap = BitmapFactory.decodeFile(currentPhotoPath, options)

                            val currentBitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * 0.6).toInt(), (bitmap.height * 0.6).toInt(), true)
                            // The rotation reads the EXIF tag from the same file, because the
                            // decoded pixels keep the orientation in which the sensor stored them.
                            val rotateImage = rotateBitmap(currentBitmap, currentPhotoPath)

                            imagesBitmapList.add(rotateImage)

                            // Asks the media scanner to index the new photo so it shows up in
                            // gallery apps; older versions get a storage-mounted broadcast
                            // instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                scanFileIntent.data = Uri.fromFile(File(currentPhotoPath))
                                sendBroadcast(scanFileIntent)
                            } else {
                                val relIntent = Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()))
                                sendBroadcast(relIntent)
                            }
                        } else {
                            Log.e("No Image CAMERA", "no image selected")
                        }
                    }

                    PICK_IMAGE_GALLERY -> {
                        if (resultCode == Activity.RESULT_OK) {
                            if (data != null) {
                                if (data.clipData != null) {
                                    // When more than four are picked, items are read from the end
                                    // of clipData backwards, and only as many as still fit next to
                                    // the images already held. Example: 2 held and 6 picked gives
                                    // remaining 2, so items 5 and 4 are read. With 4 or more
                                    // already held, remaining is zero or negative and nothing is
                                    // read.
                                    if (data.clipData!!.getItemCount() > 4) {
                                        showMaximumImageNoteDialog()
                                        var count = data.clipData!!.itemCount
                                        var remaining = 4
                                        val previousImageListSize = imagesBitmapList.size
                                        Log.e("previouszeBefor", previousImageListSize.toString())

                                        if (previousImageListSize != 0) {
                                            Log.e("previousImageListSize", previousImageListSize.toString())
                                            remaining -= previousImageListSize.toInt()

                                            Log.e("remainingAfre", remaining.toString())
                                        }

                                        for (i in 0 until remaining) {
                                            Log.e("remainingAin", remaining.toString())

                                            // The pre-decrement makes the first read the last item
                                            // of the clip.
                                            val imageUri = data.clipData!!.getItemAt(--count).uri
                                            Log.e("uriWhile", imageUri.toString())

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                getPathFromURI(imageUri)
                                            }
                                        }
                                    } else {
                                        // your code if image data is less then listImageLimit....

                                        val count = data.clipData!!.itemCount
                                        // When four or fewer are picked, all of them are read. If
                                        // that brings the total over four, imageRecyclerViewSet
                                        // trims the extras afterwards.
                                        for (i in 0 until count) {
                                            println(i)

                                            // to get multiple image
                                            val imageUri = data.clipData!!.getItemAt(i).uri
                                            Log.e("uri", imageUri.toString())

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                getPathFromURI(imageUri)
                                            }
                                        }
                                    }
                                    Log.e("before", imagesBitmapList.size.toString())
                                } else {
                                    Log.e("data", data.toString())
                                    // get single image
                                    val selectedImageUri = data.data!!

                                    // A single pick goes through the same path lookup and decoding
                                    // as each item of a multi-pick.
                                    getPathFromURI(selectedImageUri)
                                }
                            }
                        }
                    }
                }
            } else {
                Log.e("JELLY_BEAN", "VERSION")
            }
        } catch (e: Exception) {
            Log.e("toast reform","Error: Something went wrong ")
        }
        runOnUiThread { imageRecyclerViewSet() }
    }

    /**
     * Reads the EXIF orientation of the file at path and returns the bitmap turned 90, 180 or 270
     * degrees to match. Any other tag value, a missing tag or a read error returns the source
     * bitmap unchanged.
     */
    fun rotateBitmap(source: Bitmap, path: String): Bitmap {
        Log.e("rotateBitmap", "")

        try {
            val ei: ExifInterface = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                ExifInterface(path)
            } else {
                ExifInterface(path)
            }
            val orientation: Int = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> return rotatedImage(source, 90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> return rotatedImage(source, 180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> return rotatedImage(source, 270f)
                else -> return source
            }
        } catch (e: Exception) {
        }
        return source
    }

    // rotate bitmap image
    fun rotatedImage(source: Bitmap, angle: Float): Bitmap {
        Log.e("rotatedImage", "")

        // A new bitmap is drawn through the rotation matrix with filtering on. For 90 or 270
        // degrees, width and height swap, so 2400 by 1800 becomes 1800 by 2400.
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    // create a file image for camera
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // Names follow JPEG_yyyyMMdd_HHmmss_, and createTempFile adds a unique part, so two photos
        // taken in the same second still get separate files.
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getPhotoDirectory()!!
        val image = File.createTempFile(imageFileName, /* prefix  */
                ".jpg", /* suffix */
                storageDir      /* directory */
        )

        outputFileUri = null
        outputFileUri = Uri.fromFile(image)
        val file = File.createTempFile(imageFileName, /* prefix  */
                ".jpg", /* suffix */
                storageDir      /* directory */
        )
        // The returned file and currentPhotoPath refer to the same file, and that link is what
        // lets onActivityResult decode the camera's output.
        currentPhotoPath = file.getAbsolutePath()
        return file
    }

    /**
     * Returns a folder named after the app inside the public Pictures directory, creating it when
     * missing. It returns null when external storage is not mounted or the folder can't be
     * created.
     */
    private fun getPhotoDirectory(): File? {
        var outputDir: File? = null
        val externalStorageStagte = Environment.getExternalStorageState()
        if (externalStorageStagte == Environment.MEDIA_MOUNTED) {
            val photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) as File
            outputDir = File(photoDir, getString(R.string.app_name))
            if (!outputDir.exists()) {
                if (!outputDir.mkdirs()) {
                    Log.e("toast reform", "Failed to create directory" + outputDir.absolutePath)
                    outputDir = null
                }
            }
        }
        return outputDir
    }

    private fun galleryAddPic() {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(currentPhotoPath)
        val contentUri = Uri.fromFile(f)
        mediaScanIntent.data = contentUri
        sendBroadcast(mediaScanIntent)
    }

    /**
     * Resolves a picked image URI to a file path through MediaStore, then decodes, halves and
     * rotates the image and adds it to imagesBitmapList and its path to imagesPathList. For a
     * documents-provider URI whose path holds /document/image:, a document id such as image:42 is
     * split at the colon and 42 is used as the _ID in a query on the external images table; any
     * other URI is queried directly. Any exception, including a missing row or an unreadable file,
     * is logged and that image is skipped.
     */
    private fun getPathFromURI(contentUri: Uri) {
        //get the original file name for api level 19 and greater
        var wholeID: String? = null
        var uri: Uri? = contentUri
        var selection: String? = null
        var selectionArgs: Array<String>? = null

        try {
            //check if the uri has document id
            if (contentUri.path!!.contains("/document/image:")) {
                wholeID = DocumentsContract.getDocumentId(contentUri)
                // Split at colon, use second item in the array
                val id = wholeID!!.split(":").toTypedArray()
                wholeID = id[1]

                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                selection = MediaStore.Images.Media._ID + "=?"
                selectionArgs = arrayOf(wholeID)

            }

            val column = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_TAKEN)


            // where statement
            val sel = selection
            // Setup the args for where statement
            val selArgs = selectionArgs


            // Run the query to get the column, using the where prams
            val cursor = uri?.let {
                this.contentResolver.query(it, column, sel, selArgs, null)
            }

            // Only the first row is used; column[0] is the DATA column that holds the file path.
            if (cursor!!.moveToFirst()) {
                val imgId = cursor.getString(cursor.getColumnIndex(column[0]))
                imagePath = imgId

                Log.e("path", imagePath)

                // The full image is decoded here only to learn its size; resizeBitmap then decodes
                // the file again at half the width and height.
                val bitmap  = BitmapFactory.decodeFile(imagePath)
                val resizedBitmap  = resizeBitmap(imagePath,(bitmap.getWidth() * 0.5).toInt(), (bitmap.getHeight() * 0.5).toInt())
                val imageRotated = rotateBitmap(resizedBitmap,imagePath)

                imagesBitmapList.add(imageRotated)
                imagesPathList.add(imagePath)


            }
            cursor.close()
        } catch (ex: Exception) {
            Log.e("EEE", ex.message, ex)
        }
    }

    /**
     * Reads only the image bounds first, derives inSampleSize from the ratio of real size to
     * target size, then decodes again with that sample size. Example: a 4000 by 3000 file with
     * target 2000 by 1500 gives min(2, 2) = 2, so the decoder returns about 2000 by 1500. Integer
     * division rounds down, so a ratio between 1 and 2 gives 1 and the file is decoded at full
     * size.
     */
    private fun resizeBitmap(photoPath: String, targetW: Int, targetH: Int): Bitmap {
        // First decode with inJustDecodeBounds=true to check dimensions
        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(photoPath, bmOptions)
        val photoW = bmOptions.outWidth
        val photoH = bmOptions.outHeight

        // Determine how much to scale down the image
        val scaleFactor = if (targetW > 0 || targetH > 0) {
            Math.min(photoW / targetW, photoH / targetH)
        } else {
            1
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor
        bmOptions.inPurgeable = true

        return BitmapFactory.decodeFile(photoPath, bmOptions)


    }

    //region edit text functions

    fun EditText.setupClearButtonWithAction() {
        // Shows the platform clear icon at the right end whenever the field has text and removes
        // it when the field is empty; 0 as a drawable id means no drawable.
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val clearIcon = if (editable?.isNotEmpty() == true) android.R.drawable.ic_menu_close_clear_cancel else 0
                setCompoundDrawablesWithIntrinsicBounds(0, 0, clearIcon, 0)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
        // a tap on the clear icon at the end of the field empties it
        setOnTouchListener(View.OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // compoundPaddingRight includes the width of the right drawable, so this tests
                // whether the finger lifted over the icon area. Example: with width 600 and
                // compoundPaddingRight 80, a lift at x 520 or more clears the field. Other touches
                // return false, so normal editing goes on.
                if (event.x >= (this.width - this.compoundPaddingRight)) {
                    this.setText("")
                    return@OnTouchListener true
                }
            }
            return@OnTouchListener false
        })
    }

    //endregion

    //region server

    private fun sendDetailsToServer() {
        // The report is sent only when all three fields have text, the email matches the address
        // pattern and the terms box is ticked. A bad email or an unticked box shows its own notice
        // instead.
        val fullName = nameEditText.text.toString()
        val email = emailEditText.text.toString()
        val detail = detailsEditText.text.toString()


        if (fullName.isNotEmpty() && email.isNotEmpty() && detail.isNotEmpty()) {
            if (email.isValidEmail()) {
                if (termsCheckBox.isChecked) {
                    sentFormToServer()
                } else {
                    showDialogForFill(mainConfig.noticeTermsAlert)
                }
            } else {
                showDialogForFill(mainConfig.messageMaengleAlert)
            }

        }
        // Runs on every tap. When all three fields are filled none of its cases match, so it shows
        // something only when a field is empty. Example: an empty name with the other fields
        // filled fails the first test above and shows nameMessage here.
        checkFields()

    }

    /**
     * Builds the report JSON and starts MyNetworkTask inside the block given to
     * DispatchGroup.notify. Each enter is matched by a leave before notify is registered.
     */
    private fun sentFormToServer() {
        val dispatchGroup = DispatchGroup()
        dispatchGroup.enter()
        Log.e("base64ArrayImage", base64ArrayImage.size.toString())

        dispatchGroup.leave()


        dispatchGroup.notify {
            // The loading dialog is shown under the tag dialog, which MyNetworkTask.onPostExecute
            // looks up to dismiss it.
            showLoading()

            val maengelObj = JSONObject()
            val namesArray = JSONArray()

            try {

                maengelObj.put("name", nameEditText.text.toString())
                maengelObj.put("email", emailEditText.text.toString())
                maengelObj.put("beschreibung", detailsEditText.text.toString())


                // location
                maengelObj.put("latitude", latitude)
                maengelObj.put("longitude", longitude)

                // image
                if (imagesBitmapList.size != 0) {
                    for (i in 0 until imagesBitmapList.size) {
                        // Each image becomes a JPEG data URI: the prefix data:image/jpeg;base64,
                        // followed by the encoded bytes. The images array keeps the order of
                        // imagesBitmapList.
                        val image = "data:image/jpeg;base64," + bitMapToString(imagesBitmapList[i])

                        namesArray.put(image)
                    }

                }
                maengelObj.put("images", namesArray)

                // The whole JSON text is percent-encoded with Uri.encode and sent as one form
                // field named data, so the +, / and = in the Base64 parts survive form decoding on
                // the server.
                val parameter = "data=" + Uri.encode(maengelObj.toString())
                Log.e("parameters", parameter)

                // The request runs on a background thread, and its result reaches this activity
                // only through the ServerSuccess notification.
                MyNetworkTask(this).execute(parameter)


            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

    }


    /**
     * Shows a one-button notice with the given title and message. Both click handlers only log, so
     * closing it has no further effect.
     */
    private fun showErrorDialog(title: String, message: String) {
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
                title,
                message,
                "",
                "OK",
                1
        )
        try {
            customDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })

    }

/**
 * Posts the form body to the configured report URL on a background thread and reports back through
 * NotificationCenter instead of a direct callback. A request counts as successful when the
 * response stream can be opened; any exception leaves the result null.
 */
class MyNetworkTask(activity: Activity) : AsyncTask<String, Void, String>() {
    /**
     * Used in onPostExecute to reach the fragment manager and as the context for the notification.
     * It must be an AppCompatActivity for the cast there to work.
     */
    var mWeakActivity: Activity = activity
    override fun doInBackground(vararg urls: String): String? {
        var result: String? = null

        try {
            val serverUrl = URL(MainConfig().maengelmeldungServerUrl)

            val con = serverUrl.openConnection() as HttpURLConnection
            con.requestMethod = "POST"
            con.doOutput = true
            val os = con.outputStream
            // The body is written as UTF-8 bytes; the caller has already percent-encoded it.
            os.write(urls[0].toByteArray(charset("UTF-8")))

            // Opening the input stream sends the request and waits for the status. A status of 400
            // or above throws here and leaves result null.
            val insr = con.inputStream
            result = "SUCCESS"

        } catch (e: Exception) {
            // result stays null when the request fails
        }

        return result
    }

    override fun  onPostExecute(result: String?) {
        Log.e("feed", result.toString())


        // After 50 ms the loading dialog is dismissed and the result is posted. A null result is
        // posted as the empty string, which the receiver treats as a failure.
        Handler().postDelayed({

            val fragobj = (mWeakActivity as AppCompatActivity).supportFragmentManager.findFragmentByTag("dialog")
            (fragobj as LoadingCustomDialog?)?.let { it.dismiss() }

            val resultHash = HashMap<String, String>()
            resultHash[SUCCESS] = result ?: ""
            NotificationCenter.postNotification(mWeakActivity,NotificationType.ServerSuccess, resultHash)
        }, 50)
    }
 }

    /**
     * Compresses at JPEG quality 100 and returns standard Base64 without line breaks, so the text
     * can go straight into a data URI.
     */
    fun bitMapToString(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val b = baos.toByteArray()

        return Base64.getEncoder().encodeToString(b)
    }



    //endregion
    private fun showLoading() {
        // Create an instance of the dialog fragment and show it
        val loadingCustomDialog = LoadingCustomDialog.newInstance("Wird gesendet...")
        try {
            loadingCustomDialog.show(supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
    }


    /**
     * Shows exactly one message: a combined one when all three fields are empty, otherwise the
     * message for the first empty field in the order name, email, details. It shows nothing when
     * every field has text.
     */
    private fun checkFields() {
        val fullName = nameEditText.text.toString()
        val email = emailEditText.text.toString()
        val detail = detailsEditText.text.toString()
        when {
            fullName.isEmpty() && email.isEmpty() && detail.isEmpty() -> //all three empty
                showDialogForFill(mainConfig.nameEmailDetailsMessage)
            fullName.isEmpty() -> //name empty
                showDialogForFill(mainConfig.nameMessage)
            email.isEmpty() -> //email empty
                showDialogForFill(mainConfig.emailMessage)

            detail.isEmpty() -> //detail empty
                showDialogForFill(mainConfig.detailsMessage)
        }
    }

    /**
     * Empty text fails before the pattern is tried. Patterns.EMAIL_ADDRESS also needs at least one
     * dot in the part after the @, so a bare host name after the @ fails.
     */
    fun String.isValidEmail(): Boolean {
        return this.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }

    //---------------- keyboard hide -----

    private fun hideKeyboard() {
        // Uses the root layout's window token, which works whichever field had focus.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainTopCoordinatorLayout.windowToken, 0)
    }
    //region screen size and location functions

    private fun screenSize() {
        // Stores the display size in pixels; screenHeight becomes the map height in full-screen
        // mode.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        screenHeight = outMetrics.heightPixels
        screenWidth = outMetrics.widthPixels

        println("screenHeight  $screenHeight")

        println("screenWidth  $screenWidth")

    }


    /**
     * Called by mLocationCallback with the first fresh fix. It zooms the camera to 18 on that
     * point and saves it through locationSavedTrue. It places no marker and leaves latitude and
     * longitude alone, so the report position still comes only from a map tap.
     */
    fun onLocationChanged(location: Location) {
        // Code to update the user's location on the map

        val location = LatLng(location.latitude, location.longitude)
        val updatedLocation: CameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 18f)
        mMap!!.animateCamera(updatedLocation)

        val latLngString = location.toString()
        locationSavedTrue(latLngString)


    }


    /**
     * Tries the last known location first and falls back to a single fresh update. Without
     * mLocationPermissionsGranted it only logs, and a SecurityException is swallowed.
     */
    private fun getMyLocation() {

        try {
            if (mLocationPermissionsGranted) {
                val location = mFusedLocationProviderClient!!.lastLocation
                // Turns on the my-location dot; the map's own location button was hidden in
                // onMapReady.
                mMap!!.isMyLocationEnabled = true

                location.addOnCompleteListener(this@MaengelmeldungsMainActivity) { task ->
                    // Get the current location of the device and set the position of the map.

                    if (task.isSuccessful && task.result != null) {
                        Log.e("task()", " " + mLocationPermissionsGranted)
                        val currentLocation = task.result

                        // On a usable last location the camera animates to zoom 18 there, and the
                        // position is saved for the next start. A null result, which the fused
                        // provider gives when no recent fix exists, goes to the fallback below.
                        val location = LatLng(currentLocation!!.latitude, currentLocation.longitude)
                        val updatedLocation: CameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 18f)
                        mMap!!.animateCamera(updatedLocation)


                        val latLngString = location.toString()
                        locationSavedTrue(latLngString)
                    } else {

                        // When config.canGetLocation reports false, the location-services dialog
                        // from AppConfig is shown instead of requesting updates.
                        if (!config.canGetLocation(this@MaengelmeldungsMainActivity)) {
                            config.showCustomDialogForInnerLocation(this@MaengelmeldungsMainActivity)
                            Log.e("toast reform", "unable to get current location")
                        } else {
                            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            // With an 8 s interval and a 6 s fastest interval, the first update
                            // arrives within roughly 6 to 8 seconds, and the callback then removes
                            // itself.
                            mLocationRequest.interval = 8000

                            // Sets the fastest rate for active location updates.
                            // This interval is exact, and your application will never receive updates faster than this value.
                            mLocationRequest.fastestInterval = 6000

                            val builder = LocationSettingsRequest.Builder()
                            builder.addLocationRequest(mLocationRequest)
                            val locationSettingsRequest = builder.build()

                            val settingsClient = LocationServices.getSettingsClient(this@MaengelmeldungsMainActivity)
                            settingsClient.checkLocationSettings(locationSettingsRequest)

                            // Updates arrive on the looper of the calling thread, here the main
                            // thread where the completion listener runs. mLocationCallback stops
                            // them after the first result.
                            mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest,
                                    mLocationCallback, Looper.myLooper())
                            Log.e("result()", " " + mLocationPermissionsGranted)

                        }

                    }
                }
            } else
                Log.e("mLocatiionsGranted", "mLocationPermissionsGranted = false")


        } catch (e: SecurityException) {
        }
    }

    /**
     * Makes the update request one-shot: the first result stops further updates before the camera
     * moves.
     */
    private val mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Log.e("onLocationResult()", " " + locationResult.lastLocation)
            val latLng = locationResult.lastLocation
            stopLocationUpdates()
            onLocationChanged(locationResult.lastLocation)
        }
    }

    /**
     * Also called from onDestroy, so a pending request ends with the activity.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    //endregion

    //region location saving functions
    private fun locationSavedTrue(latLng: String) {
        println("locationSavedTrue")
        // Old values are removed before the new LatLng text is saved, and the flag is stored as
        // the string true.
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION",latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, true.toString())

        // helper.userLocationReturn splits that text. Index 0 is read as the latitude and index 1
        // as the longitude, and they become the global position that mapViewSet centres on the
        // next time the map opens.
        val _locationArray = helper.userLocationReturn(latLng)
        GlobalApplication.userLocationFlag = true
        GlobalApplication.userLatitude = _locationArray!![0].toDouble()
        GlobalApplication.userLongitude = _locationArray[1].toDouble()
    }

    /**
     * Clears the stored position and flag and sets the global coordinates to 0.0, which mapViewSet
     * reads as no known position.
     */
    private fun locationSavedFalse() {
        println("locationSavedFalse")
        sharedPreference.save("USER_LOCATION","")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, false.toString())

        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    //endregion

    //region map dialog listeners

    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        // The type is remembered so the dialog can show it as selected the next time it opens.
        selectedTypeMapView = STANDARD
        println("onStandardClicked")

        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()

    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        println("onSatelliteClicked")
        selectedTypeMapView = SATELLITE

        // Satellite uses the hybrid type, which is imagery with roads and labels on top.
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Dismisses the dialog 50 ms later through a Handler on the current thread, so the click
     * handling finishes first. The fragment is looked up under the shared tag dialog.
     */
    private fun dismissMapTypeDialog() {
        Handler().postDelayed({

            val fragobj = supportFragmentManager.findFragmentByTag("dialog")
            (fragobj as MapViewTypeCustomDialog?)?.let { it.dismiss() }

        }, 50)

    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        println("onGroundsClicked")
        selectedTypeMapView = GROUNDS

        // Grounds uses the terrain map type.
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()

    }

//endregion

    //region map set functions
    internal fun mapViewHeight() {
        // Returns the map to its normal height, taken from the config in dp. The container gets
        // new layout params of that height below the maengel_note_border_textView9 view, the map
        // fragment's own view gets the same height, and the scroll view can scroll again.
        if (mapExistenceFlag) { //when map exist
            runOnUiThread {
                //height of the map view
                mapMainRelativeLayout.layoutParams.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapMainRelativeLayout.requestLayout()

                val height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
                val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height
                )
                params.addRule(RelativeLayout.BELOW, R.id.maengel_note_border_textView9) //map
                mapMainRelativeLayout.layoutParams = params
                mapMainRelativeLayout.requestLayout()

                val mapF = supportFragmentManager.findFragmentById(R.id.maengel_map) as SupportMapFragment?

                //height of map fragment view
                val mapFragmentView = mapF!!.view as View
                val mapLayoutParam = mapFragmentView.layoutParams
                mapLayoutParam.height= helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapF.view!!.layoutParams=mapLayoutParam

                scrollView.setScrollingEnabled(true)

            }
        } else { //when map don't exist get both height and visibility Gone

                mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
                mapMainRelativeLayout.requestLayout()

                mapMainRelativeLayout.visibility = View.INVISIBLE

            }


    }


    //endregion

    //region -----------Map--------


    private fun initMap() {
        println("Map initMap")

        // getMapAsync calls onMapReady on the main thread once the map has loaded. If the fragment
        // is missing from the layout, nothing loads and mMap stays null.
        if (mapExistenceFlag) {
            val fragobj = supportFragmentManager.findFragmentById(R.id.maengel_map) as SupportMapFragment?
            fragobj?.getMapAsync(this)
        }
    }


    /**
     * Stores the map, creates the geocoder, hides the map's own location button and the compass,
     * places the camera through mapViewSet, and installs the tap handler that sets the report
     * position.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        println("Map is Ready")

        mMap = googleMap
        geocoder = Geocoder(this, Locale.getDefault())

        mMap?.apply {

            uiSettings.isMyLocationButtonEnabled = false

            uiSettings.isCompassEnabled = false

            // Adds 10 pixels of map padding at the bottom, which moves the map's logo and controls
            // up by that much.
            setPadding(0, 0, 0, 10)

            mapViewSet()


            // A tap clears the map first, so there is at most one marker. The tap is stored as the
            // report position before the marker is drawn.
            setOnMapClickListener { latlng ->
                clear()
                Log.e("position", latlng.toString())
                latitude = 0.toDouble()
                longitude = 0.toDouble()
                latitude = latlng.latitude
                longitude = latlng.longitude


                // The marker is placed at once. The address lookup runs on a background thread,
                // and labels the marker only if this tap is still the selected point.
                val marker = addMarker(MarkerOptions().position(latlng)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)))
                Thread {
                var address = listOf<Address>()
                try {
                    // getFromLocation can block on a network lookup, which is why it runs on this
                    // thread. An IOException leaves the list empty.
                    address = geocoder!!.getFromLocation(latlng.latitude,
                            latlng.longitude, 1)
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e("IOException", Unit.toString())
                }
                runOnUiThread {
                if (latitude != latlng.latitude || longitude != latlng.longitude) {
                    return@runOnUiThread
                }
                // Without an address the marker and the coordinates are still kept; only the title
                // and snippet are left out.
                if (address.isEmpty()) {
                    return@runOnUiThread
                }
                val Address = address[0].getAddressLine(0)

                val Street = address[0].thoroughfare
                val City = address[0].locality
                val State = address[0].adminArea
                val Country = address[0].countryName
                val PostalCode = address[0].postalCode
                val KnownName = address[0].featureName

                // The title joins street and feature name, and the snippet joins postal code and
                // city. The custom info window adapter is set after each lookup that finds an
                // address.
                marker.title = "$Street $KnownName"
                marker.snippet = "$PostalCode $City"

                val infoWindow = CustomMarkerInfoWindow(this@MaengelmeldungsMainActivity)
                setInfoWindowAdapter(infoWindow)
                }
                }.start()

            }

        }


    }


    private fun moveCamera(latLng: LatLng, zoom: Float) {
        // Jumps without animation; nothing happens while mMap is null.
        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }


    private fun getLocationPermission() {
        println("getLocationPermission: called")

        // Both fine and coarse location must be granted before getMyLocation runs. Otherwise the
        // explanation dialog offers the system request.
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
     * Handles coming back from system screens. settingForLocationFlag, set outside this class,
     * makes it retry the location 900 ms later when location can now be read. Each of the three
     * settings flags retries location, camera or gallery when the user comes back from the app
     * settings page with that permission granted.
     */
    override fun onResume() {
        super.onResume()
        println("onResume, maengel")


        if (GlobalApplication.settingForLocationFlag!!) {
            Log.e("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)

            GlobalApplication.settingForLocationFlag = false

            if (config.canGetLocation(this)) {
                Handler().postDelayed({
                    getMyLocation()

                }, 900)
            }
        }
        Log.e("canGetLocation()", " " + config.canGetLocation(this))

        if (goToSettingsFlag) {
            goToSettingsFlag = false

            // Same two-step check as getLocationPermission, but without asking again: a permission
            // that is still missing clears the stored position.
            if (ContextCompat.checkSelfPermission(applicationContext, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                println("getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(applicationContext, COURSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    println("getLocationPermission: called 3")
                    mLocationPermissionsGranted = true

                    getMyLocation()

                } else {
                    println("getLocationPermission: called 4")
                    locationSavedFalse()   //set location to blank when not have loc permission
                }

            } else {
                println("not changed any location perm")
                locationSavedFalse()   //set location to blank when not have loc permission
            }

        }
        if (goToSettingsFlagCamera) {
            goToSettingsFlagCamera = false
            // Opens the camera straight away if the user granted the permission in settings;
            // otherwise nothing happens until the next tap.
            if (ContextCompat.checkSelfPermission(applicationContext,  Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                goToCamera()
            }
        }
        if (goToSettingsFlagGallery) {
            goToSettingsFlagGallery = false
            if (ContextCompat.checkSelfPermission(applicationContext,  Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                goToGallery()
            }
        }
    }

    /**
     * In each case, whether the request counts as granted depends on grantResults[0] alone: CAMERA
     * for the camera request, READ_EXTERNAL_STORAGE for the gallery and fine location for
     * location. On a denial, a permission that is neither granted nor eligible for a rationale is
     * taken as permanently denied, and the snackbar to app settings is shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")

        when (requestCode) {
            PICK_IMAGE_CAMERA -> {
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        println("onRequestPermissionsResult: permission granted")
                        goToCamera()

                    } else {

                        println("onRequestPermissionsResult: permission faffiled")

                        //CHECK PERMISSION WITH DIALOG FOREVER
                        var somePermissionsForeverDenied = false
                        // shouldShowRequestPermissionRationale returns false both for a granted
                        // permission and after never ask again, so the granted check that follows
                        // tells the two apart.
                        for (permission in permissions) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                if (ActivityCompat.checkSelfPermission(this, permission)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    //He accepted for THAT PERMISSION, not forever
                                    println("allowed  $permission")

                                } else {
                                    // User perm deny forever
                                    println("set to never ask again  $permission")
                                    somePermissionsForeverDenied = true
                                }
                            } else {
                                println("denied  $permission")

                            }
                        }
                        if (somePermissionsForeverDenied) {
                            dismissChooser()
                            println("somePermissionsForeverDenied")
                            snackBarShow(false, true, false)
                        }

                    }
                }
            }
            PICK_IMAGE_GALLERY -> {
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        println("onRequestPermissionsResult: permission granted")
                        goToGallery()

                    } else {

                        println("onRequestPermissionsResult: permission faffiled")

                        //CHECK PERMISSION WITH DIALOG FOREVER
                        var somePermissionsForeverDenied = false
                        for (permission in permissions) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                if (ActivityCompat.checkSelfPermission(this, permission)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    //He accepted for THAT PERMISSION, not forever
                                    println("allowed  $permission")

                                } else {
                                    // User perm deny forever
                                    println("set to never ask again  $permission")
                                    somePermissionsForeverDenied = true
                                }
                            } else {
                                println("denied  $permission")

                            }
                        }
                        if (somePermissionsForeverDenied) {
                            dismissChooser()
                            println("somePermissionsForeverDenied")
                            snackBarShow(false, false, true)
                        }

                    }
                }
            }
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // Reset first, so a denied request leaves getMyLocation disabled. A denial also
                // clears the stored position, both here and for each denied permission in the
                // loop.
                mLocationPermissionsGranted = false

                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        println("onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()

                    } else {
                        //set location to blank when not have loc permission
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        println("onRequestPermissionsResult: permission faffiled")

                        //CHECK PERMISSION WITH DIALOG FOREVER
                        if (!mLocationPermissionsGranted) {
                            var somePermissionsForeverDenied = false
                            for (permission in permissions) {
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                    if (ActivityCompat.checkSelfPermission(this, permission)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        //He accepted for THAT PERMISSION, not forever
                                        println("allowed  $permission")

                                    } else {
                                        // User perm deny forever
                                        println("set to never ask again  $permission")
                                        locationSavedFalse()
                                        somePermissionsForeverDenied = true

                                    }
                                } else {
                                    println("denied  $permission")
                                    locationSavedFalse()
                                }
                            }
                            if (somePermissionsForeverDenied) {
                                println("somePermissionsForeverDenied")
                                snackBarShow(true, false, false)

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The three booleans pick which retry onResume makes after the user comes back from settings.
     * They are stored only when the action is tapped, so letting the snackbar time out schedules
     * no retry. All three cases show snackbarLocationMessage.
     */
    private fun snackBarShow(goSettingsForLocation: Boolean, goSettingsForCamera: Boolean, goSettingsForGallery: Boolean) {
        val mSnackbar = Snackbar.make(mainTopCoordinatorLayout, mainConfig.snackbarLocationMessage, Snackbar.LENGTH_LONG)
                .setAction(mainConfig.snackbarContactBtnTitle) {
                    goToSettingsFlag = goSettingsForLocation
                    goToSettingsFlagCamera = goSettingsForCamera
                    goToSettingsFlagGallery = goSettingsForGallery

                    val myAppSettings = Intent(Intent.ACTION_VIEW)
                    myAppSettings.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    myAppSettings.addCategory(Intent.CATEGORY_DEFAULT)
                    myAppSettings.data = Uri.parse("package:$packageName")
                    // Opens this app's details page in a new task kept out of recents; onResume
                    // runs when the user comes back.
                    myAppSettings.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    startActivity(myAppSettings)
                }

        val snackbarView = mSnackbar.view
        val textView = snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        // Raises the line limit so the whole message fits in the snackbar.
        textView.maxLines = mainConfig.maxLinesSnackBar  // show multiple line
        mSnackbar.setCallback(object : Snackbar.Callback() {})
        mSnackbar.show()
    }
    /**
     * Yes asks for the camera and both storage permissions with request code 0, the value of
     * PICK_IMAGE_CAMERA, so the answer is handled in that branch of onRequestPermissionsResult. No
     * does nothing.
     */
    private fun showCustomDialogForCamera() {
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
                mainConfig.alertCameraServicesTitle,
                mainConfig.alertCameraServicesMessage,
                mainConfig.cameraServicesActionTitleOne,
                mainConfig.cameraServicesActionTitleTwo,
                2
        )
        try {
            customDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                val perms = arrayOf(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                ActivityCompat.requestPermissions(this@MaengelmeldungsMainActivity, perms, 0)

            }
            override fun onNoClicked() {
                println("onNoClicked")

            }

        })
    }


    /**
     * Yes asks for read and write storage with PICK_IMAGE_GALLERY as the request code, so the
     * answer is handled in the gallery branch of onRequestPermissionsResult.
     */
    private fun showCustomDialogForGallery() {
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
                mainConfig.alertGalleryServicesTitle,
                mainConfig.alertGalleryServicesMessage,
                mainConfig.galleryServicesActionTitleOne,
                mainConfig.galleryServicesActionTitleTwo,
                2
        )
        try {
            customDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityCompat.requestPermissions(
                            this@MaengelmeldungsMainActivity,
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), PICK_IMAGE_GALLERY
                    )
                }
            }

            override fun onNoClicked() {
                println("onNoClicked")

            }

        })
    }

/**
 * An informational notice only; the callers trim the image list themselves.
 */
private fun showMaximumImageNoteDialog (){
    val customDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertMaxImageTitle,
            mainConfig.alertMaxImageMessage,
            mainConfig.maxImageActionTitleOne,
            mainConfig.maxImageActionTitleTwo,
            1
    )
    try {
        customDialogFragment.show(supportFragmentManager, "yesNoAlert")
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("e", Unit.toString())
    }
    customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
        override fun onYesClicked() {
            println("onYesClicked")
        }

        override fun onNoClicked() {
            println("onNoClicked")
        }
    })
}
    /**
     * Untitled notice for form-checking messages, reusing the button titles of the max-image
     * dialog.
     */
    private fun showDialogForFill(message: String) {
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
                "",
                message,
                mainConfig.maxImageActionTitleOne,
                mainConfig.maxImageActionTitleTwo,
                1
        )
        try {
            customDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }


    /**
     * Yes removes the bitmap at position from imagesBitmapList and refreshes the adapter. Once the
     * list is empty, the big add button comes back.
     */
    private fun showRemoveImageNoticeDialog(position: Int) {
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
                mainConfig.alertRemoveImageTitle,
                mainConfig.alertRemoveImageMessage,
                mainConfig.removeImageActionTitleOne,
                mainConfig.removeImageActionTitleTwo,
                1
        )
        try {
            customDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked$position")

                imagesBitmapList.removeAt(position)
                adapter.notifyDataSetChanged()
                 if (imagesBitmapList.size ==0){
                     addImageIconImageView.visibility = View.VISIBLE

                 }
            }

            override fun onNoClicked() {
                println("onNoClicked")

            }

        })
    }

    /**
     * Yes asks for fine and coarse location under LOCATION_PERMISSION_REQUEST_CODE; the answer
     * goes to the location branch of onRequestPermissionsResult.
     */
    private fun showCustomDialogForLocation() {
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
                mainConfig.alertLocationServicesTitle,
                mainConfig.alertLocationServicesMessage,
                mainConfig.locationServicesActionTitleOne,
                mainConfig.locationServicesActionTitleTwo,
                2
        )
        try {
            customDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")

                val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                ActivityCompat.requestPermissions(this@MaengelmeldungsMainActivity, perms, LOCATION_PERMISSION_REQUEST_CODE)
            }

            override fun onNoClicked() {
                println("onNoClicked")

            }

        })
    }


    /**
     * Stops any pending one-shot location request and unregisters the server-success observer.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopLocationUpdates()
        NotificationCenter.removeObserver(this,successServerResponseReceiver )
    }

//endregion
}
