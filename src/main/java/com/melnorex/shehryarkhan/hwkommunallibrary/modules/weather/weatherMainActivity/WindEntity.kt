/*
 * Gson reads the kmh, name, richtung and richtungText keys into these fields; speed stays a
 * string, direction is an integer and only richtung can change after construction.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class WindEntity(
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
