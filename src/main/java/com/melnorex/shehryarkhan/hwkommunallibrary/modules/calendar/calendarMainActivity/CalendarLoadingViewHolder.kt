package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Holds the loading row (loading_layout) shown at the end of the list while the next page loads.
 */
class CalendarLoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The loading layout must contain progressBar, because a null lookup fails the non-null
     * property when the holder is built.
     */
    val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
}
