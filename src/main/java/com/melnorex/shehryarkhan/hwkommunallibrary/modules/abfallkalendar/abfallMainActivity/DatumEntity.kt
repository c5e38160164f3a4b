/*
 * Serializable date value holding a date string, a timezone_type number and a timezone name, which
 * Gson maps from the keys given in @SerializedName.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DatumEntity(
        @Expose
        @SerializedName("date")
        val date: String,
        @Expose
        @SerializedName("timezone_type")
        var timezone_type: Int,
        @Expose
        @SerializedName("timezone")
        val timezone: String
) : Serializable
