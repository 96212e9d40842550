/*
 * Builds a staff-only screen that lists assigned projects and a paged history of the user's own
 * reports. onCreate checks the session and role, lays out the page, then fetches the projects and
 * the first report page in one load call. applyPage merges each page into entries and redraws the
 * report list. Tapping a report fetches its detail; a draft gets a confirm step that posts a
 * submit and updates that card in place.
 */
package com.tcc.curvemsi.ui

import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import com.tcc.curvemsi.R
import com.tcc.curvemsi.data.ApiDates
import com.tcc.curvemsi.data.ApiPage
import com.tcc.curvemsi.data.MsiApi
import com.tcc.curvemsi.data.Role
import com.tcc.curvemsi.data.Session
import com.tcc.curvemsi.data.display
import com.tcc.curvemsi.data.objects
import com.tcc.curvemsi.data.text
import org.json.JSONArray
import org.json.JSONObject

class StaffWorkspaceActivity : ProjectScreenActivity() {
    /**
     * Holds every report loaded so far across all pages, with no repeated ids, and is the only
     * source used when the list is redrawn.
     */
    private val entries = ArrayList<JSONObject>()
    private var currentPage = 0
    private var hasNext = false
    /**
     * Assigned in onCreate before the load whose callback first calls applyPage.
     */
    private lateinit var reports: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a session, go to sign-in and build nothing else.
        if (Session.current == null) { signIn(); return }
        if (Session.current?.role != Role.STAFF) { state("Access denied. STAFF workspace only.", null); return }
        page.addView(ui.header("Staff Workspace", "Assigned projects and report history", ui.action("More", R.drawable.ic_overview_more) { PopupMenu(this, page).apply { menu.add("Profile").setOnMenuItemClickListener { navigate(ProfileActivity::class.java); true }; menu.add("Logout").setOnMenuItemClickListener { logout(); true } }.show() }))
        val body = ui.column()
        body.addView(ui.text("Assigned Projects", 20f, bold = true))
        val projects = ui.column(); body.addView(projects)
        body.addView(ui.text("My Reports", 20f, bold = true))
        reports = ui.column(); body.addView(reports)
        page.addView(ui.scroll(body), LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        // Both requests run in the same background block and come back as one Pair, so the list is
        // drawn only once both have succeeded.
        load({ (MsiApi.request("GET", "/api/staff/projects") as JSONArray).objects() to MsiApi.page("/api/staff/reports", 0) }) { (assigned, first) ->
            if (assigned.isEmpty()) projects.addView(ui.text("No assigned projects", 14f, ui.muted))
            assigned.forEach { project -> projects.addView(ui.card().apply { addView(ui.text(project.text("projectName"), 17f, bold = true)); addView(ui.text(project.text("status").replace('_', ' '), 13f, ui.muted)); setOnClickListener { AlertDialog.Builder(this@StaffWorkspaceActivity).setTitle(project.text("projectName")).setMessage("${project.display("projectDescription")}\n\nLocation: ${project.display("projectLocation")}\nStart: ${ApiDates.display(project.text("startDate"))}\nEnd: ${ApiDates.display(project.text("endDate"))}").setPositiveButton("Close", null).show() } }) }
            applyPage(first)
        }
    }

    private fun applyPage(response: ApiPage) {
        // Skip reports already listed from earlier pages
        entries.addAll(response.content.filter { item -> entries.none { it.getLong("id") == item.getLong("id") } })
        currentPage = response.page; hasNext = response.hasNext
        // Every page triggers a full redraw, which also drops the previous "Load more" button
        // before a new one may be added.
        reports.removeAllViews()
        if (entries.isEmpty()) reports.addView(ui.text("No reports available", 14f, ui.muted))
        entries.forEach { report -> reports.addView(ui.card().apply {
            addView(ui.text(report.display("projectName"), 16f, bold = true))
            val statusLine = ui.text("${ApiDates.display(report.text("reportDate"))} • ${report.text("status")}", 13f, ui.muted); addView(statusLine)
            // The detail is fetched fresh on each tap, so the dialog shows the server's current
            // fields rather than the list summary.
            setOnClickListener { load({ MsiApi.get("/api/staff/reports/" + report.getLong("id")) }) { detail ->
                val isDraft = detail.text("status").equals("DRAFT", ignoreCase = true)
                val builder = AlertDialog.Builder(this@StaffWorkspaceActivity)
                    .setTitle(detail.display("projectName"))
                    .setMessage("Work completed\n${detail.display("workCompleted")}\n\nProgress\n${detail.display("progressDescription")}\n\nRemarks\n${detail.display("remarks")}")
                    .setPositiveButton(if (isDraft) "Submit report" else "Close", null)
                if (isDraft) builder.setNegativeButton("Cancel", null)
                val dialog = builder.show()
                // Replacing the button's listener after show() stops the first tap from closing
                // the detail dialog, so the confirm dialog can appear on top of it.
                if (isDraft) dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    // The returned status, or SUBMITTED if it is absent, is written into the
                    // shared report object so later redraws keep it, the card's status line is
                    // updated directly instead of redrawing the list, and the detail dialog closes.
                    AlertDialog.Builder(this@StaffWorkspaceActivity).setTitle("Submit this report?").setMessage("Submitting will finalize this saved draft.").setNegativeButton("Cancel", null).setPositiveButton("Submit") { _, _ -> mutate({ MsiApi.request("POST", "/api/staff/reports/${detail.getLong("id")}/submit") as JSONObject }) { submitted -> dialog.dismiss(); val status = submitted.optString("status", "SUBMITTED"); report.put("status", status); statusLine.text = "${ApiDates.display(report.text("reportDate"))} • $status"; AlertDialog.Builder(this@StaffWorkspaceActivity).setMessage("Report submitted successfully.").setPositiveButton("OK", null).show() } }.show()
                }
            } }
        }) }
        // The next request uses currentPage + 1, taken from the last response, and its result goes
        // back through applyPage to be merged.
        if (hasNext) reports.addView(Button(this).apply { text = "Load more reports"; setOnClickListener { load({ MsiApi.page("/api/staff/reports", currentPage + 1) }) { next -> applyPage(next) } } })
    }
}
