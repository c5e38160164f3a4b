package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson response for a marker pop-up (the item's urlPopUp); status is kept as a raw string.
 */
data class GeoMapIIMarkerItemPopUpModel(
    @SerializedName("singleItem")
    @Expose
    var singleItem: GeoMapIIPopUpSingleItemEntity,
    @SerializedName("status")
    @Expose
    val status: String
) : Serializable
