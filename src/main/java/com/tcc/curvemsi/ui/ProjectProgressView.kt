/*
 * Draws a circular progress ring with a centred percentage label. Setting progress clamps the
 * value, updates the accessibility description and asks for a redraw. onDraw then paints a pale
 * full circle, a green arc running clockwise from the top in proportion to the value, and the
 * label, or a dash when no value is set.
 */
package com.tcc.curvemsi.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

class ProjectProgressView(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var progress: Double? = null
        set(value) {
            // Non-finite values become null and the rest are clamped, so 130.0 becomes 100.0 and
            // NaN counts as not provided.
            field = value?.takeIf { it.isFinite() }?.coerceIn(0.0, 100.0)
            contentDescription = field?.let { "Project progress: $it percent" }
                ?: "Project progress not provided"
            invalidate()
        }

    init {
        contentDescription = "Project progress not provided"
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is 11% of the width, and the oval is inset by half of it so the thick line
        // stays inside the view; a width of 200 gives stroke 22 and inset 11.
        val stroke = width * 0.11f
        val inset = stroke / 2f
        val bounds = RectF(inset, inset, width - inset, height - inset)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = Color.rgb(217, 238, 233)
        canvas.drawOval(bounds, paint)
        paint.color = Color.rgb(16, 198, 154)
        // -90 degrees starts the arc at the top, at 3.6 degrees per percent, so 25 sweeps 90
        // degrees.
        progress?.let { canvas.drawArc(bounds, -90f, (it * 3.6).toFloat(), false, paint) }
        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(9, 13, 50)
        paint.textSize = width * 0.25f
        paint.typeface = Typeface.DEFAULT_BOLD
        paint.textAlign = Paint.Align.CENTER
        // stripTrailingZeros drops a trailing .0, so 50.0 shows as 50% and 62.5 as 62.5%.
        val label = progress?.let { "${it.toBigDecimal().stripTrailingZeros().toPlainString()}%" }
            ?: "—"
        val maxWidth = width * 0.65f
        val labelWidth = paint.measureText(label)
        // A label wider than 65% of the view is shrunk in proportion; one measuring 130 against a
        // limit of 100 gets its size multiplied by 100/130.
        if (labelWidth > maxWidth) paint.textSize *= maxWidth / labelWidth
        // Shifting the baseline by half of ascent plus descent centres the glyphs on the middle of
        // the view.
        canvas.drawText(
            label,
            width / 2f,
            height / 2f - (paint.ascent() + paint.descent()) / 2f,
            paint
        )
    }
}
