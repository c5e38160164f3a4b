package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One restaurant as the server sends it. The fields are those of a company entry, plus the images
 * ("bilder"), which the details screen shows in its slider; an entry without images has none.
 */
data class GastronomieItemsEntity(
    @Expose
    @SerializedName("beschreibung") val beschreibung: String,
    @Expose
    @SerializedName("beschreibung2") val beschreibung2: String,
    @Expose
    @SerializedName("beschreibung3") val beschreibung3: String,
    @Expose
    @SerializedName("bezeichnung") val bezeichnung: String,
    @Expose
    @SerializedName("bild") val bild: String,
    @Expose
    @SerializedName("bilder") val bilderEntity: List<GastronomieBildEntity>?,
    @Expose
    @SerializedName("email") val email: String,
    @Expose
    @SerializedName("extra1") val extra1: String,
    @Expose
    @SerializedName("extra2") val extra2: String,
    @Expose
    @SerializedName("extra3") val extra3: String,
    @Expose
    @SerializedName("extra4") val extra4: String,
    @Expose
    @SerializedName("extra5") val extra5: String,
    @Expose
    @SerializedName("id") var id: Int,
    @Expose
    @SerializedName("fax") val fax: String,
    @Expose
    @SerializedName("homepage") val homepage: String,
    @Expose
    @SerializedName("kategorien") var kategorienEntity: List<GastronomieKategorienEntity>,
    @Expose
    @SerializedName("lat") val lat: String,
    @Expose
    @SerializedName("lng") val lng: String,
    @Expose
    @SerializedName("mobil") val mobil: String,
    @Expose
    @SerializedName("ort") val ort: String,
    @Expose
    @SerializedName("plz") val plz: String,
    @Expose
    @SerializedName("strasse") val strasse: String,
    @Expose
    @SerializedName("telefon") val telefon: String,
    @Expose
    @SerializedName("telefon2") val telefon2: String,
    @Expose
    @SerializedName("urlDetails") val urlDetails: String
) : Serializable
