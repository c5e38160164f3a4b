/*
 * Gson reads one point from the JSON keys lat and lng.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Both fields are Double, so integer and decimal JSON numbers both parse.
 */
data class GeoMapIICoordsEntity(
    @Expose
    @SerializedName("lat")
    val lat: Double,
    @Expose
    @SerializedName("lng")
    val lng: Double
) : Serializable {

}
