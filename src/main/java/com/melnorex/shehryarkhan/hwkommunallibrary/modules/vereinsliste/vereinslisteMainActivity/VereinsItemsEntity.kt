/*
 * Holds one club record as parsed from JSON by Gson, with each property bound to its JSON key
 * through @SerializedName and marked with @Expose, so the fields are still read when Gson is built
 * to skip unannotated fields. Every property is a constructor parameter, so equals, hashCode and
 * copy cover all of them. Only id and kategorienEntity are var and can be reassigned after
 * parsing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills fields by reflection, so a key missing from the JSON leaves a non-null String
 * property null at runtime. Coordinates arrive as lat and lng strings, which must be parsed before
 * numeric use. Implementing Serializable lets an instance travel in an Intent extra or a Bundle.
 */
data class VereinsItemsEntity(
    @SerializedName("beschreibung")
    @Expose
    val beschreibung: String,
    @SerializedName("bezeichnung")
    @Expose
    val bezeichnung: String,
    @SerializedName("anrede")
    @Expose
    val anrede: String,
    @SerializedName("vorname")
    @Expose
    val vorname: String,
    @SerializedName("nachname")
    @Expose
    val nachname: String,
    @SerializedName("bild")
    @Expose
    val bild: String,
    @SerializedName("email")
    @Expose
    val email: String,
    @SerializedName("extra1")
    @Expose
    val extra1: String,
    @SerializedName("extra2")
    @Expose
    val extra2: String,
    @SerializedName("extra3")
    @Expose
    val extra3: String,
    @SerializedName("extra4")
    @Expose
    val extra4: String,
    @SerializedName("extra5")
    @Expose
    val extra5: String,
    @SerializedName("extra6")
    @Expose
    val extra6: String,
    @SerializedName("extra7")
    @Expose
    val extra7: String,
    @SerializedName("extra8")
    @Expose
    val extra8: String,
    @SerializedName("extra9")
    @Expose
    val extra9: String,
    @SerializedName("id")
    @Expose
    var id: Int,
    @SerializedName("fax")
    @Expose
    val fax: String,
    @SerializedName("homepage")
    @Expose
    val homepage: String,
    @SerializedName("kategorien")
    @Expose
    var kategorienEntity: List<VereinsKategorienEntity>,
    @SerializedName("lat")
    @Expose
    val lat: String,
    @SerializedName("lng")
    @Expose
    val lng: String,
    @SerializedName("mobil")
    @Expose
    val mobil: String,
    @SerializedName("ort")
    @Expose
    val ort: String,
    @SerializedName("plz")
    @Expose
    val plz: String,
    @SerializedName("strasse")
    @Expose
    val strasse: String,
    @SerializedName("telefon")
    @Expose
    val telefon: String,
    @SerializedName("telefon2")
    @Expose
    val telefon2: String,
    @SerializedName("urlDetails")
    @Expose
    val urlDetails: String
) : Serializable
