/*
 * Holds one filter entry as Gson parses it from JSON: a read-only label and a numeric id.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CalendarFilterItems(
    @SerializedName("bezeichnung")
    @Expose
    val bezeichnung: String,

    @SerializedName("id")
    @Expose
    val id: Int
): Serializable {
}
