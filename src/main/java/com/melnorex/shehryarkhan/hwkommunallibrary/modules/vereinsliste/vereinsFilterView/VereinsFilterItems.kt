/*
 * One filter entry that Gson reads from the JSON keys "bezeichnung" and "id", with immutable
 * values.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VereinsFilterItems(
        @Expose
        @SerializedName("bezeichnung")
        val bezeichnung:String,
        @Expose
        @SerializedName("id")
        val id:Int
):Serializable
