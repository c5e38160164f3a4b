/*
 * Shows a paged list of news articles in a RecyclerView and loads each page over HTTP through one
 * shared OkHttpClient. Each asynchronous response goes to a callback object that is given this
 * activity. onCreate reads an optional item_id, registers a NotificationCenter receiver for filter
 * URLs, builds the views in initView and then requests the first page. The receiver later switches
 * between the unfiltered and the filtered list and shows or hides the filter banner. onLoadMore,
 * from ILoadMore, appends a null placeholder row and schedules the next page; newsItems,
 * limitStart/limitAmount, filterState and hud are the state these paths share.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsSingleItemDetailsView.NewsSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.kaopiz.kprogresshud.KProgressHUD

import java.io.IOException
import java.io.Serializable
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

class NewsMainActivity : AppCompatActivity(), ILoadMore, GeneralDialogFragment.OnDialogFragmentClickListener {

    /**
     * Rows backing the list adapter; a null element is the load-more placeholder added by
     * onLoadMore, so readers must allow for null.
     */
    var newsItems: MutableList<NewsItems?> = mutableListOf()
    /**
     * Never assigned in this class; fetchJsonForFilter and onLoadMore read it, so it must be
     * initialized before they run, or the lateinit access throws.
     */
    lateinit var adapter: NewsItemsListAdapter
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    internal lateinit var sharedPreference: SharedPreference
    internal lateinit var searchIconImageView: ImageButton
    /**
     * Filter choices passed to NewsFilterActivity as a Serializable extra;
     * jsonFetchNewsFilterItems clears it before reloading.
     */
    var newsFilterSelectedValueItems: MutableList<NewsFilterSelectedDataModel> = mutableListOf()

    private lateinit var mHandler: Handler
    private var mRandom: Random? = null
    private var mRunnable: Runnable? = null
    internal val mainConfig = MainConfig()
    lateinit var noItemsAlertTextVIew: TextView
    private lateinit var filterActiveTitle: TextView
    private lateinit var clearFilterMode: Button
    internal lateinit var noItemsFetchedTextView: TextView
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    /**
     * Article id from a notification launch; -1 means there is no article to open, and every
     * outcome of jsonFetchForNotification resets it to -1.
     */
    internal var notificationItemId:Int = -1
    /**
     * Progress overlay from progressLoadingView; every call replaces this reference, so only the
     * latest HUD can be dismissed through it.
     */
    internal var hud: KProgressHUD? = null
    /**
     * True while the list shows filtered results; onOkClicked reloads the plain list only when
     * this is false.
     */
    internal var filterState = false
    /**
     * Last filter URL taken from the receiver when it is not the default news URL.
     */
    internal var filterUrlIn = ""
    val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Shared by every request here: 10 s to connect, 10 s to write, 30 s to read, and a retry on
     * connection failure.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Paging window passed to config.newsUrl and config.unlimitedUrl; with the defaults, the first
     * request covers items 0 to 9.
     */
    internal var limitStart = 0
    internal var limitAmount = 10

    /**
     * Handles the filter result sent through NotificationCenter. Both extras are required, because
     * the cast to String throws if either one is missing. toBoolean is true only for "true" in any
     * letter case. For example, "true" with a non-default URL shows one HUD, sets filterState and
     * fetches the filtered list. "false" with the default newsUrl shows the HUD, schedules
     * doRefresh and hides the banner.
     */
    private val newsFilterResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val urlString = intent.getStringExtra("NEWS_FILTER_URL_PASS") as String
            val filterActiveState = intent.getStringExtra("NEWS_FILTER_ACTIVE_STATE") as String
            filterState = filterActiveState.toBoolean()
            println("urlString     $urlString")
            println("unlimitedUrl     ${config.unlimitedUrl(urlString, limitStart, limitAmount)}")
            println("filterActiveState     ${filterActiveState.toBoolean()}")
            if (!filterState){
                progressLoadingView()
                doRefresh()
            }
            // Compares against the newsUrl property, not the paged newsUrl(limitStart,
            // limitAmount) used by onCreate.
            if ((urlString == config.newsUrl)) {
                filterState = false

            } else {
                filterUrlIn = urlString
                if (filterState) progressLoadingView()
                filterState = true
                fetchJsonForFilter(config.unlimitedUrl(urlString, limitStart, limitAmount))

            }
            // The banner follows the final filterState, which is true whenever the URL differs
            // from the default, whatever the extra said.
            if (filterState){
                filterModeViewShow()
            }else{
                filterModeViewHide()
            }
        }
    }

    /**
     * The order matters: the receiver is registered and the HUD shown first, initView binds the
     * views, and mHandler is created before doRefresh can use it. Only after that is the first
     * page requested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_main_activity)
        // The portrait_only boolean resource selects phone behaviour; without it, the activity
        // keeps the system's orientation handling.
        if (resources.getBoolean(R.bool.portrait_only)) { // Phone, lock to portrait
            Log.e("deviceInfo= Phone", "256 ${javaClass.name}")
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else { // Tablet, run in all orientations
            Log.e("deviceInfo= Tablet", "256  ${javaClass.name}")

        }
        // An item_id extra marks a launch from a notification; -1 means no single article is to be
        // opened. A present bundle without item_id opens nothing, and a non-numeric id throws in
        // toInt().
        if (intent.extras != null) {
            val itemId = intent.extras!!.getString("item_id")
            if (!itemId.isNullOrEmpty()) {
                notificationItemId = itemId.toInt()
                Log.e("itemId", "$itemId")
            } else {
                notificationItemId = -1
            }
        } else {
            notificationItemId = -1
            Log.e("itemId", "nothing")
        }
        // The receiver stays registered until onDestroy removes it.
        NotificationCenter.addObserver(this, NotificationType.NewsFilterUrlPass, newsFilterResponseReceiver)
        progressLoadingView()
        initView()
        sharedPreference = SharedPreference(this)
        mRandom = Random() // Instantiate a new random number generator
        mHandler = Handler()
        // The request is asynchronous; FetchJsonCallback receives this activity and runs when
        // OkHttp delivers the response.
        fetchJson(config.newsUrl(limitStart, limitAmount))

        // Initialize Swipe to refresh layout view
        swipeToRefreshLayout = findViewById(R.id.news_swipeContainer)
        // It is enable by default
        swipeToRefreshLayout.isEnabled = true

        // Setup swipe refresh layout
        swipeToRefreshLayout.setOnRefreshListener(RefreshListener(this))


        val newsRecyclerView :RecyclerView= findViewById(R.id.newsRecyclerView)
        newsRecyclerView.addOnItemTouchListener(DashboardRecyclerItemClickListener(this, newsRecyclerView, object : DashboardRecyclerItemClickListener.OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                Log.e("toast reform", "$position. item clicked.")
                // position indexes newsItems directly, so the adapter must show the list in the
                // same order with no extra rows; a tap on the null load-more placeholder is
                // ignored.
                if (newsItems[position] == null) return
                val intent = Intent(this@NewsMainActivity, NewsSingleItemDetailsActivity::class.java)
                intent.putExtra(NEWS_ITEM, newsItems[position] as Serializable)
                startActivity(intent)
                // Only logs by position after the details screen has been started; it does not
                // change navigation.
                when (position) {
                    0 -> {}
                    1 -> println("Number too lowwdqw${newsItems[position]?.bezeichnung ?: ""}")
                    2 -> println("Number too low")
                    3 -> println("Number correct")
                    4 -> println("Number too high, but acceptable")
                    else -> println("Number too high")
                }
            }

            override fun onItemLongClick(view: View, position: Int) {
                print("wvdveveerv")
            }
        }))
    }

    /**
     * Hides the no-data text at once, then after 2000 ms runs DoRefreshRunnable on mHandler.
     * Separately, it dismisses the HUD on a new Handler bound to the calling thread's looper. Both
     * delays are the same, but they run on separate handlers.
     */
    internal fun doRefresh() {
        noItemsFetchedTextView.visibility = View.GONE
        mHandler.postDelayed(
            DoRefreshRunnable(this),
            2000
        )
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                hud?.dismiss()
            }
        }, 2000)
    }

    internal fun showInternetErrorDialog(){
        // Builds the yes/no dialog from MainConfig texts; the listener is attached after show, and
        // attaching it is not inside the try.
        val fragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2
        )
        // An exception from show is only printed, so the method still goes on to attach the
        // listener.
        try {
            fragment.show(supportFragmentManager, "yesNoAlert")
        }catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        fragment.setOnYesNoClick(YesNoClickListener(this))
    }


    /**
     * Clears the list before the filtered request, so old rows never mix with filtered ones. The
     * size is taken before clear so the removal range covers every old row; for example, 25 rows
     * gives notifyItemRangeRemoved(0, 25).
     */
    private fun fetchJsonForFilter(url: String) {
        val size = newsItems.size
        newsItems.clear()
        adapter.notifyItemRangeRemoved(0, size)
        Logger.getLogger(NewsMainActivity::class.java.name).warning(url)
        val request = Request.Builder()
            .url(url)
            .build()
        // The response arrives on an OkHttp worker thread, through FetchJsonForFilterCallback,
        // which is given this activity.
        client.newCall(request).enqueue(FetchJsonForFilterCallback(this))

        val handler = Handler()
        // Runs FetchJsonForFilterRunnable 2000 ms after the request is enqueued, whether or not
        // the response has arrived.
        handler.postDelayed(FetchJsonForFilterRunnable(this), 2000)
    }

    /**
     * The parameter is shadowed by a local holder into which LoadMoreRunnable writes the URL it used.
     */
    override fun onLoadMore(position: Int) {
        var position = Ref.ObjectRef<String>()
        // Loads more only once the list holds at least 10 entries, one full page at the default
        // limitAmount; shorter lists never get a placeholder.
        if (newsItems.size > 9) {
            // The size before add is the placeholder's index; for example, 10 rows puts the null
            // at index 10, and LoadMoreRunnable later receives 10.
            val index = newsItems.size
            newsItems.add(null)
            // Notifying through a post lets the current scroll or layout pass finish before the
            // adapter sees the new row.
            findViewById<RecyclerView>(R.id.newsRecyclerView).post(object : Runnable {
                override fun run() {
                    adapter.notifyItemInserted(newsItems.size - 1)
                }
            })


            val handler = Handler()
            // After 3000 ms, LoadMoreRunnable gets the activity, the shared URL holder and the
            // placeholder index.
            handler.postDelayed(LoadMoreRunnable(this, position, index), 3000)

        } else {
            Log.e("toast reform", "Max 50")

        }
        Log.e("toast reform", "Max 50")
    }

    /**
     * Binds every view the other methods use: the banner, the no-data texts, the toolbar, the
     * search button and the RecyclerView. It must run before filterModeViewHide or
     * filterModeViewShow is called from elsewhere. It ends by requesting the filter options.
     */
    private fun initView() {
        val myToolbar = findViewById<Toolbar>(R.id.news_toolbar)
        noItemsAlertTextVIew = findViewById(R.id.news_no_items_alert_textView)
        filterActiveTitle = findViewById(R.id.news_filter_active_mode_title_textView)
        noItemsFetchedTextView = findViewById(R.id.news_main_no_data_item_textView)
        clearFilterMode = findViewById(R.id.news_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById(R.id.news_filter_active_mode_relativeLayout)
        clearFilterMode.setOnClickListener(InitViewClickListener(this))
        filterModeViewHide()

        noItemsAlertTextVIew.visibility = View.GONE
        noItemsFetchedTextView.visibility = View.GONE
        val swipeToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.news_swipeContainer)
        // It is enable by default
        swipeToRefreshLayout.isEnabled = true

        searchIconImageView = findViewById(R.id.news_toolbar_search_imageView)
        // The search button starts gray and disabled, and nothing in this method enables it.
        searchIconImageView.setColorFilter(Color.GRAY)
        searchIconImageView.isEnabled = false

        setSupportActionBar(myToolbar)
        val actionbar = supportActionBar
        if (actionbar != null) {
            setSupportActionBar(myToolbar)
            actionbar.setDisplayHomeAsUpEnabled(true)
            actionbar.setDisplayShowHomeEnabled(true)
        }
        myToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        // The toolbar is set again before styling; the title must be set so that a title view
        // exists among its children.
        setSupportActionBar(myToolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(myToolbar)
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);

            myToolbar.setTitleTextColor(Color.BLACK)
            myToolbar.setSubtitleTextColor(Color.BLACK)
            ab.title = getString(R.string.news_title)

            // Assumes the toolbar's child at index 1 is a TextView; any other view there, or fewer
            // than two children, makes the cast throw.
            val mTitleTextView = myToolbar.getChildAt(1) as TextView
            mTitleTextView.textSize = 18F
        }
        // Replaces the listener set above; both only call onBackPressed.
        myToolbar.setNavigationOnClickListener { onBackPressed() }
        val upArrow = myToolbar.navigationIcon
        if (upArrow != null) {
            // SRC_ATOP tints the up arrow with the theme colour while keeping its shape.
            upArrow.setColorFilter(
                myToolbar.resources.getColor(R.color.colorDefaultTint),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        val newsRecyclerView = findViewById<RecyclerView>(R.id.newsRecyclerView)
        newsRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        // parseColor throws IllegalArgumentException if the configured colour string is not a
        // valid colour.
        newsRecyclerView.setBackgroundColor(Color.parseColor(mainConfig.recyclerBackgroundColor))
        val rootView = findViewById<View>(R.id.news_activity_constrain_layout)
        rootView.rootView.setBackgroundColor(Color.parseColor(mainConfig.recyclerBackgroundColor))

        val itemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable =
            ContextCompat.getDrawable(this, R.drawable.item_divider_shape)
        // The !! throws if the divider drawable cannot be loaded.
        itemDecoration.setDrawable(drawable!!)
        newsRecyclerView.addItemDecoration(itemDecoration)

        searchIconImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val newsFilterActivityIntent =
                    Intent(this@NewsMainActivity, NewsFilterActivity::class.java)
                // Sends the current filter selection to the filter screen, which reports its
                // result back through the NotificationCenter receiver.
                newsFilterActivityIntent.putExtra(
                    NEWS_FILTER_ITEMS,
                    newsFilterSelectedValueItems as Serializable
                )
                startActivity(newsFilterActivityIntent)
                overridePendingTransition(R.anim.slide_up, R.anim.stay)
            }
        })

        jsonFetchNewsFilterItems()

    }

    /**
     * Collapses the banner: empty title, clear button at height 0 and the layout GONE, so the list
     * takes the space.
     */
    internal fun filterModeViewHide() {
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
    }

    /**
     * Heights are raw pixels; setBackgroundColor(0) makes the clear button's background
     * transparent.
     */
    private fun filterModeViewShow() {
        filterActiveTitle.text = mainConfig.filterActiveTitle
        filterActiveTitle.requestLayout()
        clearFilterMode.setBackgroundColor(0)
        clearFilterMode.layoutParams.height = 95
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = 120
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.VISIBLE
    }

    /**
     * Reloads the plain list with the current paging window; while a filter is active, it does
     * nothing.
     */
    override fun onOkClicked(dialog: GeneralDialogFragment) {
        println("onOkClicked")
    if(!filterState){
        fetchJson(config.newsUrl(limitStart, limitAmount))
    }
    }

    override fun onCancelClicked(dialog: GeneralDialogFragment) {
        println("onCancelClicked")
        // Cancel may come from another thread, so the HUD is dismissed on the UI thread.
        runOnUiThread{hud?.dismiss()}
    }

    /**
     * Clears the selection before the request, so NewsFilterItemsCallback fills an empty list
     * rather than adding duplicates.
     */
    private fun jsonFetchNewsFilterItems() {
        this.newsFilterSelectedValueItems.clear()
        val urlString: String = config.newsFilterUrl
        Logger.getLogger(NewsMainActivity::class.java.name).warning(urlString)
        val request = Request.Builder()
            .url(urlString)
            .build()
        client.newCall(request).enqueue(NewsFilterItemsCallback(this))
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Cancellable, so the user can close the spinner with Back; dimming is set to half.
     */
    internal fun progressLoadingView(){
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    private fun fetchJson(url: String) {
        val request = Request.Builder()
            .url(url)
            .build()
        client.newCall(request).enqueue(FetchJsonCallback(this))
    }

    /**
     * Loads one article by notificationItemId and opens it under the "news_item" key, the same key
     * as NEWS_ITEM. These callbacks run on an OkHttp worker thread. If the body is null, nothing
     * happens, so the HUD and the id remain.
     */
    internal fun jsonFetchForNotification() {
        val urlString: String = config.newsArticleSingleUrl(notificationItemId)
        val request = Request.Builder().url(urlString).build()
        client.newCall(request).enqueue(object : Callback {

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body and closes it, so it can be read only once.
                val body = response.body?.string()
                body?.let { body ->
                    val gson = GsonBuilder().create()
                    gson?.let { gson ->
                        try {
                            // An HTML answer means a server-side error page
                            if (body.startsWith("<")) {
                            // An HTML page gets the server-error dialog without parsing and leaves
                            // notificationItemId as it was.
                            config.showCustomDialogForServerError(this@NewsMainActivity)
                            } else {
                                try {
                                    val model = gson.fromJson(
                                        body, NewsSinglePushItemDataModel::class.java)
                                    model?.let { model ->
                                        val item = model.singleItem
                                        val intent = Intent(
                                            this@NewsMainActivity, NewsSingleItemDetailsActivity::class.java
                                        )
                                        intent.putExtra("news_item", item as Serializable)
                                        // Resetting before navigation keeps the same article from
                                        // opening again on a later fetch.
                                        notificationItemId = -1
                                        hud?.dismiss()
                                        startActivity(intent)
                                    }
                                } catch (e: JsonSyntaxException) {
                                    notificationItemId = -1
                                    e.printStackTrace()
                                    config.showCustomDialogForServerError(this@NewsMainActivity)
                                    hud?.dismiss()
                                } catch (e: IllegalStateException) {
                                    notificationItemId = -1
                                    e.printStackTrace()
                                    config.showCustomDialogForServerError(this@NewsMainActivity)
                                    hud?.dismiss()
                                }
                            }
                        } catch (e: JSONException) {
                            notificationItemId = -1
                            e.printStackTrace()
                            config.showCustomDialogForServerError(this@NewsMainActivity)
                            hud?.dismiss()
                        } catch (e: IllegalStateException) {
                            notificationItemId = -1
                            e.printStackTrace()
                            config.showCustomDialogForServerError(this@NewsMainActivity)
                            hud?.dismiss()
                        } catch (e: JsonSyntaxException) {
                            notificationItemId = -1
                            e.printStackTrace()
                            config.showCustomDialogForServerError(this@NewsMainActivity)
                            hud?.dismiss()
                        }
                    }
                }

            }
            // A network failure or timeout resets the id before the error dialog, so no retry uses
            // the old article.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                notificationItemId = -1
                Log.e("notificationItemIdNull", " $notificationItemId")
                hud?.dismiss()
                config.showCustomDialogForServerError(this@NewsMainActivity)

                println("failed")
            }
        })
    }

    /**
     * Removes the saved filter selection from the default SharedPreferences so the next launch
     * starts unfiltered.
     */
    internal fun clearFilterArray() {
        // default SharedPreference
        val settings2Editor = PreferenceManager.getDefaultSharedPreferences(baseContext).edit()
        settings2Editor.remove("NEWS_FILTER_MODEL_ITEMS")
        settings2Editor.apply()
    }

    /**
     * Dismisses the HUD 2000 ms after pausing, so a spinner cannot stay up over another screen.
     */
    override fun onPause() {
        super.onPause()
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                hud?.dismiss()
            }
        }, 2000)
        println("calendar main onPause")
    }

    /**
     * Clears the saved filter data through both preference helpers, removes the saved filter
     * string and unregisters the receiver, so a late filter broadcast cannot reach the destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        println("news main onDestroy")
        clearFilterArray()
        sharedPreference.removeValue("NEWS_FILTER_MODEL_ITEMS")
        NotificationCenter.removeObserver(this, newsFilterResponseReceiver)
        sharedPreference.removeValue("newsFilterString")
    }


    /**
     * Intent extra keys: NEWS_ITEM for the details screen, NEWS_FILTER_ITEMS for the filter
     * screen.
     */
    companion object {
        const val NEWS_ITEM = "news_item"
        const val NEWS_FILTER_ITEMS = "NEWS_FILTER_ITEMS"
    }
}
