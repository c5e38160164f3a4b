/*
 * Gson maps a JSON object with "items" and "status" keys into this Serializable model, which holds
 * the parsed item list and the status text.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GeoMapIDataModel(
    @Expose
    @SerializedName("items")
    var itemsEntity: List<GeoMapIItemsEntity>,
    @Expose
    @SerializedName("status")
    val status: String
): Serializable
