/*
 * Builds a project management consultancy details screen entirely in code, with no layout file.
 * onCreate adds a header to page. It then stacks cards into one column: a company intro, contact
 * rows that start dial, mailto and web intents, two offering sections, a role card and a website
 * banner. The column is wrapped in a scroll view that fills the remaining height. The two fixed
 * Offering lists feed section, which arranges them into rows of offeringCard tiles and wires "View
 * All" to showOfferings. Every tap only opens an intent or an AlertDialog, so no state changes
 * after the screen is built.
 */
package com.tcc.curvemsi.ui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.tcc.curvemsi.R

class PmcDetailsActivity : ProjectScreenActivity() {
    /**
     * Passed to section with three set to false, so these four always show as two rows of two full
     * tiles with descriptions.
     */
    private val services = listOf(
        Offering("Project Management", "Planning, coordination and execution", R.drawable.ic_overview_building, 0xFF0075FF.toInt(), 0xFFF1F7FF.toInt()),
        Offering("Construction Management", "Site supervision and quality control", R.drawable.ic_overview_gear, 0xFFF59A16.toInt(), 0xFFFFF8EE.toInt()),
        Offering("Cost Management", "Budget planning and cost optimization", R.drawable.ic_pmc_cost, 0xFF00B88B.toInt(), 0xFFF0FBF7.toInt()),
        Offering("Project Planning", "Scheduling and resource management", R.drawable.ic_overview_calendar, 0xFF8952EF.toInt(), 0xFFF7F3FF.toInt())
    )
    /**
     * Passed to section with three set to true, so these six show as compact tiles: two rows of
     * three on wide screens, otherwise three rows of two.
     */
    private val industries = listOf(
        Offering("Commercial", "Coordinated delivery of offices, retail spaces and commercial developments.", R.drawable.ic_overview_building, 0xFF0075FF.toInt(), 0xFFF5F9FF.toInt()),
        Offering("Residential", "Project coordination for residential communities and housing developments.", R.drawable.ic_pmc_home, 0xFF0075FF.toInt(), 0xFFF5F9FF.toInt()),
        Offering("Institutional", "Planning and delivery coordination for educational and institutional facilities.", R.drawable.ic_pmc_institution, 0xFF0075FF.toInt(), 0xFFF5F9FF.toInt()),
        Offering("Industrial", "Construction planning and project oversight for industrial facilities.", R.drawable.ic_pmc_factory, 0xFF0075FF.toInt(), 0xFFF5F9FF.toInt()),
        Offering("Healthcare", "Project management for healthcare infrastructure and facilities.", R.drawable.ic_pmc_health, 0xFF0075FF.toInt(), 0xFFF5F9FF.toInt()),
        Offering("Hospitality", "Planning and construction coordination for hotels and hospitality projects.", R.drawable.ic_overview_building, 0xFF0075FF.toInt(), 0xFFF5F9FF.toInt())
    )

    /**
     * Children are added in display order, because a vertical LinearLayout stacks views in
     * insertion order; the header receives a View that is GONE, so that slot takes no space.
     */
    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState)
        page.addView(ui.header("PMC Details", "Project Management Consultant", View(this).apply { visibility = View.GONE }))
        val content = ui.column()
        content.addView(companyCard())
        content.addView(ui.card().apply {
            addView(ui.text("Contact Information", 20f, bold = true))
            // ACTION_DIAL only opens the dialer with the number filled in and never places the
            // call, so no call permission is involved; the tel URI holds the digits without
            // spaces.
            addView(contactRow(R.drawable.ic_contact_phone, "+91 55501 00123", "Call") { ui.launch(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+915550100123", null))) })
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
            // addresses.
            addView(divider()); addView(contactRow(R.drawable.ic_contact_email, "info@meridian-advisory.example", "Email") { ui.launch(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@meridian-advisory.example", null))) })
            addView(divider()); addView(officeRow("Noida office", "100, 1st Floor, Example Tower, Sample Road, Noida 000000"))
            addView(divider()); addView(officeRow("Jhansi office", "200, 2nd Floor, Sample Plaza, Example Street, Jhansi 000000"))
        })
        content.addView(section("Key Services", services, false))
        content.addView(section("Industries We Serve", industries, true))
        content.addView(ui.card().apply {
            addView(ui.row().apply {
                addView(ui.icon(R.drawable.ic_overview_list, ui.blue, 52))
                addView(ui.column().apply { setPadding(ui.dp(12), 0, 0, 0); addView(ui.text("Our Role as PMC", 19f, bold = true)); addView(ui.text("Overall project management, coordination between all stakeholders, quality monitoring, timeline tracking and successful project delivery.", 14f, ui.muted)) }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            })
        })
        // This banner is the last item in the column; the scroll view is then added with height 0
        // and weight 1, so it takes whatever vertical space the header leaves.
        content.addView(ui.row().apply {
            setPadding(ui.dp(18), ui.dp(16), ui.dp(18), ui.dp(16)); minimumHeight = ui.dp(60); background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(0xFF0788F9.toInt(), 0xFF0062D8.toInt())).apply { cornerRadius = ui.dp(14).toFloat() }
            addView(ui.icon(R.drawable.ic_pmc_globe, Color.WHITE, 32, 0).apply { setPadding(ui.dp(2), ui.dp(2), ui.dp(2), ui.dp(2)) })
            addView(ui.text("For More Details, Visit Website", 15f, Color.WHITE, true).apply { setPadding(ui.dp(12), 0, ui.dp(8), 0) }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            addView(ui.icon(R.drawable.ic_chevron_right, Color.WHITE, 26, 0).apply { setPadding(0, 0, 0, 0) })
            // Being focusable and carrying a contentDescription lets a screen reader announce the
            // whole banner as one action instead of reading its parts.
            isFocusable = true; contentDescription = "Visit Meridian Advisory website"; setOnClickListener { ui.launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://meridian-advisory.example"))) }
        }); page.addView(ui.scroll(content), LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f)) }
    /**
     * The gradient and 1dp stroke assigned here replace whatever background the card had before.
     */
    private fun companyCard() = ui.card().apply {
        background = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(Color.WHITE, 0xFFE9F4FF.toInt())).apply { cornerRadius = ui.dp(16).toFloat(); setStroke(ui.dp(1), 0xFFE5EFFB.toInt()) }
        // The negative left margin and FIT_START pull the logo left inside its fixed 190 by 70 dp
        // box, so it lines up with the text below it.
        addView(ImageView(this@PmcDetailsActivity).apply { setImageResource(R.drawable.logo_nobg); scaleType = ImageView.ScaleType.FIT_START; contentDescription = "Meridian Advisory" }, LinearLayout.LayoutParams(ui.dp(190), ui.dp(70)).apply { leftMargin = -ui.dp(17) })

        addView(ui.text("Meridian Advisory", 24f, bold = true))
        addView(ui.text("Plan  •  Manage  •  Deliver",14f,ui.muted,true).apply{setPadding(0,ui.dp(4),0,ui.dp(8))})
        addView(ui.row().apply {
            // With zero width and weight 1, the paragraph takes the width left over beside the
            // fixed 130dp picture.
            addView(ui.text("Meridian Advisory is a leading Project Management Consultancy firm providing end-to-end solutions for residential, commercial and institutional projects.",14f,ui.muted),LinearLayout.LayoutParams(0,-2,1f))
            addView(ImageView(this@PmcDetailsActivity).apply {
                setImageResource(R.drawable.project_building_complex)
                scaleType = ImageView.ScaleType.FIT_CENTER
                // The building picture is decorative, so it is hidden from accessibility services.
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }, LinearLayout.LayoutParams(ui.dp(130), ui.dp(165)))
        })
    }
    /**
     * Gravity.TOP keeps the pin level with the title when a long address wraps onto several lines.
     */
    private fun officeRow(title: String, text: String) = ui.row().apply { gravity = Gravity.TOP; setPadding(0, ui.dp(16), 0, ui.dp(4)); addView(ui.icon(R.drawable.ic_overview_pin, size = 36)); addView(ui.column().apply { setPadding(ui.dp(10), 0, 0, 0); addView(ui.text(title, 14f, bold = true)); addView(ui.text(text, 13f, ui.muted).apply { setPadding(0, ui.dp(5), 0, 0) }) }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)) }
    /**
     * Only the "Call" row has bold text. The contentDescription reads, for example, "Call: +91
     * 55501 00123", and the whole 64dp-high row is the touch target.
     */
    private fun contactRow(icon: Int, value: String, action: String, onClick: () -> Unit) = ui.row().apply { minimumHeight = ui.dp(64); addView(ui.icon(icon, size = 36)); addView(ui.text(value, 13f, bold = action == "Call").apply { setPadding(ui.dp(10), ui.dp(8), ui.dp(6), ui.dp(8)) }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)); addView(ui.text(action, 12f, ui.blue, true)); isFocusable = true; contentDescription = "$action: $value"; setOnClickListener { onClick() } }
    /**
     * The 1dp full-width layoutParams are set on the view itself, so the callers' plain addView
     * keeps them.
     */
    private fun divider() = View(this).apply { setBackgroundColor(0xFFEDF3FB.toInt()); layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, ui.dp(1)) }
    private fun section(title: String, items: List<Offering>, three: Boolean) = ui.card().apply {
        // The link has a 48dp minimum height, which gives it a usable touch target. It opens
        // showOfferings with the same list the section shows, so compact tiles still have their
        // descriptions one tap away.
        addView(ui.row().apply { addView(ui.text(title, 20f, bold = true), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)); addView(ui.text("View All ›", 12f, ui.blue, true).apply { gravity = Gravity.CENTER; minimumHeight = ui.dp(48); minimumWidth = ui.dp(64); isFocusable = true; setOnClickListener { showOfferings(title, items) } }) })
        // Three columns only on wide screens without enlarged fonts
        val columns = if (three && resources.configuration.screenWidthDp >= 400 && resources.configuration.fontScale <= 1.1f) 3 else 2
        // chunked splits the list into rows of at most columns items. Six industries give [3,3]
        // with three columns or [2,2,2] with two, and four services give [2,2].
        items.chunked(columns).forEach { chunk ->
            addView(ui.row().apply {
                gravity = Gravity.TOP
                chunk.forEach { item ->
                    addView(offeringCard(item, three), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply {
                        setMargins(ui.dp(3), ui.dp(4), ui.dp(3), ui.dp(4))
                    })
                }
            })
        }
    }
    /**
     * Compact tiles drop the description and use a 36dp icon, 13sp title and 98dp minimum height,
     * where full tiles use 44dp, 15sp and 170dp.
     */
    private fun offeringCard(item: Offering, compact: Boolean) = ui.column().apply {
        setPadding(ui.dp(12), ui.dp(12), ui.dp(12), ui.dp(12))
        background = ui.shape(item.tint, 12, 0xFFE3EDFA.toInt())
        minimumHeight = ui.dp(if (compact) 98 else 170)
        addView(ui.icon(item.icon, item.accent, if (compact) 36 else 44))
        addView(ui.text(item.title, if (compact) 13f else 15f, bold = !compact).apply { setPadding(0, ui.dp(8), 0, 0) })
        if (!compact) addView(ui.text(item.description, 13f, ui.muted))
        // Each tile's dialog shows that one item's description, which is the only place a compact
        // tile's text can be read besides "View All".
        isFocusable = true; setOnClickListener { AlertDialog.Builder(this@PmcDetailsActivity).setTitle(item.title).setMessage(item.description).setPositiveButton("Close", null).show() }
    }
    /**
     * The body goes inside a scroll view, so a list longer than the dialog can still be read in
     * full; the Close button has a null listener and simply dismisses.
     */
    private fun showOfferings(title: String, items: List<Offering>) {
        val body = ui.column().apply { setPadding(ui.dp(20), 0, ui.dp(20), ui.dp(12)) }
        items.forEach {
            body.addView(ui.text(it.title, 16f, bold = true).apply { setPadding(0, ui.dp(12), 0, ui.dp(4)) })
            body.addView(ui.text(it.description, 14f, ui.muted))
        }
        AlertDialog.Builder(this).setTitle(title).setView(ui.scroll(body)).setPositiveButton("Close", null).show()
    }
    /**
     * accent colours the tile icon and tint fills the tile background.
     */
    private data class Offering(val title: String, val description: String, val icon: Int, val accent: Int, val tint: Int)
}
