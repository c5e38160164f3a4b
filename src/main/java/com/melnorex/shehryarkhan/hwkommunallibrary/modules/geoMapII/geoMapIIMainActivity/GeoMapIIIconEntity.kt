/*
 * Gson maps an icon record: an integer id plus the strings bezeichnung, icon, icon_style, farbe
 * and form.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GeoMapIIIconEntity(
    @Expose
    @SerializedName("bezeichnung")
    val bezeichnung: String,
    @Expose
    @SerializedName("id")
    var id: Int,
    @Expose
    @SerializedName("icon")
    val icon: String,
    @Expose
    @SerializedName("icon_style")
    val icon_style: String,
    @Expose
    @SerializedName("farbe")
    val farbe: String,
    @Expose
    @SerializedName("form")
    val form: String
) : Serializable {

}
