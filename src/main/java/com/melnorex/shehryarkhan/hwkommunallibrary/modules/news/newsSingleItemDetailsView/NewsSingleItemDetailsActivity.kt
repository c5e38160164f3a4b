/*
 * Shows one news item passed in the launching intent: a header image loaded with Picasso, category
 * chips in a wrapping flexbox list, a date, a title, teaser text and HTML content in a WebView.
 * onCreate registers four broadcast receivers with NotificationCenter, reads the item, then builds
 * every view in initView; onDestroy removes the same four receivers. The email and browser
 * receivers store a marker string (and, for the browser, a URL) in shared fields and show a
 * GeneralDialogFragment. onOkClicked later reads those fields to decide whether to just clear the
 * marker or open the URL in another app.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsSingleItemDetailsView

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.shapeofview.shapes.ArcView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsCategoryItemAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsItems
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import kotlin.Unit

class NewsSingleItemDetailsActivity : AppCompatActivity(), GeneralDialogFragment.OnDialogFragmentClickListener {

    private lateinit var curveView: ArcView
    private lateinit var dateAndIconLinearLayout: LinearLayout
    lateinit var topImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var detailsTextView: TextView
    private lateinit var dateTextView: TextView
    private lateinit var categoryRecyclerView: RecyclerView
    /**
     * Set once in onCreate from the intent extras; initView dereferences it with !! throughout, so
     * it must be assigned before initView runs.
     */
    private var newsItem: NewsItems?=null
    private var webView: WebView? = null
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * These two strings work as markers for which dialog is pending: the receivers fill them from
     * broadcast extras, and onOkClicked compares them against "noEmailApp" and "noBrowserApp" and
     * clears them once handled.
     */
    private var noEmailString: String=""
    private var noBrowserString: String=""
    /**
     * Holds the URL from the most recent no-browser broadcast until onOkClicked opens it.
     */
    private var urlIn: String=""

    private val webViewResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }
    private val webViewImageTitlesResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }
    /**
     * Reacts to a NoEmailAppFound broadcast by remembering the marker and asking the user through
     * a two-button dialog whose texts come from MainConfig.
     */
    private val noEmailAppFoundResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val noEmailApp = intent.getStringExtra("noEmailApp")
            // The marker is only overwritten when the extra is present, so a broadcast without it
            // keeps any earlier value for onOkClicked to match.
            if (noEmailApp != null) {
                noEmailString = noEmailApp
            }
            val dialog: GeneralDialogFragment = GeneralDialogFragment.newInstance(
                mainConfig.alertEmailServicesTitle,
                mainConfig.alertEmailServicesMessage,
                mainConfig.emailServicesActionTitleOne,
                mainConfig.emailServicesActionTitleTwo
            )
            // show is wrapped so that a failed fragment commit, for example one made after the
            // activity state was saved, is logged instead of crashing inside the receiver.
            try {
                dialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", (Unit).toString())
            }
            println("noEmailApp$noEmailApp")
        }
    }

    /**
     * Same flow as the email receiver, but it also captures the URL to open, so a later OK can
     * launch it.
     */
    private val noBrowserAppFoundResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val noBrowserApp = intent.getStringExtra("noBrowserApp")
            // Calling toString on a nullable String gives the literal "null" when the extra is
            // missing, so urlIn is never null but can hold that text.
            urlIn = intent.getStringExtra("isUrl").toString()
            if (noBrowserApp != null) {
                noBrowserString = noBrowserApp
            }

            val dialog: GeneralDialogFragment = GeneralDialogFragment.newInstance(
                mainConfig.alertBrowserServicesTitle,
                mainConfig.alertBrowserServicesMessage,
                mainConfig.browserServicesActionTitleOne,
                mainConfig.browserServicesActionTitleTwo
            )
            try {
                dialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", (Unit).toString())
            }
            println("noBrowserApp$noBrowserApp")
            println("urlIn$urlIn")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_single_item_details_activity)

        //add here for observer notification
        NotificationCenter.addObserver(
            this,
            NotificationType.WebViewOnPageFinished,
            webViewResponseReceiver
        )
        // All four registrations are paired with removeObserver calls in onDestroy, so the
        // receivers do not outlive this activity.
        NotificationCenter.addObserver(
            this,
            NotificationType.WebViewOnPageFinishedTitles,
            webViewImageTitlesResponseReceiver
        )
        NotificationCenter.addObserver(this, NotificationType.NoEmailAppFound, noEmailAppFoundResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.NoBrowserAppFound, noBrowserAppFoundResponseReceiver)

        // The portrait_only resource flag tells phones from tablets: only phones are locked to
        // portrait, while tablets keep the default orientation handling.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + this::class.java.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + this::class.java.name)
        }

        // This line initializes the image view object that will hold the
        // full image
        topImageView = findViewById(R.id.news_details_top_imageView)

        // This line gets the extras from the intent. From
        // this data we are going
        // to show our image and text on details screen
        val intent = intent
        // extras may be null, but the cast below is to non-null NewsItems and throws if nothing is
        // there, so callers must put the item under "news_item".
        val extras = intent.extras

        // This line assigns data from the intent to the object
        newsItem = extras?.get("news_item") as NewsItems

        // initView needs newsItem, so it has to run after the assignment above.
        initView()

        println("Numberf" + newsItem?.bezeichnung)
    }

    /**
     * Wires the toolbar, header image, category list, date, title, teaser text and WebView from
     * newsItem; each optional text either shows its value or collapses its view to zero height.
     */
    private fun initView() {
        val mToolbar : Toolbar = findViewById(R.id.news_details_toolbar)
        val constraintLayout = findViewById<CoordinatorLayout>(R.id.news_details_coordinator_layout)
        constraintLayout.setBackgroundColor(Color.WHITE)

        setSupportActionBar(mToolbar)
        supportActionBar.also { actionBar ->
            if (actionBar != null) {
                setSupportActionBar(mToolbar)
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowHomeEnabled(true)
                Unit
            }
        }

        mToolbar.setNavigationOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // The second toolbar pass adds black title colours, the news_title string and an 18f text
        // size on top of the up-navigation setup above.
        setSupportActionBar(mToolbar)
        supportActionBar.also { actionBar ->
            if (actionBar != null) {
                setSupportActionBar(mToolbar)
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowHomeEnabled(true)
                mToolbar.setTitleTextColor(Color.BLACK)
                mToolbar.setSubtitleTextColor(Color.BLACK)
                actionBar.title = this.getString(R.string.news_title)
                // This assumes the toolbar's first child is its title TextView; any other view
                // type in that slot makes the cast throw.
                val mTitleTextView = mToolbar.getChildAt(0) as TextView
                mTitleTextView.textSize = 18f
                Unit
            }
        }

        mToolbar.setNavigationOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // The navigation icon exists only after home-as-up is enabled, so the tint is applied
        // after both setup passes.
        val iconLoginToolbar = mToolbar.navigationIcon
        if (iconLoginToolbar != null) {
            iconLoginToolbar.setColorFilter(
                mToolbar.resources.getColor(R.color.colorDefaultTint),
                PorterDuff.Mode.SRC_ATOP
            )
            Unit
        }

        // An empty teaserbild collapses the arc header to zeroFloat height so no blank space
        // remains; otherwise the header gets topImageHeight and the image is loaded. The !! throws
        // if teaserbild is null.
        if (newsItem?.teaserbild!!.isEmpty()) {
            val mArcView : ArcView = findViewById(R.id.news_details_top_curve)
            mArcView.layoutParams.height = mainConfig.zeroFloat.toInt()
            mArcView.requestLayout()
        } else {
            val mArcView : ArcView = findViewById(R.id.news_details_top_curve)
            mArcView.layoutParams.height = mainConfig.topImageHeight.toInt()
            mArcView.requestLayout()

            // Try the cached image first, fall back to the network on failure
            Picasso.get().load(newsItem?.teaserbild!!)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(topImageView, object : Callback {
                    override fun onSuccess() {

                    }

                    // The offline-only request fails on a cache miss, which triggers a second
                    // request without that policy that may use the network; if that one also
                    // fails, the one_dash drawable is shown.
                    override fun onError(e: Exception) {
                        println("Picasso Could not fetch image")
                        Picasso.get().load(newsItem?.teaserbild!!)
                            .error(R.drawable.one_dash)
                            .into(topImageView, object : Callback {
                                override fun onSuccess() {
                                }

                                override fun onError(e: Exception) {
                                }
                            })
                    }

                })
        }

        //RecyclerView
        categoryRecyclerView = findViewById(R.id.news_details_category_recyclerView)
        categoryRecyclerView.setPadding(0,25,0,0)
        // Chips are laid out left to right and wrap to a new row when the width runs out, with
        // items in a row stretched to the same height.
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.alignItems = AlignItems.STRETCH
        Unit
        println("Picasso newsInnerItem.newsCategorye" + newsItem!!.kategorien.size)
        // The adapter is given the item's kategorien list as it is, so an empty list simply shows
        // no chips.
        categoryRecyclerView.adapter = NewsCategoryItemAdapter(newsItem!!.kategorien)
        categoryRecyclerView.layoutManager = layoutManager

        dateTextView = findViewById(R.id.news_details_date_textView)
        titleTextView = findViewById(R.id.news_details_title_textView)
        detailsTextView = findViewById(R.id.news_details_details_textView)
        dateAndIconLinearLayout = findViewById(R.id.news_details_calendar_date_linearLayout)
        curveView = findViewById(R.id.news_details_top_curve)

        // The string resource goes through toBoolean, so only "true" (in any letter case) turns on
        // the curved header with 2 dp elevation and a 20 dp arc; any other value leaves the layout
        // defaults.
        if (getString(R.string.curve_view_details_top).toBoolean()) {
            curveView.elevation = helper.dpsToPixels(this, 2).toFloat()
            curveView.setArcPosition(1)
            curveView.setArcHeight(helper.dpsToPixels(this, 20).toFloat())
            curveView.setCropDirection(2)
        }

        // Three cases follow: "true" blanks the date and shrinks its row to 0 by 0; "false" shows
        // datum formatted by HelperDate; any other value only blanks the text and leaves the row's
        // size as laid out.
        if (getString(R.string.newsCellDateAndIconHidden) == "true") {
            dateTextView.text = ""
            dateTextView.setPadding(0, -5, 0, 0)
            dateTextView.includeFontPadding = true
            dateAndIconLinearLayout.layoutParams.height = 0
            dateAndIconLinearLayout.layoutParams.width = 0
            dateAndIconLinearLayout.requestLayout()
        } else if (getString(R.string.newsCellDateAndIconHidden) == "false") {
            // datum is converted with toLong, so a non-numeric value throws NumberFormatException
            // here.
            dateTextView.text = helper.getDateTime(newsItem!!.datum.toLong())
            dateTextView.setPadding(0, -5, 0, 0)
            dateTextView.includeFontPadding = true
        } else dateTextView.text=""

        // An empty bezeichnung removes the title's height and padding so the teaser text moves up;
        // otherwise 25 px of top padding separates it from the chips.
        if (newsItem!!.bezeichnung.isEmpty()) {
            titleTextView.text = ""
            titleTextView.layoutParams.height = mainConfig.zeroFloat.toInt()
            titleTextView.setPadding(0,0,0,0)
        } else {
            titleTextView.text = newsItem!!.bezeichnung
            titleTextView.setPadding(0,25,0,0)
        }
        if ( newsItem!!.teasertext.isEmpty()) {
            detailsTextView.text = ""
            detailsTextView.layoutParams.height = mainConfig.zeroFloat.toInt()
            detailsTextView.setPadding(0,0,0,0)
        } else {
            // The height is set back to WRAP_CONTENT explicitly so the text can grow even if the
            // layout declared a fixed size.
            detailsTextView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            detailsTextView.text = newsItem!!.teasertext
            detailsTextView.setPadding(0,25,0,0)
        }

        // JavaScript is enabled, and the custom clients get this activity so that events from page
        // loads can reach it.
        webView = findViewById(R.id.news_details_webView)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true

        webView?.webViewClient = CustomWebViewClient(this, webView!!)
        webView?.webChromeClient = CustomWebChromeClient(this)
        // With a null base URL the WebView falls back to about:blank, so relative links and images
        // in content have no site to resolve against.
        webView?.loadDataWithBaseURL(null, newsItem!!.content, "text/html", "UTF-8", null)

        // A transparent background lets the coordinator layout's white show through behind the
        // HTML.
        webView?.setBackgroundColor(Color.TRANSPARENT)
        Unit
    }

    /**
     * The email marker is checked first: if it is "noEmailApp", OK only clears it. Otherwise, if
     * the browser marker is "noBrowserApp", urlIn is opened with ACTION_VIEW in a new task kept
     * out of recents, and the marker is cleared whether or not an activity was found.
     */
    override fun onOkClicked(dialog: GeneralDialogFragment) {
        println("onOkClicked")
        when(noEmailString) {
            "noEmailApp" -> noEmailString = ""
            else -> {
                when (noBrowserString) {
                    "noBrowserApp" -> {
                        val stringUrl = urlIn
                        val openURL = Intent(Intent.ACTION_VIEW, Uri.parse(stringUrl))
                        openURL.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        try {
                            // If no activity can handle the URI, for example when urlIn holds
                            // "null" with no scheme, the ActivityNotFoundException is caught and
                            // only its stack trace is printed.
                            startActivity(openURL)
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                        noBrowserString = ""
                    }
                }
            }
        }
    }

    /**
     * Cancel clears neither marker, so a later OK on another dialog still acts on the stored
     * values.
     */
    override fun onCancelClicked(dialog: GeneralDialogFragment) {
        println("onCancelClicked")
    }

    /**
     * Up navigation reuses the back behaviour; returning true reports that the event was handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Receivers are removed before super.onDestroy so none is left registered against a destroyed
     * activity.
     */
    override fun onDestroy() {
        NotificationCenter.removeObserver(this, webViewResponseReceiver)
        NotificationCenter.removeObserver(this, webViewImageTitlesResponseReceiver)
        NotificationCenter.removeObserver(this, noEmailAppFoundResponseReceiver)
        NotificationCenter.removeObserver(this, noBrowserAppFoundResponseReceiver)
        super.onDestroy()
    }
}
