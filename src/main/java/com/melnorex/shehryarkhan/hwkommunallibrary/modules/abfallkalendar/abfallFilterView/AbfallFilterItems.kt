/*
 * One filter entry read from the JSON keys bezeichnung, beschreibung, farbe and id; it differs
 * from AbfallFilterDistrictItems only by the farbe string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AbfallFilterItems(@Expose @SerializedName("bezeichnung") val bezeichnung:String,
                             @Expose @SerializedName("beschreibung") val beschreibung:String,
                             @Expose @SerializedName("farbe") val farbe:String,
                             @Expose @SerializedName("id") val id : Int): Serializable
