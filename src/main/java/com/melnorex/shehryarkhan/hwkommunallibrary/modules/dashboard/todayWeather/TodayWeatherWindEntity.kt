/*
 * Holds the wind part of today's weather, which Gson fills from the JSON keys kmh, name, richtung
 * and richtungText. It is Serializable, so Java serialization can pass it around.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.todayWeather

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TodayWeatherWindEntity (
        @Expose
        @SerializedName("kmh")
        val kmh: String,

        @Expose
        @SerializedName("name")
        val name: String,

        @Expose
        @SerializedName("richtung")
        var richtung: Int,

        @Expose
        @SerializedName("richtungText")
        val richtungText: String

) : Serializable
