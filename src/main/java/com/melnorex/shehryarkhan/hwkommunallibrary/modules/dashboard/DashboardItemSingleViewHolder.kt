/*
 * Looks up a tile's card, image and title views once, when the holder is created. Each id must
 * exist in the inflated layout, or the non-null property throws at construction.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Holder of a dashboard tile (layout dashboard_item_layout).
 */
class DashboardItemSingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val cardView: CardView = itemView.findViewById(R.id.dashboard_item_cardView)
    val imageDash: ImageView = itemView.findViewById(R.id.dashboard_item_imageView)
    val dashboardSingleItemTitleTextView: TextView = itemView.findViewById(R.id.dashboard_item_title_textView)
}
