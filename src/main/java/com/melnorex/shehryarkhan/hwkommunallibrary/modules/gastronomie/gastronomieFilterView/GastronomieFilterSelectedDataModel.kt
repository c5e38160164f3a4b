/*
 * Filter row the list adapter shows and toggles; isSelected is outside the constructor, so equals
 * and copy ignore it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView

import java.io.Serializable

data class GastronomieFilterSelectedDataModel(var title:String, var id:Int): Serializable {
    var isSelected = false
}
