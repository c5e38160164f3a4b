package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * aktuell is sent only with the current conditions; forecast days leave it null.
 */
data class TemperaturEntity(
    @Expose
    @SerializedName("aktuell")
    val aktuell: String?,
    @Expose
    @SerializedName("tiefstwert")
    val tiefstwert: String,
    @Expose
    @SerializedName("hoechstwert")
    val hoechstwert: String
) : Serializable
