package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The short entry shown in a marker's pop-up; urlDetails leads to the full entry.
 */
data class GastronomiePopUpSingleItemEntity(
    @SerializedName("bezeichnung") @Expose
    val bezeichnung: String,
    @SerializedName("id") @Expose
    var id: Int,
    @SerializedName("ort") @Expose
    val ort: String,
    @SerializedName("plz") @Expose
    val plz: String,
    @SerializedName("strasse") @Expose
    val strasse: String,
    @SerializedName("urlDetails") @Expose
    val urlDetails: String
) : Serializable
