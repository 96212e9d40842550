/*
 * Gives each activity status a display label plus text and background colors, parsed once on enum
 * load.
 */
package com.tcc.curvemsi.model

import android.graphics.Color

enum class ActivityStatus(val label: String, val textColor: Int, val bgColor: Int) {
    PLANNING("Planning", Color.parseColor("#6B7280"), Color.parseColor("#EEF0F4")),
    IN_PROGRESS("In Progress", Color.parseColor("#1B8A4B"), Color.parseColor("#E3F6EA")),
    ON_HOLD("On Hold", Color.parseColor("#A66A00"), Color.parseColor("#FFF3DA")),
    CANCELLED("Cancelled", Color.parseColor("#B42318"), Color.parseColor("#FEE4E2")),
    /**
     * ACTIVE reuses IN_PROGRESS's colors and INACTIVE reuses PLANNING's, so only labels
     * distinguish them.
     */
    ACTIVE("Active", Color.parseColor("#1B8A4B"), Color.parseColor("#E3F6EA")),
    COMPLETED("Completed", Color.parseColor("#1769E0"), Color.parseColor("#E3EEFF")),
    INACTIVE("Inactive", Color.parseColor("#6B7280"), Color.parseColor("#EEF0F4"))
}
