package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One staff member; sent to the details screen as an Intent extra.
 */
data class MitarbeiterItemsEntity(
    @SerializedName("vorname") val vorname: String,
    @SerializedName("nachname") val nachname: String,
    @SerializedName("bild") val bild: String,
    @SerializedName("anrede") val anrede: String,
    @SerializedName("position") val position: String,
    @SerializedName("telefon") val telefon: String,
    @SerializedName("email") val email: String,
    @SerializedName("gebaeude") val gebaeude: String,
    @SerializedName("fax") val fax: String,
    @SerializedName("sprechzeiten") val sprechzeiten: String,
    @SerializedName("zustaendigkeit") val zustaendigkeit: String
) : Serializable
