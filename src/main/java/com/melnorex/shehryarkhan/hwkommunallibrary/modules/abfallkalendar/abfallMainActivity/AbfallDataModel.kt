/*
 * Holds one Gson-parsed response: the JSON "items" array becomes itemsEntity, and "status" is kept
 * as plain text.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AbfallDataModel (
    @SerializedName("items")
    @Expose
    var itemsEntity: List<AbfallItemsEntity>,

    @SerializedName("status")
    @Expose
    val status: String
) : Serializable
