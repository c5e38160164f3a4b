/*
 * Gson model pairing an options object from "options" with the list of points under "coords", held
 * in coordsEntity.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GeoMapIDataEntity(
    @Expose
    @SerializedName("options")
     var options: GeoMapIOptionsEntity,
    @Expose
    @SerializedName("coords")
    var coordsEntity: List<GeoMapICoordsEntity>,

) :Serializable
