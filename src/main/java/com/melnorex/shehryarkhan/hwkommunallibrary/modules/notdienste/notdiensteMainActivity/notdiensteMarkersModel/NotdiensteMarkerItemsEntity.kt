/*
 * Gson-mapped marker item holding a label, an id, two integers from "von" and "bis", and a pop-up
 * URL. Latitude and longitude stay strings as read from JSON, so any numeric use of them needs
 * parsing first.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkersModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NotdiensteMarkerItemsEntity(
        @Expose
        @SerializedName("bezeichnung")
        val bezeichnung: String,
        @Expose
        @SerializedName("id")
        var id: Int,
        @Expose
        @SerializedName("lat")
        val lat: String,
        @Expose
        @SerializedName("lng")
        val lng: String,
        @Expose
        @SerializedName("von")
        var von: Int,
        @Expose
        @SerializedName("bis")
        var bis: Int,
        @Expose
        @SerializedName("urlPopUp")
        val urlPopUp: String
) : Serializable
