/*
 * Top-level pop-up response: Gson maps the singleItem object into a FirmenPopUpSingleItemEntity
 * and keeps status as a raw string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MarkerItemPopUpModel(
    @SerializedName("singleItem")
    @Expose
    var singleItem: FirmenPopUpSingleItemEntity,
    @SerializedName("status")
    @Expose
    val status: String
) : Serializable
