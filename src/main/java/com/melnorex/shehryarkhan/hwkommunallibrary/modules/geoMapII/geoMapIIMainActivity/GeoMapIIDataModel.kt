/*
 * Gson reads the top-level response: an items array of GeoMapIIItemsEntity plus a status string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * itemsEntity is a var, so the list can be swapped after parsing.
 */
data class GeoMapIIDataModel(
    @Expose
    @SerializedName("items")
    var itemsEntity: List<GeoMapIIItemsEntity>,
    @Expose
    @SerializedName("status")
    val status: String
) : Serializable {
}
