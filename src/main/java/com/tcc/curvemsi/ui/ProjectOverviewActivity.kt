/*
 * Shows one project's details and lets an admin edit them in a dialog. onCreate wires the menu and
 * navigation buttons, onResume reloads the project into the shared project field when the session
 * allows it, and render copies that field into the views. editDetails fills a form from the same
 * field and checks progress and dates locally. It then sends a PUT built from the field plus the
 * edits, and on success replaces project with the response and renders again.
 */
package com.tcc.curvemsi.ui

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import com.tcc.curvemsi.R
import com.tcc.curvemsi.data.ApiDates
import com.tcc.curvemsi.data.MsiApi
import com.tcc.curvemsi.data.Role
import com.tcc.curvemsi.data.Session
import com.tcc.curvemsi.data.display
import com.tcc.curvemsi.data.only
import com.tcc.curvemsi.data.text
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

class ProjectOverviewActivity : ApiActivity() {
    /**
     * Holds the latest server copy of the project; render and the edit form both read it, and only
     * a successful save or refresh replaces it.
     */
    private var project = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_project_overview)
        insets(findViewById(R.id.overviewScroll))
        insets(findViewById(R.id.overviewQuickActions), false)
        // Stops setup when requireProject returns false, so none of the listeners below are
        // attached.
        if (!requireProject()) return
        val editButton = findViewById<View>(R.id.editProjectOverview)
        // Visibility is set once here; the click and editDetails both check Session.isAdmin again
        // when they run.
        editButton.visibility = if (Session.isAdmin) View.VISIBLE else View.GONE
        editButton.setOnClickListener { if (Session.isAdmin) editDetails() }
        findViewById<View>(R.id.moreProjectOverview).setOnClickListener { anchor ->
            PopupMenu(this, anchor).apply {
                menu.add("Profile").setOnMenuItemClickListener {
                    navigate(ProfileActivity::class.java)
                    true
                }
                menu.add("Logout").setOnMenuItemClickListener { logout(); true }
                show()
            }
        }
        // Each pair maps a view id to the screen it opens; both activity shortcuts lead to
        // DashboardActivity.
        listOf(
            R.id.checkActivity to DashboardActivity::class.java,
            R.id.openActivitiesShortcut to DashboardActivity::class.java,
            R.id.openPmcDetails to PmcDetailsActivity::class.java,
            R.id.openArchitectDetails to ArchitectDetailsActivity::class.java,
            R.id.openDeveloperDetails to DeveloperDetailsActivity::class.java,
            R.id.openProjectTeam to ProjectTeamActivity::class.java
        ).forEach { (id, destination) ->
            findViewById<View>(id).setOnClickListener { navigate(destination) }
        }
        findViewById<View>(R.id.projectReportCard).setOnClickListener {
            navigate(ActivityPdfExportActivity::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from a detail screen shows fresh data; it is
        // skipped when projectId is not positive, the session does not allow the project, or the
        // role is STAFF.
        if (projectId > 0 && Session.current?.allowsProject(projectId) == true &&
            Session.current?.role != Role.STAFF
        ) refresh()
    }

    /**
     * Passes the fetch to load as a block; the callback stores the result in project before render
     * reads it.
     */
    private fun refresh() = load({ MsiApi.get(apiPath) }) {
        project = it
        render()
    }

    private fun render() {
        findViewById<TextView>(R.id.overviewProjectName).text = project.display("projectName")
        findViewById<TextView>(R.id.overviewLocation).text = project.display("projectLocation")
        // Underscores become spaces, so ON_HOLD shows as ON HOLD.
        findViewById<TextView>(R.id.overviewProjectStatus).text =
            project.text("status").replace('_', ' ')
        findViewById<TextView>(R.id.overviewDescription).text =
            project.display("projectDescription")
        findViewById<TextView>(R.id.overviewStartDate).text =
            ApiDates.display(project.text("startDate"))
        findViewById<TextView>(R.id.overviewEndDate).text =
            ApiDates.display(project.text("endDate"))
        // isNull is true for both a missing key and a JSON null; otherwise 45 shows as "45 Days".
        findViewById<TextView>(R.id.overviewDuration).text =
            if (project.isNull("durationDays")) "Not provided"
            else "${project.getInt("durationDays")} Days"
        // A null progress makes the ring draw no arc and show a dash.
        findViewById<ProjectProgressView>(R.id.overviewProgress).progress =
            if (project.isNull("completionPercentage")) null
            else project.getDouble("completionPercentage")
    }

    private fun editDetails() {
        if (!Session.isAdmin) return
        val form = layoutInflater.inflate(R.layout.dialog_edit_project_overview, null)
        val description = form.findViewById<EditText>(R.id.editOverviewDescription)
        val progress = form.findViewById<EditText>(R.id.editOverviewProgress)
        val start = form.findViewById<TextView>(R.id.editOverviewStartDate)
        val end = form.findViewById<TextView>(R.id.editOverviewEndDate)
        val duration = form.findViewById<TextView>(R.id.editOverviewDuration)
        description.setText(project.text("projectDescription"))
        progress.setText(project.text("completionPercentage"))
        // Working copies that the pickers change; blank means no date was chosen, and project is
        // left untouched until a save succeeds.
        var startDate = project.text("startDate")
        var endDate = project.text("endDate")
        // Starts as a no-op so the picker callback inside chooseDate can refer to it; the real
        // body is assigned before any picker can open.
        var updateDisplay: () -> Unit = {}
        fun chooseDate(value: String, update: (String) -> Unit) {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // If parse returns null, the calendar keeps the current time, so the picker opens on
            // today.
            ApiDates.parse(value)?.let(calendar::setTime)
            DatePickerDialog(
                this,
                { _, year, month, day ->
                    update(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day))
                    updateDisplay()
                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
        // When ApiDates.duration gives null, the blank check decides whether the message asks for
        // dates or reports a reversed range.
        updateDisplay = {
            start.text = if (startDate.isBlank()) "Select start date" else ApiDates.display(startDate)
            end.text = if (endDate.isBlank()) "Select end date" else ApiDates.display(endDate)
            duration.text = ApiDates.duration(startDate, endDate)?.let { "Duration: $it Days" }
                ?: if (startDate.isBlank() || endDate.isBlank()) "Choose dates to calculate duration"
                else "End date must be on or after start date"
        }
        // Each picker writes back only its own variable, and its callback then runs updateDisplay
        // to recompute the duration.
        start.setOnClickListener { chooseDate(startDate) { startDate = it } }
        end.setOnClickListener { chooseDate(endDate) { endDate = it } }
        updateDisplay()
        val dialog = AlertDialog.Builder(this)
            .setTitle("Edit project details")
            .setView(form)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Save", null)
            .create()
        // The save handler is attached after showing so invalid input keeps the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val progressValue = progress.text.toString().toDoubleOrNull()
                // Blank or non-numeric text gives null; the range is inclusive, so 0 and 100 pass
                // and 100.5 fails.
                if (progressValue == null || progressValue !in 0.0..100.0) {
                    progress.error = "Enter progress from 0 to 100"
                    return@setOnClickListener
                }
                // Only a reversed pair of dates blocks saving; leaving one or both blank is
                // allowed.
                if (startDate.isNotBlank() && endDate.isNotBlank() &&
                    ApiDates.duration(startDate, endDate) == null
                ) {
                    duration.text = "End date must be on or after start date"
                    return@setOnClickListener
                }
                // The body starts from project.only with these keys, then gets the trimmed
                // description and the checked progress.
                val body = project.only(
                    "projectName", "status", "projectLocation", "durationDays"
                ).put("projectDescription", description.text.toString().trim())
                    .put("completionPercentage", progressValue)
                // Blank dates are left out of the body instead of being sent empty.
                if (startDate.isNotBlank()) body.put("startDate", startDate)
                if (endDate.isNotBlank()) body.put("endDate", endDate)
                // When both dates give a duration, it replaces the durationDays taken from project
                // so the days match the new range.
                ApiDates.duration(startDate, endDate)?.let { body.put("durationDays", it) }
                val save = it
                // Disabled while the request runs so repeated taps do not send duplicate PUTs; the
                // failure callback enables it again.
                save.isEnabled = false
                request(false, {
                    MsiApi.requireAdmin()
                    MsiApi.request("PUT", apiPath, body) as JSONObject
                }, { updated ->
                    dialog.dismiss()
                    project = updated
                    render()
                }, {
                    // On failure the dialog stays open with the form intact, so the user can
                    // correct it and retry.
                    save.isEnabled = true
                    AlertDialog.Builder(this)
                        .setMessage(errorMessage(it))
                        .setPositiveButton("OK", null)
                        .show()
                })
            }
        }
        dialog.show()
    }
}
