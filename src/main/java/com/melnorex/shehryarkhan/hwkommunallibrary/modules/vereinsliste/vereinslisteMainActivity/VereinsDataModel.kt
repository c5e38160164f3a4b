/*
 * Holds one parsed response, with Gson mapping the JSON keys "items" and "status" onto its two
 * fields.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * itemsEntity is a var, so its list can be swapped after parsing, while status stays fixed.
 */
data class VereinsDataModel (
    @SerializedName("items")
    @Expose
    var itemsEntity: List<VereinsItemsEntity>,
    @SerializedName("status")
    @Expose
    val status: String
): Serializable
