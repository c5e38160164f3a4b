/*
 * Carries one waste type as Gson reads it from JSON: its label, description, colour string and id.
 * Only the id stays mutable after parsing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MuelltypenEntity(
    @SerializedName("bezeichnung")
    @Expose
    val bezeichnung: String,

    @SerializedName("beschreibung")
    @Expose
    val beschreibung: String,

    @SerializedName("farbe")
    @Expose
    val farbe: String,

    @SerializedName("id")
    @Expose
        var id: Int
): Serializable {
}
