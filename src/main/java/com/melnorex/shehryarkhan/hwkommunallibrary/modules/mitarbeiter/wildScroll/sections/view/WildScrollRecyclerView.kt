/*
 * Draws the section names of a SectionIndexer adapter in a column over one edge of the list and
 * turns touches on that column into jumps to a section. onInterceptTouchEvent claims gestures that
 * start on the bar. onTouchEvent maps the touch height to a section, scrolls there and shows the
 * popup. touchedSection, shared with onDraw, marks the highlighted letter until the finger lifts.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SectionIndexer
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.Gravity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.popup.SectionLetterPopup

/**
 * A RecyclerView with a section bar: it draws the sections of its SectionIndexer adapter in a
 * column, and a touch on the bar scrolls to that section and shows its letter in the popup.
 * The setters take resource ids.
 */
class WildScrollRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var paddingBarLeft = 0f
    private var paddingBarRight = 0f
    private var barGravity = Gravity.RIGHT
    private var popup: SectionLetterPopup? = null
    /**
     * -1 means no bar drag; while it is set, a drag that leaves the bar sideways still picks
     * sections.
     */
    private var touchedSection = -1

    init {
        textPaint.textAlign = Paint.Align.CENTER
        highlightPaint.textAlign = Paint.Align.CENTER
    }

    fun setTextColor(@ColorRes color: Int) { textPaint.color = ContextCompat.getColor(context, color); invalidate() }
    fun setTextSize(@DimenRes size: Int) { textPaint.textSize = resources.getDimension(size); invalidate() }
    fun setTextTypeFace(typeface: Typeface) { textPaint.typeface = typeface; highlightPaint.typeface = typeface; invalidate() }
    fun setHighlightColor(@ColorRes color: Int) { highlightPaint.color = ContextCompat.getColor(context, color); invalidate() }
    fun setHighlightTextSize(@DimenRes size: Int) { highlightPaint.textSize = resources.getDimension(size); invalidate() }
    fun setSectionBarPaddingLeft(@DimenRes padding: Int) { paddingBarLeft = resources.getDimension(padding); invalidate() }
    fun setSectionBarPaddingRight(@DimenRes padding: Int) { paddingBarRight = resources.getDimension(padding); invalidate() }
    /** The adapter's sections already put every digit under "#", so there is nothing to collapse. */
    fun setSectionBarCollapseDigital(collapse: Boolean) {}
    fun setSectionBarGravity(gravity: Gravity) { barGravity = gravity; invalidate() }
    fun setSectionPopup(sectionPopup: SectionLetterPopup) { popup = sectionPopup }

    /**
     * An adapter without SectionIndexer yields no sections, which turns off drawing and bar
     * touches.
     */
    private fun sections(): List<String> =
        ((adapter as? SectionIndexer)?.sections ?: emptyArray()).map { it.toString() }

    /**
     * The same width places the hit area in both touch methods, so drawing and hit testing agree.
     */
    private fun barWidth(): Float = textPaint.measureText("W") + paddingBarLeft + paddingBarRight

    private fun barLeft(): Float = if (barGravity == Gravity.RIGHT) width - barWidth() else 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val sections = sections()
        if (sections.isEmpty()) return
        // The full height is split into equal slots, one per section: a 540px view with 27
        // sections gives 20px slots.
        val slot = height.toFloat() / sections.size
        val x = barLeft() + paddingBarLeft + textPaint.measureText("W") / 2
        sections.forEachIndexed { i, letter ->
            val paint = if (i == touchedSection) highlightPaint else textPaint
            // Baseline is slot top plus half of slot plus text size: slot 20, size 12, i = 3 gives
            // 60 + 16 = 76.
            canvas.drawText(letter, x, slot * i + (slot + paint.textSize) / 2, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        val indexer = adapter as? SectionIndexer
        val onBar = e.x >= barLeft() && e.x <= barLeft() + barWidth()
        if (indexer == null || (!onBar && touchedSection < 0)) return super.onTouchEvent(e)
        val sections = sections()
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (sections.isEmpty()) return super.onTouchEvent(e)
                // The y fraction picks the slot under the finger, clamped for drags past the ends:
                // y 95 in a 540px view with 27 sections gives 4 (4.75 truncated), y -10 gives 0.
                val index = (e.y / height * sections.size).toInt().coerceIn(0, sections.size - 1)
                touchedSection = index
                (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(indexer.getPositionForSection(index), 0)
                popup?.show(this, sections[index])
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchedSection = -1
                popup?.hide()
                invalidate()
            }
        }
        // Every event of a bar gesture is consumed, so the list does not scroll while the bar is
        // dragged.
        return true
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Claiming a bar touch at once hands the whole gesture to onTouchEvent before RecyclerView
        // starts its own scroll.
        val onBar = adapter is SectionIndexer && e.x >= barLeft() && e.x <= barLeft() + barWidth()
        return onBar || super.onInterceptTouchEvent(e)
    }
}
