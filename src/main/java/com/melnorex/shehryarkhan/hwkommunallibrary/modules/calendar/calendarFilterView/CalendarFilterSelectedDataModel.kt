/*
 * Holds a filter entry's title and id plus a selection flag that the adapter reads and flips.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView

import java.io.Serializable

data class CalendarFilterSelectedDataModel(
    var title: String,
    var id: Int
): Serializable{
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var isSelected: Boolean = false
}
