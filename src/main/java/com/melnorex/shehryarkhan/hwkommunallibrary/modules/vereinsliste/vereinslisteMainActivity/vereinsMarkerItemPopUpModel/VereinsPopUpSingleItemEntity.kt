/*
 * Flat Gson model of one pop-up entry, with the strings bezeichnung, ort, plz, strasse and
 * urlDetails and an Int id, each read from the JSON key of the same name. The id is the only var.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VereinsPopUpSingleItemEntity(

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
