/*
 * Gson model of one file entry, read from the JSON keys bezeichnung, id and url. It is
 * Serializable, so it can be written with Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Dateien(
        @SerializedName("bezeichnung")
        val bezeichnung: String,
        @SerializedName("id")
        var id: Int,
        @SerializedName("url")
        val url: String
) : Serializable {
}
