/*
 * Holds a Gson-parsed filter response, made of the list of filter entries and the status string
 * sent with them.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CalendarFilterDataModel(

    @SerializedName("items")
    @Expose
    var items: List<CalendarFilterItems>,

    @SerializedName("status")
    @Expose
    var status: String
): Serializable {
}
