/*
 * Holds one category of a map item as parsed by Gson: an id, a display name, and the icon, icon
 * style, colour and shape settings.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Colour and shape are kept as unparsed strings, and Gson leaves them null rather than empty when
 * their key is absent.
 */
data class GeoMapIIKategorienEntity(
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
) : Serializable
