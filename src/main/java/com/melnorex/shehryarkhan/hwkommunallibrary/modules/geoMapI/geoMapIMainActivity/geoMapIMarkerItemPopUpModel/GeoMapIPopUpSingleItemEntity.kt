package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIBildEntity
import java.io.Serializable

/**
 * Gson entity for one point in a marker pop-up: its title, plain description text and picture.
 * Gson fills fields by reflection, so a missing "bild" leaves it null despite its type.
 */
data class GeoMapIPopUpSingleItemEntity(
    @SerializedName("bezeichnung") @Expose
    val bezeichnung: String,
    @SerializedName("beschreibung") @Expose
    val beschreibung: String,
    @SerializedName("bild") @Expose
    val bild: GeoMapIBildEntity,
    @SerializedName("id") @Expose
    var id: Int,
    @SerializedName("urlDetails") @Expose
    val urlDetails: String
) : Serializable
