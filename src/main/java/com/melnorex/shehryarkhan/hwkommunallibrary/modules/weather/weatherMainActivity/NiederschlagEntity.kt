/*
 * Nested under niederschlag in AktuellEntity. VorhersageEntity holds regen and schnee as its own
 * fields instead.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NiederschlagEntity(
    @Expose
    @SerializedName("regen")
    val regen: String,
    @Expose
    @SerializedName("schnee")
    val schnee: String
) : Serializable
