package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Current conditions. sonnenaufgang and sonnenuntergang are epoch seconds; niederschlag holds rain
 * and snow as strings ("0" when there is none).
 */
data class AktuellEntity(
    @Expose
    @SerializedName("temperatur")
    val temperatur: TemperaturEntity,
    @Expose
    @SerializedName("luftfeuchtigkeit")
    val luftfeuchtigkeit: String,
    @Expose
    @SerializedName("luftdruck")
    val luftdruck: String,
    @Expose
    @SerializedName("wetter")
    val wetter: WetterEntityCurrent,
    @Expose
    @SerializedName("sonnenaufgang")
    val sonnenaufgang: Long,
    @Expose
    @SerializedName("sonnenuntergang")
    val sonnenuntergang: Long,
    @Expose
    @SerializedName("niederschlag")
    val niederschlag: NiederschlagEntity,
    @Expose
    @SerializedName("bewoelkung")
    val bewoelkung: BewoelkungEntity,
    @Expose
    @SerializedName("wind")
    val wind: WindEntity
) : Serializable
