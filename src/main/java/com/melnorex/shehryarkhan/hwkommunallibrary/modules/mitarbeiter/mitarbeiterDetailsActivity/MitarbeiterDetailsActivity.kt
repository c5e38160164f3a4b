/*
 * Shows one staff member's details from the launching intent and lets the user dial, email or save
 * that person as a phone contact. onCreate reads the entity. initView then binds every view,
 * copies the entity's fields into plain string fields and runs the *Content methods. Each of those
 * methods fills one section, or collapses it to zero height when its string is empty. The same
 * string fields feed the contact-insert intent, whose photo bytes are prepared once: downloaded
 * when there is an image URL, otherwise rendered from a gender default drawable. Saving a contact
 * goes through a permission check and an explanation dialog, then the system request, then the app
 * settings screen after a permanent denial, with onResume retrying once on return.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterDetailsActivity

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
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
import androidx.core.graphics.drawable.DrawableCompat

import com.github.florent37.shapeofview.shapes.ArcView
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity.MitarbeiterItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Holds all state for one screen instance. The string fields below stay empty until
 * valueInitialization copies them from mitarbeiterItem, so every *Content method and
 * addContactEntries must run after it.
 */
class MitarbeiterDetailsActivity : AppCompatActivity() {

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    /**
     * Set once in onCreate from the intent extra and read only by valueInitialization.
     */
    private lateinit var mitarbeiterItem: MitarbeiterItemsEntity
    private val helper = HelperDate()
    private val emailHelper = EmailComposer()
    private lateinit var fullNameTextView: TextView
    private lateinit var buttonsPaddingTextView: TextView
    private lateinit var phoneBtnLinearLayout: LinearLayout
    private lateinit var emailBtnLinearLayout: LinearLayout
    private lateinit var positionDetailsTextView: TextView
    private lateinit var callBtnLinearLayout: LinearLayout
    private lateinit var contactBtnRelativeLayout: RelativeLayout
    private lateinit var locationTxtLinearLayout: LinearLayout
    private lateinit var locationTxtTextView: TextView
    private lateinit var telephoneTextLinearLayout: LinearLayout
    private lateinit var telephoneTextTextView: TextView
    private lateinit var faxTextLinearLayout: LinearLayout
    private lateinit var faxTextTextView: TextView
    private lateinit var emailTextLinearLayout: LinearLayout
    private lateinit var emailTextTextView: TextView
    private var webViewSpeak: WebView? = null
    private lateinit var webViewSpeakingRelativeLayout: RelativeLayout
    private var webViewRole: WebView? = null
    private lateinit var webViewRoleRelativeLayout: RelativeLayout
    /**
     * Filled in pixels by screenSize; screenWidth later becomes the header height in imageContent.
     */
    private var screenHeight = 0
    private var screenWidth = 0
    /**
     * Marker copied from the NoEmailAppFound broadcast; the email dialog's Yes handler clears it
     * only when it equals "noEmailApp".
     */
    private var noEmailString = ""
    private var noBrowserString= ""
    /**
     * Address from the last NoBrowserAppFound broadcast, opened by the browser dialog's Yes
     * handler.
     */
    private var urlIn= ""
    private var profileImageUrl= ""
    private var firstName= ""
    private var lastName= ""
    private var genderValue= ""
    private var detailsPosition= ""
    private var telephoneString= ""
    private var emailString= ""
    private var locationString= ""
    private var faxString= ""
    private var webViewSpeakingContent= ""
    private var webViewRoleContent= ""
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    @Volatile
    private var byteArray: ByteArray? = null
    private var mContactPermissionsGranted = false
    /**
     * Set when the user taps the snackbar action that opens app settings; onResume reads and
     * clears it so the contact insert is retried once after returning.
     */
    private var goToSettingsFlagForContact = false
    /**
     * Only a scratch bitmap: each path in bitmapProfileImageForContactAdd compresses it into
     * byteArray and then recycles it, so it must not be drawn or reused afterwards.
     */
    private lateinit var profileImageBitmap: Bitmap
    private lateinit var topImageView: ImageView
    private lateinit var curveViewLayout: ArcView
    /**
     * Bound to the same view id as curveViewLayout; this reference is used for the arc styling and
     * the other for sizing.
     */
    private lateinit var curveView: ArcView
    private lateinit var phoneEmailBtnsLinearLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mitarbeiter_details_activity)
        // Precondition: the launching intent carries a MitarbeiterItemsEntity under
        // "MITARBEITER_ITEM". The cast to a non-null type throws if the extra is missing or of
        // another type.
        mitarbeiterItem = intent.extras?.get("MITARBEITER_ITEM") as MitarbeiterItemsEntity
        // The portrait_only resource lets builds differ by device: when true the screen is locked
        // to portrait, otherwise the orientation follows the device.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 "+javaClass.name)
            // Portrait Mode
            requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        else {
            Log.e("deviceInfo= Tablet", "256  "+javaClass.name)
            // Allow everything in Landscape and portrait mode
        }
        initView()
    }

    private fun initView() {
        // Observers are registered before anything else and removed in onDestroy; each routes its
        // broadcast to a receiver below that stores the extras and opens a dialog.
        NotificationCenter.addObserver(this, NotificationType.NoEmailAppFound, noEmailAppFoundResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.NoBrowserAppFound, noBrowserAppFoundResponseReceiver)

        val toolbar: Toolbar = findViewById(R.id.mitarbeiter_details_toolbar)
        mainTopCoordinatorLayout = findViewById(R.id.mitarbeiter_details_coordinator_layout)
        topImageView = findViewById(R.id.mitarbeiter_details_top_imageView)
        phoneEmailBtnsLinearLayout= findViewById(R.id.mitarbeiter_details_buttons_linearLayout)
        phoneBtnLinearLayout = findViewById(R.id.mitarbeiter_details_phone_btn_linearLayout)
        emailBtnLinearLayout = findViewById(R.id.mitarbeiter_details_email_btn_linearLayout)
        curveViewLayout = findViewById(R.id.mitarbeiter_details_top_curve)
        fullNameTextView = findViewById(R.id.mitarbeiter_details_name_textView)
        buttonsPaddingTextView =
            findViewById(R.id.mitarbeiter_details_btn_padding_textView)
        positionDetailsTextView =
            findViewById(R.id.mitarbeiter_details_details_textView)
        // Refers to the same view as phoneBtnLinearLayout.
        callBtnLinearLayout = findViewById(R.id.mitarbeiter_details_phone_btn_linearLayout)
        contactBtnRelativeLayout =
            findViewById(R.id.mitarbeiter_details_contact_btn_relativeLayout)
        locationTxtLinearLayout =
            findViewById(R.id.mitarbeiter_details_location_linearLayout)
        telephoneTextLinearLayout =
            findViewById(R.id.mitarbeiter_details_phone_linearLayout)
        faxTextLinearLayout = findViewById(R.id.mitarbeiter_details_fax_linearLayout)
        emailTextLinearLayout =
            findViewById(R.id.mitarbeiter_details_email_linearLayout)
        webViewSpeakingRelativeLayout =
            findViewById(R.id.mitarbeiter_details_webView_speak_relativeLayout)
        webViewRoleRelativeLayout =
            findViewById(R.id.mitarbeiter_details_webView_role_relativeLayout)
        locationTxtTextView = findViewById(R.id.mitarbeiter_details_location_textView)
        telephoneTextTextView =
            findViewById(R.id.mitarbeiter_details_phone_textView)
        faxTextTextView = findViewById(R.id.mitarbeiter_details_fax_textView)
        emailTextTextView = findViewById(R.id.mitarbeiter_details_email_textView)
        curveView = findViewById(R.id.mitarbeiter_details_top_curve)
        // The resource string is parsed with toBoolean, so only the text "true" (in any letter
        // case) enables the arc styling; any other text leaves the ArcView as laid out.
        if (getString(R.string.curve_view_details_top).toBoolean()) {
            curveView.elevation = helper.dpsToPixels(
                this,
                2
            ).toFloat()    // for setting shadow effect in ArcView
            curveView.setArcPosition(1)
            // Arc height is 20dp converted to pixels; the elevation set above gives a 2dp shadow.
            curveView.setArcHeight(helper.dpsToPixels(this, 20).toFloat())
            curveView.setCropDirection(2)
        }
        webViewSpeak = findViewById(R.id.mitarbeiter_details_speak_webView)
        webViewRole = findViewById(R.id.mitarbeiter_details_role_webView)

        // Must run before imageContent, which sizes the header from screenWidth.
        screenSize()//get ScreenSize... Height and width
        // Must run before the *Content calls below, which read only the copied string fields. It
        // also starts building the contact photo bytes.
        valueInitialization()
        mainTopCoordinatorLayout.setBackgroundColor(Color.WHITE)

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
        // Tool bar back button functionality start.........
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Tool bar back button functionality end.........

        // Tool bar back button functionality start.........
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            it.title = this.getString(R.string.mitarbeiter_title)

            // Resizes the title to 18sp through the toolbar's first child; the cast throws
            // ClassCastException if child 0 is not a TextView.
            val textView = toolbar.getChildAt(0) as TextView
            textView.textSize = 18f
        }

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Tool bar back button functionality end.........

        //back button Drawable color change
        val backButton = toolbar.navigationIcon
        // SRC_ATOP keeps the back arrow's shape and alpha but replaces its color with
        // colorDefaultTint.
        backButton?.setColorFilter(toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)

        // Each call fills or collapses one section from the string fields; webViewContent also
        // sets up the role web view.
        imageContent()
        titleNameContent()
        detailsRoleContent()
        telephoneEmailContent()
        contactAddBtnContent()
        locationContent()
        telephoneTextContent()
        faxTextContent()
        emailTextContent()
        webViewContent()
    }

    /**
     * Stores the current display size in pixels, as reported by the default display's metrics.
     */
    private fun screenSize(){//get Size of screen... width and height in pixels
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        println("screenHeight  $screenHeight")
        println("screenWidth  $screenWidth")
    }

    /**
     * Copies the entity into plain string fields, so the rest of the class never touches
     * mitarbeiterItem. bitmapProfileImageForContactAdd is called last because it reads
     * profileImageUrl and genderValue set here.
     */
    private fun valueInitialization(){
        profileImageUrl= mitarbeiterItem.bild
        firstName= mitarbeiterItem.vorname
        lastName= mitarbeiterItem.nachname
        genderValue= mitarbeiterItem.anrede
        detailsPosition= mitarbeiterItem.position
        telephoneString= mitarbeiterItem.telefon
        emailString= mitarbeiterItem.email
        locationString= mitarbeiterItem.gebaeude
        faxString= mitarbeiterItem.fax
        webViewSpeakingContent= mitarbeiterItem.sprechzeiten
        webViewRoleContent= mitarbeiterItem.zustaendigkeit
        bitmapProfileImageForContactAdd()
    }

    /**
     * Stores the noEmailApp extra when present, but shows the no-email dialog on every broadcast,
     * even when the extra is absent.
     */
    private val noEmailAppFoundResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // extract the result from the intent
            val noEmailApp = intent.getStringExtra("noEmailApp")
            noEmailApp?.let{
                noEmailString= noEmailApp }
            showNoEmailAppErrorDialog()
            println("noEmailApp$noEmailApp")
        }
    }

    /**
     * Keeps the noBrowserApp marker and the isUrl address for the browser dialog, then shows that
     * dialog on every broadcast.
     */
    private val noBrowserAppFoundResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // extract the result from the intent
            val noBrowserApp = intent.getStringExtra("noBrowserApp")
            // If the "isUrl" extra is absent, urlIn is set to an empty string.
            urlIn= intent.getStringExtra("isUrl").orEmpty()
            noBrowserApp?.let{
                noBrowserString= noBrowserApp }
            showNoBrowserAppErrorDialog()
            println("noBrowserApp$noBrowserApp")
            println("urlIn$urlIn")
        }
    }

    private fun imageContent(){
        println("profileImageUrl $profileImageUrl")
        // Without an image URL the header is collapsed to mainConfig.zeroFloat. With one it
        // becomes square: its height is set to screenWidth, e.g. 1080 px on a screen 1080 px wide.
        if (profileImageUrl.isEmpty()){
            curveViewLayout.layoutParams.height = mainConfig.zeroFloat
            curveViewLayout.requestLayout()
        }
        else{
            curveViewLayout.layoutParams.height = screenWidth
            curveViewLayout.requestLayout()
            // The first load is cache-only through NetworkPolicy.OFFLINE, so a cached image shows
            // without a request. Only when that fails does onError retry from the network, falling
            // back to one_dash if that fails too.
            Picasso.get().load(profileImageUrl).networkPolicy(NetworkPolicy.OFFLINE).into(topImageView, object : Callback {
                override fun onSuccess() {
                }

                override fun onError(e: Exception?) {
                    Picasso.get()
                        .load(profileImageUrl).error(R.drawable.one_dash)
                        .into(topImageView, object : Callback {
                            override fun onSuccess() {
                            }

                            override fun onError(e: Exception?) {
                            }
                        })
                }
            })
        }
    }

    /**
     * Prepares byteArray for the contact photo row. With a URL, the image is fetched with a plain
     * HttpURLConnection (7s connect, 5s read timeout) separately from the Picasso load, then
     * decoded, re-encoded as PNG and recycled.
     */
    private fun bitmapProfileImageForContactAdd(){
        if (profileImageUrl.isNotEmpty()){
            // This block is what writes byteArray. A tap on the contact button before it finishes
            // adds the contact without a photo.
            DoAsync {
                val url = URL(profileImageUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.readTimeout = 5000
                connection.connectTimeout = 7000
                connection.requestMethod= "GET"
                connection.doInput = true
                connection.connect()

                val input = connection.inputStream
                profileImageBitmap = BitmapFactory.decodeStream(input)
                val stream = ByteArrayOutputStream()
                // PNG is lossless, so the encoder ignores the quality value 100; the resulting
                // bytes become the Photo.PHOTO blob.
                profileImageBitmap	.compress(Bitmap.CompressFormat.PNG, 100, stream)
                byteArray = stream.toByteArray()
                // Recycled right away because only the bytes are kept.
                profileImageBitmap.recycle()
            }
        }
        else {
            // Only an exact match with config.genderManString selects the male default; any other
            // anrede value, including an empty one, gets the female drawable.
            if (genderValue == config.genderManString){
                // The !! turns a missing drawable into a NullPointerException here.
                profileImageBitmap = getBitmapFromVectorDrawable(this, R.drawable.ic_man_default)!!
            }
            else{
                profileImageBitmap = getBitmapFromVectorDrawable(this, R.drawable.ic_woman_default)!!
            }
            val stream = ByteArrayOutputStream()
            profileImageBitmap	.compress(Bitmap.CompressFormat.PNG, 100, stream)
            byteArray = stream.toByteArray()
            profileImageBitmap.recycle()
        }
    }

    /**
     * Renders a drawable, typically a vector, into a new ARGB_8888 bitmap at its intrinsic pixel
     * size. Returns null when the resource yields no drawable.
     */
    private fun getBitmapFromVectorDrawable(
        context: Context,
        drawableId: Int
    ): Bitmap? {
        var drawable = ContextCompat.getDrawable(context, drawableId)

        return if (drawable != null) {
            // Below API 21 the drawable is wrapped with DrawableCompat and mutated, so drawing it
            // does not change state shared with other users of the same resource.
            if (Build.VERSION.SDK_INT < 21) {
                drawable = DrawableCompat.wrap(drawable).mutate()
            }
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            if (bitmap != null) {
                val canvas = Canvas(bitmap)
                // The bounds must cover the canvas; a drawable with empty bounds draws nothing.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                return bitmap
            }
            null
        } else null
    }

    @SuppressLint("SetTextI18n")
    private fun titleNameContent(){
        println("firstName $firstName")
        // The name is shown as last name, comma, first name: lastName "A" and firstName "B" give
        // "A, B". An empty first name blanks the whole line, even when a last name exists.
        if (firstName.isNotEmpty()){
            fullNameTextView.text = "$lastName, $firstName"
        }
        else{
            fullNameTextView.text = ""
        }

    }

    private fun detailsRoleContent(){
        println("detailsPosition $detailsPosition")
        if (detailsPosition.isNotEmpty()){
            positionDetailsTextView.text = detailsPosition
        }
        else{
            positionDetailsTextView.text = ""
        }
    }

    /**
     * Wires the two action buttons and sizes them by which of telephoneString and emailString are
     * present. With one present, that button gets the full row. With both, each gets half, with a
     * 7dp gap. With neither, the row collapses to zero height.
     */
    private fun telephoneEmailContent(){
        println("telephoneString $telephoneString")
        println("emailString $emailString")
        // The phone tap dials without checking telephoneString; when it is empty, the weights
        // below squeeze this button out instead.
        phoneBtnLinearLayout.setOnClickListener {
            println("phoneBtnLinearLayout tapped")
            callPhoneOnNumber()
        }
        // Unlike the phone button, the email tap does nothing when emailString is empty.
        emailBtnLinearLayout.setOnClickListener {
            println("emailBtnLinearLayout tapped")
            if (emailString.isNotEmpty()){
                openEmailComposer()
            }
        }
        // Arguments are (phone weight, email weight). No phone but an email gives the phone button
        // 2 and the email button 0, which leaves the email button the whole row (see
        // buttonsWeightInLayout).
        if (telephoneString.isEmpty() && emailString.isNotEmpty()){
            buttonsWeightInLayout(2,0)
            buttonsPaddingTextView.layoutParams.width = 0
        }
        else if (telephoneString.isNotEmpty() && emailString.isEmpty()){
            println("jnekjnc")
            buttonsWeightInLayout(0,2)
            buttonsPaddingTextView.layoutParams.width= 0
        }
        else if (telephoneString.isEmpty() && emailString.isEmpty()){
            println("both empty")
            phoneEmailBtnsLinearLayout.layoutParams.height = 0
            buttonsPaddingTextView.layoutParams.width= 0
            buttonsPaddingTextView.requestLayout()
        }
        else if (telephoneString.isNotEmpty() && emailString.isNotEmpty()){
            buttonsWeightInLayout(1,1)
            buttonsPaddingTextView.layoutParams.width= helper.dpsToPixels(this,7)
            buttonsPaddingTextView.requestLayout()
        }
    }

    /**
     * The add-contact button never writes directly; each tap first runs the permission check in
     * getContactsPermission.
     */
    private fun contactAddBtnContent(){
        println("telephoneString $telephoneString")
        contactBtnRelativeLayout.setOnClickListener {
            getContactsPermission()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun locationContent(){
        println("locationString $locationString")
        // A shown row gets 10dp top padding. An empty location collapses the row to
        // mainConfig.zeroFloat height and drops the padding so no gap remains. The telephone, fax
        // and email rows below follow the same pattern.
        if (locationString.isNotEmpty()){
            locationTxtTextView.text = locationString
            locationTxtLinearLayout.setPadding(0 ,helper.dpsToPixels(this,10),0,0)
            locationTxtLinearLayout.requestLayout()
        }
        else{
            locationTxtTextView.text = locationString
            locationTxtLinearLayout.layoutParams.height = mainConfig.zeroFloat
            locationTxtLinearLayout.setPadding(0 ,0,0,0)
            locationTxtLinearLayout.requestLayout()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun telephoneTextContent(){
        println("profileImageUrl $profileImageUrl")
        // Same show-or-collapse rule, driven by telephoneString; the number is displayed exactly
        // as stored, letters included.
        if (telephoneString.isNotEmpty()){
            telephoneTextTextView.text = telephoneString
            telephoneTextLinearLayout.setPadding(0 ,helper.dpsToPixels(this,10),0,0)
            telephoneTextLinearLayout.requestLayout()
        }
        else{
            telephoneTextTextView.text = telephoneString
            telephoneTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            telephoneTextLinearLayout.setPadding(0 ,0,0,0)
            telephoneTextLinearLayout.requestLayout()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun faxTextContent(){
        println("faxString $faxString")
        // Same show-or-collapse rule, driven by faxString.
        if (faxString.isNotEmpty()){
            faxTextTextView.text = faxString
            faxTextLinearLayout.setPadding(0 ,helper.dpsToPixels(this,10),0,0)
            faxTextLinearLayout.requestLayout()
        }
        else{
            faxTextTextView.text = faxString
            faxTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            faxTextLinearLayout.setPadding(0 ,0,0,0)
            faxTextLinearLayout.requestLayout()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun emailTextContent(){
        println("profileImageUrl $profileImageUrl")
        // Same show-or-collapse rule, driven by emailString.
        if (emailString.isNotEmpty()){
            emailTextTextView.text = emailString
            emailTextLinearLayout.setPadding(0 ,helper.dpsToPixels(this,10),0,0)
            emailTextLinearLayout.requestLayout()
        }
        else{
            emailTextTextView.text = emailString
            emailTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            emailTextLinearLayout.setPadding(0 ,0,0,0)
            emailTextLinearLayout.requestLayout()
        }
    }

    private fun webViewContent(){
        println("webViewSpeakingContent $webViewSpeakingContent")
        // Non-empty content is rendered as HTML with JavaScript enabled, null base and history
        // URLs, and UTF-8. The clients are set before loadDataWithBaseURL so they handle that
        // load.
        if (webViewSpeakingContent.isNotEmpty()){
            webViewSpeak?.settings?.javaScriptEnabled = true
            webViewSpeak?.settings?.javaScriptCanOpenWindowsAutomatically =
                true
            webViewSpeak?.webViewClient = CustomWebViewClient(this, webViewSpeak!!)
            webViewSpeak?.webChromeClient = CustomWebChromeClient(this)
            webViewSpeak?.loadDataWithBaseURL(
                null,
                webViewSpeakingContent,
                "text/html",
                "UTF-8",
                null
            )
            // Color 0 is fully transparent, so the screen shows through behind the page.
            webViewSpeak?.setBackgroundColor(0)
            webViewSpeakingRelativeLayout.setPadding(0 ,helper.dpsToPixels(this,15),0,0)
            webViewSpeakingRelativeLayout.requestLayout()
        }
        else{
            // Empty content collapses the surrounding container rather than the WebView itself.
            webViewSpeakingRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            webViewSpeakingRelativeLayout.setPadding(0 ,0,0,0)
            webViewSpeakingRelativeLayout.requestLayout()
        }
        // The role web view is set up only from here, so it is always configured right after the
        // speaking one.
        webViewRoleContent()
    }

    /**
     * Same steps for the zustaendigkeit HTML, but the container gets 10dp padding above and below
     * instead of 15dp above.
     */
    private fun webViewRoleContent(){
        println("webViewRoleContent $webViewRoleContent")
        if (webViewRoleContent.isNotEmpty()){
            webViewRole?.settings?.javaScriptEnabled = true
            webViewRole?.settings?.javaScriptCanOpenWindowsAutomatically =
                true
            webViewRole?.webViewClient = CustomWebViewClient(this, webViewRole!!)
            webViewRole?.webChromeClient = CustomWebChromeClient(this)
            webViewRole?.loadDataWithBaseURL(
                null,
                webViewRoleContent,
                "text/html",
                "UTF-8",
                null
            )
            webViewRole?.setBackgroundColor(0)
            webViewRoleRelativeLayout.setPadding(0 ,helper.dpsToPixels(this,10),0,helper.dpsToPixels(this,10))
            webViewRoleRelativeLayout.requestLayout()
        }
        else{
            webViewRoleRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            webViewRoleRelativeLayout.setPadding(0 ,0,0,0)
            webViewRoleRelativeLayout.requestLayout()
        }
    }

    /**
     * Opens the system contact-insert screen prefilled, rather than writing to the contacts
     * provider; the user confirms the save there.
     */
    private fun addContactEntries(){
        // The phone, email and street rows are added even when their strings are empty; only the
        // photo row is conditional.
        val contentValues = ArrayList<ContentValues>()
        val contentValuesPhoneNumber: ContentValues = ContentValues().apply {
            put(ContactsContract.CommonDataKinds.Identity.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.Phone.NUMBER, telephoneString)
        }
        contentValues.add(contentValuesPhoneNumber)

        val contentValuesEmail: ContentValues = ContentValues().apply {
            put(ContactsContract.CommonDataKinds.Identity.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.Email.ADDRESS, emailString)
        }
        contentValues.add(contentValuesEmail)

        val contentValuesLocation: ContentValues = ContentValues().apply {
            put(ContactsContract.CommonDataKinds.Identity.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, locationString)
        }
        contentValues.add(contentValuesLocation)

        // Read once into a local, so the put and the null check below see the same value even if
        // the download finishes in between.
        val photoBytes = byteArray
        val contentValuesProfileImage: ContentValues = ContentValues().apply {
            put(ContactsContract.CommonDataKinds.Identity.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
            // byteArray is read here. It comes from bitmapProfileImageForContactAdd; the photo
            // row is added only once it has been set.
            put(ContactsContract.CommonDataKinds.Photo.PHOTO, photoBytes)
        }
        if (photoBytes != null) {
            contentValues.add(contentValuesProfileImage)
        }

        val addContact = Intent(Intent.ACTION_INSERT)
        addContact.type = ContactsContract.RawContacts.CONTENT_TYPE
        // The display name uses the same "last, first" order as the on-screen title.
        addContact.putExtra(ContactsContract.Intents.Insert.NAME, "$lastName, $firstName")
        addContact.putExtra(ContactsContract.Intents.Insert.COMPANY, "")
        addContact.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, detailsPosition)
        // The location goes in twice: as the POSTAL extra and as the StructuredPostal street row
        // above.
        addContact.putExtra(ContactsContract.Intents.Insert.POSTAL, locationString)
        addContact.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contentValues)
        // NEW_TASK starts the contacts editor in its own task, and EXCLUDE_FROM_RECENTS keeps that
        // task out of the recents list.
        addContact.flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

        startActivity(addContact)
    }

    /**
     * Opens the dialer with the number filled in and never places the call itself, so no
     * CALL_PHONE permission is involved.
     */
    private fun callPhoneOnNumber(){
        // matches() must cover the whole string, so the .* on each side make this true when an
        // ASCII letter appears anywhere. For example, "Tel: 0123" gives true and "0123 / 456"
        // gives false.
        val regex = ".*[a-zA-Z]+.*".toRegex()
        val atLeastOneAlpha = regex.matches(telephoneString)
        Log.e("atLeastOneAlpha","atLeastOneAlpha  $atLeastOneAlpha")
        if (atLeastOneAlpha){
            // The text is split at runs of letters or colons and the whitespace after them, and
            // the first non-blank piece is dialled. For example, "0123 456 Durchwahl: 78" dials
            // "0123 456 ", and "Tel: 0123" dials "0123".
            val regex1 = "[a-zA-Z:]+\\s*".toRegex()
            val value = telephoneString.split(regex1)
            // If every piece is blank, the dialer opens with an empty number.
            var str= value.firstOrNull { it.isNotBlank() } ?: ""
            value.forEach {
                Log.e("str","str  $it")
            }
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$str")))
        }
        else{
            // Without letters, the stored text goes into the tel: URI unchanged, spaces and
            // slashes included.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telephoneString")))
        }
    }

    /**
     * Only reached when emailString is not empty, because of the check in the email button's
     * listener.
     */
    private fun openEmailComposer(){    //for opening email client directly
        println("emailstgg $emailString")
        emailHelper.emailOpenInDefault(this,emailString)
    }

    /**
     * Replaces both buttons' params with 50dp-high MATCH_PARENT ones; the 2f passed to each
     * constructor is overwritten by the weight set right after. With MATCH_PARENT widths,
     * LinearLayout shares the negative leftover space by weight. In a horizontal row, (2,0)
     * therefore shrinks the first button to zero width and keeps the second full width, while
     * (1,1) gives each half.
     */
    private fun buttonsWeightInLayout(buttonFirst: Int, buttonSecond: Int){
        val layoutFirst =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                helper.dpsToPixels(this, 50),
                2f
            )
        layoutFirst.weight = buttonFirst.toFloat()
        phoneBtnLinearLayout.layoutParams= layoutFirst

        val layoutSecond =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                helper.dpsToPixels(this, 50),
                2f
            )
        layoutSecond.weight = buttonSecond.toFloat()
        emailBtnLinearLayout.layoutParams= layoutSecond
    }

    private fun showNoEmailAppErrorDialog() {
        val thisDialog = CustomAlertDialogFragment.newInstance(mainConfig.alertEmailServicesTitle, mainConfig.alertEmailServicesMessage, mainConfig.emailServicesActionTitleOne, mainConfig.emailServicesActionTitleTwo, 1)
        // show can throw, e.g. once the activity's state has been saved. The exception is only
        // logged, and the listener below is still attached.
        try {
            thisDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        thisDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                // Yes only clears the stored marker, and No just logs.
                if (noEmailString == "noEmailApp"){
                    noEmailString = ""
                }
            }

            override fun onNoClicked() {
                println("onNoClicked")
            }
        })
    }

    /**
     * Yes opens urlIn with ACTION_VIEW only while the noBrowserApp marker is set. The marker is
     * then cleared, so another Yes does nothing until a new broadcast arrives.
     */
    private fun showNoBrowserAppErrorDialog() {
        val thisDialog = CustomAlertDialogFragment.newInstance(mainConfig.alertBrowserServicesTitle, mainConfig.alertBrowserServicesMessage, mainConfig.browserServicesActionTitleOne, mainConfig.browserServicesActionTitleTwo, 2)
        try {
            thisDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        thisDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                if (noBrowserString == "noBrowserApp") {
                    // An ActivityNotFoundException from this view intent is caught below and only
                    // logged.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlIn))
                    intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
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
     * Both READ_CONTACTS and WRITE_CONTACTS must already be granted to go straight to
     * addContactEntries. Otherwise an explanation dialog comes first, and only its Yes starts the
     * system request.
     */
    private fun getContactsPermission() {
        if (ContextCompat.checkSelfPermission(applicationContext, READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(applicationContext, WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            addContactEntries()
            // You can use the API that requires the permission.
        } else {
            println("getLocationPermission: called 4")
            val thisDialog = CustomAlertDialogFragment.newInstance(
                mainConfig.alertContactServicesTitle,
                mainConfig.alertContactServicesMessage,
                mainConfig.contactServicesActionTitleOne,
                mainConfig.contactServicesActionTitleTwo, 2
            )
            try {
                thisDialog.show(supportFragmentManager, "yesNoAlert")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", Unit.toString())
            }
            thisDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {
                    println("onYesClicked")
                    val permissions = arrayOf(
                        READ_CONTACTS,
                        WRITE_CONTACTS
                    )
                    // The answer returns to onRequestPermissionsResult under
                    // PERMISSIONS_REQUEST_WRITE_CONTACT.
                    ActivityCompat.requestPermissions(this@MitarbeiterDetailsActivity, permissions, PERMISSIONS_REQUEST_WRITE_CONTACT)
                }

                override fun onNoClicked() {
                    println("onNoClicked")
                }
            })
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult: called")
        when (requestCode) {
            PERMISSIONS_REQUEST_WRITE_CONTACT -> {
                println("PERMISSIONS_REQUEST_WRITE_CONTACT")
                mContactPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // grantResults follows the order of the request, so only index 0,
                        // READ_CONTACTS, decides whether the contact is added here.
                        println("onRequestPermissionsResult: permission granted")
                        mContactPermissionsGranted = true
                        addContactEntries()
                    } else {
                        println("onRequestPermissionsResult: permission not granted")
                        mContactPermissionsGranted = false
                        // A permission counts as permanently denied when Android no longer wants a
                        // rationale shown and the permission is still not granted, the state after
                        // "don't ask again".
                        var somePermissionsForeverDenied = false
                        for (permission: String in permissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                //denied
                                println("denied  $permission")
                            } else {
                                if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                    //allowed
                                    println("allowed  $permission")
                                } else {
                                    //set to never ask again
                                    println("set to never ask again  $permission")
                                    somePermissionsForeverDenied = true
                                }
                            }
                        }
                        // Only a permanent denial offers the settings shortcut. An ordinary denial
                        // just ends, and the next tap shows the explanation dialog again.
                        if (somePermissionsForeverDenied) {
                            println("somePermissionsForeverDenied")
                            val snackbar = Snackbar.make(mainTopCoordinatorLayout,  mainConfig.snackbarContactMessage, Snackbar.LENGTH_LONG)
                                .setAction(mainConfig.snackbarContactBtnTitle) { // Responds to click on the action
                                    // This flag makes onResume retry the contact insert once the
                                    // user returns from the settings screen.
                                    goToSettingsFlagForContact = true
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.action =
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                                    intent.data = Uri.parse("package:$packageName")
                                    intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                    startActivity(intent)
                                }
                            val snackbarView = snackbar.view
                            val textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
                            // Raises the snackbar text's line limit to mainConfig.maxLinesSnackBar
                            // so the longer message is not cut off.
                            textView.maxLines= mainConfig.maxLinesSnackBar
                            snackbar.setCallback(object : Snackbar.Callback() {})
                            snackbar.show()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        println("mit onResume")
        // Acts only after the settings shortcut was used. The flag is cleared first, so later
        // resumes, such as returning from the contacts editor, do not insert again.
        if (goToSettingsFlagForContact){
            goToSettingsFlagForContact= false
            if (ContextCompat.checkSelfPermission(applicationContext, READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(applicationContext, WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                addContactEntries()
                // You can use the API that requires the permission.
            }else{
                println("nop permission")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        println("mit onDestroy")
        // Pairs with the addObserver calls in initView, so the receivers do not outlive this
        // activity.
        NotificationCenter.removeObserver(this,noEmailAppFoundResponseReceiver)
        NotificationCenter.removeObserver(this,noBrowserAppFoundResponseReceiver)
    }

    companion object {
        /**
         * Request code that ties the contact-permission request to its branch in
         * onRequestPermissionsResult.
         */
        private const val PERMISSIONS_REQUEST_WRITE_CONTACT = 573
        private const val READ_CONTACTS = Manifest.permission.READ_CONTACTS
        private const val WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS
    }
}
