/*
 * Shows a mutable list of calendar entries in a RecyclerView and asks for more entries as the user
 * scrolls near the end. The constructor attaches a scroll listener to the given RecyclerView,
 * whose layout manager must be a LinearLayoutManager or the cast fails. Each scroll that brings
 * the end within the threshold calls onLoadMore once and sets isLoading, and the caller must call
 * setLoaded before another request can fire. Non-null entries become item rows showing title,
 * location, organiser, date parts and a nested wrapping list of categories; null entries become a
 * tinted progress row.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.annotation.SuppressLint
import android.app.Activity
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
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore

/**
 *
 * This is the Calendar Items List Adapter
 *
 */
class CalendarItemsListAdapter(recyclerView: RecyclerView,
                               private var activity: Activity,
                               private val calendarObject: MutableList<CalendarItems?>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; any code other
     * than VIEW_ITEMTYPE gets the loading holder.
     */
    val VIEW_ITEMTYPE = 0
    val VIEW_LOADINGTYPE = 1

    /**
     * Scroll bookkeeping refreshed on every onScrolled call; isLoading stays true from one request
     * until setLoaded resets it.
     */
    internal var lastVisibleItem:Int = 0
    internal var totalItemCount = 0
    internal var isLoading = false
    internal var visibleThreshold = 5
    internal var loadMore: ILoadMore? = null

    private var mainConfig = MainConfig()
    private val config = AppConfig()
    /**
     * Supplies the dp-to-pixel conversion for icon heights and the day, date and month texts of
     * the date badge.
     */
    private val helper = HelperDate()

    init {
        // Captured once here, so replacing the layout manager later leaves the listener reading
        // the old one.
        val linearLayoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                println("dy  $dy")
                totalItemCount = linearLayoutManager.itemCount
                // This is -1 when no row is fully visible, so the check below becomes
                // totalItemCount <= 4 with the threshold of 5. Example: with 20 items and row 15
                // the last fully visible, 15 + 5 = 20 and 20 <= 20 fires a request.
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // Ask for the next page once the end of the list is within the threshold
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null)
                        loadMore!!.onLoadMore(lastVisibleItem)
                    // Set even when no listener is registered, so later scrolls fire nothing until
                    // setLoaded is called.
                    isLoading = true
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * Must be called after new entries have been added, otherwise scrolling never triggers another
     * load.
     */
    fun setLoaded() {
        isLoading = false
    }

    fun setLoadMore(iLoadMore: ILoadMore) {
        this.loadMore = iLoadMore
    }

    /**
     * Null placeholder entries are counted too, so the loading row takes a position like any item.
     */
    override fun getItemCount(): Int {
        return calendarObject.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_ITEMTYPE) {
            val view = LayoutInflater.from(activity).inflate(R.layout.calendar_item, parent, false)
            CalendarCustomViewHolder(view)
        } else {
            val view = LayoutInflater.from(activity)
                    .inflate(R.layout.loading_layout, parent, false)
            CalendarLoadingViewHolder(view)
        }
    }

    // A null entry stands for the loading indicator row
    override fun getItemViewType(position: Int): Int {
        // Items are compared by position in the shared list, so the list must only change together
        // with the matching notify call.
        return if(calendarObject[position] == null){
            VIEW_LOADINGTYPE
        }else {
            VIEW_ITEMTYPE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if(holder is CalendarCustomViewHolder) {

            // The null assertion holds because holders of this type are only created for positions
            // whose entry is non-null.
            val calendarClickedInnerItem = calendarObject[position]
            val title  = calendarClickedInnerItem!!.bezeichnung

            val veranstaltungsort  = calendarClickedInnerItem.veranstaltungsort
            val person  = calendarClickedInnerItem.veranstalter
            val startingDate  = calendarClickedInnerItem.startDatum
            val strasse  = calendarClickedInnerItem.strasse
            val hausnummer  = calendarClickedInnerItem.hausnummer
            val plz  = calendarClickedInnerItem.plz
            val ort  = calendarClickedInnerItem.ort

            val titleTextView: TextView = holder.view.findViewById<View>(R.id.calendar_item_title_textView) as TextView

            val locationLinearLayout: LinearLayout = holder.view
                .findViewById<View>(R.id.calendar_item_location_linearLayout) as LinearLayout
            val detailsLocationTextView: TextView = holder.view
                .findViewById<View>(R.id.calendar_item_location_textView) as TextView
            val locationIconImageView: ImageView = holder.view
                .findViewById<View>(R.id.calendar_item_map_pin_imageView) as ImageView

            val cityLinearLayout: LinearLayout = holder.view
                .findViewById<View>(R.id.calendar_item_city_linearLayout) as LinearLayout
            val detailsCityTextView: TextView = holder.view
                .findViewById<View>(R.id.calendar_item_city_textView) as TextView
            val personIconImageView: ImageView = holder.view
                .findViewById<View>(R.id.calendar_item_person_imageView) as ImageView

            val alphabeticDayTextView : TextView = holder.view.findViewById<View>(R.id.calendar_item_alphabet_day_textView) as TextView
            val numericDayTextView : TextView = holder.view.findViewById<View>(R.id.calendar_item_day_textView) as TextView
            val monthTextView: TextView = holder.view.findViewById<View>(R.id.calendar_item_month_textView) as TextView

            if (title.isNotEmpty()) {
                titleTextView.text = title
            }
            // Views are recycled, so each branch sets every property the other one changes; the
            // shown branch restores the 15 dp icon height and VISIBLE state that the hidden branch
            // takes away.
            if (veranstaltungsort.isNotEmpty()) {
                locationLinearLayout.visibility = View.VISIBLE
                // Without plz and ort the parts go on one line separated by spaces. For example
                // "Hall", "Main St", "5" gives "Hall Main St 5" followed by two spaces. Otherwise
                // the place, street line and postcode line are stacked on three lines.
                if (plz.isEmpty() && ort.isEmpty()) {
                    detailsLocationTextView.text =
                        "$veranstaltungsort $strasse $hausnummer $plz $ort"
                } else {
                    detailsLocationTextView.text =
                        "$veranstaltungsort\n$strasse $hausnummer\n$plz $ort"
                }
                detailsLocationTextView.requestLayout()
                locationIconImageView.layoutParams.height =
                    helper.dpsToPixels(activity, 15)
                locationIconImageView.requestLayout()
                locationIconImageView.visibility = View.VISIBLE
            } else {
                // Clears the text and collapses the icon and its row so a recycled holder shows no
                // stale location.
                detailsLocationTextView.text = ""
                detailsLocationTextView.requestLayout()
                locationIconImageView.layoutParams.height = 0
                locationIconImageView.requestLayout()
                locationIconImageView.visibility = View.GONE
                locationLinearLayout.layoutParams.height = -10
                locationLinearLayout.requestLayout()
                locationLinearLayout.visibility = View.GONE
            }
            // Same show or collapse pattern as the location block, applied to the organiser name
            // and its icon.
            if (person.isNotEmpty()) {
                cityLinearLayout.visibility = View.VISIBLE
                detailsCityTextView.text = person
                detailsCityTextView.requestLayout()
                personIconImageView.layoutParams.height =
                    helper.dpsToPixels(activity, 15)
                personIconImageView.requestLayout()
                personIconImageView.visibility = View.VISIBLE
            } else {
                detailsCityTextView.text = ""
                detailsCityTextView.requestLayout()
                personIconImageView.layoutParams.height = 0
                personIconImageView.requestLayout()
                personIconImageView.visibility = View.GONE
                cityLinearLayout.layoutParams.height = -10
                cityLinearLayout.requestLayout()
                cityLinearLayout.visibility = View.GONE
            }
            // The date badge is filled only when the start date has a non-empty string form, and
            // the value is converted with toLong before each helper call.
            if(startingDate.toString().isNotEmpty()) {
                helper.getDayOfWeek(startingDate.toLong())
                println("helper.getDatePrefix(startingDate.toLong()) ${position}     ${helper.getMonthPrefix(startingDate.toLong())}")
                alphabeticDayTextView.text = helper.getDayOfWeek(startingDate.toLong())
                numericDayTextView.text = helper.getDatePrefix(startingDate.toLong())
                monthTextView.text = helper.getMonthPrefix(startingDate.toLong())
            }

            // A nested list holds the entry's categories; its top padding is 25 raw pixels, not
            // dp.
            val calendarCategoryItems  : RecyclerView = holder.view.findViewById<View>(R.id.calendar_item_category_recyclerView) as RecyclerView
            calendarCategoryItems.setPadding(0, 25, 0, 0)

            // A new flexbox manager and adapter are built on every bind, so categories wrap into
            // left-aligned rows that stretch to the tallest chip in each row.
            val layoutManager = FlexboxLayoutManager(holder.view.context)
            layoutManager.flexWrap = FlexWrap.WRAP
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.justifyContent = JustifyContent.FLEX_START
            layoutManager.alignItems = AlignItems.STRETCH

            println("Picasso calendarInnerItem.category" + calendarClickedInnerItem.kategorien.size)

            val adapter = CalendarCategoryItemAdapter(calendarClickedInnerItem.kategorien)

            calendarCategoryItems.adapter = adapter
            calendarCategoryItems.layoutManager = layoutManager

        }else if (holder is CalendarLoadingViewHolder) {
            val loadingViewHolder = holder as CalendarLoadingViewHolder
            loadingViewHolder.progressBar.isIndeterminate = true
            // SRC_IN keeps the spinner's shape and replaces its colour with the tint colour from
            // resources.
            loadingViewHolder.progressBar.indeterminateDrawable.setColorFilter(
                ContextCompat.getColor(holder.itemView.context,R.color.colorProgressBarTint), PorterDuff.Mode.SRC_IN);
        }
    }
}
