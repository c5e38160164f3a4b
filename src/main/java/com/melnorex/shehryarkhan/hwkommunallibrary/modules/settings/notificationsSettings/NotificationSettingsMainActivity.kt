/*
 * Lets the user turn push notifications on or off for each item of one category, plus a master
 * switch for the whole category. Each choice is stored in SharedPreference under the category
 * title followed by "_All" or by an item title. onCreate reads the URL and title extras, shows a
 * HUD and fetches the items with OkHttp. The response fills categoryFilterSelectedValueItems and
 * calls setDefaultsFirstTime, which reconciles the stored keys with the items and the global
 * permission flag, then builds the adapter and attaches the master listener. onSwitchClick keeps
 * the master switch in line with the rows. Leaving copies the list into GlobalApplication and
 * posts ServerSendData.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.kaopiz.kprogresshud.KProgressHUD

import java.io.IOException
import java.util.Random
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Acts as the adapter's SwitchItemToggleListener, so row toggles and permission prompts from the
 * list arrive at onSwitchClick, pushSettingsStatus and didChangeSwitchStateOnCell below.
 */
class NotificationSettingsMainActivity : AppCompatActivity(), NotificationSettingsItemsListAdapter.SwitchItemToggleListener {

    /**
     * Created only in setDefaultsFirstTime after a successful fetch; resumeFromSettings
     * dereferences it, so it must exist before that runs.
     */
    lateinit var adapter: NotificationSettingsItemsListAdapter
    internal lateinit var notificationRecyclerView: RecyclerView
    internal lateinit var sharedPreference: SharedPreference
    /**
     * Assigned inside a main-looper post in progressLoadingView, so it can still be null shortly
     * after onCreate; every dismiss checks for null first.
     */
    internal var hud: KProgressHUD? = null
    /**
     * The error dialog shown last; dismissAlert closes every other dialog tagged "yesNoAlert" but
     * spares this one.
     */
    private var currentErrorDialog: CustomAlertDialogFragment? = null
    /**
     * Set when the user is sent to the system app settings; onResume rereads the permission only
     * when this is true.
     */
    private var settingsFlag = false
    private var noItemsFetchedTextView: TextView? = null
    private var mainCoordinatorLayout: CoordinatorLayout? = null
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private val mainConfig = MainConfig()
    internal val config = AppConfig()
    private lateinit var scrollView: LockableNestedScrollView
    private val helper = HelperDate()
    private lateinit var mRandom: Random
    private lateinit var mHandler: Handler
    private lateinit var allSwitch: Switch;
    internal lateinit var allCategoryRelativeLayout: RelativeLayout
    /**
     * Connect and write time out after 10 seconds and reads after 30; a timeout ends in the
     * callback's onFailure.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    /**
     * Both come from the launching Intent; categoryTitle also picks the GlobalApplication list in
     * onBackPressed and prefixes every preference key.
     */
    internal var categoryUrl = ""
    internal var categoryTitle = ""
    /**
     * One entry per fetched item, in server order. The same list object is passed to the adapter,
     * so positions match the rows. It is written from the OkHttp callback thread during a fetch
     * and from the UI thread by the switch handlers.
     */
    var categoryFilterSelectedValueItems: MutableList<NotificationSettingsSelectedDataModel> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notification_settings_main_activity)
        // The portrait_only resource decides whether the screen is locked to portrait; otherwise
        // orientation follows the device.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Log.e("deviceInfo= Phone", "256 " + javaClass.name)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Log.e("deviceInfo= Tablet", "256  " + javaClass.name) // Tablet
        }
        // The !! requires the Intent to carry an extras Bundle: a missing key gives an empty
        // string, but absent extras throw a NullPointerException.
        categoryUrl = intent.extras?.getString("CATEGORIE_URL", "")!!
        categoryTitle = intent.extras?.getString("CATEGORIE_TITLE", "")!!
        sharedPreference = SharedPreference(this)
        mRandom = Random()
        mHandler = Handler()
        // The HUD is requested before initView starts the fetch, so it is already queued when the
        // response arrives.
        progressLoadingView()
        initView()
        swipeToRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.notification_settings_swipeContainer)
        swipeToRefreshLayout
                .setRefreshing(false);
        swipeToRefreshLayout.setEnabled(false)
    }


    private fun initView() {
        Log.e("initView", javaClass.name)
        notificationRecyclerView = findViewById<RecyclerView>(R.id.notification_settings_RecyclerView) as RecyclerView
        scrollView = findViewById<LockableNestedScrollView>(R.id.notification_settings_nestedScrollView)
        // Nested scrolling is turned off so the list scrolls with the surrounding
        // LockableNestedScrollView instead of on its own.
        notificationRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        notificationRecyclerView.setNestedScrollingEnabled(false)
        allSwitch = findViewById<Switch>(R.id.notification_settings_all_switch) as Switch
        allCategoryRelativeLayout = findViewById<RelativeLayout>(R.id.notification_settings_map_main_relativeLayout)
        // The master switch row stays hidden until setDefaultsFirstTime has built the adapter.
        allCategoryRelativeLayout.visibility = View.GONE
        toolBarView()
        // Load the categories off the main thread
        DoAsync {
              jsonFetchCategoryItems(categoryUrl)
          }
    }

    /**
     * Installs the toolbar as action bar with an up arrow, black title and subtitle, the category
     * title at 18 sp and a tinted navigation icon. The second navigation listener replaces the
     * first; both call onBackPressed, so the arrow publishes the selection just as the back key
     * does.
     */
    private fun toolBarView() {
        val toolbar = findViewById<Toolbar>(R.id.notification_settings_main_toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener(View.OnClickListener { v ->
            onBackPressed()
        })

        // Set toolbar title color
        setSupportActionBar(toolbar)
        val actionBar1 = supportActionBar
        if (actionBar1 != null) {
            setSupportActionBar(toolbar)
            actionBar1.setDisplayHomeAsUpEnabled(true)
            actionBar1.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar1.setTitle(categoryTitle)

            // Get default title text view of toolbar and set its text size
            val child = toolbar.getChildAt(0)
            // Assumes the toolbar's first child is its title TextView; any other first child makes
            // this cast throw.
            val t = child as TextView
            t.setTextSize(18f)
        }
        toolbar.setNavigationOnClickListener(View.OnClickListener { v ->
            onBackPressed()
        })

        // SRC_ATOP paints the icon's shape in colorDefaultTint; a toolbar without an icon leaves
        // drawable null and skips the tint.
        val drawable = toolbar.navigationIcon
        // Tint the navigation icon
        drawable?.setColorFilter(toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * The action-bar up button takes the same path as back, so the selection is published on
     * leaving.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * super.onBackPressed may finish the screen, but the copy and broadcast below still run in
     * this same call. A title matching neither calendarName nor newsName copies nothing, yet
     * ServerSendData is still posted with userInfo BackNotify.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Log.e("onBackPressed", "onBackPressed")

        val dispatchGroup = DispatchGroup()
        dispatchGroup.enter()
        if (categoryTitle == mainConfig.calendarName) {
            // The global list is replaced, not merged: it is cleared, then gets this screen's
            // entries with their current isOn states.
            GlobalApplication.calendarSelectedNotificationModel.clear()
            GlobalApplication.calendarSelectedNotificationModel.addAll(categoryFilterSelectedValueItems)
        } else if (categoryTitle == mainConfig.newsName) {
            GlobalApplication.newsSelectedNotificationModel.clear()
            GlobalApplication.newsSelectedNotificationModel.addAll(categoryFilterSelectedValueItems)
            Log.e("items?", GlobalApplication.newsSelectedNotificationModel.size.toString())
        }
        dispatchGroup.leave()
        dispatchGroup.notify {
            val userInfo = HashMap<String, String>()
            userInfo["BackNotify"] = "BackNotify"
            NotificationCenter.postNotification(this, NotificationType.ServerSendData, userInfo)
        }
    }

    /**
     * Posting to the main looper lets this be called from any thread; the HUD is cancellable, so
     * the user can close it while a fetch is running.
     */
    private fun progressLoadingView() {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                hud = KProgressHUD.create(this@NotificationSettingsMainActivity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show()
            }
        })
    }

    /**
     * Called from OkHttp callbacks as well as the UI thread. dismissAlert is queued first and
     * currentErrorDialog is set right after, so the delayed dismissal spares this new dialog and
     * closes older ones. Yes retries the same URL; No only stops the HUD and the refresh
     * indicator.
     */
    internal fun showInternetErrorDialog() {
        dismissAlert()
        val fragment = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, mainConfig.internetBrokenServicesActionTitleOne, mainConfig.internetBrokenServicesActionTitleTwo, 2)
        currentErrorDialog = fragment
        // show can throw, for example once the activity state has been saved; the error is only
        // logged, and the listener is still attached to the unshown fragment.
        try {
            fragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        fragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                System.out.println("onYesClicked")
                jsonFetchCategoryItems(categoryUrl)
            }

            override fun onNoClicked() {
                System.out.println("onNoClicked")
                runOnUiThread(object : Runnable {
                    override fun run() {
                        if (hud != null) {
                            hud!!.dismiss()
                        }
                        swipeToRefreshLayout.isRefreshing = false
                    }
                })

            }
        })
    }

    /**
     * Any fragment tagged "yesNoAlert", including one from showAlertGotoSettings, is cast to
     * CustomAlertDialogFragment and closed unless it is currentErrorDialog.
     */
    private fun dismissAlert() {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {

                val dismissRunnable = object : Runnable {
                    override fun run() {
                        for (prev in supportFragmentManager.fragments) {
                            if (prev.tag == "yesNoAlert" && prev !== currentErrorDialog) {
                                val df = prev as CustomAlertDialogFragment
                                df.dismiss()
                            }
                        }
                    }
                }
                // The 50 ms delay lets a show() that was just committed on the fragment manager
                // take effect; every dialog but the one shown last is then closed.
                Handler().postDelayed(dismissRunnable, 50)
            }
        })
    }


    /**
     * Every call clears the list first, so a retry rebuilds it instead of appending duplicates.
     * The request is asynchronous: onFailure opens the retry dialog, while onResponse fills the
     * list on the OkHttp thread and hands over to setDefaultsFirstTime.
     */
    internal fun jsonFetchCategoryItems(url: String) {
        Log.e("jsonFetchCategoryItems", javaClass.name)

        val dispatch_group = DispatchGroup()

        categoryFilterSelectedValueItems.clear()
        val request = Request.Builder()
                .url(url)
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                // A null body returns silently and leaves the HUD up. The HTTP status code is not
                // examined; only the body's content decides.
                var body = response.body?.string() ?: return
                val gson = GsonBuilder().create() ?: return
                // Malformed JSON and unexpected types reach the retry dialog through
                // JsonSyntaxException or IllegalStateException; a JSONException is only logged.
                try {
                    // A body starting with "<" is taken as an HTML error page and shown through
                    // the AppConfig server-error dialog instead of being parsed.
                    if (body.startsWith("<")) {
                        config.showCustomDialogForServerError(this@NotificationSettingsMainActivity)
                    } else {
                        val model = gson.fromJson(body, NewsFilterDataModel::class.java) ?: return
                        dispatch_group.enter()
                        for (i in model.items!!.indices) {
                            // Each item's bezeichnung and id go into a new entry, and bezeichnung
                            // is what later forms the preference key.
                            categoryFilterSelectedValueItems.add(NotificationSettingsSelectedDataModel((model.items!![i] as NewsFilterItems).bezeichnung, (model.items!![i] as NewsFilterItems).id))
                            Log.e("newsFilterItems", " " + (model.items!![i] as NewsFilterItems).bezeichnung)
                        }
                        dispatch_group.leave()
                        dispatch_group.notify {
                            setDefaultsFirstTime()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    showInternetErrorDialog()
                    e.printStackTrace()
                } catch (e: JsonSyntaxException) {
                    showInternetErrorDialog()
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Runs on the OkHttp thread, so UI changes go through runOnUiThread. With permission on and no
     * "_All" key yet, everything defaults to on and is saved. With the key present, the switch
     * shows the stored value and each row takes its stored state, on when its key is missing; if
     * any row ends up off, "_All" is forced to false. With permission off, the switch is disabled
     * and the settings prompt is shown. The adapter and listener are attached last.
     */
    internal fun setDefaultsFirstTime() {
        Log.e("setDefaultsFirstTime", "called")
        val dispatch_group = DispatchGroup()
        dispatch_group.enter()
        Log.e("setDefaultsFirstTime", "enter")
        // notificationStateFlag is a nullable global; the !! requires it to be set before this
        // screen loads.
        if (GlobalApplication.notificationStateFlag!!) {
            Log.e("setDefaultsFirstTime", "StateFlag!")
            if (sharedPreference.getValueString(categoryTitle + "_All") == null) {
                Log.e("setDefaultsFirstTime", "notFound")

                // Keys join the category title directly to the item title: category "News" and
                // item "Sport" give "NewsSport". Only stored values are set here; the entries'
                // isOn keep whatever they were created with.
                sharedPreference.save(categoryTitle + "_All", true.toString())
                runOnUiThread(object : Runnable {
                    override fun run() {
                        allSwitch.isEnabled = true
                        allSwitch.isChecked = true
                    }
                })


                for (i in categoryFilterSelectedValueItems.indices) {
                    sharedPreference.save(categoryTitle + categoryFilterSelectedValueItems[i]!!.title, true.toString())
                }

            } else {
                Log.e("setDefaultsFirstTime", categoryTitle + "_All")

                var resultAll = sharedPreference.getValueString(categoryTitle + "_All")

                runOnUiThread(object : Runnable {
                    override fun run() {
                        allSwitch.isEnabled = true
                        // The "ignore" tag marks the change as programmatic, so an attached
                        // listener saves "_All" but leaves the rows alone; the tag is cleared
                        // right after.
                        allSwitch.tag = "ignore"
                        allSwitch.isChecked = resultAll!!.toBoolean()
                        Log.e("resultAll", " " + resultAll)
                        allSwitch.tag = null
                    }
                })

                for (i in categoryFilterSelectedValueItems.indices) {
                    if (sharedPreference.getValueString(categoryTitle + categoryFilterSelectedValueItems[i]!!.title) != null) {
                        categoryFilterSelectedValueItems[i]!!.isOn = sharedPreference.getValueString(categoryTitle + categoryFilterSelectedValueItems[i]!!.title)!!.toBoolean()
                    } else {
                        Log.e("resultAnyFound", " i am null")
                        categoryFilterSelectedValueItems[i]!!.isOn = true
                    }
                }

                // Example: with "_All" stored true, A stored true and B stored false, B is found
                // off, so "_All" is rewritten to false and the switch unchecked. The reverse is
                // not done: all rows on with "_All" false keeps the master off.
                val resultAny = categoryFilterSelectedValueItems.find { it!!.isOn == false }
                if (resultAny != null) {
                    sharedPreference.save(categoryTitle + "_All", false.toString())

                    runOnUiThread(object : Runnable {
                        override fun run() {
                            allSwitch.isEnabled = true
                            allSwitch.tag = "ignore"
                            allSwitch.isChecked = false
                            allSwitch.tag = null
                        }
                    })

                    Log.e("resultAnyFound", " " + resultAny.title)

                }
                else {
                    Log.e("resultAny", "notFound")
                }
            }


        }else {
            // Permission off: the switch is disabled and, since the flag is false, unchecked, and
            // the dialog offers the system settings page.
            Log.e("allSwitch", "GlobalApplication " + GlobalApplication.notificationStateFlag!!)
            runOnUiThread(object : Runnable {
                override fun run() {
                    allSwitch.isEnabled = false
                    allSwitch.isChecked = GlobalApplication.notificationStateFlag!!
                    showAlertGotoSettings()
                }
            })
        }
        dispatch_group.leave()

        // The listener is attached only after the initial checked state was set, so restoring the
        // switch does not fire it on first load.
        dispatch_group.notify {
            runOnUiThread(object : Runnable {
                override fun run() {
                    // The adapter receives the same list object, so isOn changes made elsewhere
                    // show after notifyDataSetChanged.
                    adapter = NotificationSettingsItemsListAdapter(categoryTitle, notificationRecyclerView, this@NotificationSettingsMainActivity, categoryFilterSelectedValueItems, this@NotificationSettingsMainActivity)
                    notificationRecyclerView.adapter = adapter
                    allCategoryRelativeLayout.visibility = View.VISIBLE

                    Log.e("newsFilterSelected", " " + categoryFilterSelectedValueItems.size)

                    if (hud != null) {
                        hud!!.dismiss()
                    }

                    allSwitchClickListener()
                }
            })
        }
    }


    /**
     * Removing the old listener first keeps repeated loads from stacking handlers. A user toggle
     * with permission on forces every row's stored key and isOn to the new state, then redraws the
     * list; with permission off it only reopens the settings prompt.
     */
    internal fun allSwitchClickListener() {
        allSwitch.setOnCheckedChangeListener(null)
        allSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                Log.e("allSwitch", isChecked.toString())
                if (GlobalApplication.notificationStateFlag!!) {
                    // This save comes before the tag test, so even tagged programmatic changes
                    // update "_All".
                    sharedPreference.save(categoryTitle + "_All", isChecked.toString())

                    // Programmatic changes are tagged and must not touch the items
                    if (buttonView.tag != null) {
                        return
                    } else {
                        if (isChecked) {
                            Log.e("buttonView.tag", "null")
                            for (i in categoryFilterSelectedValueItems.indices) {
                                sharedPreference.save(categoryTitle + categoryFilterSelectedValueItems[i]!!.title, true.toString())

                                categoryFilterSelectedValueItems[i]!!.isOn = true
                            }
                        } else {
                            Log.e("buttonView.tag", "null")
                            for (i in categoryFilterSelectedValueItems.indices) {
                                sharedPreference.save(categoryTitle + categoryFilterSelectedValueItems[i]!!.title, false.toString())
                                categoryFilterSelectedValueItems[i]!!.isOn = false
                            }
                        }
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                notificationRecyclerView.adapter!!.notifyDataSetChanged()
                            }
                        })


                    }
                }else {
                    showAlertGotoSettings()
                }
            }
        })

    }

    /**
     * Called by the adapter when row pos is toggled; isOn is set via pos but the key via
     * item.title, so both must denote the same entry. Turning a row off while "_All" is true
     * unchecks the master; turning on the last off row while "_All" is false checks it. Example
     * for category News with rows A, B, C all on: turning B off saves "NewsB" and "News_All" as
     * false, and turning B back on restores both to true.
     */
    override fun onSwitchClick(item: NotificationSettingsSelectedDataModel, state: Boolean, pos: Int) {

        Log.e("onSwitchClick", state.toString())
        categoryFilterSelectedValueItems[pos]!!.isOn = state
        val result =  item
        Log.e("resultonSwitchClick", " " +result.title)

        sharedPreference.save(categoryTitle + result.title, state.toString())


        val resultAny = categoryFilterSelectedValueItems.find { it!!.isOn == false }
        if (resultAny != null) {
            Log.e("resultAnyonSwitchClick", " " +resultAny.title)

            // When "_All" was never stored, the master switch is left unchanged.
            if (sharedPreference.getValueString(categoryTitle + "_All") != null) {
                var result = sharedPreference.getValueString(categoryTitle + "_All")


                if (!state) {
                    if (result!!.toBoolean()) {
                        sharedPreference.save(categoryTitle + "_All", false.toString())

                        // Tagged so the master listener does not turn every other row off, as a
                        // user toggle would.
                        allSwitch.tag = "ignore"
                        allSwitch.isChecked = false
                        allSwitch.tag = null

                        // The redraw is posted so it runs after the row's switch callback returns
                        // rather than inside it.
                        notificationRecyclerView.post(object : Runnable {
                            override fun run() {
                                notificationRecyclerView.adapter!!.notifyDataSetChanged()
                            }
                        })
                    }
                }


            }
        } else {
            Log.e("resultAnyonSwitchClick", "notFound")
            if (sharedPreference.getValueString(categoryTitle + "_All") != null) {
                Log.e("resultTrue", "notFound_All")
                var result = sharedPreference.getValueString(categoryTitle + "_All")
                if (state) {
                    if (!result!!.toBoolean()) {
                        Log.e("resultTrueR", "toBoolean " + state)
                        sharedPreference.save(categoryTitle + "_All", true.toString())

                        allSwitch.tag = "ignore"
                        allSwitch.isChecked = true
                        allSwitch.tag = null

                        notificationRecyclerView.post(object : Runnable {
                            override fun run() {
                                notificationRecyclerView.adapter!!.notifyDataSetChanged()
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * The adapter reports that notifications are blocked; the user is offered the system settings
     * page.
     */
    override fun pushSettingsStatus(statusFlag: Boolean) {
        Log.e("pushSettingsStatus", statusFlag.toString())
        showAlertGotoSettings()
    }

    /**
     * Only logs the reported state; row state is handled in onSwitchClick.
     */
    override fun didChangeSwitchStateOnCell(statusFlag: Boolean) {
        Log.e("didChangeSwitchStateO", statusFlag.toString())
    }


    /**
     * Unlike showInternetErrorDialog, this neither closes earlier dialogs nor sets
     * currentErrorDialog, so a later error dialog's dismissAlert closes this one.
     */
    internal fun showAlertGotoSettings() {
        Log.e("showAlertGotoSettings", "zze")
        val fragment = CustomAlertDialogFragment.newInstance(mainConfig.alertPushNotificationServicesTitle, mainConfig.alertPushNotificationServicesMessage, mainConfig.pushNotificationServicesActionTitleOne, mainConfig.pushNotificationServicesActionTitleTwo, 2)
        try {
            fragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        fragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                System.out.println("onYesClicked")
                // Set before leaving so onResume knows to reread the system permission.
                settingsFlag = true
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // This replaces ACTION_VIEW; the intent opens this package's app details page in a
                // new task kept out of recents.
                intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:$packageName")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                startActivity(intent)
            }

            override fun onNoClicked() {
                System.out.println("onNoClicked")
            }
        })
    }

    /**
     * Only a return from the settings page rereads areNotificationsEnabled, and the flag is reset
     * first so later resumes skip this. The global flag is updated, and every key of this category
     * is overwritten with the new state.
     */
    override fun onResume() {
        super.onResume()
        Log.e("onResume", "NotificationSettingsMainActivity")
        if (settingsFlag) {
            settingsFlag = false
            GlobalApplication.notificationStateFlag = NotificationManagerCompat.from(this@NotificationSettingsMainActivity).areNotificationsEnabled()
            Log.e("notiState?", NotificationManagerCompat.from(this).areNotificationsEnabled().toString())
            if (GlobalApplication.notificationStateFlag!!) {
                resumeFromSettings("true", true)
            } else {
                resumeFromSettings("false", false)
            }
        }
    }

    /**
     * Writes flag ("true" or "false") to "_All" and to every row's key, then enables and checks or
     * unchecks the switch. The switch is not tagged here, so an attached listener treats a real
     * change as a user toggle. isOn values are not set directly, and adapter must already exist.
     */
    private fun resumeFromSettings(flag:String, enabled: Boolean) {
        sharedPreference.save(categoryTitle + "_All", flag)
        runOnUiThread(object : Runnable {
            override fun run() {
                allSwitch.isEnabled = enabled
                allSwitch.isChecked = enabled
                adapter.enableSwitch(enabled)
            }
        })
        for (i in categoryFilterSelectedValueItems.indices) {
            sharedPreference.save(categoryTitle + categoryFilterSelectedValueItems[i]!!.title, flag)
        }
        notificationRecyclerView.post(object : Runnable {
            override fun run() {
                notificationRecyclerView.adapter!!.notifyDataSetChanged()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("ionDestroy", "onDes")

    }

    companion object {

    }


}
