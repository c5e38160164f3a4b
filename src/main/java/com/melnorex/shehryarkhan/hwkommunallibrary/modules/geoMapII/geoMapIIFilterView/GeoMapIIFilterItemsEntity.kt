/*
 * Describes one filter entry as Gson reads it from JSON, with each property bound to the key named
 * in its SerializedName annotation; only id can be reassigned after construction.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GeoMapIIFilterItemsEntity(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("id") @Expose var id: Int,
    @SerializedName("icon") @Expose val icon: String,
    @SerializedName("icon_style") @Expose val icon_style: String,
    @SerializedName("farbe") @Expose val farbe: String,
    @SerializedName("form") @Expose val form: String,
    ): Serializable
