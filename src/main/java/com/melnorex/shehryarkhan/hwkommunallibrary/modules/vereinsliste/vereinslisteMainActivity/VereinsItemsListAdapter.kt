/*
 * Feeds a RecyclerView from a caller-owned mutable list. Each non-null entry becomes a card
 * showing a title, an address, an optional distance and a wrapping list of sub-items, and each
 * null entry becomes a spinner row. Paging runs from the outer LockableNestedScrollView: its
 * scroll listener asks the ILoadMore callback for more rows near the end, then blocks further
 * requests until setLoaded is called. The distance uses a user position taken either from a stored
 * preference string (loaded by setLocationFlag/getUserLocationStatus) or from GlobalApplication.
 * It is shown only when GlobalApplication.userLocationFlag is true at bind time.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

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
 * The caller owns vereinsObject and appends to it itself; recyclerView must already have a
 * LinearLayoutManager, or the cast in init throws.
 */
class VereinsItemsListAdapter(
    scrollView: LockableNestedScrollView,
    recyclerView: RecyclerView,
    private var activity: Activity,
    private val vereinsObject: MutableList<VereinsItemsEntity?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View types returned by getItemViewType: 0 for a real entry, 1 for a null placeholder that
     * shows a spinner.
     */
    private val VIEW_ITEMTYPE: Int = 0
    private val VIEW_LOADINGTYPE: Int = 1
    /**
     * Number of rows before the end at which the next page is requested.
     */
    internal var visibleThreshold: Int = 5
    internal var lastVisibleItem: Int = 0
    internal var totalItemCount: Int = 0
    /**
     * Stops repeated load requests; set in the scroll listener and cleared only by setLoaded.
     */
    internal var isLoading: Boolean = false
    internal var loadMore: ILoadMore? = null
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Written by setLocationFlag and getUserLocationStatus, but onBindViewHolder overwrites it
     * from GlobalApplication.userLocationFlag before reading it.
     */
    internal var isLocationFlag = false
    private var userLocationFlag = false
    private var distance = ""
    /**
     * Stored user position text; empty means binding falls back to GlobalApplication's latitude
     * and longitude.
     */
    private var userLatLng = ""
    private var sharedPreference: SharedPreference


    init {
        // Captured once, so the listener keeps measuring the layout manager present at
        // construction even if it is replaced later.
        val linearLayoutManager: LinearLayoutManager =
            recyclerView.layoutManager as LinearLayoutManager
        sharedPreference = SharedPreference(activity)


        scrollView.setOnScrollChangeListener(object : NestedScrollForPagination() {
            override fun onScroll() {
                println("onScroll jnvjrf")
                totalItemCount = linearLayoutManager.itemCount
                lastVisibleItem =
                    linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // Example: with 20 rows and row 15 the last fully visible, 20 <= 15 + 5, so a load
                // is requested; at row 14 it is not. With no fully visible row the position is -1,
                // so an empty list (0 <= 4) also triggers a load. isLoading is set even when no
                // ILoadMore is registered.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null) {
                        println("i am load more called ....")
                        loadMore!!.onLoadMore(lastVisibleItem)
                    }
                    isLoading = true
                }
            }

        })


    }


    override fun getItemViewType(position: Int): Int {
        // Null entries render as loading rows and still count toward getItemCount and the paging
        // threshold.
        return if (vereinsObject[position] == null) {
            VIEW_LOADINGTYPE
        } else {
            VIEW_ITEMTYPE
        }
    }

    /**
     * Call this after each page is appended; until then onScroll sends no further requests.
     */
    fun setLoaded() {
        isLoading = false
    }

    fun setLoadMore(iLoadMore: ILoadMore) {
        this.loadMore = iLoadMore
    }

    /**
     * false clears the stored position, so binding falls back to GlobalApplication coordinates;
     * true reloads it from preferences.
     */
    fun setLocationFlag(value: Boolean) {
        isLocationFlag = value
        if(!value){
            userLatLng=""
            return
        }else{
            getUserLocationStatus()
        }

    }


    /**
     * Copies the stored position only when both preference keys exist and both fine and coarse
     * location permissions are granted. A missing permission clears userLatLng, while missing
     * preferences leave it and isLocationFlag unchanged.
     */
    fun getUserLocationStatus() {
        println("getUserLocationStatus called")
        if (sharedPreference.getValueString("USER_LOCATION") != null && sharedPreference.getValueString(
                AppConfig.USER_LOCATION_FLAG
            ) != null
        ) {
            println("getValueString called ")
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {

                println("FINE_LOCATION: called ")

                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    println("COURSE_LOCATION: called granted")


                    val sharedPreferenceLatLng =
                        sharedPreference.getValueString("USER_LOCATION")!!
                    val sharedLocationFlag =
                        sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG)!!

                    println("sharedPreference flag $sharedLocationFlag")
                    println("sharedPreference location $sharedPreferenceLatLng")

                    userLatLng = sharedPreferenceLatLng
                    // toBoolean yields true only for the text "true" in any letter case; any other
                    // value turns the flag off.
                    isLocationFlag = sharedLocationFlag.toBoolean()


                    println("getValueString called else 15")
                } else {
                    println("getValueString called else 21")
                    userLatLng = ""
                }

                println("getValueString called else 32")
            } else {
                println("getValueString called else 34")
                userLatLng = ""
            }



            println("getValueString called else 44")
        } else {
            println("getValueString called else 45")
        }

        println("getValueString called else 57")
    }

    /**
     * Counts null placeholders as well as real entries.
     */
    override fun getItemCount(): Int {
        return vereinsObject.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than VIEW_ITEMTYPE gets the loading layout.
        return if (viewType == VIEW_ITEMTYPE) {
            val view = LayoutInflater.from(activity).inflate(R.layout.vereins_item, parent, false)
            VereinsCustomViewHolder(view)
        } else {
            val view = LayoutInflater.from(activity).inflate(R.layout.loading_layout, parent, false)
            VereinsLoadingViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is VereinsCustomViewHolder) {
            // Only non-null entries reach here, because getItemViewType sends nulls to the loading
            // holder; bezeichnung and lat must also be non-null, or the !! below throws.
            val vereinsInnerItem: VereinsItemsEntity? = vereinsObject[position]
            var vereinsInnerItemBezeichnung: String? = vereinsInnerItem!!.bezeichnung
            var vereinsInnerItemStrasse: String? = vereinsInnerItem.strasse
            var vereinsInnerItemPlz: String? = vereinsInnerItem.plz
            var vereinsInnerItemOrt: String? = vereinsInnerItem.ort
            var vereinsInnerItemLocationLatitude: String? = vereinsInnerItem.lat
            var vereinsInnerItemLocationLongitude: String? = vereinsInnerItem.lng

            val customViewHolder = holder as VereinsCustomViewHolder
            val titleTextView: TextView =
                customViewHolder.view.findViewById(R.id.vereins_item_title_textView)
            val detailsTextView: TextView =
                customViewHolder.view.findViewById(R.id.vereins_item_location_textView)
            val distanceTextView: TextView =
                customViewHolder.view.findViewById(R.id.vereins_item_distance_textView)
            val locationLinearLayout: LinearLayout =
                customViewHolder.view.findViewById(R.id.vereins_item_location_linearLayout)
            val distanceLinearLayout: LinearLayout =
                customViewHolder.view.findViewById(R.id.vereins_item_distance_linearLayout)
            val mapPinImageView: ImageView =
                customViewHolder.view.findViewById(R.id.vereins_item_map_pin_imageView)
            val distanceIconImageView: ImageView =
                customViewHolder.view.findViewById(R.id.vereins_item_distance_imageView)


            if (vereinsInnerItemBezeichnung!!.isNotEmpty()) {
                titleTextView.text = vereinsInnerItemBezeichnung
            } else {
                titleTextView.text = vereinsInnerItemBezeichnung
            }



            // Null fields appear as the text "null": strasse "A", plz null and ort "B" give "A -
            // null B".
            detailsTextView.text =
                "$vereinsInnerItemStrasse - $vereinsInnerItemPlz $vereinsInnerItemOrt"


            // Entries without a latitude hide the whole distance row, including its icon.
            if (vereinsInnerItemLocationLatitude!!.isEmpty()) {
                distanceTextView.text = ""
                distanceTextView.requestLayout()
                distanceIconImageView.layoutParams.height = 0
                distanceIconImageView.requestLayout()
                distanceIconImageView.visibility = View.GONE
                distanceLinearLayout.layoutParams.height = -10
                distanceLinearLayout.requestLayout()
                distanceLinearLayout.visibility = View.GONE
            } else {
                // Read again on every bind, so the global flag alone decides whether this row
                // shows a distance; it must be non-null here.
                isLocationFlag = GlobalApplication.userLocationFlag!!
                if (!isLocationFlag) {
                    distanceTextView.text = ""
                    distanceTextView.requestLayout()
                    distanceIconImageView.layoutParams.height = 0
                    distanceIconImageView.requestLayout()
                    distanceIconImageView.visibility = View.GONE
                    distanceLinearLayout.layoutParams.height = -10
                    distanceLinearLayout.requestLayout()
                    distanceLinearLayout.visibility = View.GONE
                } else {
                    var UserLatitude: Double
                    var UserLongitude: Double
                    println("userLatLngww   $userLatLng")
                    // GlobalApplication's latitude and longitude must be non-null when no position
                    // string is stored.
                    if (userLatLng.isEmpty()) {
                        UserLatitude = GlobalApplication.userLatitude!!
                        UserLongitude = GlobalApplication.userLongitude!!
                    } else {
                        // Extract latitude and longitude from the stored location string
                        var numbers: MutableList<String> = ArrayList<String>()
                        // Picks every digits-dot-digits run from the text; for example "pos:
                        // (52.52,13.40)" yields 52.52 then 13.40, used as latitude and longitude.
                        // Numbers without a dot are not matched, and fewer than two matches make
                        // the indexing below throw.
                        val p = Pattern.compile("\\d+\\.\\d*")
                        val m = p.matcher(userLatLng)
                        while (m.find()) {
                            println(m.group(0))
                            numbers.add(m.group(0))
                        }


                        UserLatitude = numbers[0].toDouble()
                        UserLongitude = numbers[1].toDouble()
                    }

                    val sourceLatLng = LatLng(
                        UserLatitude,
                        UserLongitude
                    )
                    // The entry's lat and lng strings must parse as doubles; a malformed value
                    // throws NumberFormatException.
                    val desLatLng = LatLng(
                        vereinsInnerItemLocationLatitude.toDouble(),
                        vereinsInnerItemLocationLongitude!!.toDouble()
                    )
                    println("userlatitude   $UserLatitude")
                    println("userlatitude   $UserLongitude")
                    println("vereins latitude   ${vereinsInnerItemLocationLatitude.toDouble()}")
                    println("vereins latitude   ${vereinsInnerItemLocationLongitude.toDouble()}")
                    // Made visible again because a recycled view may have been hidden by an
                    // earlier bind.
                    distanceLinearLayout.visibility = View.VISIBLE
                    // getDistanceBetween supplies the formatted distance, and " entfernt" is
                    // appended verbatim.
                    distanceTextView.text =
                        helper.getDistanceBetween(sourceLatLng, desLatLng) + " entfernt"
                    distanceTextView.requestLayout()
                    // Restores the icon height that the hidden branches set to 0, since a recycled
                    // holder may arrive with it collapsed.
                    distanceIconImageView.layoutParams.height =
                        helper.dpsToPixels(activity, 15)
                    distanceIconImageView.requestLayout()
                    distanceIconImageView.visibility = View.VISIBLE

                }
            }

            // A fresh FlexboxLayoutManager and adapter are created on each bind, so the nested
            // list is rebuilt whenever the row is rebound.
            val categoryRecyclerView: RecyclerView =
                customViewHolder.view.findViewById(R.id.vereins_item_category_recyclerView)
            // The top padding is 25 raw pixels, not dp.
            categoryRecyclerView.setPadding(0, 25, 0, 0)
            val layoutManager = FlexboxLayoutManager(customViewHolder.view.context)
            // Items flow left to right, wrap onto new lines, start-aligned and stretched to each
            // line's height.
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.justifyContent = JustifyContent.FLEX_START
            layoutManager.alignItems = AlignItems.STRETCH
            println("Picasso vereinsInnerItem.category" + vereinsInnerItem.kategorienEntity.size)
            categoryRecyclerView.adapter = VereinsCategoryItemAdapter(vereinsInnerItem.kategorienEntity)
            categoryRecyclerView.layoutManager = layoutManager


        } else if (holder is VereinsLoadingViewHolder) {
            val vereinsLoadingViewHolder = holder
            // Tints the spinner with colorProgressBarTint; SRC_IN keeps the drawable's shape and
            // replaces its colour.
            vereinsLoadingViewHolder.progressBar.isIndeterminate = true
            vereinsLoadingViewHolder.progressBar.indeterminateDrawable.setColorFilter(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.colorProgressBarTint
                ), PorterDuff.Mode.SRC_IN
            )

        }
    }

}
