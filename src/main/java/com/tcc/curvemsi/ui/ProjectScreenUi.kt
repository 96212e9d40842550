/*
 * Builds the views of the screens made in code, in one look: text, rows, columns, cards, icons and
 * a header with a back button.
 */
package com.tcc.curvemsi.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.tcc.curvemsi.R
import kotlin.math.roundToInt

/**
 * Sizes are given in dp and turned into pixels with the activity's display density; colors are
 * ARGB ints.
 */
class ProjectScreenUi(private val activity: Activity) {
    val ink = 0xFF101828.toInt()
    val muted = 0xFF667085.toInt()
    val blue = 0xFF1769E0.toInt()

    /**
     * Rounds to the nearest pixel: 16 dp at density 2.75 is 44 px.
     */
    fun dp(value: Int): Int = (value * activity.resources.displayMetrics.density).roundToInt()

    /**
     * size is in sp, as the textSize setter takes it.
     */
    fun text(value: String, size: Float, color: Int = ink, bold: Boolean = false) = TextView(activity).apply {
        text = value; textSize = size; setTextColor(color)
        if (bold) typeface = Typeface.DEFAULT_BOLD
    }

    fun column() = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

    fun row() = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }

    fun scroll(content: View) = ScrollView(activity).apply { addView(content) }

    // A rounded fill, with a 1dp border when stroke is given.
    fun shape(color: Int, radius: Int = 14, stroke: Int? = null) = GradientDrawable().apply {
        // radius is in dp; icon passes size / 2, which makes a square view round.
        setColor(color); cornerRadius = dp(radius).toFloat()
        stroke?.let { setStroke(dp(1), it) }
    }

    /**
     * Cards stack in a column with 12 dp below each, on the given fill with a light gray border.
     */
    fun card(color: Int = Color.WHITE) = column().apply {
        setPadding(dp(16), dp(16), dp(16), dp(16))
        background = shape(color, 16, 0xFFE5EAF1.toInt())
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = dp(12) }
    }

    // A square icon of size dp in tint, on a round background unless background is 0.
    fun icon(res: Int, tint: Int = blue, size: Int = 40, background: Int = 0xFFEAF3FF.toInt()) = ImageView(activity).apply {
        // setColorFilter tints every opaque pixel of the image with tint.
        setImageResource(res); setColorFilter(tint)
        if (background != 0) this.background = shape(background, size / 2)
        // Integer division: a 44 dp icon gets 8 dp padding on each side, leaving 28 dp for the
        // image.
        setPadding(dp(size / 5), dp(size / 5), dp(size / 5), dp(size / 5))
        layoutParams = LinearLayout.LayoutParams(dp(size), dp(size))
    }

    /**
     * A 44 dp icon with no visible text, so label is its content description.
     */
    fun action(label: String, icon: Int, onClick: () -> Unit): View = icon(icon, size = 44).apply {
        contentDescription = label; isFocusable = true; setOnClickListener { onClick() }
    }

    /**
     * Back icon on the left, the title column taking all spare width through weight 1 at zero
     * width, and action on the right.
     */
    fun header(title: String, subtitle: String, action: View): View = row().apply {
        setPadding(0, 0, 0, dp(16))
        // background 0 skips the round fill; tapping finishes the activity.
        addView(icon(R.drawable.ic_arrow_back, ink, 40, 0).apply { contentDescription = "Back"; setOnClickListener { activity.finish() } })
        addView(column().apply {
            setPadding(dp(8), 0, dp(8), 0)
            addView(text(title, 22f, bold = true)); addView(text(subtitle, 13f, muted))
        }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        addView(action)
    }

    fun launch(intent: Intent) {
        // A missing handler shows a short toast instead of throwing out of the caller.
        try {
            activity.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(activity, "No app on this device can open this.", Toast.LENGTH_SHORT).show()
        }
    }
}
