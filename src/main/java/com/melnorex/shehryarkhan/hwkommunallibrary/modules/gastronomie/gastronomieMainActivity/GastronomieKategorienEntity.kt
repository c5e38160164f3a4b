/*
 * Holds one category of a gastronomy entry, read by Gson from the JSON keys "bezeichnung" and "id"
 * and Serializable, so it can be stored in a Bundle or Intent.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GastronomieKategorienEntity(@field:Expose
                                       @field:SerializedName("bezeichnung")
                                       val bezeichnung: String,
                                       @field:Expose
                                       @field:SerializedName("id")
                                       var id: Int) : Serializable
