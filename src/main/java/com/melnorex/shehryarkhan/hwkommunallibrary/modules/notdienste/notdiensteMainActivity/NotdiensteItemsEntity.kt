package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * ItemsEntity class is used within NotdiensteModel class and contains the data of a single Notdienst
 *
 * @property bezeichnung is designation of the facility
 * @property id is unique item id used for identification
 * @property lat is latitude of facility
 * @property lng is longitude of the facility
 * @property ort is Ort of the facility
 * @property plz is Postleitzahl of the facility
 * @property strasse is address of the facility
 * @property telefon is telephone number of the facility
 * @property von is timestamp of facility during the day
 * @property bis is timestamp of facility during the day
 * @property urlDetails is url of this facility
 * @constructor is used whenever Notdienste data is being received
 */
data class NotdiensteItemsEntity
    (
    @field:SerializedName("bezeichnung")
    @field:Expose
    val bezeichnung: String,

    @field:SerializedName("id")
    @field:Expose
    var id: Int,

    @field:SerializedName("lat")
    @field:Expose
    val lat: String,

    @field:SerializedName("lng")
    @field:Expose
    val lng: String,

    @field:SerializedName("ort")
    @field:Expose
    val ort: String,

    @field:SerializedName("plz")
    @field:Expose
    val plz: String,

    @field:SerializedName("strasse")
    @field:Expose
    val strasse: String,

    @field:SerializedName("telefon")
    @field:Expose
    val telefon: String,

    @field:SerializedName("von")
    @field:Expose
    var von: Int,

    @field:SerializedName("bis")
    @field:Expose
    var bis: Int,

    @field:SerializedName("urlDetails")
    @field:Expose
    val urlDetails: String
) : Serializable
