package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIItemsEntity
import java.io.Serializable

/**
 * Gson response for an item's details (the pop-up's urlDetails). The item travels to the details
 * screen as a Serializable extra.
 */
data class GeoMapIIMarkerItemPopUpDetailsModel(
    @SerializedName("singleItem")
    @Expose
    var singleItem: GeoMapIIItemsEntity,
    @SerializedName("status")
    @Expose
    val status: String
) : Serializable
