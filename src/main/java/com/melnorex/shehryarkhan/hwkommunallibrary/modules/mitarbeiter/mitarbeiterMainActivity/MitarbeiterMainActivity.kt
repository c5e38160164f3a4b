/*
 * Loads a list of MitarbeiterItemsEntity records as JSON from config.mitarbeiterUrl and shows them
 * in a WildScrollRecyclerView with a section bar. onCreate calls initView, which builds the
 * progress HUD, the list and the toolbar, then calls fetchJson. fetchJson parses the response with
 * Gson into MitarbeiterDataModel, appends the items on the UI thread to the shared
 * mitarbeiterItems list and attaches a new adapter over that list. Pull-to-refresh runs doRefresh,
 * which empties the same list, fetches again and notifies the existing adapter. Network and parse
 * failures show a yes/no dialog whose yes button calls fetchJson again, and tapping a row opens
 * MitarbeiterDetailsActivity with the tapped entity.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterDetailsActivity.MitarbeiterDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.Gravity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.popup.SectionLetterPopup
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.view.WildScrollRecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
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

class MitarbeiterMainActivity : AppCompatActivity() {
    /**
     * Assigned only inside fetchJson's UI-thread block. doRefresh calls notify methods on it,
     * which relies on pull-to-refresh staying disabled until a load that returned items has set
     * it.
     */
    lateinit var adapter: MitarbeiterItemsListAdapter
    /**
     * Shown in initView. It is dismissed after fetchJson parses a non-HTML body into a model, or
     * when the error dialog's No button is pressed.
     */
    internal var hud: KProgressHUD? = null
    /**
     * Created in initView on the main thread, so the block doRefresh posts also runs on the main
     * thread, where the list and adapter may be changed.
     */
    private lateinit var mHandler: Handler
    private var mRandom: Random? = null
    internal lateinit var mitarbeiterRecyclerView: WildScrollRecyclerView
    private var sharedPreference: SharedPreference? = null
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    val mSections = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#")
    private val mainConfig = MainConfig()
    internal val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Shared by fetchJson and doRefresh. Connect and write give up after 10 s and read after 30 s,
     * and an IOException from any of these reaches onFailure and the retry dialog.
     */
    internal val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    /**
     * The same list object is handed to the adapter, so changes made here in place are what the
     * adapter shows. It is changed only in runOnUiThread blocks and in the handler block, and
     * click positions index straight into it.
     */
    var mitarbeiterItems: MutableList<MitarbeiterItemsEntity> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mitarbeiter_main_activity)
        // The boolean resource can differ by device configuration; only when it is true is the
        // screen locked to portrait.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name)
        }

        initView()
    }

    /**
     * The order matters: the HUD goes up first so it covers the load, and the layout manager is
     * set before any adapter. fetchJson comes last because its callback uses
     * mitarbeiterRecyclerView and swipeToRefreshLayout, which must already be looked up.
     */
    private fun initView() {
        progressLoadingView()

        mRandom = Random()
        mHandler = Handler()

        val mToolbar: Toolbar = findViewById(R.id.mitarbeiter_toolbar)

        mitarbeiterRecyclerView = findViewById(R.id.mitarbeiter_RecyclerView)
        mitarbeiterRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        // Color.parseColor throws IllegalArgumentException if the configured string is not a
        // colour it can parse.
        mitarbeiterRecyclerView.setBackgroundColor(Color.parseColor(mainConfig.recyclerBackgroundColor))
        swipeToRefreshLayout = findViewById(R.id.mitarbeiter_swipeContainer)
        //creating recyclerView an handy Index Sorter
        recyclerViewIndexScroll()
        // Pull-to-refresh starts disabled; a load that returns items turns it on.
        swipeToRefreshLayout.isEnabled = false
        swipeToRefreshLayout.setOnRefreshListener {
            doRefresh()
        }

        //Divider between recyclerView items
        val dividerItemDecoration = DividerItemDecoration(
                this@MitarbeiterMainActivity,
                DividerItemDecoration.VERTICAL
        )
        val divider = ContextCompat.getDrawable(this@MitarbeiterMainActivity, R.drawable.item_divider_shape)
        // The divider drawable must exist; a null from getDrawable makes the !! throw here.
        dividerItemDecoration.setDrawable(divider!!)

        mitarbeiterRecyclerView.addItemDecoration(dividerItemDecoration)

        mitarbeiterRecyclerView.addOnItemTouchListener(
                DashboardRecyclerItemClickListener(this@MitarbeiterMainActivity, mitarbeiterRecyclerView,
                        object : DashboardRecyclerItemClickListener.OnItemClickListener {
                            // position is an adapter position. It maps one to one onto
                            // mitarbeiterItems because the adapter was built over that list in the
                            // same order.
                            override fun onItemClick(view: View, position: Int) {
                                Log.e("toast reform", "$position. item clicked.")
                                //Go to Next Activity
                                val intent = Intent(this@MitarbeiterMainActivity, MitarbeiterDetailsActivity::class.java)
                                val mitarbeiterEntity = mitarbeiterItems[position]
                                // The entity is passed as a Serializable extra under
                                // MITARBEITER_ITEM. If MitarbeiterItemsEntity did not implement
                                // Serializable, this cast would throw ClassCastException.
                                intent.putExtra(MITARBEITER_ITEM, mitarbeiterEntity as Serializable)
                                startActivity(intent)


                                when (position) {
                                    0 -> {
                                    }
                                    1 -> {
                                        println("Number too lowwdqw" + (mitarbeiterItems[position]?.vorname ?: ""))
                                    }
                                    2 -> {
                                        println("Number too low")
                                    }
                                    3 -> {
                                        println("Number correct")
                                    }
                                    4 -> {
                                        println("Number too high, but acceptable")
                                    }
                                    else -> {
                                        println("Number too high")
                                    }
                                }


                            }
                            override fun onItemLongClick(view: View?, position: Int) {
                                print("wvdveveerv")
                            }
                        })
                )
        // Makes the toolbar the action bar so that supportActionBar is non-null below and the up
        // arrow and home display can be enabled.
        setSupportActionBar(mToolbar)
        val actionBar = supportActionBar
        actionBar?.let {
            setSupportActionBar(mToolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        // The navigation (up) arrow behaves like the Back button. A later
        // setNavigationOnClickListener call replaces this listener with the same action.
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        setSupportActionBar(mToolbar)
        val mActionBar = supportActionBar
        mActionBar?.let {
            setSupportActionBar(mToolbar)
            mActionBar.setDisplayHomeAsUpEnabled(true)
            mActionBar.setDisplayShowHomeEnabled(true)
            mToolbar.setTitleTextColor(Color.BLACK)
            mToolbar.setSubtitleTextColor(Color.BLACK)


            mActionBar.title = getString(R.string.mitarbeiter_title)
            // Assumes the toolbar's first child is its title TextView; any other view type there
            // throws ClassCastException.
            val mTextView = mToolbar.getChildAt(0) as TextView
            mTextView.textSize = 18F
        }

        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // The navigation icon can be null when no up arrow is shown, so the tint is applied only
        // when it exists.
        val navIcon = mToolbar.navigationIcon
        if (navIcon != null) {
            navIcon.setColorFilter(mToolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)
        }

        fetchJson(config.mitarbeiterUrl)

    }


    /**
     * Indeterminate spinner that the user can cancel, dimming the screen behind it by half and
     * shown at once.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this@MitarbeiterMainActivity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show()

    }

    /**
     * Asynchronous request; OkHttp calls the callbacks on a background thread, so list and view
     * changes are posted with runOnUiThread. Items are appended and never cleared here, so a
     * second call, such as a retry from the dialog, adds a second copy of any items already
     * present.
     */
    internal fun fetchJson(url: String) {
        println("mitr $url")
        val request = Request.Builder().url(url).build()
        client.newCall(request)
                .enqueue(object : Callback {
                    // Any IOException, including a timeout from the client's limits, leads to the
                    // retry dialog.
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        println("failed")
                        showInternetErrorDialog()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body
                        // With no response body nothing further happens, and the HUD stays up.
                        if (body != null) {
                            // string() reads the whole body and can only be called once per
                            // response.
                            val json = body.string()
                            val gson: Gson = GsonBuilder().create()
                            try {
                                // an HTML answer means the server reported an error
                                if (json.startsWith("<")) {
                                    config.showCustomDialogForServerError(this@MitarbeiterMainActivity)
                                } else {
                                    // Gson returns null for an empty body. The return then leaves
                                    // the callback with the HUD still shown and the list
                                    // unchanged.
                                    val contributionFeed: MitarbeiterDataModel = gson.fromJson(json, MitarbeiterDataModel::class.java) ?: return
                                    this@MitarbeiterMainActivity.runOnUiThread(Runnable {
                                        // Added on the UI thread, so no layout pass sees them
                                        // before the adapter does.
                                        contributionFeed.items.indices.forEach {
                                            mitarbeiterItems.add(contributionFeed.items[it])
                                            println("ejniu    " + mitarbeiterItems.size)
                                            println("items in    " + mitarbeiterItems[it]!!.nachname)
                                        }
                                        // The adapter is built over the same list reference, so
                                        // doRefresh can later change the list in place and only
                                        // notify this adapter.
                                        adapter = MitarbeiterItemsListAdapter(mitarbeiterRecyclerView, this@MitarbeiterMainActivity, mitarbeiterItems)
                                        mitarbeiterRecyclerView.adapter = adapter
                                        adapter.items = mitarbeiterItems
                                        // The section-bar setup is applied again now that an
                                        // adapter is attached.
                                        recyclerViewIndexScroll()
                                        // For example, a feed with zero items keeps
                                        // pull-to-refresh off, which also keeps doRefresh from
                                        // running before the adapter exists.
                                        swipeToRefreshLayout.isEnabled = contributionFeed.items.isNotEmpty()
                                    })

                                    // Reached only when the body parsed to a non-null model. On
                                    // the parse-exception paths the HUD is left for the retry
                                    // dialog's No button to dismiss.
                                    hud?.dismiss()
                                }

                            }catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                                showInternetErrorDialog()
                            } catch (e: JsonSyntaxException) {
                                e.printStackTrace()
                                showInternetErrorDialog()
                            }
                        }
                    }
                })
    }

    /**
     * Configures the section bar with resource ids for colour, text size and padding, a sans-serif
     * typeface and right-hand placement, with digit sections not collapsed. It is called from
     * initView and again after each adapter is attached.
     */
    internal fun recyclerViewIndexScroll() {


        mitarbeiterRecyclerView.setTextColor(R.color.colorMitarbeiterAtoZScroll)
        mitarbeiterRecyclerView.setTextSize(R.dimen.textRegular)
        mitarbeiterRecyclerView.setTextTypeFace(Typeface.SANS_SERIF)
        mitarbeiterRecyclerView.setHighlightColor(R.color.colorMitarbeiterAtoZScroll)
        mitarbeiterRecyclerView.setHighlightTextSize(R.dimen.textRegular)
        mitarbeiterRecyclerView.setSectionBarPaddingLeft(R.dimen.padding)
        mitarbeiterRecyclerView.setSectionBarPaddingRight(R.dimen.padding)
        mitarbeiterRecyclerView.setSectionBarCollapseDigital(false)
        mitarbeiterRecyclerView.setSectionBarGravity(Gravity.RIGHT)

        // Installs a SectionLetterPopup built from the view's context with white text colour,
        // popup text size, bold default typeface, a background drawable and padding.
        mitarbeiterRecyclerView.setSectionPopup(
                SectionLetterPopup(
                        mitarbeiterRecyclerView.context,
                        R.color.colorWhite,
                        R.dimen.textPopup,
                        Typeface.DEFAULT_BOLD,
                        R.drawable.bg_wild_scroll,
                        R.dimen.padding
                )
        )

    }

    /**
     * Runs when the user pulls down. After 2000 ms on the main thread it empties the list, then
     * fetches. On success the new items go into the existing adapter, and the spinner is stopped
     * in both callbacks.
     */
    private fun doRefresh() {
        mHandler.postDelayed({
            // The size is taken before clear(); afterwards it would be 0 and the removal range
            // would be empty. With 40 items the call is notifyItemRangeRemoved(0, 40).
            val _size = mitarbeiterItems.size
            mitarbeiterItems.clear()
            adapter.notifyItemRangeRemoved(0, _size)

            val requestURL: String = config.mitarbeiterUrl
            val request = Request.Builder().url(requestURL).build()
            // make call
            client.newCall(request)
                    .enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            e.printStackTrace()
                            println("failed")
                            // isRefreshing is a view property, so it is changed on the UI thread.
                            this@MitarbeiterMainActivity.runOnUiThread { swipeToRefreshLayout.isRefreshing = false }
                            showInternetErrorDialog()
                        }

                        override fun onResponse(call: Call, response: Response) {
                            // The spinner stops as soon as any response arrives, before the body
                            // is read or parsed.
                            this@MitarbeiterMainActivity.runOnUiThread { swipeToRefreshLayout.isRefreshing = false }
                            val body = response.body
                            if (body != null) {
                                val json = body.string()
                                val gson = GsonBuilder().create()
                                try {

                                    // an HTML answer means the server reported an error
                                    if (json.startsWith("<")) {
                                        config.showCustomDialogForServerError(this@MitarbeiterMainActivity)
                                    } else {
                                        // On an empty body the method returns, leaving the list
                                        // empty.
                                        val contributionFeed = gson.fromJson(json, MitarbeiterDataModel::class.java) ?: return
                                        this@MitarbeiterMainActivity.runOnUiThread(Runnable {
                                            // Added on the UI thread, so no layout pass sees them
                                            // before the adapter does.
                                            contributionFeed.items.indices.forEach {
                                                mitarbeiterItems.add(contributionFeed.items[it])
                                            }
                                            // The list was emptied at the start of the refresh, so
                                            // its size now equals the number just inserted. With
                                            // 25 new items the call is notifyItemRangeInserted(0,
                                            // 25).
                                            adapter.notifyItemRangeInserted(0, mitarbeiterItems.size)
                                            swipeToRefreshLayout.isRefreshing = false
                                            val swipeToRefreshLayout: SwipeRefreshLayout = findViewById(R.id.mitarbeiter_swipeContainer)
                                            // Zero returned items turn pull-to-refresh off again.
                                            swipeToRefreshLayout.isEnabled = contributionFeed.items.isNotEmpty()
                                        })
                                    }

                                }catch (e: JSONException) {
                                    e.printStackTrace()
                                }catch (e: IllegalStateException) {
                                    e.printStackTrace()
                                    showInternetErrorDialog()
                                }catch (e: JsonSyntaxException) {
                                    e.printStackTrace()
                                    showInternetErrorDialog()
        } }
                        }
                    })
        },
        2000
        )
    }

    //Show alert Dialog if Internet not available
    internal fun showInternetErrorDialog() {
        // Title, message and both button labels come from MainConfig.
        val alertDialogFragment = CustomAlertDialogFragment.newInstance(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo,
                2
        )
                // DialogFragment.show throws IllegalStateException once the activity state has
                // been saved; the exception is caught and logged rather than crashing.
                try {
                    alertDialogFragment.show(supportFragmentManager, "yesNoAlert")
                } catch (illegalStateException: Exception) {
                    Log.e("e", illegalStateException.printStackTrace().toString())
                }

        // Yes starts a fresh fetchJson, which appends to whatever the list already holds. No only
        // dismisses the HUD, on the UI thread.
        alertDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                fetchJson(config.mitarbeiterUrl)
            }
            override fun onNoClicked() {
            println("onNoClicked")
                this@MitarbeiterMainActivity.runOnUiThread(Runnable {
                    hud?.dismiss()
                })

            }
        })
    }

    companion object {
        /**
         * Intent extra key under which the tapped entity is put when MitarbeiterDetailsActivity is
         * started.
         */
        const val MITARBEITER_ITEM = "MITARBEITER_ITEM"
    }
}
