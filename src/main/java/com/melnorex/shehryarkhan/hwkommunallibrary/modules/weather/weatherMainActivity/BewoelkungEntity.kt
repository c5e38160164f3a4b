/*
 * Gson model of the bewoelkung object in both current conditions and forecast days: one "text"
 * string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BewoelkungEntity(
    @Expose
    @SerializedName("text")
    val text: String
) : Serializable
