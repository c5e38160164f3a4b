/*
 * Shows a list of weather entries downloaded as JSON from config.weatherUrl. On creation it sets
 * up the toolbar, a pull-to-refresh container and a RecyclerView, shows a spinning progress
 * overlay and starts an OkHttp request. Gson parses the response into WeatherDataModel; on the UI
 * thread the forecast entries are appended to weatherItems, the current conditions go into
 * weatherTodayObject, and a new WeatherItemsListAdapter is attached. Tapping a row opens
 * WeatherDetailsActivity with either the current conditions or the forecast entry at that
 * position. A pull clears the list and repeats the request after a two-second delay, and network
 * or Gson failures open a yes/no dialog whose yes button calls fetchJson again.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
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
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherDetailsActivity.WeatherDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.kaopiz.kprogresshud.KProgressHUD

import java.io.IOException
import java.io.Serializable
import java.util.Random
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Holds the list state shared by the first load, pull-to-refresh and the retry dialog, and
 * rebuilds the adapter after each successful response instead of updating it in place.
 */
class WeatherMainActivity : AppCompatActivity() {

    /**
     * Its pull gesture calls doRefresh. Its spinner is cleared only inside doRefresh's callbacks,
     * never by fetchJson.
     */
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    internal lateinit var weatherRecyclerView: RecyclerView
    /**
     * Created with no arguments in initView, which runs on the main thread, so the runnable posted
     * by doRefresh also runs on the main thread.
     */
    private lateinit var mHandler: Handler
    private var sharedPreference: SharedPreference? = null

    lateinit var adapter: WeatherItemsListAdapter
    private lateinit var mRandom: Random

    private val mainConfig = MainConfig()

    internal val config = AppConfig()
    private val helper = HelperDate()

    /**
     * A single client serves the first load, refreshes and retries: 10-second connect and write
     * timeouts, a 30-second read timeout, and retry on connection failure enabled.
     */
    internal val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    /**
     * Created and shown by progressLoadingView. It is dismissed after a parsed response in
     * fetchJson, or when the dialog's no button is pressed.
     */
    internal var hud: KProgressHUD? = null
    /**
     * The same list instance is passed to every adapter built here. Entries are added only in
     * UI-thread runnables and cleared only in doRefresh's main-thread runnable. fetchJson appends
     * without clearing, so only doRefresh empties it.
     */
    var weatherItems = mutableListOf<VorhersageEntity>()
    /**
     * Stays null until a response is parsed. While it is null, a tap on row 0 takes the forecast
     * branch instead of the current-conditions branch.
     */
    internal var weatherTodayObject : AktuellEntity? = null

    /**
     * setContentView must run before initView, because initView looks up the toolbar, list and
     * swipe container by id and would get no views without the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.weather_main_activity)
        setUpLayoutForDeviceType()
        initView()
    }

    private fun setUpLayoutForDeviceType() {
        // When the boolean resource is true, the screen is locked to portrait. Otherwise the
        // orientation is left to the system and only a log line is written.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 ${javaClass.name}")
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  ${javaClass.name}")
        }
    }

    /**
     * Wires all views, then starts the first download last, so the adapter is attached only after
     * the listeners and decorations are in place.
     */
    private fun initView() {

        // KProgress init
        progressLoadingView()

        mRandom = Random()
        mHandler = Handler()

        val mToolBarTV: Toolbar = findViewById<View>(R.id.weather_toolbar) as Toolbar

        weatherRecyclerView = findViewById<View>(R.id.weather_RecyclerView) as RecyclerView
        weatherRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        // Color.parseColor throws IllegalArgumentException if the configured string is not a
        // colour it can parse.
        weatherRecyclerView.setBackgroundColor(Color.parseColor(mainConfig.recyclerBackgroundColor))

        swipeToRefreshLayout = findViewById<View>(R.id.weather_swipeContainer) as SwipeRefreshLayout
        // Enabled here. The only other place that sets this flag is doRefresh, which turns it off
        // when a refresh returns no forecast entries.
        swipeToRefreshLayout.isEnabled = true
        swipeToRefreshLayout.setOnRefreshListener { this.doRefresh() }

        val dividerItemDecoration = DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL)

        // getDrawable returns a nullable result, and the following line unwraps it with !!, so the
        // divider resource must resolve or initView throws.
        val mDrawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.item_divider_shape)

        // divider line between cells
        dividerItemDecoration.setDrawable(mDrawable!!)
        weatherRecyclerView.addItemDecoration(dividerItemDecoration)

        //Click and long click listener on recycler view items
        val ValueEventListener = object : DashboardRecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                Log.e("toast reform", "$position. item clicked.")
                val detailsActivity = Intent(this@WeatherMainActivity, WeatherDetailsActivity::class.java)

                // Position 0 sends the current-conditions object instead of a forecast entry;
                // every other position, and row 0 without current conditions (the adapter then
                // shows forecast entry 0 there), indexes weatherItems directly, so the list must
                // stay aligned with adapter positions.
                when {
                    position == 0 && weatherTodayObject != null -> {
                        // The value stored under WEATHER_ITEM_FIRST tells which key holds the
                        // payload. With WEATHER_ITEM_FIRST the payload is under
                        // WEATHER_ITEM_TODAY; with WEATHER_ITEM_ELSE it is under WEATHER_ITEM.
                        detailsActivity.putExtra(WEATHER_ITEM_FIRST, WEATHER_ITEM_FIRST)
                        detailsActivity.putExtra(WEATHER_ITEM_TODAY, weatherTodayObject as Serializable)

                    }
                    else -> {
                        println("Number too high")
                        //Passing the serializable object between two activities
                        detailsActivity.putExtra(WEATHER_ITEM_FIRST, WEATHER_ITEM_ELSE)
                        detailsActivity.putExtra(WEATHER_ITEM, weatherItems[position] as Serializable)

                    }

                }
                startActivity(detailsActivity)

            }

            override fun onItemLongClick(view: View, position: Int) {
                print("wvdveveerv")
            }
        }
        // Clicks and long clicks reach the listener object above through this touch listener.
        weatherRecyclerView.addOnItemTouchListener(DashboardRecyclerItemClickListener(this@WeatherMainActivity, weatherRecyclerView, ValueEventListener))

        setSupportActionBar(mToolBarTV)
        val actionBar = this.supportActionBar
        if (actionBar != null) {
            setSupportActionBar(mToolBarTV)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        mToolBarTV.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })

        //toolbar
        setSupportActionBar(mToolBarTV)
        // Repeats the action bar setup and also sets black title and subtitle colours and the
        // weather title. It assumes the toolbar's first child is a TextView, so it can set that
        // child to 18sp; any other first child makes the cast throw.
        val actionBar1 = this.supportActionBar
        if (actionBar1 != null) {
            setSupportActionBar(mToolBarTV)
            actionBar1.setDisplayHomeAsUpEnabled(true)
            actionBar1.setDisplayShowHomeEnabled(true)
            mToolBarTV.setTitleTextColor(Color.BLACK)
            mToolBarTV.setSubtitleTextColor(Color.BLACK)
            actionBar1.title = getString(R.string.weather_title)
            (mToolBarTV.getChildAt(0) as TextView).textSize = 18f
        }
        // Setting the navigation listener again replaces the one set earlier; both call
        // onBackPressed.
        mToolBarTV.setNavigationOnClickListener { onBackPressed() }

        //change back default action button color
        val d = mToolBarTV.navigationIcon
        // navigationIcon is null when the toolbar has no navigation button, which is why the tint
        // call uses a safe call. SRC_ATOP recolours the arrow with colorDefaultTint.
        d?.setColorFilter(mToolBarTV.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)

        fetchJson(config.weatherUrl)

    }

    /**
     * Shown at once, before any request starts. Because it is cancellable, the user can dismiss it
     * without waiting for the download.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show()
    }

    /**
     * enqueue runs the request off the main thread, and both callbacks run on OkHttp's worker
     * thread. That is why list and adapter changes are posted with runOnUiThread. Each call
     * appends the parsed entries to whatever weatherItems already holds.
     */
    internal fun fetchJson(url: String) {
        println("weather $url")

        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {

                e.printStackTrace()
                println("failed")

                // Opens the retry dialog. Its yes button calls this method again with the same
                // URL.
                this@WeatherMainActivity.showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                // A missing body ends the callback with nothing else done, so the progress overlay
                // stays visible.
                val body = response.body?.string() ?: return

                val gson = GsonBuilder().create()

                try {
                    when {
                        // A body starting with "<" is treated as markup rather than JSON and
                        // handed to the server-error dialog. This path also leaves the overlay up.
                        body.startsWith("<") -> {
                            config.showCustomDialogForServerError(this@WeatherMainActivity)
                        }
                        else -> {

                            // Gson returns null for empty input. A null feed ends processing here
                            // with the overlay still shown.
                            val weatherFeed = gson.fromJson(body, WeatherDataModel::class.java) ?: return
                            weatherFeed.let {
                                // The entry count is read on the worker thread. The UI runnable
                                // then copies exactly that many entries by index.
                                it.items.hwwetter.vorhersageEntity.size.let { i ->
                                weatherTodayObject = weatherFeed.items.hwwetter.aktuell

                                runOnUiThread {
                                    // Added on the UI thread, so no layout pass sees them before
                                    // the adapter does.
                                    for (index in 0 until i) {
                                        weatherItems.add(it.items.hwwetter.vorhersageEntity[index])
                                        println("ejniu    ${weatherItems.size}")
                                        println("items in    ${weatherItems[index].bewoelkung}")
                                    }
                                    // Create a new adapter for the loaded weather items
                                    adapter = WeatherItemsListAdapter(
                                            recyclerView = weatherRecyclerView,
                                            activity = this@WeatherMainActivity,
                                            weatherObject = weatherItems,
                                            weatherTodayObject = weatherFeed.items.hwwetter.aktuell)
                                    // Set the adapter on the recycler view so the list can be populated in the user interface
                                    weatherRecyclerView.adapter = adapter
                                }

                                // Runs on the worker thread right after the UI runnable is posted,
                                // so the overlay may close before the new adapter is attached.
                                hud?.dismiss()
                            }
                        }
                    }

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    // A Gson syntax error or IllegalStateException opens the retry dialog. A
                    // JSONException, caught above, is only printed.
                    this@WeatherMainActivity.showInternetErrorDialog()
                    e.printStackTrace()
                } catch (e: JsonSyntaxException) {
                    this@WeatherMainActivity.showInternetErrorDialog()
                    e.printStackTrace()
                }
            }

        })
    }

    /**
     * Runs on the main handler after a 2000 ms delay (1 * 2000). The list is emptied and the
     * removal reported before the request starts, so the screen stays empty while the request is
     * in flight. No progress overlay is used; only the swipe spinner shows.
     */
    private fun doRefresh() {
        mHandler.postDelayed({

            // The size is read before clear(). For example, with 7 entries the call reports
            // removal of rows 0 to 6, which could no longer be computed after clearing.
            val currentSize = weatherItems.size
            weatherItems.clear()
            // Skipped when no adapter exists yet, for example after a failed first load.
            if (::adapter.isInitialized) adapter.notifyItemRangeRemoved(0, currentSize)


            // Uses the same URL as the first load, so a refresh replaces the whole dataset rather
            // than fetching more.
            val url = config.weatherUrl


            //WebService call
            val request = Request.Builder().url(url).build()
            client.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {

                    // Returning here or on a null feed leaves the refresh indicator spinning
                    // because isRefreshing is not reset on these two paths.
                    val body1 = response.body?.string() ?: return

                    val gson = GsonBuilder().create()

                    try {
                        when {
                            body1.startsWith("<") ->
                            {
                                // The spinner is stopped on the UI thread first, then the
                                // server-error dialog is shown, matching the failure path below.
                                runOnUiThread { swipeToRefreshLayout.isRefreshing = false }
                                config.showCustomDialogForServerError(this@WeatherMainActivity)
                            }
                            else -> {
                                val weatherFeed = gson.fromJson(body1, WeatherDataModel::class.java) ?: return

                                weatherFeed.let {
                                    it.items.hwwetter.vorhersageEntity.size.let { i ->
                                        runOnUiThread {
                                            // Added on the UI thread, so no layout pass sees them
                                            // before the adapter does.
                                            for (index in 0 until i) {
                                                weatherItems.add(it.items.hwwetter.vorhersageEntity[index])
                                            }
                                            // The adapter is rebuilt so row 0 shows the refreshed
                                            // current conditions along with the reloaded list.
                                            weatherTodayObject = weatherFeed.items.hwwetter.aktuell
                                            adapter = WeatherItemsListAdapter(
                                                    recyclerView = weatherRecyclerView,
                                                    activity = this@WeatherMainActivity,
                                                    weatherObject = weatherItems,
                                                    weatherTodayObject = weatherFeed.items.hwwetter.aktuell)
                                            weatherRecyclerView.adapter = adapter

                                            /*  Stop the refresh indicator once the data has been reloaded,
                                       otherwise it will be displayed indefinitely*/
                                            swipeToRefreshLayout.isRefreshing = false
                                            // Looks up the same container already held in
                                            // swipeToRefreshLayout. An empty forecast list
                                            // disables the pull gesture, and since only initView
                                            // sets it back to true, later pulls no longer call
                                            // doRefresh.
                                            val swipeContainer = findViewById<SwipeRefreshLayout>(R.id.weather_swipeContainer)
                                            swipeContainer.isEnabled = weatherFeed.items.hwwetter.vorhersageEntity.isNotEmpty()
                                        }

                                    }
                                }
                            }

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        this@WeatherMainActivity.showInternetErrorDialog()
                        e.printStackTrace()
                    } catch (e: JsonSyntaxException) {
                        this@WeatherMainActivity.showInternetErrorDialog()
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    // Stops the spinner. The list was already cleared, so it stays empty unless
                    // the dialog's yes button reloads it through fetchJson.
                    runOnUiThread { swipeToRefreshLayout.isRefreshing = false }
                    println("failed")

                    this@WeatherMainActivity.showInternetErrorDialog()
                }
            })

        }, (1 * 2000).toLong())
    }

    /**
     * Builds the yes/no dialog from MainConfig texts. show() is wrapped in try because the
     * fragment manager throws if the state has already been saved, for example when the activity
     * is in the background.
     */
    internal fun showInternetErrorDialog() {
        val editNameDialog = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo, 2)
        try {
            editNameDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {

            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        // Attached after show(). The callbacks are only needed once the user presses a button.
        editNameDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                //Weather
                val url = config.weatherUrl
                // Reloads through fetchJson, which appends to weatherItems and attaches a new
                // adapter on success.
                fetchJson(url)
            }

            override fun onNoClicked() {
                println("onNoClicked")

                runOnUiThread {
                    // Declining only closes the progress overlay. The list keeps whatever it held
                    // before.
                    hud?.dismiss()
                }
            }
        })
    }

    /**
     * Intent extra keys used for the row tap. WEATHER_ITEM_FIRST and WEATHER_ITEM_ELSE are also
     * the possible values of the WEATHER_ITEM_FIRST extra.
     */
    companion object {
        const val WEATHER_ITEM = "WEATHER_ITEM"
        const val WEATHER_ITEM_FIRST = "WEATHER_ITEM_FIRST"
        const val WEATHER_ITEM_TODAY = "WEATHER_ITEM_TODAY"
        const val WEATHER_ITEM_ELSE = "WEATHER_ITEM_ELSE"
    }
}
