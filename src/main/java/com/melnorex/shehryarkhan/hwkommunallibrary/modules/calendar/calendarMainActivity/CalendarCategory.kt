/*
 * Gson-mapped, Serializable category with a label and an id; only the id can be reassigned after
 * creation.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CalendarCategory(
    @SerializedName("bezeichnung") val bezeichnung: String,
    @SerializedName("id") var id: Int
): Serializable
