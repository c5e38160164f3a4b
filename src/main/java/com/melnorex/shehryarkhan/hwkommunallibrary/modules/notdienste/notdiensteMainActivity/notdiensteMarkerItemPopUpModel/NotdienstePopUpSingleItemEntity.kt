package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The info window's texts (name, street, "plz ort") and the URL of the full entry.
 */
data class NotdienstePopUpSingleItemEntity(

    @Expose
    @SerializedName("bezeichnung")
    val bezeichnung: String,

    @Expose
    @SerializedName("id")
    var id: Int,

    @Expose
    @SerializedName("ort")
    val ort: String,

    @Expose
    @SerializedName("plz")
    val plz: String,

    @Expose
    @SerializedName("strasse")
    val strasse: String,

    @Expose
    @SerializedName("urlDetails")
    val urlDetails: String

) : Serializable
