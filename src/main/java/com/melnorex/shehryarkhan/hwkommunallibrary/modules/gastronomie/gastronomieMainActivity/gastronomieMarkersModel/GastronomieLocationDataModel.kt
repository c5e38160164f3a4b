package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkersModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Class to retrieve response data of the gastronomie markers
 */
data class GastronomieLocationDataModel(
    @SerializedName("items")
    @Expose
    var itemsEntity: List<GastronomieMarkerItemsEntity>,
    @SerializedName("status")
    @Expose
    val status: String) : Serializable
