/*
 * Same fields and JSON keys as GeoMapIBildEntity, so one JSON object maps onto either class, yet
 * Kotlin treats them as unrelated types.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GeoMapIBilderEntity (
    @Expose
    @SerializedName("bezeichnung")
    val bezeichnung: String,
    @Expose
    @SerializedName("id")
    var id : Int,
    @Expose
    @SerializedName("url")
    val url: String,

    ):Serializable
