/*
 * The "items" object of the weather response, which wraps the "hwwetter" current conditions and
 * forecast.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class WeatherItemsEntity(
    @Expose
    @SerializedName("hwwetter")
    val hwwetter: HwWetterEntity
) : Serializable
