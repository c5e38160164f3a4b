/*
 * Clears an EditText when a touch is released over its right compound padding, which is where
 * ClearButtonTextWatcher places the cross icon.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity

import android.view.MotionEvent
import android.view.View
import android.widget.EditText

class ClearButtonTouchListener(private val text: EditText): View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if(event.action == MotionEvent.ACTION_UP) {
            // Touch released over the clear icon on the right side
            if(event.x >= (text.width - text.compoundPaddingRight)) {
                text.setText("")
                text.clearFocus()
                return true
            }
        }
        // Returning false lets the EditText handle every other event itself.
        return false
    }

}
