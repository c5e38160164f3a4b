package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIItemsEntity
import java.io.Serializable

/**
 * Gson response for an item's details (the pop-up's urlDetails). The item travels to the details
 * screen as a Serializable extra.
 */
data class GeoMapIMarkerItemPopUpDetailsModel(
    @SerializedName("singleItem")
    @Expose
    var singleItem: GeoMapIItemsEntity,
    @SerializedName("status")
    @Expose
    val status: String
) : Serializable
