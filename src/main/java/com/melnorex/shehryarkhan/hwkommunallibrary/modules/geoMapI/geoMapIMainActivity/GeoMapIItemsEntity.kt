/*
 * Gson fills each item from one element of the "items" array, with its single "bild" object and
 * its images, files and categories as nested lists.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only "data" is nullable, so it is the only field that may be missing. All other fields are
 * declared non-null. Both "bilder" and "dateien" are read into lists of the same
 * GeoMapIBilderEntity type.
 */
data class GeoMapIItemsEntity(
    @Expose @SerializedName("beschreibung") val beschreibung: String,
    @Expose @SerializedName("bezeichnung") val bezeichnung: String,
    @Expose @SerializedName("bild") var bild: GeoMapIBildEntity,
    @Expose @SerializedName("bilder") var bilderEntity: List<GeoMapIBilderEntity>,
    @Expose @SerializedName("dateien") var dateien: List<GeoMapIBilderEntity>,
    @Expose @SerializedName("id") var id: Int,
    @Expose @SerializedName("kategorien") var kategorienEntity: List<GeoMapIKategorienEntity>,
    @Expose @SerializedName("data") var data: GeoMapIDataEntity? = null,
    @Expose @SerializedName("premium") var premium: Int,
    @Expose @SerializedName("urlPopUp") val urlPopUp: String,
    @Expose @SerializedName("urlDetails") val urlDetails: String
): Serializable
