/*
 * Gson model of a filter response, made of a list of filter items and a status string, each read
 * from its JSON key.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VereinsFilterDataModel(
        @Expose
        @SerializedName("items")
        var items:List<VereinsFilterItems>,
        @Expose
        @SerializedName("status")
        var status:String
):Serializable
