/*
 * Binds a list of entries to a RecyclerView and asks for more data as the user scrolls. A null
 * element stands for a loading row, which gets a progress layout; every other element gets an
 * entry layout filled in onBindViewHolder. The scroll listener set up in init calls the registered
 * ILoadMore near the end of the list and then sets isLoading. After that, no further request is
 * made until setLoaded is called. The adapter never changes the list itself.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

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

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore

class AbfallItemsListAdapter(
    recyclerView: RecyclerView,
    private var activity: Activity,
    private val abfallObject: List<AbfallItemsEntity?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type for a real entry; getItemViewType returns it for every non-null element.
     */
    val VIEW_ITEMTYPE: Int = 0
    /**
     * View type for the null loading row; onCreateViewHolder gives any type other than 0 the
     * loading layout.
     */
    val VIEW_LOADINGTYPE: Int = 1

    /**
     * Blocks repeated load requests while one is pending; only setLoaded clears it.
     */
    internal var isLoading: Boolean = false
    /**
     * Rows left before the end at which loading starts: with 20 rows, the check 20 <= last + 5
     * first holds when the last fully visible position reaches 15.
     */
    internal var visibleThreshold: Int = 5
    internal var lastVisibleItem: Int = 0
    internal var totalItemCount: Int = 0
    internal var loadMore: ILoadMore? = null

    private var mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    init {
        // The cast throws unless the RecyclerView already has a LinearLayoutManager when the
        // adapter is constructed.
        val linearLayoutManager: LinearLayoutManager =
            recyclerView.layoutManager as LinearLayoutManager

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = linearLayoutManager.itemCount
                // This returns -1 when no row is fully visible, so a list of four rows or fewer
                // meets the condition below.
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (loadMore != null)
                        loadMore!!.onLoadMore(lastVisibleItem)
                    // Set even when no listener is registered, so a listener added later gets no
                    // callback until setLoaded runs.
                    isLoading = true
                }
            }

            // Adds nothing; loading depends only on onScrolled.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * Must be called once new data is in the list, or the listener never fires again.
     */
    fun setLoaded() {
        isLoading = false
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setLoadMore(iLoadMore: ILoadMore) {
        this.loadMore = iLoadMore
    }

    /**
     * Counts the null loading row as well, since it is a list element.
     */
    override fun getItemCount(): Int {
        return abfallObject.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_ITEMTYPE) {
            val v = LayoutInflater.from(activity).inflate(R.layout.abfall_item, parent, false)
            AbfallCustomViewHolder(v)
        } else {
            val v = LayoutInflater.from(activity).inflate(R.layout.loading_layout, parent, false)
            AbfallLoadingViewHolder(v)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The null entry added by onLoadMore is the loading row.
        return if (abfallObject[position] == null) {
            VIEW_LOADINGTYPE
        } else {
            VIEW_ITEMTYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AbfallCustomViewHolder) {
            // The !! holds because only non-null elements get an AbfallCustomViewHolder through
            // getItemViewType.
            val abfallItems = abfallObject[position]!!

            // An item with no waste type or no district shows an empty title or location.
            val article = abfallItems.muelltypenEntity.firstOrNull()
            val location = abfallItems.bezirkeEntity.firstOrNull()

            val title = article?.bezeichnung ?: ""
            // Keeps only the text before the first dot, so "a.b" becomes "a"; a string without a
            // dot is used whole.
            val datetimeStr = abfallItems.datum.date.split(".")[0]
            val timestamp = helper.getStringToTimestamp(datetimeStr)
            // Returned as text; an empty string means no day count, and the calendar row is
            // hidden.
            val remainingDays = helper.getNumberOfDaysBetDate(datetimeStr)
            val locationName = location?.bezeichnung ?: ""

            val titleTextView = holder.view.findViewById<TextView>(R.id.abfall_item_title_textView)

            val calendarLayout =
                holder.view.findViewById<LinearLayout>(R.id.abfall_item_calendar_linearLayout)
            val calendarTextView =
                holder.view.findViewById<TextView>(R.id.abfall_item_calendar_textView)
            val calendarImageView =
                holder.view.findViewById<ImageView>(R.id.abfall_item_calendar_imageView)

            val locationLayout =
                holder.view.findViewById<LinearLayout>(R.id.abfall_item_location_linearLayout)
            val locationTextView = holder.view.findViewById<TextView>(R.id.abfall_item_location_textView)
            val locationImageView = holder.view.findViewById<ImageView>(R.id.abfall_item_map_pin_imageView)

            val dayOfWeekTextView =
                holder.view.findViewById<TextView>(R.id.abfall_item_alphabet_day_textView)
            val dayTextView = holder.view.findViewById<TextView>(R.id.abfall_item_day_textView)
            val monthTextView = holder.view.findViewById<TextView>(R.id.abfall_item_month_textView)

            ////////Set Values into views/////

            if (title.isNotEmpty()) {
                titleTextView.text = title
            } else {
                titleTextView.text = ""
            }

            // A timestamp of 12 marks a special date without a regular day
            if (timestamp != 12L) {
                // timestamp!! throws if the helper returned null, because null is not equal to 12L
                // and so falls into this branch.
                dayOfWeekTextView.text = helper.getDayOfWeek(timestamp!!)
                dayTextView.text = helper.getDatePrefix(timestamp)
                monthTextView.text = helper.getMonthPrefix(timestamp)
            } else {
                dayOfWeekTextView.text = "!"
                dayTextView.text = "!"
                monthTextView.text = "!"
            }

            // Maps the count to a label: "0" gives "Heute", "1" gives "Morgen", and "3" gives "In
            // 3 Tagen". toInt throws if the text is not a whole number.
            if (remainingDays.isNotEmpty()) {
                // Visibility is set back explicitly because an earlier bind of this recycled
                // holder may have hidden the row.
                calendarLayout.visibility = View.VISIBLE
                if (remainingDays.toInt() == 0)
                    calendarTextView.text = "Heute"
                else if (remainingDays.toInt() == 1)
                    calendarTextView.text = "Morgen"
                else
                    calendarTextView.text = "In $remainingDays Tagen"
                calendarTextView.requestLayout()
                // Restores the 15 dp icon height in pixels, which the else branch sets to 0 for
                // rows without a count.
                calendarImageView.layoutParams.height =
                    helper.dpsToPixels(activity, 15)
                calendarImageView.requestLayout()
                calendarImageView.visibility = View.VISIBLE
            } else {
                calendarTextView.text = ""
                calendarTextView.requestLayout()
                calendarImageView.layoutParams.height = 0
                calendarImageView.requestLayout()
                calendarImageView.visibility = View.GONE
                calendarLayout.layoutParams.height = -10
                calendarLayout.requestLayout()
                calendarLayout.visibility = View.GONE
            }

            // Works the same way as the calendar row: a non-empty district name shows the pin at
            // 15 dp. An empty one clears the text, sets the pin height to 0 and hides the row.
            if (locationName.isNotEmpty()) {
                locationLayout.visibility = View.VISIBLE
                locationTextView.text = locationName
                locationTextView.requestLayout()
                locationImageView.layoutParams.height = helper.dpsToPixels(activity, 15)
                locationImageView.requestLayout()
                locationImageView.visibility = View.VISIBLE
            } else {
                locationTextView.text = ""
                locationTextView.requestLayout()
                locationImageView.layoutParams.height = 0
                locationImageView.requestLayout()
                locationImageView.visibility = View.GONE
                locationLayout.layoutParams.height = -10
                locationLayout.requestLayout()
                locationLayout.visibility = View.GONE
            }


        } else if (holder is AbfallLoadingViewHolder) {
            (holder).progressBar.setIndeterminate(true)
            (holder).progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(holder.itemView.context, R.color.colorProgressBarTint),
                PorterDuff.Mode.SRC_IN
            )
        }
    }
}
