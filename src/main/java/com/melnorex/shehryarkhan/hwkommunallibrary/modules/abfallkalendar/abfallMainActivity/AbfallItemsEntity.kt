/*
 * Describes one collection entry as Gson reads it: the "datum" object, the "muelltypen" and
 * "bezirke" lists, a numeric id and a details URL. The adapter shows only the first element of
 * each list.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AbfallItemsEntity(
    @SerializedName("datum")
    @Expose
    var datum: DatumEntity,

    @SerializedName("muelltypen")
    @Expose
    var muelltypenEntity: List<MuelltypenEntity>,

    @SerializedName("bezirke")
    @Expose
    var bezirkeEntity: List<BezirkeEntity>,

    @SerializedName("id")
    @Expose
    var id: Int,

    @SerializedName("urlDetails")
    @Expose
    val urlDetails: String
) : Serializable
