/*
 * A serializable category record with a display name and numeric id, which Gson fills from the
 * keys "bezeichnung" and "id".
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FirmenKategorienEntity(
    @SerializedName("bezeichnung")
    @Expose
    val bezeichnung: String,
    @SerializedName("id")
    @Expose
    var id: Int) : Serializable
