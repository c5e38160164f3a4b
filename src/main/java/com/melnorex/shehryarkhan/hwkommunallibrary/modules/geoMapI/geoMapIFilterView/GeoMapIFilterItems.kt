/*
 * One map filter entry parsed by Gson from the JSON keys bezeichnung, id and icon, with icon kept
 * as a plain string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GeoMapIFilterItems(
    @SerializedName("bezeichnung")
    @Expose
    val bezeichnung: String,
    @SerializedName("id")
    @Expose
    val id: Int,
    @SerializedName("icon")
    @Expose
    val icon: String
) : Serializable
