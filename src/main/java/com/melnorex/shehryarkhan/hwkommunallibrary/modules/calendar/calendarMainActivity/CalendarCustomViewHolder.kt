package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one event row of CalendarItemsListAdapter; the adapter looks its views up in view.
 */
class CalendarCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
