/*
 * Holds drawing options: colour, stroke weight, radius, fill and stroke opacity, and whether fill
 * and stroke are drawn. Gson maps each field by its @SerializedName key, and @Expose keeps it when
 * exposure filtering is on. Serializable lets instances be passed through Java serialization, for
 * example in a Bundle.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GeoMapIIOptionsEntity(
    @Expose
    @SerializedName("color")
    val color: String,
    @Expose
    @SerializedName("weight")
    var weight: Int,
    @Expose
    @SerializedName("radius")
    var radius: Float,
    @Expose
    @SerializedName("fillOpacity")
    val fillOpacity: Double,
    @Expose
    @SerializedName("opacity")
    var opacity: Float,
    @Expose
    @SerializedName("fill")
    var fill: Boolean,
    @Expose
    @SerializedName("stroke")
    var stroke: Boolean) : Serializable
