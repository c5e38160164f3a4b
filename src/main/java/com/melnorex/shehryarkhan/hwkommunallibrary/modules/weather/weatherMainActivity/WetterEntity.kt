/*
 * Holds a weather condition's text, icon and code, which Gson reads from the JSON keys of the same
 * names; Serializable allows Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class WetterEntity(
    @Expose
    @SerializedName("text")
    val text: String,
    @Expose
    @SerializedName("icon")
    val icon: String,
    @Expose
    @SerializedName("code")
    val code: String
) : Serializable
