/*
 * One element of the items array; coordinates lat and lng stay strings as received.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markersMap

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills these properties by reflection, so a key missing from the JSON leaves null despite
 * the non-null types.
 */
data class FirmenMarkerItemsEntity(
    @SerializedName("bezeichnung") @Expose
    val bezeichnung: String,
    @SerializedName("id") @Expose
    var id: Int,
    @SerializedName("lat") @Expose
    val lat: String,
    @SerializedName("lng") @Expose
    val lng: String,
    @SerializedName("urlPopUp") @Expose
    val urlPopUp: String
)
