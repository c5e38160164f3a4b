/*
 * Gson builds one category of an item from the "kategorien" array, taking its "bezeichnung", its
 * numeric "id" and its "icon" string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GeoMapIKategorienEntity(
    @Expose @SerializedName("bezeichnung") val bezeichnung: String,
    @Expose @SerializedName("id") var id: Int,
    @Expose @SerializedName("icon") val icon: String
): Serializable
