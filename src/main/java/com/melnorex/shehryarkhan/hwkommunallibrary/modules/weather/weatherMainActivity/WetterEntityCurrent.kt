/*
 * Has the same three string fields and JSON keys as WetterEntity, but is a separate type, so
 * values of one cannot be passed as the other.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class WetterEntityCurrent(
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
