package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkersModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One club on the map. lat and lng come as text and are parsed to numbers for the marker;
 * urlPopUp is the address of the short entry shown in the marker's info window.
 */
data class VereinsMarkerItemsEntity(
    @SerializedName("bezeichnung")
    @Expose
    val bezeichnung: String,
    @SerializedName("id")
    @Expose
    var id: Int,
    @SerializedName("lat")
    @Expose
    val lat: String,
    @SerializedName("lng")
    @Expose
    val lng: String,
    @SerializedName("urlPopUp")
    @Expose
    val urlPopUp: String
) : Serializable
