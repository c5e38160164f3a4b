/*
 * Serializable record of one JSON entry with bezeichnung, beschreibung and id, which Gson maps by
 * the @SerializedName keys; only id can change after construction.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BezirkeEntity(
        @Expose
        @SerializedName("bezeichnung")
        val bezeichnung: String,
        @Expose
        @SerializedName("beschreibung")
        val beschreibung: String,
        @Expose
        @SerializedName("id")
        var id: Int
) : Serializable
