/*
 * Gson-mapped response that pairs a list of marker items under the JSON key "items" with a status
 * string; both classes are Serializable so the whole model can be passed on intact.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkersModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NotdiensteLocationDataModel(

        @Expose
        @SerializedName("items")
        var itemsEntity: List<NotdiensteMarkerItemsEntity>,
        @Expose
        @SerializedName("status")
        val status: String
):Serializable
