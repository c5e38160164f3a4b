/*
 * Maps one JSON picture object with the keys bezeichnung, id and url onto fields through Gson.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only id is mutable, and equality compares all three fields.
 */
data class GastronomieBildEntity (
    @SerializedName("bezeichnung")
    @Expose
    val bezeichnung: String,
    @SerializedName("id")
    @Expose
    var id: Int,
    @SerializedName("url")
    @Expose
    val url: String
) : Serializable
