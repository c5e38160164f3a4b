/*
 * One district entry read from the JSON keys bezeichnung, beschreibung and id; its fields are
 * read-only, and it is Serializable so it can be put in a Bundle or Intent.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AbfallFilterDistrictItems(@Expose @SerializedName("bezeichnung") val bezeichnung:String,
                                    @Expose @SerializedName("beschreibung") val beschreibung:String,
                                    @Expose @SerializedName("id") val id:Int):
    Serializable
