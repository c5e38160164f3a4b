package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.todayWeather

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.AktuellEntity

import java.io.Serializable

/**
 * Reply of todayWeatherUrl: the current conditions in the shape of the weather module's "aktuell".
 */
data class TodayWeatherDataModel (
        @Expose
        @SerializedName("status")
        val status: String,

        @Expose
        @SerializedName("aktuell")
        val aktuell: AktuellEntity

) : Serializable
