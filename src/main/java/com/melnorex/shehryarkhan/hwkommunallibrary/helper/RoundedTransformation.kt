/*
 * Paints the source through a bitmap shader into a new bitmap of the same size, inset by margin.
 * Corners that should stay sharp are painted over with plain rectangles.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Picasso transformation that rounds a picture's corners: the top ones and the bottom ones each
 * when their flag is set.
 */
class RoundedTransformation(
    private val radius: Int,
    private val margin: Int,
    private val roundTop: Boolean,
    private val roundBottom: Boolean
) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(output)
        val r = radius.toFloat()
        val right = (source.width - margin).toFloat()
        val bottom = (source.height - margin).toFloat()
        // The output keeps the source's size, so the margin band around the rounded rectangle
        // stays transparent.
        canvas.drawRoundRect(RectF(margin.toFloat(), margin.toFloat(), right, bottom), r, r, paint)
        // square off the corners that stay sharp
        if (!roundTop) canvas.drawRect(RectF(margin.toFloat(), margin.toFloat(), right, margin + r), paint)
        // A strip r high, painted with the same shader, squares off the corners. Example: radius
        // 10, margin 0, height 100 fills from 90 to 100.
        if (!roundBottom) canvas.drawRect(RectF(margin.toFloat(), bottom - r, right, bottom), paint)
        // Picasso expects a transformation to recycle its input when it returns a new bitmap.
        if (source != output) source.recycle()
        return output
    }

    /**
     * All four settings appear in the key, so Picasso caches each combination separately.
     */
    override fun key(): String = "rounded(radius=$radius, margin=$margin, top=$roundTop, bottom=$roundBottom)"
}
