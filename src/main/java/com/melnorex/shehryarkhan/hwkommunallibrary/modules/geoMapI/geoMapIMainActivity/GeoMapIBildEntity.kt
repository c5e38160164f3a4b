/*
 * Gson-mapped image record with a label from the JSON key "bezeichnung", a numeric id and a URL.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GeoMapIBildEntity (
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
