/*
 * Describes one map item as Gson reads it from JSON. Each property is bound to its JSON key
 * through @SerializedName, and nested objects and lists map to their own entity classes.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills fields by reflection, so a key missing from the JSON leaves a property null despite
 * its non-null Kotlin type. Java serialization of an instance succeeds only if every nested entity
 * type is Serializable too.
 */
data class GeoMapIIItemsEntity(
        @Expose
        @SerializedName("beschreibung")
        val beschreibung: String,
        @Expose
        @SerializedName("bezeichnung")
        val bezeichnung: String,

        @Expose
        @SerializedName("bild")
        var bild: GeoMapIIBildEntity,
        @Expose
        @SerializedName("bilder")
        var bilderEntity: List<GeoMapIIBilderEntity>,
        @Expose
        @SerializedName("dateien")
        var dateien: List<GeoMapIIBilderEntity>,
        @Expose
        @SerializedName("id")
        var id: Int,
        @Expose
        @SerializedName("kategorien")
        var kategorienEntity: List<GeoMapIIKategorienEntity>,
        @Expose
        @SerializedName("icon")
        var icon: GeoMapIIIconEntity,
        @Expose
        @SerializedName("data")
        var data: GeoMapIIDataEntity,
        @Expose
        @SerializedName("urlPopUp")
        val urlPopUp: String,
        @Expose
        @SerializedName("urlDetails")
        val urlDetails: String

) : Serializable
