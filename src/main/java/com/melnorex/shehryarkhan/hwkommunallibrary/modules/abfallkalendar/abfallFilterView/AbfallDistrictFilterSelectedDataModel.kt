/*
 * Holds one selectable district. isSelected stays out of equals, hashCode and copy.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import java.io.Serializable

data class AbfallDistrictFilterSelectedDataModel(var title: String, var id: Int): Serializable {
    var isSelected = false
}
