package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson root of the weatherUrl response: {"items":{"hwwetter":{"aktuell":{…},"vorhersage":[…]}}}.
 */
data class WeatherDataModel(
    @Expose
    @SerializedName("items")
    val items: WeatherItemsEntity
) : Serializable
