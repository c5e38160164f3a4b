/*
 * Gson maps a JSON object with a type string, a coords array of GeoMapIICoordsEntity points and an
 * options object.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializing an instance also writes the coordinate list and options, so both must be
 * serializable.
 */
data class GeoMapIIDataEntity(
    @Expose
    @SerializedName("type")
    val type: String,
    @Expose
    @SerializedName("coords")
    var coordsEntity: List<GeoMapIICoordsEntity>,
    @Expose
    @SerializedName("options")
    var options: GeoMapIIOptionsEntity
) : Serializable {

}
