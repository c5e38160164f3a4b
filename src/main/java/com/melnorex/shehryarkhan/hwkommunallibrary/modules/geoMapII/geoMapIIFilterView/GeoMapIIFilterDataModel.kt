/*
 * Holds a Gson-mapped filter response: the JSON "items" array becomes itemsEntity, and "status" is
 * kept as a string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GeoMapIIFilterDataModel(
    @SerializedName("items") @Expose var itemsEntity: List<GeoMapIIFilterItemsEntity>,
    @SerializedName("status") @Expose val status: String
    ): Serializable
