package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Holder of the dashboard header (layout dashboard_header_item_layout): town logo, today's date,
 * temperature and weather icon, with a progress bar and a refresh icon for the weather fetch.
 */
class DashboardHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each lookup runs once per holder. Every id must exist in the layout, because a null result
     * fails the non-null property.
     */
    val dashboardWeatherRelativeLayout: RelativeLayout = itemView.findViewById(R.id.dashboard_header_weather_relativeLayout)
    val dashboardHeaderTopLogoImageView: ImageView = itemView.findViewById(R.id.dashboard_header_logo_imageView)
    val dashboardWeatherRefreshIcon: ImageView = itemView.findViewById(R.id.dashboard_header_refresh_imageView)
    val dashboardWeatherProgressBar: ProgressBar = itemView.findViewById(R.id.dashboard_header_progressBar)
    val todayDateTextView: TextView = itemView.findViewById(R.id.dashboard_header_date_textView)
    val todayTempTextView: TextView = itemView.findViewById(R.id.dashboard_header_temp_textView)
    /**
     * The weather icon is a TextView, so the icon is set as text, not as an image.
     */
    val todayIconTextView: TextView = itemView.findViewById(R.id.dashboard_header_icon_textView)
}
