package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarInterface

import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView.CalendarFilterSelectedDataModel

/**
 * Told by CalendarFilterItemsListAdapter which filter row was tapped, with the row's model.
 */
interface CalendarFilterItemClickListener {
    fun onItemClick(position: Int, paramModel: CalendarFilterSelectedDataModel)

    /**
     * It takes no arguments, so the implementer builds the URL from its own state.
     */
    fun prepareUrl()
}
