/*
 * Passes a tap on a link to a callback with the wrapped URLSpan's URL; with a null callback the
 * tap does nothing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity

import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View

class UrlClickSpan(private val span: URLSpan, private val builder: SpannableStringBuilder, private val onClicked: ((String) -> Unit)?) : ClickableSpan() {

    override fun onClick(widget: View) {
        onClicked?.invoke(span.url)
    }
}
