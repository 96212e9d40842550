/*
 * Base of the screens built in code: page is the screen's column, ui builds its views.
 */
package com.tcc.curvemsi.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.LinearLayout
import androidx.activity.enableEdgeToEdge

/**
 * Subclasses add their views to page only after super.onCreate, since page is set there.
 */
open class ProjectScreenActivity : ApiActivity() {
    /**
     * When false the gradient's top is white too, so the background is plain white.
     */
    open val showDecorativeBackground = true
    val ui by lazy { ProjectScreenUi(this) }
    lateinit var page: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        page = ui.column().apply {
            setPadding(ui.dp(16), ui.dp(12), ui.dp(16), 0)
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(if (showDecorativeBackground) 0xFFE3EEFF.toInt() else Color.WHITE, Color.WHITE)
            )
        }
        setContentView(page)
        // insets records page's padding now, so the 16/12/16/0 dp stays and the system bars are
        // added on top.
        insets(page)
    }
}
