package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIBildEntity
import java.io.Serializable

/**
 * Gson entity for one point in a marker pop-up: its title, plain description text and picture,
 * which may be missing.
 */
data class GeoMapIIPopUpSingleItemEntity(
    @SerializedName("bezeichnung") @Expose
    val bezeichnung: String,
    @SerializedName("beschreibung") @Expose
    val beschreibung: String,
    @SerializedName("bild") @Expose
    val bild: GeoMapIIBildEntity?,
    @SerializedName("id") @Expose
    var id: Int,
    @SerializedName("urlDetails") @Expose
    val urlDetails: String
) : Serializable
