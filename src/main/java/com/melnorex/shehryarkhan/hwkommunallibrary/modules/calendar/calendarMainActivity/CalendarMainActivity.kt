/*
 * Shows a scrollable list of calendar entries fetched over HTTP, and lets the user refresh it,
 * load more, filter it, and open one entry's details screen. onCreate reads an optional item_id
 * extra into notificationItemId and registers calendarFilterResponseReceiver with
 * NotificationCenter. It then shows the progress HUD, builds the views (which also requests the
 * filter choices) and fetches the first page from config.calendarUrl(limitStart, limitAmount).
 * Each response is handled by a separate callback or runnable class that is given this activity.
 * So calendarItems, filterState, filterUrlIn, notificationItemId and hud form state shared with
 * those classes. The filter receiver switches between the default list and filtered results, and
 * onDestroy unregisters it and clears the stored filter values.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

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
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView.CalendarFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView.CalendarFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails.CalendarSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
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

class CalendarMainActivity : AppCompatActivity(), ILoadMore, GeneralDialogFragment.OnDialogFragmentClickListener {
    /**
     * Banner row shown while a filter is active; filterModeViewShow and filterModeViewHide set its
     * height and visibility.
     */
    private lateinit var activeFilterModeLayoutMain: RelativeLayout
    private lateinit var noItemsAlertTextVIew: TextView
    /**
     * Created in onCreate after the first fetch is started; doRefresh posts on it, so doRefresh
     * needs onCreate to have reached that point.
     */
    private lateinit var mHandler: Handler
    private lateinit var mRandom: Random
    private lateinit var mainConstraintLayout: CoordinatorLayout
    private lateinit var filterActiveTitle: TextView
    private lateinit var clearFilterMode: Button

    lateinit var adapter: CalendarItemsListAdapter
    /**
     * Nullable and replaced on every progressLoadingView call, so only the most recently shown HUD
     * can be dismissed through it; every dismiss here uses a safe call.
     */
    internal var hud: KProgressHUD? = null
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    /**
     * True while the list shows filter results. The filter receiver sets it, and onOkClicked
     * reloads the default list only when it is false.
     */
    internal var filterState = false
    /**
     * Paging offset passed together with limitAmount to config.calendarUrl and
     * config.unlimitedUrl.
     */
    internal var limitStart = 0
    private val helper = HelperDate()
    internal val mainConfig = MainConfig()
    internal val config = AppConfig()
    internal lateinit var sharedPreference: SharedPreference
    internal lateinit var noItemsFetchedTextView: TextView
    /**
     * One client serves every request in this class: 10 s connect and write timeouts, a 30 s read
     * timeout, and retry on connection failure.
     */
    internal val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()

    /**
     * amount of items fetched per request
     */
    internal var limitAmount = 10

    internal lateinit var calendarRecyclerView: RecyclerView

    internal lateinit var searchIconImageView: ImageButton

    /**
     * -1 means no deep-linked item is pending. jsonFetchForNotification builds its URL from this
     * value and sets it back to -1 on success, on a parse error or on a network failure.
     */
    internal var notificationItemId = -1
    /**
     * Backing list for the adapter. A null entry is the loading row that onLoadMore appends, and
     * the click handler skips it.
     */
    var calendarItems: MutableList<CalendarItems?> = ArrayList()

    /**
     * Current filter selections, sent as a Serializable extra to CalendarFilterActivity; ArrayList
     * implements Serializable, so the cast holds.
     */
    var calendarFilterSelectedValueItems : MutableList<CalendarFilterSelectedDataModel> = ArrayList()

    /**
     * url string
     */
    internal var filterUrlIn = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_main_activity)

        // The portrait_only resource flag locks the screen to portrait when true; otherwise
        // orientation is left free and only a log line is written.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)
        }

        // A missing item_id extra with extras present opens nothing; a non-numeric value makes
        // parseInt throw. -1 marks that no deep-linked item is pending.
        if (intent.extras != null) {
            val notificationItemId = intent.extras!!.getString("item_id")
            if (!notificationItemId.isNullOrEmpty()) {
                this.notificationItemId = Integer.parseInt(notificationItemId)

                Log.e("itemId", notificationItemId.toString())
            } else {
                this.notificationItemId = -1
            }
        } else {
            this.notificationItemId = -1
            Log.e("itemId", "nothing")
        }

        // The receiver is a property initialised at construction, so it already exists here.
        // onDestroy removes this same object.
        NotificationCenter.addObserver(this, NotificationType.CalendarFilterUrlPass, calendarFilterResponseReceiver)

        // The HUD is shown before any request starts; callbacks, dialogs and delayed runnables
        // dismiss it later.
        progressLoadingView()
        // initView must run first: it assigns calendarRecyclerView, which the touch listener below
        // uses, and the text views that the refresh path changes.
        initView()

        // Assigned here rather than at declaration because it needs the activity as a Context;
        // onDestroy depends on it being set.
        sharedPreference = SharedPreference(this)

        mRandom = Random()
        mHandler = Handler()

        // With limitStart 0 and limitAmount 10, this requests the first ten entries.
        val calendarUrl = config.calendarUrl(limitStart, limitAmount)
        fetchJson(calendarUrl)

        // Sets the swipeToRefreshLayout property; initView only fills a local variable for the
        // same view id.
        swipeToRefreshLayout = findViewById(R.id.calendar_swipeContainer)
        swipeToRefreshLayout.isEnabled = true

        // RefreshListener is given the activity so it can reach the refresh logic.
        swipeToRefreshLayout.setOnRefreshListener(RefreshListener(this))

        // Tapping a row opens CalendarSingleItemDetailsActivity with that row's item under
        // CALENDAR_ITEM.
        calendarRecyclerView.addOnItemTouchListener(
                DashboardRecyclerItemClickListener(this@CalendarMainActivity, calendarRecyclerView, object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {

                        Log.e("toast reform", "$position. item clicked.")

                        val recyclerViewIntentSingleCalendarItem =
                            Intent(this@CalendarMainActivity, CalendarSingleItemDetailsActivity::class.java)
                        // Positions come straight from the touch listener; a click on the null
                        // loading row is ignored.
                        val calendarArrayListItem = calendarItems[position] ?: return
                        // The cast succeeds only if CalendarItems implements Serializable;
                        // otherwise it throws ClassCastException at run time.
                        recyclerViewIntentSingleCalendarItem.putExtra(CALENDAR_ITEM, calendarArrayListItem as Serializable)
                        startActivity(recyclerViewIntentSingleCalendarItem)

                        // The branches only print to standard output; no state changes depending
                        // on the position.
                        when (position) {
                            0 -> {
                            }
                            1 -> {
                                println("Number too lowwdqw" + (calendarItems[position]?.bezeichnung ?: ""))
                            }
                            2 -> println("Number too low")
                            3 -> println("Number correct")
                            4 -> {
                                println("Number too high, but acceptable")
                            }
                            else -> {
                                println("Number too high")
                            }
                        }
                    }

                    // A long press only prints and opens nothing.
                    override fun onItemLongClick(view: View, position: Int) {
                        print("wvdveveerv")
                    }
                })
        )
    }

    /**
     * Looks up and styles the views, collapses the filter banner, and leaves the search button
     * disabled. It sets up the toolbar and its back arrow, wires the search button to the filter
     * screen, and finally requests the filter choices.
     */
    private fun initView() {
        val calendarToolbar = findViewById<Toolbar>(R.id.calendar_toolbar)
        calendarRecyclerView = findViewById(R.id.calendar_RecyclerView)
        noItemsAlertTextVIew = findViewById(R.id.calendar_no_items_alert_textView)
        noItemsFetchedTextView = findViewById(R.id.calendar_main_no_data_item_textView)
        filterActiveTitle = findViewById(R.id.calendar_filter_active_mode_title_textView)
        clearFilterMode = findViewById(R.id.calendar_filter_active_mode_cancel_button)
        activeFilterModeLayoutMain = findViewById(R.id.calendar_filter_active_mode_relativeLayout)
        calendarRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        // Color.parseColor throws IllegalArgumentException if the configured string is not a
        // colour it recognises.
        calendarRecyclerView.setBackgroundColor(Color.parseColor(mainConfig.recyclerBackgroundColor))

        mainConstraintLayout = findViewById(R.id.calendar_main_activity_coordinatorLayout)

        val itemDecorator = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be loaded.
        itemDecorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.item_divider_shape)!!)
        calendarRecyclerView.addItemDecoration(itemDecorator)

        clearFilterMode.setOnClickListener(ClearFilterClickListener(this))

        // The screen starts unfiltered, so the banner starts collapsed, matching filterState =
        // false.
        filterModeViewHide()

        noItemsAlertTextVIew.visibility = View.GONE
        noItemsFetchedTextView.visibility = View.GONE

        val swipeToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer)
        swipeToRefreshLayout.isEnabled = true

        searchIconImageView = findViewById(R.id.calendar_toolbar_search_imageView)
        searchIconImageView.setColorFilter(Color.GRAY)
        // The search button starts grey and disabled, so it cannot open the filter screen at this
        // point.
        searchIconImageView.isEnabled = false

        setSupportActionBar(calendarToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(calendarToolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        calendarToolbar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })

        //toolbar
        setSupportActionBar(calendarToolbar)
        val calendarMainActionBar = supportActionBar
        if (calendarMainActionBar != null) {
            setSupportActionBar(calendarToolbar)
            calendarMainActionBar.setDisplayHomeAsUpEnabled(true)
            calendarMainActionBar.setDisplayShowHomeEnabled(true)
            calendarToolbar.setTitleTextColor(Color.BLACK)
            calendarToolbar.setSubtitleTextColor(Color.BLACK)
            calendarMainActionBar.title = getString(R.string.calendar_title) //shows title
            // Takes the toolbar's second child as its title view; the cast throws
            // ClassCastException if that child is not a TextView.
            val titleTextView = calendarToolbar.getChildAt(1) as TextView
            titleTextView.textSize = 18f
        }

        // This listener replaces the one set earlier; both call onBackPressed.
        calendarToolbar.setNavigationOnClickListener { onBackPressed() }
        //toolbar
        val upArrow = calendarToolbar.navigationIcon
        if (upArrow != null) {
            // SRC_ATOP recolours the arrow's visible pixels with the tint and keeps their shape.
            upArrow.setColorFilter(calendarToolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)
        }
        //back arrow tint

        searchIconImageView.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val searchIconIntent = Intent(this@CalendarMainActivity, CalendarFilterActivity::class.java)
                    // Sends the current selections so the filter screen can show them again.
                    searchIconIntent.putExtra(CALENDAR_FILTER_ITEMS, calendarFilterSelectedValueItems as Serializable)
                    startActivity(searchIconIntent)
                    // slide_up animates the incoming filter screen, and stay keeps this screen
                    // still beneath it.
                    overridePendingTransition(R.anim.slide_up, R.anim.stay)
                }
            }
        )

        // The filter choices are requested once, each time the views are set up.
        jsonFetchCalendarFilterItems()
    }

    /**
     * showing progress loading view in activity
     */
    internal fun progressLoadingView() {
        // Builds and shows a new indeterminate spinner that the user can cancel and that dims the
        // screen behind it by half.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show()
    }

    /**
     * Logs the URL at warning level and sends the request asynchronously; FetchJsonCallback
     * receives the result on an OkHttp worker thread, not the main thread.
     */
    private fun fetchJson(url: String) {

        Logger.getLogger(CalendarMainActivity::class.java.name).warning(url)

        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(FetchJsonCallback(this))
    }

    /**
     * showing custom alert dialog for services not responding message
     */
    internal fun showInternetErrorDialog() {
        // The dialog's texts come from MainConfig. Its listener is attached right after show and
        // is given this activity.
        val yesNoAlert = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )
        yesNoAlert.show(supportFragmentManager, "yesNoAlert")
        yesNoAlert.setOnYesNoClick(InternetErrorDialogClickListener(this))
    }

    /**
     * fetch service from push notification deep linking
     */
    internal fun jsonFetchForNotification() {
        val url = config.calendarArticleSingleUrl(notificationItemId)

        val request = Request.Builder().url(url).build()

        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                // The body is read once into a string; a missing body ends the callback and leaves
                // the HUD showing.
                val responseString = response.body?.string() ?: return

                val gson = GsonBuilder().create() ?: return
                try {
                    // A body starting with "<" is markup, not JSON, and is treated as a server
                    // error.
                    if (responseString.startsWith("<")) {
                        config.showCustomDialogForServerError(this@CalendarMainActivity)
                    } else {
                        try {
                            // The response wraps the entry; singleItem is what the details screen
                            // receives.
                            val obj = gson.fromJson(responseString, CalendarSinglePushItemDataModel::class.java) ?: return
                            val articleSingleDataModelJson = obj.singleItem
                            val intent = Intent(this@CalendarMainActivity, CalendarSingleItemDetailsActivity::class.java)
                            intent.putExtra(CALENDAR_ITEM, articleSingleDataModelJson as Serializable)
                            // The id is cleared before launching, so the same deep link is not
                            // opened twice.
                            notificationItemId = -1
                            hud?.dismiss()
                            startActivity(intent)

                        } catch (e: JsonSyntaxException) {
                            notificationItemId = -1
                            e.printStackTrace()
                            config.showCustomDialogForServerError(this@CalendarMainActivity)
                            hud?.dismiss()
                        }
                    }
                } catch (e: JSONException) {
                    notificationItemId = -1
                    e.printStackTrace()
                    config.showCustomDialogForServerError(this@CalendarMainActivity)
                    hud?.dismiss()
                } catch (e: IllegalStateException) {
                    hud?.dismiss()
                    e.printStackTrace()
                    showInternetErrorDialog()
                } catch (e: JsonSyntaxException) {
                    hud?.dismiss()
                    e.printStackTrace()
                    showInternetErrorDialog()
                }
            }

            // Runs on timeouts or network failure: clears the pending id, hides the HUD and shows
            // the server error dialog.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                notificationItemId = -1
                Log.e("notificationItemIdNull", " $notificationItemId")
                hud?.dismiss()
                config.showCustomDialogForServerError(this@CalendarMainActivity)
                println("failed")
            }
        })
    }


    private fun jsonFetchCalendarFilterItems() {

        // The filter choices come from a fixed URL with no paging.
        val calendarFilterUrl = config.calendarFilterUrl

        println("jsonFetchCalendarFilterItems  $calendarFilterUrl")

        val request = Request.Builder().url(calendarFilterUrl).build()

        // CalendarFilterItemsCallback is given the activity and handles the response.
        client.newCall(request).enqueue(CalendarFilterItemsCallback(this))
    }

    /**
     * receiving response for changed url for filter
     */
    private val calendarFilterResponseReceiver = object : BroadcastReceiver() {
        // Both extras must be present; casting a missing (null) extra to String throws.
        override fun onReceive(context: Context, intent: Intent) {
            val urlString = intent.getStringExtra("CALENDAR_FILTER_URL_PASS") as String
            val filterActiveState = intent.getStringExtra("CALENDAR_FILTER_ACTIVE_STATE") as String

            // parseBoolean gives true only for "true" in any letter case, so any other value means
            // the filter is off.
            filterState = java.lang.Boolean.parseBoolean(filterActiveState)

            println("urlString     $urlString")
            println("unlimitedUrl     " + config.unlimitedUrl(urlString, limitStart, limitAmount))
            println("filterActiveState     " + java.lang.Boolean.parseBoolean(filterActiveState))

            // Filter off: show the HUD and reload the default list. For example, ("false",
            // config.calendarUrl) reloads, keeps filterState false and hides the banner.
            if (!filterState) {
                progressLoadingView()
                doRefresh()
            }

            // ("true", X) with X not equal to config.calendarUrl skips the reload, stores X, shows
            // a HUD, fetches unlimitedUrl(X, 0, 10) and shows the banner. ("false", X) does both
            // the reload and this filtered fetch, then sets filterState to true.
            if (urlString == config.calendarUrl) {
                filterState = false
            } else {
                filterUrlIn = urlString
                if (filterState) progressLoadingView()
                filterState = true
                this@CalendarMainActivity.fetchJsonForFilter(
                    this@CalendarMainActivity.config.unlimitedUrl(urlString, this@CalendarMainActivity.limitStart, this@CalendarMainActivity.limitAmount)
                )
            }
            if (filterState) {
                filterModeViewShow()
            } else {
                filterModeViewHide()
            }
        }
    }

    /**
     * handling back button of action bar clicked
     */
    override fun onSupportNavigateUp(): Boolean {
        // Returning true tells the framework the up navigation was handled.
        onBackPressed()
        return true
    }

    /**
     * fetching json for filter mode
     * @param url is the url needs to be hit and fetch json data for filter
     */
    private fun fetchJsonForFilter(url: String) {
        // The size is taken before clear, so the adapter is told exactly how many old rows were
        // removed before the filtered results arrive.
        val size = calendarItems.size
        calendarItems.clear()
        adapter.notifyItemRangeRemoved(0, size)

        Logger.getLogger(CalendarMainActivity::class.java.name).warning(url)
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(FetchJsonForFilterCallback(this))
        // FetchJsonForFilterRunnable is given the activity.
        val runnable = FetchJsonForFilterRunnable(this)
        // The runnable is posted two seconds after the request is enqueued and is not tied to the
        // response, so it can run before or after FetchJsonForFilterCallback delivers data.
        Handler().postDelayed(runnable, 2000)
    }

    /**
     * adding new data at bottom of recyclerView which is appearing in view
     */
    override fun onLoadMore(position: Int) {
        //Initially assign url to limited amount default web call
        val unlimitedUrl = Ref.ObjectRef<String?>()

        // Runs only once the list has at least ten entries. For example, with 10 items, index is
        // 10, the null row goes to position 10, and notifyItemInserted(10) runs. With 7 items
        // nothing is added.
        if (calendarItems.size > 9) {
            val index = calendarItems.size
            calendarItems.add(null)
            // Posting on the view delays the insert notification until after this call returns.
            calendarRecyclerView.post(Runnable { adapter.notifyItemInserted(calendarItems.size - 1) })
            Handler().postDelayed(LoadMoreRunnable(this, unlimitedUrl, index), 3000)
        } else {
            Log.e("toast reform", "Max 10")
        }
        Log.e("toast reform", "Max 10")
    }

    /**
     * is used to refresh all data on call
     */
    internal fun doRefresh() {
        noItemsFetchedTextView.visibility = View.GONE
        mHandler.postDelayed(DoRefreshRunnable(this), 2000)
        val runnable = Runnable {
            hud?.dismiss()
        }
        Handler().postDelayed(runnable, 2000)
    }

    /**
     * show snack bar for no more items
     */
    internal fun noMoreItemsSnackBar() {
        // Long-duration snackbar with the configured message and an empty action label.
        val snackbar = Snackbar
                .make(mainConstraintLayout, mainConfig.noMoreItemSnackBarMessage, Snackbar.LENGTH_LONG)
                .setAction("", NoMoreItemsSnackbarClickListener)
        val snackbarView = snackbar.view
        val textView = snackbarView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        // The message is kept to a single line.
        textView.maxLines = 1
        // NoMoreItemsSnackbarCallback receives the snackbar's show and dismiss events.
        snackbar.setCallback(NoMoreItemsSnackbarCallback())
        snackbar.show()
    }

    /**
     * hiding filter mode view and screen state to default
     */
    internal fun filterModeViewHide() {
        // Clears the title and shrinks the clear button and the banner, then removes the banner
        // from layout.
        filterActiveTitle.text = ""
        filterActiveTitle.requestLayout()
        clearFilterMode.layoutParams.height = 0
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = -10
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.GONE
    }

    /**
     * setting view for filter activated state
     */
    private fun filterModeViewShow() {
        filterActiveTitle.text = mainConfig.filterActiveTitle
        filterActiveTitle.requestLayout()
        clearFilterMode.setBackgroundColor(Color.TRANSPARENT)
        // LayoutParams heights are in pixels, so these sizes do not scale with screen density.
        clearFilterMode.layoutParams.height = 95
        clearFilterMode.requestLayout()
        activeFilterModeLayoutMain.layoutParams.height = 120
        activeFilterModeLayoutMain.requestLayout()
        activeFilterModeLayoutMain.visibility = View.VISIBLE
    }

    override fun onOkClicked(dialog: GeneralDialogFragment) {
        println("onOkClicked")
        // While a filter is active, OK fetches nothing, so the filtered list stays as it is.
        if (!filterState) {
            val calendarUrl = config.calendarUrl(limitStart, limitAmount)
            fetchJson(calendarUrl)
        }
    }

    override fun onCancelClicked(dialog: GeneralDialogFragment) {
        println("onCancelClicked")
        // runOnUiThread runs the block at once on the main thread, or posts it there from any
        // other thread.
        runOnUiThread { hud?.dismiss() }
    }

    internal fun clearFilterArray() {
        // Removes the stored filter selections from the default shared preferences; onDestroy also
        // removes the same key through the SharedPreference wrapper.
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.baseContext)
        val preferenceEditor = sharedPrefs.edit()
        preferenceEditor.remove("CALENDAR_FILTER_MODEL_ITEMS")
        preferenceEditor.apply()
    }

    override fun onPause() {
        super.onPause()

        println("calendar main onPause")
        //hide the progressBar
        val runnable = Runnable {
            hud?.dismiss()
        }
        Handler().postDelayed(runnable, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        println("calendar main onDestroy")
        // Stored filter selections, search text and date range are cleared so the next instance of
        // this screen starts unfiltered.
        clearFilterArray()
        sharedPreference.removeValue("CALENDAR_FILTER_MODEL_ITEMS")
        // Unregisters the same receiver object that onCreate registered.
        NotificationCenter.removeObserver(this, calendarFilterResponseReceiver)
        sharedPreference.removeValue("CALENDAR_SEARCH_TEXT")
        sharedPreference.removeValue("CALENDAR_FILTER_FROM_DATE")
        sharedPreference.removeValue("CALENDAR_FILTER_TILL_DATE")
    }

    companion object {
        /**
         * Intent extra keys under which this class sends one entry and the filter selections.
         */
        const val CALENDAR_ITEM = "CALENDAR_ITEM"
        const val CALENDAR_FILTER_ITEMS = "CALENDAR_FILTER_ITEMS"
    }
}
