package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Answer of a marker's pop-up URL: the short entry the info window shows.
 */
data class NotdiensteMarkerItemPopUpModel(

    @Expose
    @SerializedName("singleItem")
    var singleItem: NotdienstePopUpSingleItemEntity,

    @Expose
    @SerializedName("status")
    val status: String

) : Serializable
