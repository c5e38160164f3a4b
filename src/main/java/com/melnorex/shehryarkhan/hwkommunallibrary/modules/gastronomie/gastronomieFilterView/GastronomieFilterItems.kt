/*
 * Maps one filter entry from JSON, its "bezeichnung" text and numeric "id", to an immutable,
 * serializable value.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GastronomieFilterItems(
    @SerializedName("bezeichnung") @Expose val bezeichnung:String,
    @SerializedName("id") @Expose val id: Int
): Serializable
