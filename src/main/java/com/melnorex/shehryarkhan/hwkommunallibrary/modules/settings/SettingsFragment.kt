/*
 * Builds the settings screen as a sectioned list of rows and sends each row tap to another screen
 * or dialog. Once the view exists, initView fills the SettingsAdapter and starts two asynchronous
 * OkHttp requests. Their JSON bodies are parsed into PrivacyDataModel, and the htmlContent is
 * stored in the GlobalApplication Datenschutz and Impressum fields before the list is redrawn on
 * the UI thread. Network or parse failures open a retry dialog tagged "yesNoAlert", which
 * dismissAlert closes through the main looper. The internet-available observer and onResume both
 * repeat the fetch while the Datenschutz content is still empty.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.appFirstScreens.DataSyncMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertWithBackPressDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.anonymState.DatensyncMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy.DatenPrivacyMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy.PrivacyDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.loggedState.SettingsLoggedMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.NotificationSettingsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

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
 * Implements the adapter's click listener, so SettingsAdapter reports each row tap back to
 * onItemTextViewClick along with the tapped Item.
 */
class SettingsFragment : Fragment(), SettingsAdapter.SettingsItemClickListener {

    private lateinit var listView: ListView
    lateinit var adapter: SettingsAdapter
    private lateinit var sharedPreference: SharedPreference
    private var mHandler: Handler? = null
    private var mRandom: Random? = null
    /**
     * This one client serves every fetchJson call. Connect and write time out after 10 seconds,
     * reads after 30, and a failed connection is retried before onFailure fires.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private val mainConfig = MainConfig()
    internal val config = AppConfig()
    private val database = DatabaseService()

    private lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout

    /**
     * Row model for the adapter: isSection marks a header row rather than an entry. The title is
     * also the key that onItemTextViewClick compares against MainConfig strings to pick an action.
     */
    interface Item {
        val isSection: Boolean
        val title: String
    }

    class SectionItem(override val title: String) : Item {
        override val isSection: Boolean
            get() = true
    }

    class EntryItem(override val title: String) : Item {
        override val isSection: Boolean
            get() = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.settings_fragment, container, false)

        // Color.parseColor throws IllegalArgumentException if the configured string is not a valid
        // color, so view creation depends on that value.
        view.setBackgroundColor(Color.parseColor(mainConfig.settingFragBackgroundColor))
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)
    }

    /**
     * sharedPreference is assigned before the observer is registered, because the receiver reads
     * it as soon as a broadcast arrives.
     */
    private fun initView(view: View) {
        // do initialization
        sharedPreference = SharedPreference(activity!!)

        //add observe class for Internet Available
        NotificationCenter.addObserver(
            activity!!,
            NotificationType.InternetIsAvailable,
            internetAvailableResponseReceiver
        )

        // The two-argument getColor needs API 23. API 21–22 use the one-argument form, and older
        // versions leave the status bar color unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity!!.window.statusBarColor =
                resources.getColor(R.color.colorSettingFragBackgroundColor, activity!!.theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity!!.window.statusBarColor =
                resources.getColor(R.color.colorSettingFragBackgroundColor)
        }

        mainTopCoordinatorLayout = view.findViewById(R.id.settings_coordinatorLayout)

        val toolbar = view.findViewById<Toolbar>(R.id.settings_toolbar)
        listView = view.findViewById(R.id.settings_listView)
        swipeToRefreshLayout = view.findViewById(R.id.settings_swipeContainer)
        // The layout keeps its SwipeRefreshLayout, but pull-to-refresh is switched off and never
        // shows its spinner from here.
        swipeToRefreshLayout.isRefreshing = false
        swipeToRefreshLayout.isEnabled = false

        toolbar.setTitleTextColor(Color.BLACK)
        toolbar.setSubtitleTextColor(Color.BLACK)
        toolbar.title = getString(R.string.nav_settings)
        // The cast expects child 0 of the toolbar to be a TextView; any other view there throws
        // ClassCastException.
        val actionBarTitle = toolbar.getChildAt(0) as TextView
        actionBarTitle.textSize = 18f

        // Order sets the layout: each SectionItem header is followed by its entries. For example,
        // index 0 is the account header and index 1 is the account row; the last pair is the
        // version header and version text.
        val items = ArrayList<Item>()
        items.add(SectionItem(mainConfig.sectionAccountTitle))
        items.add(EntryItem(mainConfig.sectionAccountItem))
        items.add(SectionItem(mainConfig.sectionNotificationTitle))
        items.add(EntryItem(mainConfig.newsName))
        items.add(EntryItem(mainConfig.calendarName))
        items.add(SectionItem(mainConfig.sectionGeneralTitle))
        items.add(EntryItem(mainConfig.dateschutz))
        items.add(EntryItem(mainConfig.impresum))
        items.add(SectionItem(mainConfig.versiontitle))
        // GlobalApplication.version must already be set when the view is created, or the non-null
        // assertion throws.
        items.add(EntryItem(GlobalApplication.version!!))

        adapter = SettingsAdapter(activity!!.applicationContext, items, this)
        listView.adapter = adapter
        listView.divider = ColorDrawable(resources.getColor(android.R.color.transparent))
        listView.dividerHeight = 0

        // Both requests run at the same time and may finish in either order. Each one only writes
        // its own global field, so the order does not matter.
        fetchJson(config.getImpressumUrl(), IMPRESSUM)
        fetchJson(config.getDatenschutzUrl(), DATENSCHUTZ)
    }

    /**
     * item chooses which global field receives the parsed htmlContent. Any value other than
     * DATENSCHUTZ or IMPRESSUM is still parsed but stores nothing.
     */
    private fun fetchJson(url: String, item: String) {
        val daten = "daten $url"
        println(daten)
        val request = Request.Builder()
            .url(url)
            .build()

        client.newCall(request).enqueue(object : Callback {
            // Runs on OkHttp's background thread after the client's own retry has failed, for
            // example on timeout or no connection, and offers the retry dialog.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                showInternetErrorDialog()
            }

            override fun onResponse(call: Call, response: Response) {
                // A missing body ends the callback silently, with no dialog and no update.
                val body = response.body?.string() ?: return
                val gson = GsonBuilder().create()

                try {
                    // A body starting with "<" is treated as a markup error page rather than JSON
                    // and gets the server-error dialog instead. The return skips it when the
                    // fragment is no longer attached.
                    if (body.startsWith("<")) {
                        config.showCustomDialogForServerError(activity ?: return)
                    } else {
                        // Gson returns null for an empty body, so an empty response is dropped
                        // without an error dialog.
                        val privacyDataModel =
                            gson.fromJson(body, PrivacyDataModel::class.java) ?: return
                        // save data impressum or datenschutz globally
                        if (item == DATENSCHUTZ) {
                            GlobalApplication.datenschutzUrl = privacyDataModel.htmlContent
                            // notifyDataSetChanged must run on the UI thread, not this OkHttp
                            // thread. The safe call skips the refresh if the fragment has been
                            // detached meanwhile.
                            activity?.runOnUiThread {
                                adapter.notifyDataSetChanged()
                            }
                        } else if (item == IMPRESSUM) {
                            GlobalApplication.impressumUrl = privacyDataModel.htmlContent
                            activity?.runOnUiThread {
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    // JSON that does not match the expected structure leads to the same retry
                    // dialog as a network failure.
                    showInternetErrorDialog()
                    e.printStackTrace()
                } catch (e: JsonSyntaxException) {
                    showInternetErrorDialog()
                    e.printStackTrace()
                }
            }
        })
    }

    internal fun showInternetErrorDialog() {
        // Both dismissals are posted ahead of show()'s own commit, so only a dialog already
        // showing is closed.
        dismissAlert()
        // The final argument 2 is passed through to CustomAlertDialogFragment unchanged.
        val yesNoDialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )
        dismissAlert()
        try {
            // If the fragment is detached, the method returns here, so the click listener below is
            // never attached.
            yesNoDialog.show(activity?.supportFragmentManager ?: return, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        // The listener is set after show(). This works because clicks can only arrive once the
        // dialog is on screen. Yes closes the dialog and repeats both fetches; No only closes it.
        yesNoDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                dismissAlert()
                fetchJson(config.getImpressumUrl(), IMPRESSUM)
                fetchJson(config.getDatenschutzUrl(), DATENSCHUTZ)
            }

            override fun onNoClicked() {
                println("onNoClicked")
                dismissAlert()
            }
        })
    }

    private fun dismissAlert() {
        // Posting to the main looper lets this be called from OkHttp's background thread. The
        // post runs ahead of a show() committed after it, so only a dialog already shown is found.
        Handler(Looper.getMainLooper()).post(Runnable {
                // Dismiss the yes/no alert if it is currently shown.
                val dialog =
                    (activity ?: return@Runnable).supportFragmentManager.findFragmentByTag("yesNoAlert")
                // A null result means no dialog is currently under the "yesNoAlert" tag, so
                // nothing happens.
                if (null != dialog)
                    (dialog as CustomAlertDialogFragment).dismiss()
        })
    }

    //Internet Is Available Observer
    private val internetAvailableResponseReceiver = object : BroadcastReceiver() {
        // A missing INTERNET_AVAILABLE_FLAG is ignored. Any stored value closes the retry dialog,
        // but only the exact string "true" starts a new fetch through checkPrivacyEnable.
        override fun onReceive(context: Context, intent: Intent) {
            // check sharedPreference for the internet availability flag
            if (sharedPreference.getValueString("INTERNET_AVAILABLE_FLAG") != null) {
                val isInternetAvailableFlag =
                    sharedPreference.getValueString("INTERNET_AVAILABLE_FLAG")!!
                Log.e("setFrag", "isInternetAvailableFlag $isInternetAvailableFlag")
                dismissAlert()
                if (isInternetAvailableFlag == "true")
                    checkPrivacyEnable()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.e("setFragment", "onAttach")
    }

    /**
     * Runs each time the screen returns to the foreground, so a fetch that failed earlier gets
     * another try.
     */
    override fun onResume() {
        super.onResume()
        Log.e("setFragment", "onResume")

        checkPrivacyEnable()
    }

    /**
     * Unregisters the receiver added in initView so it no longer reacts after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        //remove observer for InternetAvailable Observer
        NotificationCenter.removeObserver(activity!!, internetAvailableResponseReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        //remove observer for InternetAvailable Observer
        NotificationCenter.removeObserver(activity!!, internetAvailableResponseReceiver)
    }

    /**
     * Only the Datenschutz field is checked, but both fetches are repeated. For example, if
     * Impressum loaded but Datenschutz is still empty, both requests run again. The field must be
     * non-null here or the assertion throws.
     */
    private fun checkPrivacyEnable() {
        if (GlobalApplication.datenschutzUrl!!.isEmpty()) {
            fetchJson(config.getImpressumUrl(), IMPRESSUM)
            fetchJson(config.getDatenschutzUrl(), DATENSCHUTZ)
        }
    }

    /**
     * Matches the tapped row by comparing its title with MainConfig strings, and the first equal
     * branch wins. Section headers and the version row fall through to else unless their titles
     * happen to equal one of these strings.
     */
    override fun onItemTextViewClick(itemSettings: Item, pos: Int) {
        activity ?: return
        when {
            itemSettings.title == mainConfig.sectionAccountItem -> {
                // Account routing: authenticated with an empty email opens DatensyncMainActivity.
                // A real email, neither empty nor the literal "null", opens
                // SettingsLoggedMainActivity. Authenticated with email "null" goes back to
                // DatensyncMainActivity. Anything else, such as not authenticated with an empty
                // email, falls to the error dialog.
                if (database.isUserAuthenticate() && database.userEmailAuth().isEmpty()
                ) {
                    Log.e("click", itemSettings.title)
                    val intent = Intent(activity, DatensyncMainActivity::class.java)
                    activity?.startActivity(intent)
                } else if (database.userEmailAuth().isNotEmpty() && database.userEmailAuth() != "null") {

                    val intent = Intent(activity, SettingsLoggedMainActivity::class.java)
                    activity?.startActivity(intent)
                } else if (database.isUserAuthenticate() && database.userEmailAuth() == "null") {
                    Log.e("null", itemSettings.title)
                    val intent = Intent(activity, DatensyncMainActivity::class.java)
                    activity?.startActivity(intent)
                } else {
                    // The first action title is empty, and back, yes and no all call signOut.
                    // Every way of leaving this dialog ends the session.
                    val yesNoDialog = CustomAlertWithBackPressDialogFragment.newInstance(
                        mainConfig.alertInternetBrokenServicesTitle,
                        config.firebaseErrorMessages("ERROR_INVALID_USER_TOKEN"),
                        "",
                        mainConfig.internetBrokenServicesActionTitleTwo,
                        2
                    )
                    // If the fragment is detached, the method returns here and no sign-out
                    // listener is attached.
                    try {
                        yesNoDialog.show(activity?.supportFragmentManager ?: return, "yesNoAlert")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("e", Unit.toString())
                    }

                    yesNoDialog.setOnYesNoClick(object :
                        CustomAlertWithBackPressDialogFragment.OnYesNoClickWithBack {
                        override fun backPressed() {
                            println("backPressed")
                            signOut()
                        }

                        override fun onYesClicked() {
                            println("onYesClicked")
                            signOut()
                        }

                        override fun onNoClicked() {
                            println("onNoClicked")
                            signOut()
                        }
                    })
                }
            }

            itemSettings.title == mainConfig.newsName -> {
                Log.e("click", itemSettings.title)
                val intent =
                    Intent(activity, NotificationSettingsMainActivity::class.java)
                // News and calendar open the same activity and differ only in these two extras:
                // which categories URL to load and which title to show.
                intent.putExtra(CATEGORIE_URL, config.getNewsCategoriesUrl())
                intent.putExtra(CATEGORIE_TITLE, mainConfig.newsName)
                activity?.startActivity(intent)
            }

            itemSettings.title == mainConfig.calendarName -> {
                Log.e("click", itemSettings.title)
                val intent =
                    Intent(activity, NotificationSettingsMainActivity::class.java)
                intent.putExtra(CATEGORIE_URL, config.getCalendarCategoriesUrl())
                intent.putExtra(CATEGORIE_TITLE, mainConfig.calendarName)
                activity?.startActivity(intent)
            }

            itemSettings.title == mainConfig.dateschutz -> {
                Log.e("click", itemSettings.title)
                // Tapping does nothing until fetchJson has stored Datenschutz content, so the row
                // is inert after a failed or pending fetch.
                if (GlobalApplication.datenschutzUrl!!.isNotEmpty()) {
                    val intent =
                        Intent(activity, DatenPrivacyMainActivity::class.java)
                    intent.putExtra(DATENSCHUTZ, mainConfig.dateschutz)
                    intent.putExtra("ACTIVITY", false)
                    activity?.startActivity(intent)
                }
            }

            itemSettings.title == mainConfig.impresum -> {
                Log.e("click", itemSettings.title)
                // Same rule as the Datenschutz row: nothing opens until the Impressum fetch has
                // stored non-empty content.
                if (GlobalApplication.impressumUrl!!.isNotEmpty()) {
                    val intent =
                        Intent(activity, DatenPrivacyMainActivity::class.java)
                    intent.putExtra(IMPRESSUM, mainConfig.impresum)
                    intent.putExtra("ACTIVITY", false)
                    activity?.startActivity(intent)
                }
            }

            else -> {
                Log.e("else", itemSettings.title)
            }
        }
    }

    /**
     * On success, CLEAR_TASK with NEW_TASK starts DataSyncMainActivity as the only activity in a
     * fresh task, removing this screen from back navigation. On failure the error is logged and
     * database.testSignOut() runs, with no navigation.
     */
    fun signOut() {
        database.signOutUser(object : DatabaseService.ResultHandler<String> {
            override fun onSuccess(data: String) {
                Log.e("tapSignOut", data)
                val intent = Intent(activity, DataSyncMainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity?.startActivity(intent)
            }

            override fun onFailure(titleMessage: String, message: String) {
                Log.e(titleMessage, message)
                database.testSignOut()
            }
        })
    }

    /**
     * These strings serve both as intent extra keys and as the item tags that fetchJson compares
     * to choose a global field.
     */
    companion object {
        const val CATEGORIE_URL = "CATEGORIE_URL"
        const val CATEGORIE_TITLE = "CATEGORIE_TITLE"
        const val DATENSCHUTZ = "DATENSCHUTZ"
        const val IMPRESSUM = "IMPRESSUM"
    }
}
