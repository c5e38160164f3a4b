/*
 * Shows a cross icon at the right of the wrapped EditText while it holds text and removes it when
 * the text is empty; ClearButtonTouchListener treats taps on that area as a clear.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.melnorex.shehryarkhan.hwkommunallibrary.R

class ClearButtonTextWatcher(private val text: EditText): TextWatcher {
    override fun afterTextChanged(text: Editable?) {
        // The parameter shadows the field, so this.text is the EditText and text is its new
        // content.
        this.text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            if (text != null && text.isNotEmpty()) R.drawable.ic_simple_cross_24dp else 0,
            0)
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

    }

}
