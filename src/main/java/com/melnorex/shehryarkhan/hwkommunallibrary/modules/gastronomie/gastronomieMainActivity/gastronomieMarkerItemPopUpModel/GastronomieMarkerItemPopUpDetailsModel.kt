package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieItemsEntity
import java.io.Serializable

/**
 * Gson response for the full entry behind a marker's pop-up.
 */
data class GastronomieMarkerItemPopUpDetailsModel(
    @SerializedName("singleItem")
    @Expose
    var singleItem: GastronomieItemsEntity,
    @SerializedName("status")
    @Expose
    val status: String
) : Serializable
