/*
 * Shows web content in a WebView: a module page when the intent asks for one, otherwise the last
 * saved homepage address or the configured homepage. onCreate reads the intent extras and
 * registers two NotificationCenter observers, then initView wires the toolbar, swipe-to-refresh
 * and menu icon before webViewSettingsSetUp picks the start URL. WebViewController sends phone,
 * mail, PDF and Word links to other apps and loads everything else in place; each finished page
 * enables the menu, takes a title/URL snapshot and, in homepage mode, saves the URL. Bookmark
 * state flows from the list fetched in onStart, through fetchDatabase's MD5 match into
 * bookmarkFlag, into the menu dialog, whose callbacks save or delete bookmarks and post
 * notifications.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.appFirstScreens.DataSyncMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.HomepageMenuCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks.BookmarkItemModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks.BookmarkMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.editBookmark.EditBookmarkActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.HWWebChromeClient
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import androidx.appcompat.app.AppCompatActivity

class HomepageMainActivity : AppCompatActivity(), HomepageMenuCustomDialog.OnViewTypeDialogFragmentClickListener {

    /**
     * True when the intent sets FORMULAR_MODULE. It selects the passed URL and title over the
     * homepage, and stops the last URL from being saved.
     */
    private var moduleFlag: Boolean = false
    /**
     * Snapshot of the page title, refreshed after setup, on pull-to-refresh and in onPageFinished;
     * it is what gets saved as a bookmark title and passed to the edit screen.
     */
    private var webViewTitle = ""
    /**
     * Snapshot of the page URL taken at the same points as the title. A null WebView URL becomes
     * the text "null" through toString, which fails the http check in onOpenChromeClicked.
     */
    private var webViewUrl = ""
    private lateinit var homepageMenuImageView: ImageView
    private var mOnScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    /**
     * Whether the current page's MD5 matches a loaded bookmark. It is reset to false on each page
     * start, set true by fetchDatabase or a successful save, and cleared by a delete or a REMOVED
     * notification.
     */
    private var bookmarkFlag: Boolean = false
    private lateinit var webView: WebView
    private lateinit var homepageSwipeRefreshLayout: SwipeRefreshLayout
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private lateinit var homepageSpinner: ProgressBar
    private lateinit var sharedPreference: SharedPreference
    private val helper = HelperDate()
    /**
     * Module address and title from the intent extras; they are used only when moduleFlag is true.
     */
    private var valueUrl = ""
    private var valueTitle = ""
    private lateinit var mainConstraintLayout: ConstraintLayout
    private val database = DatabaseService()
    /**
     * Replaced wholesale by the fetchBookmarkItems result and emptied at every onStart, so until
     * the fetch returns no page can match.
     */
    private var bookmarkItems: MutableList<BookmarkItemModel> = ArrayList()

    /**
     * Extra keys shared with BookmarkMainActivity and EditBookmarkActivity, which read the values
     * put under them here.
     */
    companion object{
        const val BOOKMARK_ITEMS = "BOOKMARK_ITEMS"
        const val TITLE = "TITLE"
        const val DATE = "DATE"
        const val MD5 = "MD5"
    }


    /**
     * Order matters: sharedPreference and the intent values must be ready before initView, because
     * webViewSettingsSetUp reads the saved URL and the toolbar title depends on moduleFlag. The
     * observers added here are removed again in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.homepage_main_activity)
        sharedPreference = SharedPreference(this)

        // A resource flag locks phones to portrait; when it is false the orientation is left to
        // the system.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + this@HomepageMainActivity.javaClass.name)

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + this@HomepageMainActivity.javaClass.name)
        }

        NotificationCenter.addObserver(this, NotificationType.BookmarkListener, bookmarkListenerResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.BookmarkUrlWebView, bookmarkUrlListenerResponseReceiver)
        // A missing key falls back to false or to the empty string given as default.
        moduleFlag = intent.extras?.getBoolean("FORMULAR_MODULE", false)!!
        valueUrl = intent.extras?.getString("URL_MODULE_URL_VALUE", "")!!
        valueTitle = intent.extras?.getString("URL_MODULE_TITLE_VALUE", "")!!
        Log.e(valueUrl, "valueUrl")
        Log.e(valueTitle, "valueTitle")
        // The user check runs asynchronously, so the page starts loading before its answer
        // arrives.
        checkExistence()

        initView()

    }

    /**
     * Shows a non-cancelable alert. The show call is wrapped so a failing fragment transaction is
     * only logged.
     */
    private fun showErrorDialog(title: String, message: String) {
        val fm = supportFragmentManager
        val fragmentYesNo = CustomAlertDialogFragment.newInstance(title, message, "", "OK", 1)
        fragmentYesNo.isCancelable = false
        try {
            fragmentYesNo.show(fm, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        // The listener is attached after show. Only the no-callback acts: it starts
        // DataSyncMainActivity with NEW_TASK and CLEAR_TASK, which removes every activity in the
        // task, this one included.
        fragmentYesNo.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
            }

            override fun onNoClicked() {
                println("onNoClicked")
                val intent = Intent(this@HomepageMainActivity, DataSyncMainActivity::class.java)
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        })
    }

    /**
     * Runs only when an authenticated e-mail is present. Success is only logged; a failure shows
     * the error dialog with the configured broken-services title and the failure's title text as
     * body.
     */
    private fun checkExistence() {
        if (database.userEmailAuth().isNotEmpty()) {
            database.checkUserAgainstDatabase(this, object : DatabaseService.ResultHandler<String> {
                override fun onSuccess(data: String) {
                    Log.e("isUserExistDatabase", data)

                }

                override fun onFailure(titleMessage: String, message: String) {
                    Log.e(titleMessage, message)
                    showErrorDialog(mainConfig.alertInternetBrokenServicesTitle, titleMessage)
                }
            })
        }

    }

    /**
     * The event is handed to super first, so the WebView still gets the touch, and the return
     * value is false whatever super returned. Pull-to-refresh is then allowed only for touches at
     * y up to 800 px: a touch at y 900 disables it, one at y 400 enables it. The scroll listener
     * in initView also writes isEnabled, and whichever runs last wins.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        super.dispatchTouchEvent(event)

        val x = event.x.toInt()
        val y = event.y.toInt()

        Log.e("+++ scrollchanged " + webView.scrollY + y, webViewUrl)

        if (y > 800) {
            Log.e("+++ scrollchanged " + webView.scrollY, webViewUrl)
            homepageSwipeRefreshLayout.isEnabled = false
        } else {
            Log.e("+++ scrollchangdcweed " + webView.scrollY, webViewUrl)
            homepageSwipeRefreshLayout.isEnabled = true
        }

        return false

    }

    /**
     * Views are looked up before webViewSettingsSetUp because the WebView clients use the spinner,
     * the menu icon and the refresh layout. The menu icon starts grey and disabled until the first
     * onPageFinished.
     */
    private fun initView() {
        val mainToolBar = findViewById<Toolbar>(R.id.homepage_main_toolbar)
        mainConstraintLayout = findViewById(R.id.homepage_main_top_constraintLayout)
        homepageMenuImageView = findViewById(R.id.homepage_main_toolbar_favorite_imageView)
        homepageSpinner = findViewById(R.id.homepage_main_progressBar)
        homepageSwipeRefreshLayout = findViewById(R.id.homepage_main_swipeRefreshLayout)
        homepageMenuImageView.setColorFilter(Color.GRAY)
        homepageMenuImageView.isEnabled = false

        webView = findViewById(R.id.homepage_main_webView)

        webViewSettingsSetUp()

        // The title and URL are read right after reload is started, so they still describe the
        // page as it was. onPageFinished replaces them and stops the refresh indicator.
        homepageSwipeRefreshLayout.setOnRefreshListener {
            webView.reload()
            webViewTitle = webView.title.toString()
            webViewUrl = webView.url.toString()
            Log.e(webViewUrl, "current webViewUrl")
            Log.e(webViewTitle, "current webViewTitle")
        }

        homepageMenuImageView.setOnClickListener {
            Log.e("menu", "clicked")
            openMenu()

        }

        // Tints the spinner's indeterminate drawable with the default tint color.
        homepageSpinner.indeterminateDrawable
                .setColorFilter(
                        ContextCompat.getColor(this, R.color.colorDefaultTint),
                        PorterDuff.Mode.SRC_IN
                )
        setSupportActionBar(mainToolBar)
        supportActionBar?.let { actionBar ->
            setSupportActionBar(mainToolBar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        mainToolBar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(mainToolBar)
        supportActionBar?.let { actionBar ->
            setSupportActionBar(mainToolBar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            mainToolBar.setTitleTextColor(Color.BLACK)
            mainToolBar.setSubtitleTextColor(Color.BLACK)
            // Module screens show the title passed in the intent; the homepage shows its fixed
            // string.
            if (moduleFlag) {
                actionBar.title = valueTitle
            } else {
                actionBar.title = this.getString(R.string.homepage_title)
            }


            // Takes the toolbar's second child as the title view; the cast throws
            // ClassCastException if that child is not a TextView.
            val textView = mainToolBar.getChildAt(1) as TextView
            textView.textSize = 18f
        }


        mainToolBar.setNavigationOnClickListener { onBackPressed() }
        val drawable = mainToolBar.navigationIcon
        // Tints the back arrow so it matches the spinner color.
        drawable?.setColorFilter(mainToolBar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)


        // Pull-to-refresh is active only when the WebView is scrolled to the top, so a downward
        // drag mid-page scrolls the content instead of reloading it.
        webView.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                Log.e("+++ scrollchanged " + webView.scrollY, webViewUrl)

                homepageSwipeRefreshLayout.isEnabled = webView.scrollY == 0
            }
        })
    }


    /**
     * super runs first, then in homepage mode the current URL is saved so the next opening resumes
     * there. The timer notification carries the homepage title under TIMER_TITLE.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Log.e("onBackPressed", webViewUrl)

        if (!moduleFlag) {
            sharedPreference.save("HAS_LAST_SAVE_URL_HOMEPAGE", webView.url.toString())

            val userInfo: MutableMap<String, String> = HashMap()
            userInfo["TIMER_TITLE"] = this@HomepageMainActivity.getString(R.string.homepage_title)
            NotificationCenter.postNotification(this, NotificationType.TimerOnAfterHomepageDisappearNotification, userInfo)

        }
    }

    /**
     * The hardware back key steps back through WebView history and finishes the activity only when
     * none is left. Returning true consumes the key. The toolbar arrow goes through onBackPressed
     * instead and does not step through history.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_UP) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    Log.e("onKeyUp", "bottom back key pressed")
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        finish()
                    }
                    return true
                }
            }
        }

        return super.onKeyUp(keyCode, event)
    }

    /**
     * Routes every navigation and tracks the page load state. The branches are tried in order:
     * tel, mailto, PDF/getfile, Word, then in-place loading. All branches return true, so the
     * WebView never navigates on its own; the last branch loads the URL itself.
     */
    inner class WebViewController : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            println("pdf  $url")

            if (url.startsWith("tel:")) {
                // ACTION_DIAL only opens the dialer with the number filled in, without placing the
                // call.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    println("ActivityNotFoundException tel $e")
                }
                return true
            }
            if (url.startsWith("mailto:")) {
                // EXTRA_EMAIL expects an array, so the single recipient string is wrapped. The
                // message/rfc822 type asks for e-mail apps.
                val mailTo = MailTo.parse(url)
                val i = Intent(Intent.ACTION_SEND)
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                i.putExtra(Intent.EXTRA_TEXT, mailTo.body)
                i.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                i.putExtra(Intent.EXTRA_CC, mailTo.cc)
                i.type = "message/rfc822"
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                try {
                    startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    println("ActivityNotFoundException MailToee3 $e")
                }
                return true
            }
            // This is a plain substring test on the whole URL, query included: both a URL with
            // ".pdf" in a query value and any URL containing "getfile" are handed out as
            // application/pdf.
            if (url.contains(".pdf") || url.contains("getfile")) {
                println("getfile $url")
                val httpIntent = Intent(Intent.ACTION_VIEW)
                httpIntent.setDataAndType(Uri.parse(url), "application/pdf")
                httpIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                try {
                    startActivity(httpIntent)
                } catch (e: ActivityNotFoundException) {
                    println("ActivityNotFoundException MailToee3 $e")
                }
                return true
            }
            // Word documents, recognised by the path ending, are sent out with their Word type.
            // As in the branch above, a missing viewer app is only logged.
            val docPath = Uri.parse(url).path.orEmpty()
            if (docPath.endsWith(".doc") || docPath.endsWith(".docx")) {
                println("doc $url")
                val httpIntent = Intent(Intent.ACTION_VIEW)
                val docType = if (docPath.endsWith(".docx")) "application/vnd.openxmlformats-officedocument.wordprocessingml.document" else "application/msword"
                httpIntent.setDataAndType(Uri.parse(url), docType)
                httpIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                try {
                    startActivity(httpIntent)
                } catch (e: ActivityNotFoundException) {
                    println("ActivityNotFoundException doc $e")
                }
                return true
            }
            // Every other URL, http or not, stays inside this WebView.
            view.loadUrl(url)
            return true
        }

        /**
         * While a page loads the menu is grey and disabled, and bookmarkFlag is reset so the
         * previous page's bookmark state is not offered.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.e("onPageStarted", "loadingStarted")
            homepageMenuImageView.setColorFilter(Color.GRAY)
            homepageMenuImageView.isEnabled = false
            bookmarkFlag = false

        }


        /**
         * Stops the refresh indicator, re-enables the menu, takes the title/URL snapshot and
         * recomputes the bookmark match. fetchDatabase only ever sets the flag to true; the false
         * comes from the reset in onPageStarted.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.e("onPageFinished", " $url")
            homepageSwipeRefreshLayout.isRefreshing = false
            homepageMenuImageView.setColorFilter(DefaultConfig.defaultTintColor)
            homepageMenuImageView.isEnabled = true
            webViewTitle = webView.title.toString()
            webViewUrl = webView.url.toString()
            fetchDatabase()

            if (!moduleFlag) {
                sharedPreference.save("HAS_LAST_SAVE_URL_HOMEPAGE", webView.url.toString())

            }


        }
    }

    /**
     * JavaScript window opening and multiple-window support send new-window requests to
     * onCreateWindow below. A wide viewport with overview mode fits the page to the screen width.
     */
    private fun webViewSettingsSetUp() {
        webView.settings?.javaScriptEnabled = true
        webView.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.allowContentAccess = true
        webView.settings.domStorageEnabled = true

        webView.settings.setSupportMultipleWindows(true)
        webView.isVerticalScrollBarEnabled = false


        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true



        webView.webChromeClient = (object : HWWebChromeClient(this@HomepageMainActivity) {
            // The result of super is ignored and false is returned, so no new WebView window is
            // created; the link is opened in a Custom Tab instead. Image links are resolved
            // through requestFocusNodeHref, and everything else uses the hit-test extra.
            override fun onCreateWindow(view: WebView ?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message ?): Boolean {
                super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)

                val result = view?.getHitTestResult()
                val data: String? = result?.getExtra()
                if (result != null && result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // The link target of an image link is filled into the message data
                    val mainHandler = Handler(Looper.getMainLooper())
                    // The message comes from a main-looper Handler, and requestFocusNodeHref fills
                    // its data bundle under the "url" key.
                    val message = mainHandler.obtainMessage()
                    webView.requestFocusNodeHref(message)
                    val url: String? = message.getData().getString("url")
                    Log.e("chrome auf, url", "${url}")
                    val builder: CustomTabsIntent.Builder = CustomTabsIntent.Builder()
                    val customTabsIntent: CustomTabsIntent = builder.build()
                    // Without a link target in the message nothing is opened.
                    customTabsIntent.launchUrl(this@HomepageMainActivity, Uri.parse(url ?: return false))
                } else if (data != null) {
                    // In every other case the hit-test extra is opened when it is present.
                    Log.e("chrome auf, data", data)
                    val builder: CustomTabsIntent.Builder = CustomTabsIntent.Builder()
                    val customTabsIntent: CustomTabsIntent = builder.build()
                    customTabsIntent.launchUrl(this@HomepageMainActivity, Uri.parse(data))

                }
                return false
            }

            // Each progress step hides the WebView and shows the spinner; only progress 100 swaps
            // them back. For example, at 30 the spinner is visible and the page invisible, and at
            // 100 the spinner is gone.
            override fun onProgressChanged(view: WebView ?, newProgress: Int) {
                super.onProgressChanged(view, newProgress);
                webView.visibility = View.INVISIBLE
                homepageSpinner.visibility = View.VISIBLE
                if (newProgress == 100) {
                    homepageSpinner.visibility = View.GONE
                    webView.visibility = View.VISIBLE
                }
            }
        })
        webView.webViewClient = WebViewController()

        // Start URL order: the module URL, else the saved homepage URL, else the configured
        // homepage address.
        if (moduleFlag) {
            webView.loadUrl(valueUrl)
        } else {
            if (sharedPreference.getValueString("HAS_LAST_SAVE_URL_HOMEPAGE") != null) {
                val saveUrl = sharedPreference.getValueString("HAS_LAST_SAVE_URL_HOMEPAGE")!!
                Log.e("valueUrl", "homepe save url $saveUrl")

                webView.loadUrl(saveUrl)
            } else {
                webView.loadUrl(config.homepageUrl)
            }
        }

        // Read just after loadUrl, these values describe whatever the WebView reports before the
        // new page loads; onPageFinished overwrites them.
        webViewTitle = webView.title.toString()
        webViewUrl = webView.url.toString()

    }

    /**
     * fetchDatabase runs first so the flag handed to the dialog reflects the latest bookmark list.
     * The dialog also gets back/forward availability. The tag "dialog" is what
     * dismissMapTypeDialog looks for.
     */
    private fun openMenu() {
        var md5 = HelperDate().md5(webView.url!!)
        Log.e("md5true", md5)
        Log.e("bookmarkFlag", "$bookmarkFlag")
        fetchDatabase()
        val dialog = HomepageMenuCustomDialog.newInstance(
                back = webView.canGoBack(),
                forward = webView.canGoForward(),
                bookmarkFlag = bookmarkFlag
        )
        try {
            dialog.show(supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

    }

    // Back clicked
    override fun onBackClicked(dialog: HomepageMenuCustomDialog) {
        // The dialog is dismissed only when navigation happened; otherwise it stays open.
        Log.e("menu", "onBackClicked")
        if (webView.canGoBack()) {
            webView.goBack()
            dismissMapTypeDialog()
        }
    }

    // Forward clicked
    override fun onForwardClicked(dialog: HomepageMenuCustomDialog) {
        // Forward navigation follows the same rule as back: the dialog closes only when there was
        // a page to go to.
        Log.e("menu", "onForwardClicked")
        if (webView.canGoForward()) {
            webView.goForward()
            dismissMapTypeDialog()
        }
    }

    // to bookmark
    override fun onNotFavoriteClicked(dialog: HomepageMenuCustomDialog) {
        // Needs a non-empty user id. Two writes start independently: the MD5 array save, whose
        // success sets the flag and posts "save", and the bookmark record save, whose success
        // shows the snackbar. The record takes its title and URL from the snapshot fields, while
        // the MD5 comes from the live WebView URL.
        Log.e("menu", "onFavoriteClicked")
        Log.e("createdAt", "${HelperDate().todayDateDefaultTimestamp()}")

        val title = webView.title
        Log.e("title", title!!)

        val url = webView.url
        Log.e("url", url!!)
        Log.e("sorting", "sorting")
        val date = HelperDate().todayDateDefaultTimestamp()

        var md5 = HelperDate().md5(webView.url!!)

        if (GlobalApplication.userID != "") {

            var id = GlobalApplication.userID
            Log.e("Md5", md5)
            Log.e("id", id!!)

            var arrayList = arrayListOf<String>()
            arrayList.add(0, md5)

            database.saveBookmarksArray(md5, arrayList, object : DatabaseService.ResultHandler<String> {
                override fun onSuccess(data: String) {
                    Log.e("documentIDtt", data)
                    bookmarkFlag = true
                    val userInfo: MutableMap<String, String> = HashMap()
                    userInfo["ResultFlag"] = "save"
                    NotificationCenter.postNotification(this@HomepageMainActivity,
                            NotificationType.BookmarkResponsePass, userInfo)

                }

                override fun onFailure(titleMessage: String, message: String) {
                    Log.e("onFailureee", message)

                }
            })


            database.saveBookmark(HelperDate().todayDateDefaultTimestamp(), webViewTitle, webViewUrl, 0,  md5, object : DatabaseService.ResultHandler<String> {
                override fun onSuccess(data: String) {
                    Log.e("documentID", data)
                    bookmarkSnackbar(mainConfig.bookmarkEdit, mainConfig.bookmarkAddMessage)
                }

                override fun onFailure(titleMessage: String, message: String) {
                    Log.e("onFailure", message)

                }
            })
        }
    }


    //  remove bookmark
    override fun onFavoriteClicked(dialog: HomepageMenuCustomDialog) {
        // Deletes the bookmark whose MD5 matches the live URL. Success clears the flag and posts
        // "delete" so observers of BookmarkResponsePass can update; failure is only logged.
        Log.e("button", "onFavoriteClicked")
        val md5 = HelperDate().md5(webView.url!!)
        if (GlobalApplication.userID != "") {

            database.deleteItemWithMd5(md5, object : DatabaseService.ResultHandler<String> {
                override fun onSuccess(data: String) {
                    Log.e("documentID", data)
                    bookmarkFlag = false

                    val userInfo: MutableMap<String, String> = HashMap()
                    userInfo["ResultFlag"] = "delete"

                    NotificationCenter.postNotification(this@HomepageMainActivity,
                            NotificationType.BookmarkResponsePass, userInfo)

                }

                override fun onFailure(titleMessage: String, message: String) {
                    Log.e("onFailure", message)

                }
            })

        }


    }

    /**
     * Reloads the page; the dialog is closed after the short delay.
     */
    override fun onRefreshClicked(dialog: HomepageMenuCustomDialog) {
        Log.e("menu", "onRefreshClicked")
        webView.reload()
        dismissMapTypeDialog()

    }

    override fun onOpenChromeClicked(dialog: HomepageMenuCustomDialog) {
        Log.e("menu", "onOpenChromeClicked")
        // Only http and https snapshots are opened externally with ACTION_VIEW; any other scheme
        // does nothing and leaves the dialog open.
        if (webViewUrl.startsWith("http://") || webViewUrl.startsWith("https://")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webViewUrl))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            startActivity(intent)
            dismissMapTypeDialog()
        }
    }

    override fun onFavoritesClicked(dialog: HomepageMenuCustomDialog) {
        Log.e("menu", "onFavoritesClicked")
        val intent = Intent(this@HomepageMainActivity, BookmarkMainActivity::class.java)
        // The list is passed by value through the extras, so the bookmark screen works on its own
        // copy of the list.
        intent.putExtra(BOOKMARK_ITEMS, bookmarkItems as Serializable)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)

        dismissMapTypeDialog()

    }

    // Dismiss dialog with a delay
    private fun dismissMapTypeDialog() {
        val runnable = object : Runnable {
            override fun run() {
                val fragment = supportFragmentManager.findFragmentByTag("dialog")
                if (fragment != null) {
                    (fragment as HomepageMenuCustomDialog).dismiss()
                }
            }
        }
        val handler = Handler()
        handler.postDelayed(runnable, 50)

    }

    /**
     * Hashes the live URL and compares it with each item's urlMd5; any match sets the flag to
     * true. Without a match the flag is left as it was, which is always the case while the list is
     * empty.
     */
    private fun fetchDatabase() {
        var md5 = HelperDate().md5(webView.url!!)
        Log.e("Md5", md5)
        Log.e("Url", webView.url!!)

        bookmarkItems.forEach {
            if (md5 == it.urlMd5) {
                bookmarkFlag = true
                Log.e("true", "true")

            }
        }
    }


    /**
     * Handles BookmarkListener notifications through their "Result" extra. Only REMOVED changes
     * state: it clears the flag whichever bookmark was removed and shows the delete message with
     * an empty action title.
     */
    private val bookmarkListenerResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val name = intent.getStringExtra("Result")!!
            when (name) {
                "ADDED" -> Log.e("1", "ADDED")
                "MODIFIED" -> Log.e("2", "MODIFIED")
                "REMOVED" -> {
                    bookmarkFlag = false
                    Log.e("3", "REMOVED " + bookmarkItems.size)
                    bookmarkSnackbar("", mainConfig.bookmarkDeleteMessage)

                }
                else -> Log.e("4", "else")
            }
        }
    }

    /**
     * Loads a URL sent by another screen into this WebView.
     */
    private val bookmarkUrlListenerResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val url = intent.getStringExtra("url")!!

            webView.loadUrl(url)
        }
    }

    /**
     * Long snackbar on the main layout, limited to one line of text. Its action opens
     * EditBookmarkActivity with the snapshot title, the current time formatted as day.month.year
     * hours:minutes in the default locale, and the MD5 of the live URL.
     */
    private fun bookmarkSnackbar(actionTitle: String, message: String) {
        val snackbar = Snackbar.make(mainConstraintLayout, message,
                Snackbar.LENGTH_LONG)
        snackbar.setActionTextColor(Color.parseColor(mainConfig.skyBlueColor))
        snackbar.setAction(actionTitle) {
            val md5 = HelperDate().md5(webView.url!!)
            Log.e("date", "${HelperDate().todayDateDefaultTimestamp()}")
            val sdf = SimpleDateFormat ("dd.MM.yyyy HH:mm", Locale.getDefault ())
            val currentDate = sdf.format (Date ())
            val intent = Intent(this@HomepageMainActivity, EditBookmarkActivity::class.java)
            intent.putExtra(TITLE, webViewTitle)
            intent.putExtra(DATE, currentDate)
            intent.putExtra(MD5, md5)

            startActivity(intent)
        }


        val snackView = snackbar.view
        val textView = snackView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView.setMaxLines(1)
        // The dismiss callback only logs.
        snackbar.setCallback(object : Snackbar.Callback() {
            override fun onDismissed(snackbar: Snackbar?, event: Int) {
                println("onDismissed")
            }
        })
        snackbar.show()
    }

    /**
     * Clears the list, then, for a signed-in user, attaches the user-document listener and fetches
     * the bookmarks asynchronously; the result replaces the list. onResume calls fetchDatabase
     * right after this, and if the fetch has not returned by then the empty list gives no match.
     */
    override fun onStart() {
        super.onStart()
        Log.e("onStart", "called")
        bookmarkItems.clear()
        if (GlobalApplication.userID != "") {

            database.setListenerOnUserDoc(this, object : DatabaseService.ResultHandler<String> {
                override fun onSuccess(data: String) {
                    Log.e("onSuccess", data)

                }

                override fun onFailure(titleMessage: String, message: String) {
                    Log.e("onFailure", message)

                }
            })
            database.fetchBookmarkItems(this, object : DatabaseService.ResultHandler<MutableList<BookmarkItemModel>> {
                override fun onSuccess(data: MutableList<BookmarkItemModel>) {
                    bookmarkItems = data
                    Log.e("bookmarkItems", "${bookmarkItems.size}")

                }

                override fun onFailure(titleMessage: String, message: String) {

                    Log.e("bookmarkItems", "onFailure")

                }
            })
        }

    }

    override fun onRestart() {
        super.onRestart()
        Log.e("homepage onRestart ", "called")

    }

    /**
     * Recomputes the bookmark flag, for example when coming back from the bookmark or edit
     * screens.
     */
    override fun onResume() {
        super.onResume()
        Log.e("homepage onResume ", "called")
        fetchDatabase()
    }

    override fun onPause() {
        super.onPause()
        Log.e("homepage onPause", "called")
    }

    /**
     * Destroys the WebView and removes the two observers registered in onCreate, one for each
     * addObserver call.
     */
    override fun onDestroy() {
        super.onDestroy()
        println("homepage onDestroy ")
        webView.destroy()
        NotificationCenter.removeObserver(this, bookmarkListenerResponseReceiver)
        NotificationCenter.removeObserver(this, bookmarkUrlListenerResponseReceiver)
    }
}
