/*
 * Binds a list of gastronomy entries to a RecyclerView, where a null entry is shown as a loading
 * row and any other entry as a card with title, address, optional distance and a category list.
 * Paging is driven by the enclosing scroll view rather than the RecyclerView: near the end it
 * calls loadMore once and then blocks further requests until setLoaded is called. The distance
 * uses either a location string from SharedPreference, picked up by getUserLocationStatus, or the
 * coordinates held on GlobalApplication. It is shown only when the entry has a latitude and
 * GlobalApplication.userLocationFlag is true.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.Manifest
import android.app.Activity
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

/**
 * The recyclerView must use a LinearLayoutManager, because init casts to it. The list is kept by
 * reference, so entries the caller adds to it appear after a notify call.
 */
class GastronomieItemsListAdapter(scrollView: LockableNestedScrollView, recyclerView: RecyclerView, activity: Activity, gastronomieObject: List<GastronomieItemsEntity?>) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * A null element marks a position that renders as the loading row.
     */
    private val gastronomieObject: List<GastronomieItemsEntity?>
    internal var lastVisibleItem: Int = 0
    internal var totalItemCount: Int = 0
    /**
     * Set to true after a load is triggered and cleared only by setLoaded, so each scroll near the
     * end requests at most one page.
     */
    internal var isLoading: Boolean = false
    internal var loadMore: ILoadMore? = null
    private var activity: Activity
    /**
     * View types: 0 for an entry card and 1 for the loading row, as returned by getItemViewType.
     */
    private var VIEW_ITEMTYPE: Int = 0
    private var mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private var userLocationFlag: Boolean = false
    private val VIEW_LOADINGTYPE = 1
    internal var isLocationFlag = false
    /**
     * Number of positions before the end at which the next page is requested.
     */
    internal var visibleThreshold = 5
    private var distance = ""
    /**
     * Raw stored location text; when empty, onBindViewHolder falls back to the GlobalApplication
     * coordinates.
     */
    private var userLatLng = ""
    private var sharedPreference: SharedPreference


    /**
     * Call after the requested page has been added, otherwise onScroll never requests another one.
     */
    fun setLoaded() {
        isLoading = false
    }


    fun setLoadMore(iLoadMore: ILoadMore) {
        this.loadMore = iLoadMore
    }

    /**
     * Turning the flag off drops the stored location string. Turning it on reloads it from
     * preferences. onBindViewHolder overwrites isLocationFlag from GlobalApplication for every
     * entry that has a latitude.
     */
    fun setLocationFlag(isLocationFlag: Boolean) {
        this.isLocationFlag = isLocationFlag
        if (!isLocationFlag) {
            userLatLng = ""
        } else {
            getUserLocationStatus()
        }
    }

    /**
     * Copies the stored location and flag only when both preference values exist and both location
     * permissions are granted. A missing permission clears userLatLng. Missing preferences leave
     * it unchanged. parseBoolean yields true only for "true", ignoring case.
     */
    fun getUserLocationStatus() {
        System.out.println("getUserLocationStatus called")
        if (sharedPreference.getValueString("USER_LOCATION") != null && sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG) != null) {
            System.out.println("getValueString called ")
            if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                System.out.println("FINE_LOCATION: called ")
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("COURSE_LOCATION: called granted")
                    val location = sharedPreference.getValueString("USER_LOCATION")!!
                    val flag = sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG)!!
                    System.out.println("sharedPreference flag $flag")
                    System.out.println("sharedPreference location $location")
                    userLatLng = location
                    isLocationFlag = java.lang.Boolean.parseBoolean(flag)
                    System.out.println("getValueString called else 15")
                } else {
                    System.out.println("getValueString called else 21")
                    userLatLng = ""
                }
                System.out.println("getValueString called else 32")
            } else {
                System.out.println("getValueString called else 34")
                userLatLng = ""
            }
            System.out.println("getValueString called else 44")
        } else {
            System.out.println("getValueString called else 45")
        }
        System.out.println("getValueString called else 57")
    }

    /**
     * Includes null loading placeholders, so it can exceed the number of real entries.
     */
    override fun getItemCount(): Int {
        return gastronomieObject.size
    }

    init {
        this.activity = activity
        this.gastronomieObject = gastronomieObject
        // Throws at construction if the RecyclerView has no LinearLayoutManager.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        this.sharedPreference = SharedPreference(activity)

        scrollView.setOnScrollChangeListener(object : NestedScrollForPagination() {
            override fun onScroll() {
                println("onScroll jnvjrf")
                totalItemCount = linearLayoutManager.itemCount
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // Example: 20 items with the last fully visible at position 15 gives 20 <= 15 + 5,
                // which triggers a load; at position 14 it does not.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null) {
                        println("i am load more called ....")
                        loadMore!!.onLoadMore(lastVisibleItem)
                    }
                    // Set even when no listener is registered, so a listener added later gets
                    // nothing until setLoaded is called.
                    isLoading = true
                }
            }

        })

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder
        val v: View
        if (viewType == VIEW_ITEMTYPE) {
            v = LayoutInflater.from(activity).inflate(R.layout.gastronomie_item, parent, false)
            viewHolder = GastronomieCustomViewHolder(v)
        } else {
            v = LayoutInflater.from(activity).inflate(R.layout.loading_layout, parent, false)
            viewHolder = GastronomieLoadingViewHolder(v)
        }
        return viewHolder
    }

    /**
     * Must agree with onCreateViewHolder: a null entry gets a loading holder and is never bound as
     * a card.
     */
    override fun getItemViewType(position: Int): Int {
        return if (gastronomieObject[position] == null) VIEW_LOADINGTYPE else VIEW_ITEMTYPE
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {

        if (holder is GastronomieCustomViewHolder) {


            // Only non-null entries get a GastronomieCustomViewHolder through getItemViewType, so
            // the assertion holds while the list is unchanged between those calls.
            val gastronomieInnerItem = gastronomieObject[position]!!

            val bezeichnung = gastronomieInnerItem.bezeichnung
            val strasse = gastronomieInnerItem.strasse
            val plz = gastronomieInnerItem.plz
            val ort = gastronomieInnerItem.ort
            val lat = gastronomieInnerItem.lat
            val lng = gastronomieInnerItem.lng


            val titleTextView = holder.view.findViewById<View>(R.id.gastronomie_item_title_textView) as TextView
            val detailsTextView = holder.view.findViewById<View>(R.id.gastronomie_item_location_textView) as TextView
            val distanceTextView = holder.view.findViewById<View>(R.id.gastronomie_item_distance_textView) as TextView
            val imageLinearLayout = holder.view.findViewById<View>(R.id.gastronomie_item_location_linearLayout) as LinearLayout
            val distanceLinearLayout = holder.view.findViewById<View>(R.id.gastronomie_item_distance_linearLayout) as LinearLayout
            val locationImageView = holder.view.findViewById<View>(R.id.gastronomie_item_map_pin_imageView) as ImageView
            val distanceImageView = holder.view.findViewById<View>(R.id.gastronomie_item_distance_imageView) as ImageView


            if (bezeichnung.length > 0) {
                titleTextView.text = bezeichnung
            } else {
                titleTextView.text = bezeichnung
            }

            // Address line is "street - postcode town".
            detailsTextView.text = "$strasse - $plz $ort"

            // No latitude means no distance. The icon height is zeroed and the row is removed, so
            // the recycled card takes no space for it.
            if (lat.length == 0) {
                distanceTextView.text = ""
                distanceTextView.requestLayout()
                distanceImageView.layoutParams.height = 0
                distanceImageView.requestLayout()
                distanceImageView.visibility = View.GONE
                distanceLinearLayout.layoutParams.height = -10
                distanceLinearLayout.requestLayout()
                distanceLinearLayout.visibility = View.GONE
            } else {
                // The global flag decides visibility on each bind; the assertion throws if it is
                // still null.
                isLocationFlag = GlobalApplication.userLocationFlag!!
                if (!isLocationFlag) {
                    distanceTextView.text = ""
                    distanceTextView.requestLayout()
                    distanceImageView.layoutParams.height = 0
                    distanceImageView.requestLayout()
                    distanceImageView.visibility = View.GONE
                    distanceLinearLayout.layoutParams.height = -10
                    distanceLinearLayout.requestLayout()
                    distanceLinearLayout.visibility = View.GONE
                } else {
                    println("userLatLngww   $userLatLng")
                    val user_latitude: Double
                    val user_longitude: Double
                    // With no stored string, both global coordinates must be non-null or the
                    // assertions throw.
                    if (userLatLng.isEmpty()) {
                        user_latitude = GlobalApplication.userLatitude!!
                        user_longitude = GlobalApplication.userLongitude!!
                    } else {
                        // stored location is parsed as the first two decimal numbers found
                        val numbers = ArrayList<String>()
                        // Matches digits, a dot and optional digits. For "lat 12.5 lng 3.25" this
                        // yields 12.5 and 3.25. Numbers without a dot are skipped, and fewer than
                        // two matches makes the indexing below throw.
                        val matcher = Pattern.compile("\\d+\\.\\d*").matcher(userLatLng)
                        while (matcher.find()) {
                            println(matcher.group(0))
                            numbers.add(matcher.group(0))
                        }

                        user_latitude = (numbers[0]).toDouble()
                        user_longitude = (numbers[1]).toDouble()
                    }

                    val user_location = LatLng(user_latitude, user_longitude)

                    // Entry coordinates are strings; a non-numeric lat or lng throws
                    // NumberFormatException.
                    val gastronomie_location = LatLng(lat.toDouble(), lng.toDouble())

                    println("userlatitude   $user_latitude")
                    println("userlatitude   $user_longitude")
                    println("gastronomie latitude   " + lat.toDouble())
                    println("gastronomie latitude   " + lng.toDouble())

                    distanceLinearLayout.visibility = View.VISIBLE
                    // Shows the value from HelperDate.getDistanceBetween followed by " entfernt".
                    distanceTextView.text = helper.getDistanceBetween(user_location, gastronomie_location).toString() + " entfernt"
                    distanceTextView.requestLayout()
                    // Views are recycled, so this branch must undo the zero height and GONE
                    // visibility set by the hide branches for an earlier entry.
                    distanceImageView.layoutParams.height = helper.dpsToPixels(activity, 15)
                    distanceImageView.requestLayout()
                    distanceImageView.visibility = View.VISIBLE
                }
            }

            // A fresh FlexboxLayoutManager and category adapter are set on every bind, so a
            // recycled card never keeps the previous entry's categories. Chips wrap into rows and
            // start at the left edge.
            val categoryRecyclerView = holder.view.findViewById<View>(R.id.gastronomie_item_category_recyclerView) as RecyclerView
            categoryRecyclerView.setPadding(0, 25, 0, 0)

            val layoutManager = FlexboxLayoutManager(holder.view.context)
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.justifyContent = JustifyContent.FLEX_START
            layoutManager.alignItems = AlignItems.STRETCH
            println("Picasso gastronomieInnerItem.category" + gastronomieInnerItem.kategorienEntity.size)
            categoryRecyclerView.adapter = GastronomieCategoryItemAdapter(gastronomieInnerItem.kategorienEntity)
            categoryRecyclerView.layoutManager = layoutManager

        } else if (holder is GastronomieLoadingViewHolder) {
            val gastronomieViewHolder = holder as GastronomieLoadingViewHolder
            val progressBar = gastronomieViewHolder.progressBar
            progressBar.isIndeterminate = true
            val drawable = gastronomieViewHolder.progressBar.indeterminateDrawable
            // SRC_IN tints the spinner with the progress colour while keeping its shape.
            drawable.setColorFilter(ContextCompat.getColor(holder.itemView.context, R.color.colorProgressBarTint), PorterDuff.Mode.SRC_IN)
        }
    }
}
