/*
 * Holds the single entry that MarkerItemPopUpModel nests under singleItem; Gson fills each
 * property from the JSON key of the same name, all strings except the integer id.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FirmenPopUpSingleItemEntity(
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
