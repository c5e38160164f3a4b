/*
 * Wraps a company-filter response: Gson fills items from the JSON key items and status from
 * status, and both fields can be reassigned.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FirmenFilterDataModel (
    @Expose
    @SerializedName("items")
    var items: List<FirmenFilterItems>,

    @Expose
    @SerializedName("status")
    var status: String
):Serializable
