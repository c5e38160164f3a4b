/*
 * Top-level map response: Gson turns the JSON array under items into a list of
 * FirmenMarkerItemsEntity, one per element, alongside a status string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markersMap

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FirmenLocationDataModel(
    @SerializedName("items")
    @Expose
    var itemsEntity: List<FirmenMarkerItemsEntity>,
    @SerializedName("status") @Expose
    val status: String
) : Serializable
