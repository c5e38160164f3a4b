/*
 * Builds the dashboard grid: a header cell with weather, date and logo at position 0, followed by
 * image tiles whose size follows a repeating pattern chosen by boolean string resources.
 * getItemViewType maps each position to a header, full, half or quarter tile. onCreateViewHolder
 * inflates the matching layout and, on the view's first pre-draw pass, sets its
 * StaggeredGridLayoutManager span and pixel size for that type. onBindViewHolder applies the same
 * position rules again to size the tile image, then fills in the title, picture and corner radius.
 * Header state saved by setUpdateHeader or setOnlyProgress reaches the screen only when position 0
 * is bound again, and taps on the header's weather area go to the ILoadMore set through
 * setLoadMore.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore

/**
 * Sizes its cells for a two-column StaggeredGridLayoutManager: tile widths are about half the
 * screen, and wide cells use isFullSpan to cover both columns. The list is only read here, never
 * changed. Position 0 is taken by the header, so the list entry at index 0 is never drawn as a
 * tile.
 */
class DashboardNewRecyclerViewAdapter(
    private val context: Context,
    private val dashboardSingleItemList: List<DashboardSingleItemObject>
) : androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type codes returned by getItemViewType. HALF is a one-column tile twice as tall as a
     * quarter, QUARTER is a one-column tile, HEADER is the position-0 cell, and FULL (value 0,
     * below) spans both columns.
     */
    private val TYPE_HALF: Int = 1
    private val TYPE_QUARTER: Int = 2
    private val TYPE_HEADER: Int = 3
    private var TYPE_FULL: Int = 0
    /**
     * Receives taps on the header's weather area. Until setLoadMore is called it stays null, and a
     * tap only writes a log line.
     */
    internal var loadMore: ILoadMore? = null
    //
    private val helper: HelperDate = HelperDate()
    /**
     * Header display state, written by setUpdateHeader and setOnlyProgress and read only when
     * position 0 is bound. Empty strings leave the weather text views blank.
     */
    private var progressBarVisibility: Boolean = false
    private var refreshErrorIconVisible: Boolean = false
    private var todayWeatherIcon: String = ""
    private var todayWeatherTemp: String = ""
    //
    private var dashboardLayoutMixTwoFlowLayout: Boolean =
        context.getString(R.string.dashboard_layout_mix_two_flow_layout).toBoolean()
    /**
     * Layout-pattern switches read from string resources; toBoolean gives true only for the text
     * "true" in any letter case. Both getItemViewType and onBindViewHolder test the two-flow flag
     * first, then this eleven flag, then the top-four flag, so the first true flag wins. If all
     * are false, the seven-item pattern is used.
     */
    private var dashboardLayoutMixElevenFlowLayout: Boolean =
        context.getString(R.string.dashboard_layout_mix_Eleven_flow_layout).toBoolean()
    private var dashboardLayoutMixTopFourFlowLayout: Boolean =
        context.getString(R.string.dashboard_layout_mix_top_four_flow_layout).toBoolean()

    val displayMetrics = DisplayMetrics()

    //
    fun setLoadMore(iLoadMore: ILoadMore) {
        // Replaces any earlier listener; only one receiver is held at a time.
        this.loadMore = iLoadMore
    }

    //
    fun setUpdateHeader(
        progressBarVisibility: Boolean,
        todayWeatherIconString: String,
        todayWeatherTempString: String,
        refreshErrorIconVisibleValue: Boolean
    ) {
        // Only stores the values and does not notify the adapter. The caller must rebind position
        // 0, for example with notifyItemChanged(0), before the header shows them.
        this.progressBarVisibility = progressBarVisibility
        todayWeatherIcon = todayWeatherIconString
        todayWeatherTemp = todayWeatherTempString
        refreshErrorIconVisible = refreshErrorIconVisibleValue
    }

    /**
     * Like setUpdateHeader, but keeps the last weather icon and temperature and changes only the
     * progress and refresh-error flags. It also needs a rebind of position 0 to take effect.
     */
    fun setOnlyProgress(progressBarVisibility: Boolean, refreshErrorIconVisibleValue: Boolean) {
        this.progressBarVisibility = progressBarVisibility
        refreshErrorIconVisible = refreshErrorIconVisibleValue
    }

    //
    val screenWidth: Int
        get() = Resources.getSystem().getDisplayMetrics().widthPixels
    val screenHeight: Int
        get() = Resources.getSystem().getDisplayMetrics().heightPixels

    //
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // A nullable var so the pre-draw listeners below can capture it; it is assigned before
        // either listener is attached.
        var view: View? = null
        val viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder

        // The view type decides both the inflated layout and the sizing. Any type other than
        // TYPE_HEADER gets the tile layout.
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.dashboard_header_item_layout, parent, false
            )
            viewHolder = DashboardHeaderViewHolder(view)
            // Sizing runs once, just before the view is first drawn. If the view's params are not
            // StaggeredGridLayoutManager.LayoutParams, nothing is changed and the layout's own
            // size stays.
            view.viewTreeObserver.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    val layoutParams = view!!.layoutParams
                    if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                        if (viewType == TYPE_HEADER) {
                            // isFullSpan makes the header cover both columns. Its height comes
                            // from the dashboard_header_view_height dimension, not from the screen
                            // width, and its width is the full screen width in pixels.
                            layoutParams.isFullSpan = true
                            layoutParams.width = screenWidth
                            layoutParams.height =
                                context.resources.getDimension(R.dimen.dashboard_header_view_height).toInt()
                        }
                        view!!.layoutParams = layoutParams
                    }
                    // Removing the listener makes this a one-time setup for each created view, and
                    // returning true lets the pending draw go ahead. RecyclerView reuses a holder
                    // only for the same view type, so the size set here stays correct when the
                    // holder is later bound to another position.
                    view!!.viewTreeObserver.removeOnPreDrawListener(this)
                    return true
                }
            })
        } else {
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.dashboard_item_layout, parent, false
            )
            viewHolder = DashboardItemSingleViewHolder(view)
            view.viewTreeObserver.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    Log.e("onPreDraw", "onPreDraw")
                    // viewType is the value passed to onCreateViewHolder and captured by the
                    // listener. The cell size therefore depends on the type the holder was created
                    // for, not on the position it is later bound to.
                    val type = viewType
                    val layoutParams = view!!.layoutParams
                    if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                        // Full tile: covers both columns, as wide as the screen and half as tall.
                        // On a 1080 px wide screen that is 1080 x 540.
                        if (type == TYPE_FULL) {
                            layoutParams.isFullSpan = true
                            layoutParams.width = screenWidth
                            layoutParams.height = screenWidth / 2
                        } else if (type == TYPE_HALF) {
                            // Half tile: one column, with height screenWidth - 10. For an even
                            // width this equals two quarter heights, so it lines up beside two
                            // stacked quarter tiles; at 1080 px it is 523 x 1070 next to two 523 x
                            // 535 quarters.
                            layoutParams.isFullSpan = false
                            layoutParams.width = (screenWidth / 2) - 17
                            layoutParams.height = screenWidth - 10
                        } else if (type == TYPE_QUARTER) {
                            // Quarter tile: one column, (screenWidth / 2) - 17 wide and
                            // (screenWidth / 2) - 5 tall, which gives 523 x 535 on a 1080 px
                            // screen.
                            layoutParams.isFullSpan = false
                            layoutParams.width = (screenWidth / 2) - 17
                            layoutParams.height = (screenWidth / 2) - 5
                        }
                        // Setting the params back on the view makes it lay out again at the new
                        // size before the draw.
                        view!!.layoutParams = layoutParams
                    }

                    view!!.viewTreeObserver.removeOnPreDrawListener(this)
                    return true
                }
            })
        }

        // The holder type matches the layout inflated above, and onBindViewHolder checks this type
        // to decide what to fill in.
        return viewHolder
    }

    /**
     * Picks each position's tile type from a repeating pattern based on the position modulo the
     * pattern length. It then adjusts the last one or two positions so the grid does not end with
     * a tile alone in half a row. onBindViewHolder repeats these rules to size the tile image, so
     * any change here must be made there as well.
     */
    override fun getItemViewType(position: Int): Int {
        // Position 0 is the header whatever the list holds and whichever flag is set.
        return if (position == 0) {
            TYPE_HEADER
        } else {
            // Both end checks compare against the last index. For a list of size 6 (indexes 0 to
            // 5), position 5 is isLastItem and position 4 is isNextLastItem.
            val isLastItem = (position == (dashboardSingleItemList.size.minus(1)))
            // The patterns use isNextLastItem to shrink a full tile to a quarter, so the
            // second-to-last tile shares a row with the last one instead of leaving it alone.
            val isNextLastItem = (position + 1 == (dashboardSingleItemList.size.minus(1)))
            Log.e("total dash", dashboardSingleItemList.size.toString())
            Log.e("isLastItem", isLastItem.toString())

            // Two-flow pattern: every tile is a quarter, so tiles pair up two per row. The
            // exception is a last tile at an odd position, which would sit alone and so spans the
            // full row. With size 4, positions 1 and 2 pair and position 3 (last, odd) is
            // TYPE_FULL; with size 3, position 2 is last and even and stays a quarter beside
            // position 1.
            if (dashboardLayoutMixTwoFlowLayout) {
                val flowSize = 2
                if (isLastItem) {
                    if ((position % flowSize) == 2) {
                        Log.e("isLastItem", isLastItem.toString())
                        return TYPE_QUARTER;
                    } else if ((position % flowSize) == 0) {
                        if (isNextLastItem) {
                            Log.e("isNextLastItem", isNextLastItem.toString())
                            return TYPE_QUARTER
                        } else {
                            return TYPE_QUARTER
                        }
                    } else {
                        return TYPE_FULL
                    }
                } else {
                    return TYPE_QUARTER;
                }
            } else if (dashboardLayoutMixElevenFlowLayout) {
                // Eleven-item pattern, by position % 11: 0 and 8 are full, 4 is a tall half, and
                // all others are quarters. The ends are adjusted: a full tile that is
                // second-to-last becomes a quarter, a quarter at 3 or 6 that is last becomes full,
                // and a half at 4 that is last shrinks to a quarter. Position 11 gives mod 0 and
                // starts the next round with a full tile.
                var flowSize = 11
                var mod = position % flowSize
                Log.e("nul 11 is $position", mod.toString())

                when (mod) {
                    0 -> {
                        Log.e("null $position", (position % 7).toString())
                        // Example: with size 13, position 11 (mod 0) sees 11 + 1 == 12, the last
                        // index, so it returns TYPE_QUARTER and pairs with position 12 (mod 1, a
                        // quarter).
                        if (isNextLastItem) {
                            Log.e("isNextLastItem", isNextLastItem.toString())
                            return TYPE_QUARTER
                        } else {
                            return TYPE_FULL
                        }
                    }
                    1 -> {
                        return TYPE_QUARTER;
                    }
                    2 -> {
                        return TYPE_QUARTER;
                    }
                    3 -> {
                        if (isLastItem) {
                            Log.e("isLastItem", isLastItem.toString())
                            return TYPE_FULL
                        } else {
                            return TYPE_QUARTER;
                        }
                    }
                    4 -> {
                        // As the final tile, a tall half would have nothing stacked beside its
                        // lower part, so it falls back to a quarter.
                        if (isLastItem) {
                            Log.e("isLastItem", isLastItem.toString())
                            return TYPE_QUARTER
                        } else {
                            return TYPE_HALF;
                        }
                    }
                    5 -> {
                        return TYPE_QUARTER
                    }
                    6 -> {
                        if (isLastItem) {
                            Log.e("isLastItem", isLastItem.toString())
                            return TYPE_FULL
                        } else {
                            return TYPE_QUARTER;
                        }
                    }
                    7 -> {
                        Log.e("rte $position", mod.toString())
                        return TYPE_QUARTER
                    }
                    8 -> {
                        if (isNextLastItem) {
                            Log.e("isNextLastItem", isNextLastItem.toString())
                            return TYPE_QUARTER
                        } else {
                            return TYPE_FULL
                        }
                    }
                    9 -> {
                        return TYPE_QUARTER
                    }
                    10 -> {
                        return TYPE_QUARTER
                    }
                    11 -> {
                        return TYPE_FULL
                    }
                    else -> return TYPE_FULL
                }
            } else if (dashboardLayoutMixTopFourFlowLayout) {
                // Top-four pattern, by position % 11: 0 and 8 are full, 6 is a tall half, and the
                // rest are quarters. This puts four quarter tiles in two rows (positions 1 to 4)
                // under the header. The end adjustments follow the eleven pattern: a last quarter
                // at 3 or 5 widens to full, a last half at 6 shrinks to a quarter, and a full tile
                // at 0 or 8 that is second-to-last shrinks to a quarter.
                var flowSize = 11
                val mod = position % flowSize
                Log.e("nul 11 is $position", mod.toString())

                when (mod) {
                    0 -> {
                        Log.e("null $position", (position % 7).toString())
                        if (isNextLastItem) {
                            Log.e("isNextLastItem", isNextLastItem.toString())
                            return TYPE_QUARTER
                        } else {
                            return TYPE_FULL
                        }
                    }
                    // Positions 1 and 2 form the first row of quarters and 3 and 4 the second. A
                    // last tile at 3 or 5 would start a new row alone, which is why those cases
                    // widen to full.
                    1 -> {
                        return TYPE_QUARTER;
                    }
                    2 -> {
                        return TYPE_QUARTER;
                    }
                    3 -> {
                        if (isLastItem) {
                            return TYPE_FULL
                        } else {
                            return TYPE_QUARTER;
                        }
                    }
                    4 -> {
                        Log.e("null $position", mod.toString())
                        return TYPE_QUARTER;
                    }
                    5 -> {
                        Log.e("ertz $position", mod.toString())
                        if (isLastItem) {
                            return TYPE_FULL
                        } else {
                            return TYPE_QUARTER;
                        }
                    }
                    6 -> {
                        // With size 7, position 6 is last, so it becomes a quarter instead of a
                        // tall half.
                        if (isLastItem) {
                            return TYPE_QUARTER
                        } else {
                            return TYPE_HALF;
                        }
                    }
                    7 -> {
                        return TYPE_QUARTER
                    }
                    8 -> {
                        if (isNextLastItem) {
                            Log.e("isNextLastItem", isNextLastItem.toString())
                            return TYPE_QUARTER
                        } else {
                            return TYPE_FULL
                        }
                    }
                    9 -> {
                        return TYPE_QUARTER
                    }
                    10 -> {
                        return TYPE_QUARTER
                    }
                    11 -> {
                        if (isNextLastItem) {
                            Log.e("isNextLastItem", isNextLastItem.toString())
                            return TYPE_QUARTER
                        } else {
                            return TYPE_FULL
                        }
                    }

                    else -> {
                        return TYPE_FULL
                    }
                }
            } else {
                // Default seven-item pattern, by position % 7: 0 and 4 are full, 2 is a tall half,
                // and 1, 3, 5 and 6 are quarters. For positions 1 to 7 this places 1 and 2 side by
                // side. Position 3 fills the space under 1, next to the tall 2. Position 4 spans a
                // row, 5 and 6 pair up, and 7 (mod 0) spans a row again.
                var flowSize = 7
                val mod = position % flowSize

                when (mod) {
                    0 -> {
                        Log.e("null $position", mod.toString())
                        // With size 9, position 7 (mod 0) is second-to-last, so it becomes a
                        // quarter and shares a row with position 8.
                        if (isNextLastItem) {
                            Log.e("isNextLastItem", isNextLastItem.toString())
                            return TYPE_QUARTER
                        } else {
                            return TYPE_FULL
                        }

                    }
                    1 -> {
                        Log.e("ertz $position", mod.toString())
                        return TYPE_QUARTER;
                    }
                    2 -> {
                        // With size 3, position 2 is last, so it is a quarter beside position 1
                        // instead of a tall half with an empty space under position 1.
                        if (isLastItem) {
                            return TYPE_QUARTER
                        } else {
                            return TYPE_HALF;
                        }
                    }
                    3 -> return TYPE_QUARTER
                    // With size 6, position 4 sees 4 + 1 == 5, the last index, so it returns
                    // TYPE_QUARTER. It then shares a row with position 5 instead of spanning alone
                    // above it.
                    4 -> if (isNextLastItem) {
                        Log.e("isNextLastItem", isNextLastItem.toString())
                        return TYPE_QUARTER
                    } else {
                        return TYPE_FULL
                    }
                    5 -> return TYPE_QUARTER
                    6 -> return TYPE_QUARTER
                    7 -> {
                        Log.e("rte $position", mod.toString())
                        if (isNextLastItem) {
                            Log.e("isNextLastItem", isNextLastItem.toString())
                            return TYPE_QUARTER
                        } else {
                            return TYPE_FULL
                        }
                    }
                    else -> return TYPE_FULL
                }
            }
        }
    }

    /**
     * Counts every list entry, including index 0, whose slot is taken by the header.
     */
    override fun getItemCount(): Int {
        return dashboardSingleItemList.size
    }


    /**
     * Fills a holder for one position. A tile gets its title, picture, corner radius and an image
     * size from the same position rules as getItemViewType. The header gets its visibility flags,
     * weather text, date and tap handler.
     */
    override fun onBindViewHolder(
        holder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
        position: Int
    ) {
        // The branch follows the holder's class, which onCreateViewHolder chose from the view
        // type.
        if (holder is DashboardItemSingleViewHolder) {
            holder.dashboardSingleItemTitleTextView.text =
                dashboardSingleItemList.get(position).name
            if (position != 0) {
                Log.e("$position", (position % 7).toString())
                // The same end checks as getItemViewType, recomputed on each bind so they follow
                // the list's current size.
                val isLastItem = position == (dashboardSingleItemList.size.minus(1))
                val isNextLastItem = (position + 1 == (dashboardSingleItemList.size.minus(1)))
                // The image view gets the size of the tile type chosen for this position: full
                // 1080 x 540, half 523 x 1070 or quarter 523 x 535 on a 1080 px screen. Each
                // requestLayout applies the new size, and every branch below follows the matching
                // branch of getItemViewType.
                if (dashboardLayoutMixTwoFlowLayout) {
                    val flowSize = 2
                    if (isLastItem) {
                        if ((position % flowSize) == 2) {
                            holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        } else if ((position % flowSize) == 0) {
                            Log.e("isLastItem", isLastItem.toString())
                            if (isNextLastItem) {
                                Log.e("isNextLastItemIn", isNextLastItem.toString())
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            }
                        } else {
                            // A last tile at an odd position gets a full-width image to match its
                            // TYPE_FULL cell.
                            holder.imageDash.layoutParams.width = screenWidth
                            holder.imageDash.layoutParams.height = screenWidth / 2
                            holder.imageDash.requestLayout()
                        }
                    } else {
                        holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                        holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                        holder.imageDash.requestLayout()
                    }
                } else if (dashboardLayoutMixElevenFlowLayout) {
                    // Follows the eleven pattern. For example, position 4 gets the tall half image
                    // unless it is the last tile.
                    var flowSize = 11
                    var mod = position % flowSize
                    Log.e("nul 11 i $position", mod.toString())

                    when (mod) {
                        0 -> {
                            Log.e("nul 11 is $position", mod.toString())
                            if (isNextLastItem) {
                                Log.e("isNextLastItemIn", isNextLastItem.toString())
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = screenWidth
                                holder.imageDash.layoutParams.height = screenWidth / 2
                                holder.imageDash.requestLayout()
                            }
                        }
                        1 -> {
                            Log.e("er $position", mod.toString())
                            holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height =
                                (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        2 -> {
                            holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height =
                                (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        3 -> {
                            if (isLastItem) {
                                Log.e("isLastItem", isLastItem.toString())
                                holder.imageDash.layoutParams.width = screenWidth
                                holder.imageDash.layoutParams.height = screenWidth / 2
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height =
                                    (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            }
                        }
                        4 -> {
                            if (isLastItem) {
                                Log.e("isLastItem", isLastItem.toString())
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            } else {
                                // Tall image for the half tile, matching the cell height set in
                                // onCreateViewHolder.
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height =
                                    screenWidth - 10
                                holder.imageDash.requestLayout()
                            }
                        }
                        5 -> {
                            holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        6 -> {
                            if (isLastItem) {
                                Log.e("isLastItem", isLastItem.toString())
                                holder.imageDash.layoutParams.width = screenWidth
                                holder.imageDash.layoutParams.height = screenWidth / 2
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height =
                                    (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            }
                        }
                        7 -> {
                            Log.e("ert" + position, mod.toString())
                            holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        8 -> {
                            if (isNextLastItem) {
                                Log.e("isNextLastItemIn", isNextLastItem.toString())
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = screenWidth
                                holder.imageDash.layoutParams.height = screenWidth / 2
                                holder.imageDash.requestLayout()
                            }
                        }
                        9 -> {
                            Log.e("ert$position", mod.toString())
                            holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        10 -> {
                            Log.e("ert$position", mod.toString())
                            holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        11 -> {
                            Log.e("ert$position", mod.toString())
                            holder.imageDash.layoutParams.width = screenWidth
                            holder.imageDash.layoutParams.height = screenWidth / 2
                            holder.imageDash.requestLayout()
                        }
                    }
                } else if (dashboardLayoutMixTopFourFlowLayout) {
                    // Follows the top-four pattern: quarter images for positions 1 to 4, with full
                    // images where getItemViewType widens a last tile.
                    var flowSize = 11
                    var mod = position % flowSize
                    when (mod) {
                        0 -> {
                            Log.e("nullui $position", (position % 7).toString())
                            if (isNextLastItem) {
                                Log.e("isNextLastItemIn", isNextLastItem.toString())
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = screenWidth
                                holder.imageDash.layoutParams.height = screenWidth / 2
                                holder.imageDash.requestLayout()
                            }
                        }
                        1 -> {
                            Log.e("nul 11 i $position", (position % 8).toString())
                            holder.imageDash.layoutParams.width =
                                (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        2 -> {
                            Log.e("nul 11 i $position", (position % 8).toString())
                            holder.imageDash.layoutParams.width =
                                (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        3 -> {
                            Log.e("nul 11 i $position", (position % 8).toString())
                            if (isLastItem) {
                                Log.e("isLastItem", isNextLastItem.toString())
                                holder.imageDash.layoutParams.width = screenWidth
                                holder.imageDash.layoutParams.height = screenWidth / 2
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            }
                        }
                        4 -> {
                            Log.e("nul 11 i $position", (position % 8).toString())
                            holder.imageDash.layoutParams.width =
                                (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        5 -> {
                            Log.e("er $position", (position % 8).toString())
                            if (isLastItem) {
                                Log.e("isLastItem", isNextLastItem.toString())
                                holder.imageDash.layoutParams.width = screenWidth
                                holder.imageDash.layoutParams.height = screenWidth / 2
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            }
                        }
                        6 -> {
                            Log.e("nul 11 i $position", (position % 8).toString())
                            if (isLastItem) {
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = screenWidth - 10
                                holder.imageDash.requestLayout()
                            }
                        }
                        7 -> {
                            Log.e("nul 11 i $position", (position % 8).toString())
                            holder.imageDash.layoutParams.width =
                                (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        8 -> {
                            Log.e("nul 11 i $position", (position % 8).toString())
                            if (isNextLastItem) {
                                Log.e("isNextLastItemIn", isNextLastItem.toString())
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height =
                                    (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = screenWidth
                                holder.imageDash.layoutParams.height = screenWidth / 2
                                holder.imageDash.requestLayout()
                            }
                        }
                        9 -> {
                            Log.e("nul 11 i $position", (position % 8).toString())
                            holder.imageDash.layoutParams.width =
                                (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        10 -> {
                            Log.e("nul 11 i $position", (position % 8).toString())
                            holder.imageDash.layoutParams.width =
                                (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        11 -> {
                            Log.e("ert" + position, (position % 7).toString())
                            if (isNextLastItem) {
                                Log.e("isNextLastItemIn", isNextLastItem.toString())
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = screenWidth
                                holder.imageDash.layoutParams.height = screenWidth / 2
                                holder.imageDash.requestLayout()
                            }
                        }
                    }
                } else {
                    // Follows the seven-item pattern. Cases 3, 5 and 6 share the quarter size in
                    // one branch.
                    var flowSize = 7
                    var mod = position % flowSize

                    when (mod) {
                        0 -> {
                            Log.e("nullui $position", mod.toString())
                            if (isNextLastItem) {
                                Log.e("isNextLastItemIn", isNextLastItem.toString())
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = screenWidth
                                holder.imageDash.layoutParams.height = screenWidth / 2
                                holder.imageDash.requestLayout()
                            }
                        }
                        1 -> {
                            holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        2 -> {
                            if (isLastItem) {
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = screenWidth - 10
                                holder.imageDash.requestLayout()
                            }
                        }
                        3, 5, 6 -> {
                            holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                            holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                            holder.imageDash.requestLayout()
                        }
                        4 -> {
                            if (isNextLastItem) {
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = screenWidth
                                holder.imageDash.layoutParams.height = screenWidth / 2
                                holder.imageDash.requestLayout()
                            }
                        }
                        7 -> {
                            Log.e("ert" + position, mod.toString())
                            if (isNextLastItem) {
                                holder.imageDash.layoutParams.width = (screenWidth / 2) - 17
                                holder.imageDash.layoutParams.height = (screenWidth / 2) - 5
                                holder.imageDash.requestLayout()
                            } else {
                                holder.imageDash.layoutParams.width = screenWidth
                                holder.imageDash.layoutParams.height = screenWidth / 2
                                holder.imageDash.requestLayout()
                            }
                        }
                    }
                }
            }
            // The corner radius comes from a dimension resource in pixels and is set on the tile's
            // card on every bind.
            val mCornerRadius =
                context.resources.getDimension(R.dimen.dashboard_corner_radius)
            holder.cardView.setRadius(mCornerRadius)

            // The item's author value is used as a drawable resource id. It must be non-null, or
            // the !! throws.
            val drawable = context.resources.getDrawable(
                dashboardSingleItemList.get(position).author!!
            )
            holder.imageDash.setImageDrawable(drawable)
            holder.imageDash.requestLayout()

        } else if (holder is DashboardHeaderViewHolder) {

            // GONE rather than INVISIBLE, so hidden icons give up their space in the header.
            if (refreshErrorIconVisible) {
                holder.dashboardWeatherRefreshIcon.visibility = View.VISIBLE
            } else {
                holder.dashboardWeatherRefreshIcon.visibility = View.GONE
            }
            if (progressBarVisibility) {
                holder.dashboardWeatherProgressBar.visibility = View.VISIBLE
            } else {
                holder.dashboardWeatherProgressBar.visibility = View.GONE
            }

            //set header logo
            val idTestIn = getIdFromRes(
                "drawable", context,
                GlobalApplication.resoursesIn!!.getString(R.string.dashboardHeaderTopLogoImageName)
            )
            val logoDrawablee = context.resources.getDrawable(
                idTestIn
            )
            //the displayed logo is a fixed resource
            holder.dashboardHeaderTopLogoImageView.setImageResource(R.drawable.logo_01)
            // Raw icon and temperature strings. setTextViews may overwrite the temperature with a
            // unit suffix added.
            holder.todayIconTextView.setText(todayWeatherIcon)
            holder.todayTempTextView.setText(todayWeatherTemp)

            // Both are string resources turned into booleans like the layout flags. When the first
            // is true, the weather text stays as set above, and the date is either blanked (second
            // flag true) or shown with letter spacing. Otherwise setTextViews fills in the date,
            // the temperature with its unit, and the icon.
            val dwehi = context.getString(R.string.wetter_module_top_in_dashboard_hide_flag).toBoolean()
            val dwdhi = context.getString(R.string.wetter_date_module_top_in_dashboard_hide_flag).toBoolean()
            if (dwehi) {
                if (dwdhi) {
                    holder.todayDateTextView.setText("")
                } else {
                    holder.todayDateTextView.setText(helper.todayDateWithDay())
                    todayDateSet(holder)
                }
            } else {
                setTextViews(holder)
            }


            // Passes taps on the header's weather area to the registered ILoadMore with argument
            // 0. The field is read at tap time, so a setLoadMore call made after binding still
            // takes effect.
            holder.dashboardWeatherRelativeLayout.setOnClickListener {
                if (this@DashboardNewRecyclerViewAdapter.loadMore != null) this@DashboardNewRecyclerViewAdapter.loadMore!!.onLoadMore(
                    0
                )
                else Log.e("loadmore", "null")
            }
        }
    }

    /**
     * Looks up a resource id by name and type in this app's package. Android returns 0 when no
     * such resource exists.
     */
    fun getIdFromRes(defType: String, context: Context, name: String?): Int {
        var idRes = 0
        idRes = context.resources.getIdentifier(name, "drawable", context.packageName)
        idRes = context.resources.getIdentifier(name, defType, context.packageName)
        return idRes
    }


    /**
     * Fills every header text view from the current state, with the date from
     * HelperDate.todayDateWithDay. Any exception is printed and swallowed, so the letter-spacing
     * step at the end still runs.
     */
    private fun setTextViews(holder: DashboardHeaderViewHolder) {
        try {
            holder.todayDateTextView.setText(helper.todayDateWithDay())
            // Adds the unit only when the temperature is non-empty: "18" becomes "18°c", while ""
            // keeps the raw value set earlier, so no unit appears on its own.
            if (todayWeatherTemp.length > 0) {
                holder.todayTempTextView.setText(todayWeatherTemp + "°c")
            }
            holder.todayIconTextView.setText(todayWeatherIcon)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        // The date spacing is applied after the text, whether or not setting the text succeeded.
        this.todayDateSet(holder)
    }

    /**
     * Spreads out the date letters on API 21 and later, where TextView.setLetterSpacing exists.
     * The value is in ems, so 0.2f adds a fifth of the text size between letters.
     */
    private fun todayDateSet(holder: DashboardHeaderViewHolder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.todayDateTextView.setLetterSpacing(0.2f)
        } else {
            holder.todayDateTextView.setTextScaleX(0.2f)
        }
    }
}
