package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One forecast day. datum is epoch seconds; regen and schnee are top-level strings here.
 */
data class VorhersageEntity(
    @Expose
    @SerializedName("datum")
    val datum: Long,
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
    val wetter: WetterEntity,
    @Expose
    @SerializedName("regen")
    val regen: String,
    @Expose
    @SerializedName("schnee")
    val schnee: String,
    @Expose
    @SerializedName("bewoelkung")
    val bewoelkung: BewoelkungEntity,
    @Expose
    @SerializedName("wind")
    val wind: WindEntity
) : Serializable
