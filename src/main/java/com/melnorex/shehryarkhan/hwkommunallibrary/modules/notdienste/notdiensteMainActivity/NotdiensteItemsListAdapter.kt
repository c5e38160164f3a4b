/*
 * Shows a paged list of entries, each with a title, an address, an optional distance and a from/to
 * time, and draws null entries in the list as a loading spinner. Entries fall into three day
 * buckets: today, tomorrow and later. Each bucket has a flag that is cleared as items are bound
 * and restored only by setDateFlags, so the bucket's header goes to whichever of its items is
 * bound first after a reset. Entries whose start is yesterday are collapsed to zero size. A scroll
 * listener on the surrounding nested scroll view asks the ILoadMore callback for more data near
 * the end of the list, then makes no further request until setLoaded is called. The user position
 * for distances comes from shared preferences via getUserLocationStatus or from GlobalApplication,
 * and whether distances show at all is read from GlobalApplication at bind time.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * The recyclerView must already have a LinearLayoutManager, because init casts to it. The list is
 * kept by reference, so the caller changes it and then notifies the adapter.
 */
class NotdiensteItemsListAdapter(scrollView: LockableNestedScrollView, recyclerView: RecyclerView, activity: Activity, notdiensteObject: List<NotdiensteItemsEntity?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var activity: Activity
    private val notdiensteObject: List<NotdiensteItemsEntity?>
    private var mainConfig: MainConfig = MainConfig()
    private val config: AppConfig = AppConfig()
    private val helper: HelperDate = HelperDate()
    /**
     * View type codes returned by getItemViewType: 0 for a real entry and 1 for a null
     * placeholder.
     */
    private var VIEW_ITEMTYPE: Int = 0
    private val VIEW_LOADINGTYPE: Int = 1

    // to check whether data is loading or completely loaded.
    internal var isLoading: Boolean = false

    internal var loadMore: ILoadMore? = null

    /**
     * How many positions before the end a scroll has to reach to trigger loading; init sets it to
     * 5.
     */
    internal var visibleThreshold: Int = 0

    // to keep track of last visible item and total item count
    internal var lastVisibleItem: Int = 0

    internal var totalItemCount: Int = 0
    private var userLocationFlag: Boolean = false

    /**
     * Overwritten from GlobalApplication.userLocationFlag whenever an entry with a latitude is
     * bound, so a value set by setLocationFlag or getUserLocationStatus lasts only until the next
     * such bind.
     */
    internal var isLocationFlag: Boolean = false
    private var distance: String = ""
    /**
     * Stored user position text; when it is empty, binding takes the coordinates from
     * GlobalApplication instead.
     */
    private var userLatLng: String = ""
    private val removed: List<NotdiensteItemsEntity> = ArrayList();
    /**
     * True means the header for that day bucket has not been shown since the last setDateFlags
     * call; the first item of the bucket to be bound takes the header and sets its flag to false.
     */
    private var todayFlag: Boolean = true
    private var tomorrowFlag: Boolean = true
    private var dayAfterFlag: Boolean = true
    private var sharedPreference: SharedPreference


    init {
        this.activity = activity
        this.notdiensteObject = notdiensteObject
        this.visibleThreshold = 5
        distance = ""
        userLatLng = ""
        // Fails at construction if no LinearLayoutManager is set on the RecyclerView yet.
        val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
        val linearLayoutManager: LinearLayoutManager = layoutManager as LinearLayoutManager
        sharedPreference = SharedPreference(this.activity!!)

        // The listener sits on the scroll view rather than on the RecyclerView, since the list
        // scrolls inside it; onScroll reads positions from the captured layout manager.
        scrollView.setOnScrollChangeListener(object : NestedScrollForPagination() {

            public override fun onScroll() {
                System.out.println("onScroll jnvjrf")

                totalItemCount = linearLayoutManager.getItemCount()
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // Loads when the total count is at most the last fully visible position plus the
                // threshold: with 20 items and position 15 fully visible, 20 <= 15 + 5 fires. If
                // nothing is fully visible the position is -1, so a list of up to 4 items fires at
                // once.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null) {
                        println("i am load more called ....")
                        loadMore!!.onLoadMore(lastVisibleItem)
                    }
                    // Set even when no loadMore callback is attached, so no further request is
                    // made until setLoaded resets it.
                    isLoading = true
                }

            }
        }
        )
    }

    /**
     * Call once the requested page has been added, otherwise scrolling never asks for another one.
     */
    fun setLoaded() {
        isLoading = false
    }

    /**
     * Must be called before the list is bound again from the top; otherwise the day headers
     * already used stay hidden.
     */
    fun setDateFlags() {
        todayFlag = true
        tomorrowFlag = true
        dayAfterFlag = true
    }


    /**
     * The callback receives the last fully visible position at the moment the threshold was
     * reached.
     */
    fun setLoadMore(iLoadMore: ILoadMore) {
        this.loadMore = iLoadMore
    }


    /**
     * Turning the flag off clears the stored position, so binding falls back to the
     * GlobalApplication coordinates; turning it on reloads the position and flag from shared
     * preferences.
     */
    fun setLocationFlag(flag: Boolean) {
        this.isLocationFlag = flag
        if (!flag) {
            userLatLng = ""
        } else {
            getUserLocationStatus()
        }
    }

    fun getUserLocationStatus() {

        System.out.println("getUserLocationStatus called")
        //check if user has enabled Location sharing
        // get value from shared preference
        if (sharedPreference.getValueString("USER_LOCATION") != null && sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG) != null) {
            System.out.println("getValueString called ")
            // Both fine and coarse location must be granted to use the stored position. Missing
            // either one clears userLatLng and leaves isLocationFlag unchanged.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                System.out.println("FINE_LOCATION: called ")
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("COURSE_LOCATION: called granted")
                    val location = sharedPreference.getValueString("USER_LOCATION")!!
                    val locationFlag = sharedPreference.getValueString(AppConfig.USER_LOCATION_FLAG)!!
                    println("sharedPreference flag $locationFlag")
                    println("sharedPreference location $location")

                    //user has previously turned on location
                    // calculate distance when user has enabled location
                    userLatLng = location
                    // parseBoolean gives true only for the text true in any letter case; anything
                    // else turns the flag off.
                    isLocationFlag = java.lang.Boolean.parseBoolean(locationFlag)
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
            // user has not turned On location for first time
            System.out.println("getValueString called else 45")
        }
        System.out.println("getValueString called else 57")


    }


    /**
     * Counts null placeholder entries too, so a loading row takes a position like any item.
     */
    override fun getItemCount(): Int {
        return notdiensteObject.size
    }

    /**
     * viewType comes from getItemViewType; any value other than 0 inflates the loading row.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_ITEMTYPE) {
            val vi = LayoutInflater.from(activity).inflate(R.layout.notdienste_item, viewGroup, false)
            return NotdiensteCustomViewHolder(vi)
        } else {
            val view = LayoutInflater.from(activity).inflate(R.layout.loading_layout, viewGroup, false)
            return NotdiensteLoadingViewHolder(view)
        }
    }

    /**
     * A null entry marks the loading row at that position.
     */
    override fun getItemViewType(position: Int): Int {
        return if (notdiensteObject[position] == null) VIEW_LOADINGTYPE else VIEW_ITEMTYPE
    }

    /**
     * Item holders get every view reset on each bind, since recycled rows keep the sizes, padding
     * and visibility of the row they showed before.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        if (viewHolder is NotdiensteCustomViewHolder) {
            // Non-null here, because only non-null entries get the item view type and so this
            // holder.
            val NotdiensteItemsEntity = notdiensteObject[position]!!
            val title_textview_value = NotdiensteItemsEntity.bezeichnung
            val location_textview_value = NotdiensteItemsEntity.strasse
            val plz_textview_value = NotdiensteItemsEntity.plz
            val ort_textview_value = NotdiensteItemsEntity.ort
            val lat: String = NotdiensteItemsEntity.lat
            val lng: String = NotdiensteItemsEntity.lng
            val von: Int = NotdiensteItemsEntity.von
            val bis: Int = NotdiensteItemsEntity.bis

            var holder: View? = null
            holder = (viewHolder as NotdiensteCustomViewHolder).view
            val title_textview = holder!!.findViewById(R.id.notdienste_item_title_textView) as TextView
            val location_textview = holder.findViewById(R.id.notdienste_item_location_textView) as TextView
            val distance_textview = holder.findViewById(R.id.notdienste_item_distance_textView) as TextView
            val time_textview = holder.findViewById(R.id.notdienste_item_time_textView) as TextView
            val main_top_layout = holder.findViewById(R.id.notdienste_item_main_top_constraintLayout) as ConstraintLayout
            val location_linearLayout = holder.findViewById(R.id.notdienste_item_location_linearLayout) as LinearLayout
            val distance_linearLayout = holder.findViewById(R.id.notdienste_item_distance_linearLayout) as LinearLayout
            val map_pin_imageView = holder.findViewById(R.id.notdienste_item_map_pin_imageView) as ImageView
            val time_imageView = holder.findViewById(R.id.notdienste_item_time_imageView) as ImageView
            val time_linearLayout = holder.findViewById(R.id.notdienste_item_time_linearLayout) as LinearLayout
            val header_date_textView = holder.findViewById(R.id.notdienste_item_header_textView) as TextView
            val distance_imageview = holder.findViewById(R.id.notdienste_item_distance_imageView) as ImageView



            // Set back to wrap/match below because a recycled holder may still carry the zero size
            // set for a hidden entry.
            val layoutParams =
                    viewHolder.itemView.layoutParams as RecyclerView.LayoutParams
            //0 equals width or height into 0.

            val isYesterday = helper.isYesterday(von.toLong())

            // Entries starting yesterday are hidden by zero size and GONE rather than removed, so
            // they still count in getItemCount and in the scroll threshold.
            if (!isYesterday) {
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                viewHolder.itemView.visibility = View.VISIBLE
                viewHolder.itemView.requestLayout()

                // von is in seconds, hence the factor 1000: a von of 3600 gives 3 600 000
                // milliseconds, one hour after the epoch.
                val date = Date(von.toLong() * 1000)
                val cal = Calendar.getInstance()
                val cal2 = Calendar.getInstance()
                val df = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                val df1 = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())


                // Today, tomorrow and the entry date all pass through the same MM/dd/yyyy text and
                // the same helper conversion. They compare equal exactly when the calendar day
                // matches, and the time of day plays no part.
                val todayTimeStamp = helper.getStringToTimestampFormat(df.format(cal.time))
                // cal now points to tomorrow. It is reused for the tomorrow heading and, after one
                // more day, for the later bucket.
                cal.add(Calendar.DATE, 1)
                val tomorrowTimeStamp = helper.getStringToTimestampFormat(df.format(cal.time))
                val checkDateTimeStamp = helper.getStringToTimestampFormat(df.format(date))

                if (todayTimeStamp == checkDateTimeStamp) {
                    Log.e("I am equal", date.toString())

                    // Only the first today entry bound since setDateFlags gets the heading, which
                    // uses cal2 because it still holds the current date; later ones get an empty
                    // 16 dp spacer instead.
                    if (todayFlag) {
                        val todayDaySpell = helper.getOnlyDaySpell(todayTimeStamp!!)
                        header_date_textView.text = "Heute (" + todayDaySpell + ", " + df1.format(cal2.time) + ")"
                        todayFlag = false
                        header_date_textView.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                        header_date_textView.requestLayout()
                    } else {
                        header_date_textView.text = ""
                        header_date_textView.layoutParams.height = helper.dpsToPixels(activity!!, 16)
                        header_date_textView.requestLayout()
                    }


                } else if (tomorrowTimeStamp == checkDateTimeStamp) {
                    Log.e("I am tomorrow", date.toString())

                    // Same rule for tomorrow. The heading also gets 6 dp left and 16 dp top and
                    // bottom padding, which the spacer branch resets to zero because views are
                    // recycled across buckets.
                    if (tomorrowFlag) {
                        val tomorrowDaySpell = helper.getOnlyDaySpell(tomorrowTimeStamp!!)
                        header_date_textView.text = "Morgen (" + tomorrowDaySpell + ", " + df1.format(cal.time) + ")"
                        tomorrowFlag = false
                        header_date_textView.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                        header_date_textView.setPadding(helper.dpsToPixels(activity!!, 6), helper.dpsToPixels(activity!!, 16), 0, helper.dpsToPixels(activity!!, 16))
                        header_date_textView.requestLayout()
                    } else {
                        header_date_textView.text = ""
                        header_date_textView.layoutParams.height = helper.dpsToPixels(activity!!, 16)
                        header_date_textView.setPadding(0, 0, 0, 0)
                        header_date_textView.requestLayout()

                    }
                } else {
                    // Every other shown date falls into this bucket. cal advances a second day, so
                    // the heading names today plus two days whatever the entry's own date is.
                    cal.add(Calendar.DATE, 1)
                    val dayAfterTimeStamp = helper.getStringToTimestampFormat(df.format(cal.time))

                    if (dayAfterFlag) {
                        val tomorrowDaySpell = helper.getOnlyDaySpell(dayAfterTimeStamp!!)
                        header_date_textView.text = "Ab (" + tomorrowDaySpell + ", " + df1.format(cal.time) + ")"
                        dayAfterFlag = false
                        header_date_textView.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                        header_date_textView.setPadding(helper.dpsToPixels(activity!!, 6), helper.dpsToPixels(activity!!, 16), 0, helper.dpsToPixels(activity!!, 16))

                        header_date_textView.requestLayout()
                    } else {
                        header_date_textView.text = ""
                        header_date_textView.layoutParams.height = helper.dpsToPixels(activity!!, 16)
                        header_date_textView.setPadding(0, 0, 0, 0)

                        header_date_textView.requestLayout()

                    }

                }
            } else {
                viewHolder.itemView.visibility = View.GONE
                layoutParams.height = 0
                layoutParams.width = 0
                viewHolder.itemView.requestLayout()
            }


            if (title_textview_value.isEmpty()) {
                title_textview.text = title_textview_value
            } else {
                title_textview.text = title_textview_value
            }

            // Street on the first line, postcode and place on the second.
            location_textview.text = "$location_textview_value \n$plz_textview_value $ort_textview_value"


            // Only lat is checked for emptiness. With lat present, lng is parsed too, and any
            // unparsable value throws NumberFormatException.
            if (lat.isEmpty()) {
                distance_textview.text = ""
                distance_textview.requestLayout()
                distance_imageview.layoutParams.height = 0
                distance_imageview.requestLayout()
                distance_imageview.visibility = View.GONE
                distance_linearLayout.layoutParams.height = -10
                distance_linearLayout.requestLayout()
                distance_linearLayout.visibility = View.GONE
            } else {
                //if lat lng is not empty then checks if user turned on location
                isLocationFlag = GlobalApplication.userLocationFlag!!
                if (!isLocationFlag) {
                    //user has turned off location and nothing happens here.
                    distance_textview.text = ""
                    distance_textview.requestLayout()
                    distance_imageview.layoutParams.height = 0
                    distance_imageview.requestLayout()
                    distance_imageview.visibility = View.GONE
                    distance_linearLayout.layoutParams.height = -10
                    distance_linearLayout.requestLayout()
                    distance_linearLayout.visibility = View.GONE
                } else {





                    System.out.println("userLatLngww   $userLatLng")
                    val userLat: Double
                    val userLng: Double
                    // An empty stored position means the GlobalApplication coordinates are used;
                    // they must be non-null here or !! throws.
                    if (userLatLng!!.isEmpty()) {
                        userLat = GlobalApplication.userLatitude!!
                        userLng = GlobalApplication.userLongitude!!
                    } else {
                        val allMatches = ArrayList<String>()
                        // Collects every run of digits, a dot and optional digits in the stored
                        // text; the first two matches become latitude and longitude. For example,
                        // text containing 48.13 and then 11.57 gives those values, and fewer than
                        // two matches throw IndexOutOfBoundsException.
                        val m = Pattern.compile("\\d+\\.\\d*").matcher(userLatLng)
                        while (m.find()) {
                            System.out.println(m.group())
                            allMatches.add(m.group())
                        }
                        userLat = java.lang.Double.parseDouble(allMatches[0])
                        userLng = java.lang.Double.parseDouble(allMatches[1])
                    }


                    val startPoint = LatLng(userLat, userLng)
                    val endPoint = LatLng(java.lang.Double.parseDouble(lat), java.lang.Double.parseDouble(lng))

                    System.out.println("userlatitude   " + userLat)
                    System.out.println("userlatitude   " + userLng)
                    System.out.println("notdienste latitude   " + java.lang.Double.parseDouble(lat))
                    System.out.println("notdienste latitude   " + java.lang.Double.parseDouble(lng))
                    distance_linearLayout.visibility = View.VISIBLE
                    distance_linearLayout.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                    distance_linearLayout.requestLayout()
                    // The helper formats the distance from the user to the entry, and entfernt is
                    // appended to it.
                    distance_textview.text = helper.getDistanceBetween(startPoint, endPoint) + " entfernt"
                    distance_textview.requestLayout()
                    distance_imageview.layoutParams.height = helper.dpsToPixels(activity!!, 15)
                    distance_imageview.requestLayout()
                    distance_imageview.visibility = View.VISIBLE
                }
            }


            // Both ends go through the helper as seconds, each on its own line.
            var time = "Von: " + helper.getDate24HTime(von.toLong()) + " Uhr \n" + "Bis: " + helper.getDate24HTime(bis.toLong()) + " Uhr"
            time_textview.text = time


        } else if (viewHolder is NotdiensteLoadingViewHolder) {
            (viewHolder as NotdiensteLoadingViewHolder).progressBar.setIndeterminate(true)
            // Tints the spinner on every bind; SRC_IN keeps the drawable's shape and replaces its
            // colour with the library colour.
            viewHolder.progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(
                            viewHolder.itemView.getContext(), R.color.colorProgressBarTint
                    ), PorterDuff.Mode.SRC_IN
            )
        }

    }


}
