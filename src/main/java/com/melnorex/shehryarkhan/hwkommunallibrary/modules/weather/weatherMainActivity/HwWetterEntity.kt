package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The current conditions and the forecast days; the forecast is expected to start with today.
 */
data class HwWetterEntity(
    @Expose
    @SerializedName("aktuell")
    val aktuell: AktuellEntity,
    @Expose
    @SerializedName("vorhersage")
    val vorhersageEntity: List<VorhersageEntity>
) : Serializable
