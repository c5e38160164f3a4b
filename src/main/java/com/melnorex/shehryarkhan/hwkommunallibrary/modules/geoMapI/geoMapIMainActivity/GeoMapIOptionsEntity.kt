/*
 * Holds tile layer name, type and zoom, mapped to same-named JSON keys, and is Serializable so it
 * can go into an Intent extra.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * zoom is the only var, so it alone can change after parsing.
 */
data class GeoMapIOptionsEntity(
    @Expose
    @SerializedName("nameTileLayer")
    val nameTileLayer: String,
    @Expose
    @SerializedName("type")
    val type: String,
    @Expose
    @SerializedName("zoom")
    var zoom: Int
) : Serializable
