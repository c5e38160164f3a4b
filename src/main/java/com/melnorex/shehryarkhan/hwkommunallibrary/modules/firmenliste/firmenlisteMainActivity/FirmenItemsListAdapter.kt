/*
 * Turns a paged list of company entries into rows, where a null element becomes a loading row with
 * a spinner and every other element becomes a card with name, address, an optional distance from
 * the user and a wrapping grid of categories. The constructor attaches a listener to the enclosing
 * scroll view, which calls loadMore when the end of the list comes near and then sets isLoading.
 * The caller must call setLoaded after adding the next page, or no further page is requested.
 * Whether distances are shown depends on GlobalApplication.userLocationFlag, read at every bind.
 * The user's position comes from userLatLng, or from GlobalApplication coordinates when userLatLng
 * is empty.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.gms.maps.model.LatLng
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.NestedScrollForPagination
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import java.util.regex.Pattern

class FirmenItemsListAdapter(
    scrollView: LockableNestedScrollView,
    recyclerView: RecyclerView,
    activity: Activity,
    firmenObject: List<FirmenItemsEntity?>,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val firmenObject: List<FirmenItemsEntity?>
    private var activity: Activity
    /**
     * The value 0 returned by getItemViewType for real entries. onCreateViewHolder compares
     * against it to choose the card layout.
     */
    private var VIEW_ITEMTYPE = 0
    private val VIEW_LOADINGTYPE = 1
    internal var isLoading = false
    internal var loadMore: ILoadMore? = null
    /**
     * Number of rows before the end at which the next page is requested. For example, with 20
     * items, a load starts once the last fully visible position is 15 or more.
     */
    internal var visibleThreshold = 5
    private var mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    internal var totalItemCount = 0
    internal var lastVisibleItem = 0
    private var distance = ""
    /**
     * Stored location text holding latitude and longitude. When it is empty, onBindViewHolder uses
     * the GlobalApplication coordinates instead.
     */
    private var userLatLng = ""
    /**
     * onBindViewHolder overwrites this with the global flag for each row that has coordinates, so
     * a value set here only lasts until the next bind.
     */
    internal var isLocationFlag = false
    private var userLocationFlag = false

    private lateinit var sharedPreference: SharedPreference
    /**
     * Clearing the flag also drops any stored position. Setting it reloads the position from
     * shared preferences.
     */
    fun setLocationFlag(flag: Boolean) {
        this.isLocationFlag = flag

        if (!isLocationFlag) {
            userLatLng = ""

        } else {
            getUserLocationStatus()
        }
    }

    /**
     * Copies USER_LOCATION into userLatLng only when both preference keys exist and both fine and
     * coarse location permissions are granted. It clears userLatLng when either permission is
     * missing, and leaves it unchanged when a key is absent.
     */
    fun getUserLocationStatus() {
        System.out.println("getUserLocationStatus called")
        if (sharedPreference.getValueString("USER_LOCATION") != null && sharedPreference.getValueString(
                AppConfig.USER_LOCATION_FLAG) != null
        ) {
            System.out.println("getValueString called ")
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                System.out.println("FINE_LOCATION: called ")

                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    System.out.println("COURSE_LOCATION: called granted")
                    val userLocation = sharedPreference.getValueString(
                        "USER_LOCATION")!!
                    val userLocationFlag = sharedPreference.getValueString(
                        AppConfig.USER_LOCATION_FLAG)!!
                    System.out.println("sharedPreference flag $userLocationFlag")
                    System.out.println("sharedPreference location $userLocation")
                    userLatLng = userLocation
                    System.out.println("getValueString called else 15")

                } else {
                    userLatLng = ""
                    System.out.println("getValueString called else 21")

                }

                System.out.println("getValueString called else 32")

            } else {
                userLatLng = ""
                System.out.println("getValueString called else 34")

            }

            System.out.println("getValueString called else 44")

        } else {
            System.out.println("getValueString called else 45")

        }

        System.out.println("getValueString called else 57")
    }


    /**
     * Must be called once a requested page has been added, because onScroll skips every trigger
     * while isLoading is true.
     */
    fun setLoaded() {
        isLoading = false
    }

    fun setLoadMore(iLoadMore: ILoadMore) {
        this.loadMore = iLoadMore
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup, viewType: Int,
    ): RecyclerView.ViewHolder {
        // The card holder is used for view type 0 and the loading holder for any other type.
        if (viewType == VIEW_ITEMTYPE) {
            return FirmenCustomViewHolder(
                LayoutInflater.from(activity)
                    .inflate(R.layout.firmen_item, viewGroup, false))
        } else {
            return FirmenLoadingViewHolder(
                LayoutInflater.from(activity)
                    .inflate(R.layout.loading_layout, viewGroup, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null element stands for the loading row, so the list may hold placeholders between
        // pages.
        return if (firmenObject[position] == null) VIEW_LOADINGTYPE else VIEW_ITEMTYPE
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder, position: Int,
    ) {
        // The `!!` calls below rely on getItemViewType, which gives a card holder only to non-null
        // elements.
        if (viewHolder is FirmenCustomViewHolder) {
            val bezeichnung = firmenObject[position]!!.bezeichnung
            val strasse = firmenObject[position]!!.strasse
            val ort = firmenObject[position]!!.ort
            val lat = firmenObject[position]!!.lat
            val lng = firmenObject[position]!!.lng
            val plz = firmenObject[position]!!.plz
            val firmentitleTextView = viewHolder.view.findViewById<TextView>(R.id.firmen_item_title_textView)
            val firmenLocationtextview = viewHolder.view.findViewById<TextView>(R.id.firmen_item_location_textView)
            val firmenDistanceTextView = viewHolder.view.findViewById<TextView>(R.id.firmen_item_distance_textView)
            val linearlayout = viewHolder.view.findViewById<LinearLayout>(R.id.firmen_item_location_linearLayout)
            val distance_llayout = viewHolder.view.findViewById<LinearLayout>(R.id.firmen_item_distance_linearLayout)
            val firmenPinImageView = viewHolder.view.findViewById<ImageView>(R.id.firmen_item_map_pin_imageView)
            val distanceImageview = viewHolder.view.findViewById<ImageView>(R.id.firmen_item_distance_imageView)
            if (bezeichnung.isNotEmpty()) {
                firmentitleTextView.text = bezeichnung
            } else {
                firmentitleTextView.text = bezeichnung
            }
            // Example: strasse "A 1", plz "123", ort "B" gives "A 1 - 123 B".
            firmenLocationtextview.text = strasse + " - " + plz + " " + ort
            // An entry without latitude has its distance icon and row collapsed and hidden.
            if (lat.isEmpty()) {
                firmenDistanceTextView.text = ""
                firmenDistanceTextView.requestLayout()
                distanceImageview.layoutParams.height = 0
                distanceImageview.requestLayout()
                distanceImageview.visibility = View.GONE

                distance_llayout.layoutParams.height = -10
                distance_llayout.requestLayout()
                distance_llayout.visibility = View.GONE
            } else {
                // Throws if the global flag is still null. When it is false, the distance row is
                // hidden just as for a missing latitude.
                isLocationFlag = GlobalApplication.userLocationFlag!!
                if (!isLocationFlag) {
                    firmenDistanceTextView.text = ""
                    firmenDistanceTextView.requestLayout()
                    distanceImageview.layoutParams.height = 0
                    distanceImageview.requestLayout()
                    distanceImageview.visibility = View.GONE

                    distance_llayout.layoutParams.height = -10
                    distance_llayout.requestLayout()
                    distance_llayout.visibility = View.GONE
                } else {
                    System.out.println("userLatLngww   $userLatLng")
                    var userlatitude = 0.0
                    var userlongitude = 0.0
                    if (userLatLng.isEmpty()) {
                        userlatitude = GlobalApplication.userLatitude!!
                        userlongitude = GlobalApplication.userLongitude!!
                    } else {
                        // pull the two decimal numbers (latitude, longitude) out of the stored location string
                        val matches: MutableList<String> = ArrayList()
                        // Only digit runs that contain a dot are matched, so no sign is captured.
                        // For example, "(52.52, 13.405)" yields "52.52" and "13.405".
                        val m = Pattern.compile("\\d+\\.\\d*").matcher(userLatLng)
                        while (m.find()) {
                            println(m.group(0))
                            matches.add(m.group(0))
                        }
                        // The first match is taken as latitude and the second as longitude. Fewer
                        // than two matches throw IndexOutOfBoundsException.
                        userlatitude = matches[0].toDouble()
                        userlongitude = matches[1].toDouble()
                    }

                    val userLatlng_location = LatLng(userlatitude, userlongitude)
                    // The company coordinates are stored as strings. A non-numeric value throws
                    // NumberFormatException here.
                    val firmenLatLng_location = LatLng(lat.toDouble(), lng.toDouble())
                    System.out.println("userlatitude   $userlatitude")
                    System.out.println("userlatitude   $userlongitude")
                    System.out.println("firmen latitude   " + lat.toDouble())
                    System.out.println("firmen latitude   " + lng.toDouble())
                    distance_llayout.visibility = View.VISIBLE
                    // The text from getDistanceBetween is shown followed by " entfernt".
                    firmenDistanceTextView.text = helper.getDistanceBetween(
                        userLatlng_location,
                        firmenLatLng_location
                    ) + " entfernt"
                    firmenDistanceTextView.requestLayout()
                    // The icon height is restored to 15 dp because a recycled view may still have
                    // height 0 from the hidden branch.
                    distanceImageview.layoutParams.height = helper.dpsToPixels(activity, 15)
                    distanceImageview.requestLayout()
                    distanceImageview.visibility = View.VISIBLE
                }
            }
            val firmenInnerRecyclerView = viewHolder.view.findViewById<RecyclerView>(R.id.firmen_item_category_recyclerView)
            // A new FlexboxLayoutManager and category adapter are created on every bind, so
            // recycled rows never keep another company's categories. Chips wrap onto new lines and
            // start at the left.
            firmenInnerRecyclerView.setPadding(0, 25, 0, 0)
            val layoutManager = FlexboxLayoutManager(viewHolder.view.context)
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.justifyContent = JustifyContent.FLEX_START
            layoutManager.alignItems = AlignItems.STRETCH

            System.out.println("Picasso firmenInnerItem.category" + firmenObject[position]!!.kategorienEntity.size)
            val myFirmenInnerItemsListAdapter = FirmenCategoryItemAdapter(firmenObject[position]!!.kategorienEntity)
            firmenInnerRecyclerView.adapter = myFirmenInnerItemsListAdapter
            firmenInnerRecyclerView.layoutManager = layoutManager
        } else if (viewHolder is FirmenLoadingViewHolder) {
            // The loading row shows an endless spinner tinted with colorProgressBarTint.
            val loadingViewHolder = viewHolder as FirmenLoadingViewHolder
            loadingViewHolder.progressBar.isIndeterminate = true
            loadingViewHolder.progressBar.indeterminateDrawable.setColorFilter(
                ContextCompat.getColor(viewHolder.itemView.context,
                    R.color.colorProgressBarTint),
                PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * The count includes null loading placeholders.
     */
    override fun getItemCount(): Int {
        return firmenObject.size
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager, or the cast below throws
     * ClassCastException. Scrolling is observed on the enclosing nested scroll view, which is why
     * visibility is read from that layout manager.
     */
    init {
        this.activity = activity
        this.firmenObject = firmenObject
        val linearLayout = recyclerView.layoutManager as LinearLayoutManager
        sharedPreference = SharedPreference(activity as Context)
        scrollView.setOnScrollChangeListener(object : NestedScrollForPagination() {
            public override fun onScroll() {
                System.out.println("onScroll jnvjrf")
                totalItemCount = linearLayout.itemCount
                lastVisibleItem = linearLayout.findLastCompletelyVisibleItemPosition()
                // The listener fires at most once per page, because isLoading stays true until
                // setLoaded is called.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null) {
                        System.out.println("i am load more called ....")
                        loadMore!!.onLoadMore(lastVisibleItem)
                    }
                    // This is set even when no loadMore listener is registered, so paging stays
                    // blocked until setLoaded is called.
                    isLoading = true
                }
            }
        })
    }
}
