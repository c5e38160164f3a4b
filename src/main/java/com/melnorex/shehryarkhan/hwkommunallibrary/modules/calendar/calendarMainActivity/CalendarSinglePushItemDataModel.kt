/*
 * Gson model that pairs one CalendarItems entry under the key singleItem with a status string.
 * @Expose only matters when Gson excludes unannotated fields.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CalendarSinglePushItemDataModel(
        @Expose
        @SerializedName("singleItem")
        var singleItem: CalendarItems,
        @Expose
        @SerializedName("status")
        val status: String
) : Serializable {
}
