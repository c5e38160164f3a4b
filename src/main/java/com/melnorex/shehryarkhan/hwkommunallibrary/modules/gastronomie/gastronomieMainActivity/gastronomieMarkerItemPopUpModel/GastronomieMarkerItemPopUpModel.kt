package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson response for a restaurant marker's pop-up.
 */
data class GastronomieMarkerItemPopUpModel(
    @SerializedName("singleItem")
    @Expose
    var singleItem: GastronomiePopUpSingleItemEntity,
    @SerializedName("status")
    @Expose
    val status: String
) : Serializable
