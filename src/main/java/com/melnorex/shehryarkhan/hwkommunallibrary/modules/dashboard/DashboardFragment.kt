/*
 * Builds a two-column dashboard of module tiles from separated string resources, opens the
 * matching module screen when a tile is tapped, fills the header tile with today's weather and
 * refreshes the user's stored location. initView parses the resources into lists indexed by
 * adapter position, where code inserts a header entry at index 0. It then builds the adapter
 * items, wires click handling, and starts the location check and the weather request. The weather
 * request answers on OkHttp's thread and posts header updates to the UI thread. A broadcast
 * observer, registered in onViewCreated and removed in onDestroy, repeats that request, and
 * location outcomes are written to shared preferences and GlobalApplication's static fields
 * together.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.todayWeather.TodayWeatherDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity.AbfallMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenlisteMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.HomepageMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity.MaengelmeldungsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity.MitarbeiterMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.WeatherMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The adapter receives this fragment through setLoadMore as its ILoadMore, so the adapter's calls
 * to onLoadMore land here and open the weather screen.
 */
class DashboardFragment : Fragment(), ILoadMore {

    private var root: View? = null

    /**
     * Created in onCreateView; getMyLocation dereferences it with !!, so location work must not
     * start before onCreateView has run with an attached activity.
     */
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Gates getMyLocation. It becomes true only once both location permissions are granted and
     * config.canGetLocation agrees, or once the permission result grants fine location.
     */
    private var mLocationPermissionsGranted: Boolean = false

    companion object {
        const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        /**
         * onRequestPermissionsResult only reacts to results carrying this code.
         */
        const val LOCATION_PERMISSION_REQUEST_CODE = 1234
    }

    /**
     * Assigned in onCreateView; every location method reads or writes it, so they depend on
     * onCreateView having run.
     */
    private lateinit var sharedPreference: SharedPreference

    private val database = DatabaseService()
    private val mainConfig = MainConfig()
    val config = AppConfig()
    private val helper = HelperDate()

    /**
     * One client serves every weather request, so repeated refreshes from the broadcast or the
     * retry dialog reuse its connection pool and these timeouts.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    var todayWeatherIcon = ""
    var todayWeatherTemp = ""

    /**
     * Raw resource strings, read once in initView and then split into the lists below.
     */
    private var moduleIdLongString: String = ""
    private var moduleNamesLongString: String = ""
    private var moduleIdUnderneathUrlLongString: String = ""
    private var moduleUnderneathUrlLongString: String = ""
    private var moduleImageNamesLongString: String = ""

    /**
     * Ids, names and image names get a header entry at index 0, so index i in each list matches
     * adapter position i. The two URL lists get no header and are paired with each other by index
     * instead.
     */
    private var moduleIdStringArray: MutableList<String> = java.util.ArrayList()
    private var moduleNamesStringArray: MutableList<String> = java.util.ArrayList()
    private var moduleIdUnderneathUrlStringArray: MutableList<String> = java.util.ArrayList()
    private var moduleUnderneathUrlStringArray: MutableList<String> = java.util.ArrayList()
    private var moduleImageNamesStringArray: MutableList<String> = java.util.ArrayList()

    /**
     * Maps a module id to the URL opened for modules that have no activity of their own. It is
     * filled only in initView, and only when the id and URL lists are non-empty and of equal size.
     */
    var urlModulesHashMap: HashMap<String, String> = HashMap<String, String>()

    private var _sGridLayoutManager: StaggeredGridLayoutManager? = null
    private lateinit var dashboardRecyclerView: RecyclerView
    lateinit var adapter: DashboardNewRecyclerViewAdapter
    /**
     * Titles and drawable ids in adapter-position order. An image name with no matching drawable
     * contributes 0, because getIdentifier returns 0 when nothing matches.
     */
    var dashboardItemsTitles: MutableList<String> = java.util.ArrayList()
    var dashboardImagesArray: MutableList<Int> = java.util.ArrayList()

    /**
     * Set by screenSize; screenWidth is reduced by 10 dp after it is read.
     */
    private var screenHeight = 0
    private var screenWidth = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.dashboard_fragment, container, false)

        // When detached, the view is returned without creating the location client or
        // sharedPreference, and later lifecycle calls that use them would fail.
        if (activity == null) return root

        // Color.parseColor throws IllegalArgumentException unless the configured value is a colour
        // string it understands, such as "#RRGGBB".
        root?.setBackgroundColor(Color.parseColor(mainConfig.recyclerBackgroundColor))

        mFusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(activity!!.applicationContext)

        sharedPreference = SharedPreference(activity!!.applicationContext)


        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before initView so that a RefreshWeatherCurrent notification arriving at any
        // later point reruns todayTempJsonFetch. The matching removal happens in onDestroy.
        NotificationCenter.addObserver(
            activity!!.applicationContext,
            NotificationType.RefreshWeatherCurrent,
            weatherCurrentResponseReceiver
        )
        initView(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Splits on '?' instead of ',', so a title may itself contain a comma. Empty pieces are
     * dropped and inner spaces are kept: " A??B " trims to "A??B" and gives ["A","B"], while "A?
     * B" gives ["A"," B"].
     */
    private fun stringToWordsOnlyTitle(s: String): List<String> =
        s.trim().splitToSequence('?').filter { it.isNotEmpty() }.toMutableList()

    /**
     * Comma version of the splitter. Pieces keep surrounding spaces, so "1, 2" gives ["1"," 2"];
     * for that reason image names and URLs pass through removeSpace before use.
     */
    private fun stringToWords(s: String): List<String> =
        s.trim().splitToSequence(',').filter { it.isNotEmpty() }.toMutableList()

    private fun initView(view: View) {
        if (activity == null) return

        //Get all module_ids_respect_to_names modules from strings.xml
        moduleIdLongString = activity!!.getString(R.string.module_ids_respect_to_names)
        moduleNamesLongString = activity!!.getString(R.string.module_names_respect_to_ids)
        moduleIdUnderneathUrlLongString =
            activity!!.getString(R.string.modules_with_url_ids)
        moduleUnderneathUrlLongString = activity!!.getString(R.string.modules_with_url)
        moduleImageNamesLongString = activity!!.getString(R.string.module_image_names)

        Log.e("moduleIdLongString", moduleIdLongString)
        Log.e("moduleNamesLongString", moduleNamesLongString)
        Log.e("moduleIdUnderneathUrl", moduleIdUnderneathUrlLongString)
        Log.e("moduleUnderneathUrl", moduleUnderneathUrlLongString)
        Log.e("moduleImageNamesLString", moduleImageNamesLongString)

        //converts moduleIdString to arrayList
        if (moduleIdLongString.isNotEmpty()) {
            if (moduleIdLongString.contains(",")) {
                // Ids are only taken when the resource contains a comma. A single id with no comma
                // leaves the list empty, and getListItemData then produces no tiles.
                moduleIdStringArray = stringToWords(moduleIdLongString) as ArrayList<String>
                //adds header Id
                moduleIdStringArray.add(0, "0")
                Log.e("moduleIdStringArray", moduleIdStringArray.toString())
            }
        }

        //converts moduleNamesString to arrayList
        if (moduleNamesLongString.isNotEmpty()) {
            moduleNamesStringArray =
                stringToWordsOnlyTitle(moduleNamesLongString) as ArrayList<String>
            //adds header Name
            moduleNamesStringArray.add(0, "Header")
            Log.e("moduleNamesStringArray", moduleNamesStringArray.toString())
        }

        //converts module_ids_underneath_url to arrayList
        if (moduleIdUnderneathUrlLongString.isNotEmpty()) {
            if (moduleIdUnderneathUrlLongString.contains(",")) {
                moduleIdUnderneathUrlStringArray =
                    stringToWords(moduleIdUnderneathUrlLongString) as ArrayList<String>
                Log.e("moduleIdUnderneathzuzu", moduleIdUnderneathUrlStringArray.toString())
            } else {
                //if only one value
                moduleIdUnderneathUrlStringArray.add(removeSpace(moduleIdUnderneathUrlLongString))
            }
        }

        //converts module_underneath_url to arrayList
        if (moduleUnderneathUrlLongString.isNotEmpty()) {
            if (moduleUnderneathUrlLongString.contains(",")) {
                moduleUnderneathUrlStringArray =
                    stringToWords(moduleUnderneathUrlLongString) as ArrayList<String>
                Log.e("moduleUndernea", moduleUnderneathUrlStringArray.toString())
            } else {
                //if only one value
                moduleUnderneathUrlStringArray.add(removeSpace(moduleUnderneathUrlLongString))
            }
        }

        //converts module_image_names to arrayList
        if (moduleImageNamesLongString.isNotEmpty()) {
            moduleImageNamesStringArray =
                stringToWords(moduleImageNamesLongString) as ArrayList<String>
            // The header image name is inserted at index 0 to match the header id and title.
            moduleImageNamesStringArray.add(0, "dashboard_0")
            Log.e("moduleImageNamesSArray", moduleImageNamesStringArray.toString())
        }

        // Pairs ids and URLs index by index. For example, ids "14,15" with URLs "a,b" give
        // {"14":"a","15":"b"}, while a size mismatch leaves the map empty. Ids are not
        // space-stripped here, so "14, 15" stores the key " 15".
        if ((moduleUnderneathUrlStringArray.isNotEmpty() && moduleIdUnderneathUrlStringArray.isNotEmpty()) && moduleUnderneathUrlStringArray.size == moduleIdUnderneathUrlStringArray.size) {
            Log.e("i am suvc", moduleUnderneathUrlStringArray.size.toString())

            for (i in 0 until moduleUnderneathUrlStringArray.size) {
                urlModulesHashMap[moduleIdUnderneathUrlStringArray[i]] =
                    moduleUnderneathUrlStringArray[i]
            }
            Log.e("urlModulesHashMap", urlModulesHashMap.toString())
        }

        //changes the status Bar Color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity!!.window.statusBarColor = resources.getColor(
                R.color.colorRecyclerViewBackground,
                activity!!.theme
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            @Suppress("DEPRECATION")
            activity!!.window.statusBarColor =
                resources.getColor(R.color.colorRecyclerViewBackground)
        }

        screenSize()

        // GlobalApplication.userID and userEmail must already be set before this view is built,
        // because !! throws NullPointerException on null.
        val userId = GlobalApplication.userID!!
        Log.e("userId", userId)

        val userEmail = GlobalApplication.userEmail!!
        Log.e("userEmail", userEmail)

        // Resolves each space-stripped image name, including the header's "dashboard_0", to a
        // drawable id in the same order as the names.
        if (moduleImageNamesStringArray.isNotEmpty()) {
            for (item in moduleImageNamesStringArray) {
                dashboardImagesArray.add(
                    getIdFromRes(
                        "drawable",
                        context!!, removeSpace(item)
                    )
                )
            }
        }

        if (moduleNamesStringArray.isNotEmpty()) {
            for (item in moduleNamesStringArray) {
                dashboardItemsTitles.add(item)
            }
        }

        dashboardRecyclerView =
            view.findViewById(R.id.dashboard_fragment_main_recycler_view)
        dashboardRecyclerView.setHasFixedSize(true)

        val tv = TypedValue()
        // Adds a bottom margin of the action bar height plus 20 px. For example, a 56 dp bar at
        // density 3 is 168 px, giving a margin of 188 px. When the theme lacks the attribute, the
        // margin is left as laid out.
        if (requireActivity().theme.resolveAttribute(
                android.R.attr.actionBarSize,
                tv,
                true
            )
        ) {
            val actionBarHeight =
                TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)

            val params =
                dashboardRecyclerView.layoutParams as ViewGroup.MarginLayoutParams

            params.setMargins(0, 0, 0, actionBarHeight + 20)
            dashboardRecyclerView.layoutParams = params
            dashboardRecyclerView.requestLayout()
        }

        // Two vertical columns; GAP_HANDLING_NONE stops the manager from moving items between
        // spans to close gaps.
        _sGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // With no item animator, the repeated notifyItemChanged(0) calls for the weather header
        // redraw it without a change animation.
        dashboardRecyclerView.itemAnimator = null
        // Must run after the title and image lists are filled, because it indexes both of them by
        // module position.
        val itemObjectList = getListItemData()
        adapter = DashboardNewRecyclerViewAdapter(activity!!.applicationContext, itemObjectList)
        adapter.setLoadMore(this)
        _sGridLayoutManager!!.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE

        dashboardRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {})
        dashboardRecyclerView.layoutManager = _sGridLayoutManager

        dashboardRecyclerView.adapter = adapter

        // Module ids with a dedicated screen. Any id missing here falls back to urlModulesHashMap
        // when its tile is tapped.
        val activities = HashMap<String, Class<*>>()
        activities["1"] = CalendarMainActivity::class.java
        activities["2"] = NotdiensteMainActivity::class.java
        activities["3"] = NewsMainActivity::class.java
        activities["4"] = AbfallMainActivity::class.java
        activities["5"] = FirmenlisteMainActivity::class.java
        activities["6"] = GastronomieMainActivity::class.java
        activities["7"] = WeatherMainActivity::class.java
        activities["8"] = VereinsMainActivity::class.java
        activities["9"] = MitarbeiterMainActivity::class.java
        activities["10"] = MaengelmeldungsMainActivity::class.java
        activities["11"] = GeoMapIIMainActivity::class.java
        activities["12"] = HomepageMainActivity::class.java
        activities["13"] = GeoMapIMainActivity::class.java


        // Click handling, the location check and the weather fetch are set up only while the
        // fragment is attached.
        activity?.let {
            DoAsync {
            }
            dashboardRecyclerView.addOnItemTouchListener(
                DashboardRecyclerItemClickListener(
                    it.applicationContext,
                    dashboardRecyclerView,
                    object : DashboardRecyclerItemClickListener.OnItemClickListener {
                        override fun onItemLongClick(view: View?, position: Int) {
                            print("wvdveveerv")
                        }

                        // The position indexes moduleIdStringArray, header included. For example,
                        // the ids resource "3,7" becomes ["0","3","7"], so tapping position 2
                        // looks up "7" and opens WeatherMainActivity.
                        override fun onItemClick(view: View, position: Int) {
                            Log.e("toast reform", "$position. item clicked.")

                            if (position != 0) {
                                val module1 = moduleIdStringArray[position]
                                val cls = activities[moduleIdStringArray[position]]

                                if (cls != null) {
                                    Log.e("module1", module1.toString())
                                    val intent = Intent(activity, cls)

                                    // Module "12" opens the homepage screen with FORMULAR_MODULE
                                    // false, whereas the URL fallback below opens the same screen
                                    // with true, a URL and a title.
                                    if (module1 == "12") {
                                        intent.putExtra(
                                            "FORMULAR_MODULE",
                                            false
                                        )
                                    }
                                    if (activity != null) {
                                        activity!!.startActivity(intent)
                                    }
                                } else {
                                    //Modules without an own activity open their configured URL in the homepage module
                                    Log.e("No such key", module1.toString())
                                    // An id with neither an activity nor a URL does nothing when
                                    // tapped.
                                    val url = urlModulesHashMap[module1]
                                    if (url != null) {
                                        Log.e(" url", url.toString())

                                        Log.e(
                                            "dashboardItemsTitles",
                                            dashboardItemsTitles[position].toString()
                                        )


                                        val urlRemoveSpace = removeSpace(url)
                                        val intent = Intent(
                                            activity,
                                            HomepageMainActivity::class.java
                                        )
                                        intent.putExtra(
                                            "FORMULAR_MODULE",
                                            true
                                        )
                                        intent.putExtra(
                                            "URL_MODULE_URL_VALUE",
                                            urlRemoveSpace
                                        )
                                        // The title is passed only when the names list reaches
                                        // this position, since it is parsed independently of the
                                        // ids.
                                        if (position < dashboardItemsTitles.size) {
                                            intent.putExtra(
                                                "URL_MODULE_TITLE_VALUE",
                                                dashboardItemsTitles[position]
                                            )
                                        }
                                        if (activity != null) {
                                            activity!!.startActivity(intent)
                                        }
                                    }
                                }
                            } else {
                                Log.e("module", position.toString())
                            }
                        }
                    })
            )

            // Both calls start asynchronous work. The location result writes to preferences and
            // GlobalApplication, while the weather result updates the header tile.
            getUserLocationStatusPreferences()
            todayTempJsonFetch()
            GlobalScope.launch {
            }
        }
    }

    /**
     * Returns the resource id for name under defType in the given context's package, or 0 when
     * none matches; for example, ("drawable", context, "dashboard_0").
     */
    fun getIdFromRes(defType: String, context: Context, name: String?): Int {
        resources.getIdentifier(name, "drawable", context.packageName)
        return context.resources.getIdentifier(
            name, defType,
            context.packageName
        )
    }

    /**
     * Removes only the ' ' character, not tabs or line breaks; "a b c" becomes "abc".
     */
    fun removeSpace(item: String): String {
        var noSpace = ""
        for (i in item.indices) {
            if (item[i] != ' ')
                noSpace += item[i]
        }
        return noSpace
    }

    /**
     * Builds one tile per module id by pairing the title and the image at the same index.
     * dashboardItemsTitles and dashboardImagesArray each need at least as many entries as
     * moduleIdStringArray, otherwise indexing throws IndexOutOfBoundsException.
     */
    private fun getListItemData(): List<DashboardSingleItemObject> {
        val listViewItems: MutableList<DashboardSingleItemObject> =
            java.util.ArrayList()

        if (moduleIdStringArray.isNotEmpty()) {
            Log.e("moduleIdStringArray", moduleIdStringArray.size.toString())
            Log.e("dashboardItemsTitles", dashboardItemsTitles.size.toString())
            Log.e("dashboardImagesArray", dashboardImagesArray.size.toString())
            for (i in 0 until moduleIdStringArray.size) {
                if (moduleIdStringArray.size != 0 && i < moduleIdStringArray.size) {
                    Log.e("getListItemData", i.toString())
                    listViewItems.add(
                        DashboardSingleItemObject(
                            dashboardItemsTitles[i],
                            dashboardImagesArray[i]
                        )
                    )
                }
            }
        }
        return listViewItems
    }


    /**
     * Called from initView, from the retry button of the error dialog and from the weather
     * broadcast, so it must tolerate being run repeatedly.
     */
    private fun todayTempJsonFetch() {
        if (activity == null) return
        // String.toBoolean is true only for "true", ignoring case. In that case no request is made
        // and the header is only redrawn.
        if (activity!!.getString(R.string.wetter_module_top_in_dashboard_hide_flag).toBoolean()) {
            activity!!.runOnUiThread { adapter.notifyItemChanged(0) }
        } else {

            //reload progress bar
            adapter.setOnlyProgress(true, false)
            adapter.notifyItemChanged(0)

            //Weather API
            val url = config.todayWeatherUrl
            val request =
                Request.Builder().url(url).build()
            // enqueue runs the request off the main thread, and both callbacks arrive on an OkHttp
            // thread. UI work is therefore posted with runOnUiThread, and activity?. skips it once
            // the fragment is detached.
            client.newCall(request).enqueue(object : Callback {
                // Network failures such as a timeout or no connection show the error tile and the
                // retry dialog.
                override fun onFailure(call: Call, e: IOException) {
                    activity?.runOnUiThread { showInternetErrorDialog() }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The current weather of the reply fills the header's icon and temperature.
                    val today = try {
                        // Any response, whatever its status code, is parsed. An empty body or
                        // missing "aktuell" field yields null, and malformed JSON is caught and
                        // also treated as null.
                        GsonBuilder().create().fromJson(response.body?.string(), TodayWeatherDataModel::class.java)?.aktuell
                    } catch (e: JsonSyntaxException) {
                        null
                    }
                    activity?.runOnUiThread {
                        if (today != null) {
                            // A missing current temperature is shown as an empty string rather
                            // than failing.
                            adapter.setUpdateHeader(false, today.wetter.icon, today.temperatur.aktuell ?: "", false)
                        } else {
                            // Without usable data, the header leaves its loading state without
                            // weather values.
                            adapter.setOnlyProgress(false, false)
                        }
                        adapter.notifyItemChanged(0)
                    }
                }
            }) //call back from new call
        }
    }

    /**
     * The position is ignored; every call opens the weather screen.
     */
    override fun onLoadMore(position: Int) {
        Log.e("onLoadMore", position.toString())

        val intent = Intent(activity, WeatherMainActivity::class.java)
        activity?.startActivity(intent)
    }

    /**
     * Scales both sides to 20 percent, truncating the results; for example, 500×300 becomes
     * 100×60.
     */
    private fun resizeBitmap(bitmap: Bitmap): Bitmap {
        val percentResize = 0.2
        val width = (bitmap.width * percentResize).toInt()
        val height = (bitmap.height * percentResize).toInt()
        val newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
        return newBitmap
    }

    /**
     * Reads the display size in pixels, then subtracts the pixel value of 10 dp. For example, at
     * density 3 a width of 1080 becomes 1050 if dpsToPixels converts 10 dp to 30 px.
     */
    private fun screenSize() {
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)

        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels

        println("screenHeight  $screenHeight")
        println("screenWidth  $screenWidth")

        screenWidth -= HelperDate().dpsToPixels(activity!!, 10)
    }

    /**
     * When both a saved location and its flag exist, it re-checks both permissions and location
     * availability and refreshes the position; any failed check clears the stored location. With
     * nothing saved, it goes to getLocationPermission, which may prompt the user.
     */
    private fun getUserLocationStatusPreferences() {
        if ((sharedPreference.getValueString("USER_LOCATION") != null &&
                    sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG) != null)
        ) {
            println("USER_LOCATION not null")
            // Fine and coarse permission are checked separately, and both must be granted.
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                println("getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                        context!!,
                        COURSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    if (config.canGetLocation(activity!!)) {
                        mLocationPermissionsGranted = true
                        println("getLocationPermission: called granted")
                        val savedLocation = sharedPreference.getValueString("USER_LOCATION")!!
                        val savedFlag = sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG)!!
                        Log.e("toast reform", "sharedPreference $savedLocation")
                        println("sharedPreference  $savedLocation")
                        println("sharedPreference flag $savedFlag")
                        //location is saved and permitted, now refresh the user location
                        getMyLocation()
                    } else {
                        locationSavedFalse()
                    }
                } else {
                    Log.e("toast reform", "called not granted")
                    locationSavedFalse()
                }
            } else {
                locationSavedFalse()
            }

        } else {
            Log.e("toast reform", "user location null")
            println("USER_LOCATION null")
            getLocationPermission()
        }
    }

    /**
     * If either permission is missing, both are requested together, and the answer arrives in
     * onRequestPermissionsResult. If both are granted but location is unavailable, the stored
     * location is cleared.
     */
    private fun getLocationPermission() {
        println("getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(
                context!!,
                FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            println("getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    COURSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                if (config.canGetLocation(activity!!)) {
                    println("getLocationPermission: called granted")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                } else {
                    locationSavedFalse()
                }
            } else {
                println("getLocationPermission: called 4")
                val permission = arrayOf<String>(FINE_LOCATION, COURSE_LOCATION)
                requestPermissions(
                    permission,
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            }

        } else {
            println("getLocationPermission: called 5")
            val permission = arrayOf<String>(FINE_LOCATION, COURSE_LOCATION)
            requestPermissions(
                permission,
                LOCATION_PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * Reads the last cached fix. Does nothing unless mLocationPermissionsGranted is true.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                // Binding the listener to the activity removes it when the activity stops, so a
                // late result is not delivered to a stopped screen.
                mFusedLocationProviderClient!!.lastLocation.addOnCompleteListener(
                    activity!!
                ) { task ->
                    if (task.isSuccessful && task.result != null) {
                        val lastKnownLocation = task.result

                        val latLng = LatLng(
                            lastKnownLocation!!.latitude,
                            lastKnownLocation.longitude
                        )
                        println("latLng  $latLng")
                        locationSavedTrue(latLng.toString())
                    } else {
                        locationSavedFalse()
                    }
                }
            }
        } catch (e: SecurityException) {

        }
    }

    private fun locationSavedTrue(latLng: String) {
        println("locationSavedTrue")
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, true.toString())
        val splitValues = HelperDate().userLocationReturn(latLng)
        GlobalApplication.userLocationFlag = true
        GlobalApplication.userLatitude = splitValues!![0].toDouble()
        GlobalApplication.userLongitude = splitValues[1].toDouble()
    }

    /**
     * Resets both stores to a single 'no location' state: an empty location string, a false flag,
     * and coordinates of 0.0.
     */
    private fun locationSavedFalse() {
        println("locationSavedFalse")
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, false.toString())
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    /**
     * Runs on the UI thread from the request failure callback. The header is switched to its error
     * state first, so it shows the failure even if the dialog cannot be shown.
     */
    internal fun showInternetErrorDialog() {
        try {
            //show error item
            adapter.setOnlyProgress(false, true)
            adapter.notifyItemChanged(0)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        val alertDialog: CustomAlertDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )
        if (activity == null) return
        try {
            alertDialog.show(activity!!.supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        // Yes retries the weather request; No keeps the header in its error state.
        alertDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                todayTempJsonFetch()
            }

            override fun onNoClicked() {
                println("onNoClicked")
                adapter.setOnlyProgress(false, true)
                adapter.notifyItemChanged(0)
            }
        })
    }

    /**
     * Yes asks for both location permissions again, with the result handled in
     * onRequestPermissionsResult; No clears the stored location.
     */
    private fun showCustomDialogForLocation() {
        val alertDialog: CustomAlertDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertLocationServicesTitle,
            mainConfig.alertLocationServicesMessage,
            mainConfig.locationServicesActionTitleOne,
            mainConfig.locationServicesActionTitleTwo,
            2
        )
        if (activity == null) return
        try {
            alertDialog.show(activity!!.supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        alertDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                println("onYesClicked")
                val permission = arrayOf<String>(FINE_LOCATION, COURSE_LOCATION)
                requestPermissions(
                    permission,
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            }

            override fun onNoClicked() {
                println("onNoClicked")
                locationSavedFalse()
            }
        })
    }

    /**
     * Only the first result is read, which is the fine-location one because it is requested first.
     * An empty result array, as when the request is cancelled, leaves the flag false and the
     * stored location untouched.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        println("onRequestPermissionsResult:")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        println("onRequestPermissionsResult: permission granted")
                        // Even with permission granted, the location is only fetched when
                        // config.canGetLocation reports it available; otherwise nothing is stored.
                        if (config.canGetLocation(activity!!)) {
                            mLocationPermissionsGranted = true
                            getMyLocation()
                        }
                    } else {
                        mLocationPermissionsGranted = false
                        println("onRequestPermissionsResult: permission not")
                        locationSavedFalse()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("dashFragment", "onResume")
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the registration in onViewCreated, so notifications stop reaching this
        // fragment after it is destroyed.
        NotificationCenter.removeObserver(
            activity!!.applicationContext,
            weatherCurrentResponseReceiver
        )
    }

    /**
     * Initialised with the fragment, so it already exists when onViewCreated registers it. Each
     * RefreshWeatherCurrent notification starts a new weather request.
     */
    private val weatherCurrentResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e("onReceive", "refresh")
            todayTempJsonFetch()
        }
    }
}
