package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * NotdiensteDataModel class is a model class for Notdienste data
 *
 * @property itemsEntity is List of ItemsEntity class
 * @property status is the status of the response
 */
data class NotdiensteDataModel(
    @field:SerializedName("items")
    @field:Expose
    var itemsEntity: List<NotdiensteItemsEntity>,

    @field:SerializedName("status")
    @field:Expose
    val status: String
) : Serializable
