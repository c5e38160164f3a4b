package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson response for a marker pop-up (the item's urlPopUp); status is kept as a raw string.
 */
data class GeoMapIMarkerItemPopUpModel(
    @SerializedName("singleItem")
    @Expose
    var singleItem: GeoMapIPopUpSingleItemEntity,
    @SerializedName("status")
    @Expose
    val status: String
) : Serializable
