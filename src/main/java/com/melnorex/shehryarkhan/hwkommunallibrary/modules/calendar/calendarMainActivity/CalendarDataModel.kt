/*
 * Top-level Gson response holding a list of CalendarItems and a status string; @Expose keeps both
 * fields when Gson runs in expose-only mode.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CalendarDataModel (
    @Expose
    @SerializedName("items")
    var items: List<CalendarItems>,
    @Expose
    @SerializedName("status")
    var status: String
):Serializable
