/*
 * Drives the project overview, its tiles and menu, and the partner and PMC detail screens. The
 * overview test checks the shown project, then walks the admin's edit form through its progress
 * and date errors, saves and reopens the screen to confirm the saved values. Other tests check
 * that each tile opens its screen for project 1, that a client sees no edit controls, that the
 * partner edit form checks email and phone, and that call and website taps start the expected
 * intents.
 */
package com.tcc.curvemsi

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tcc.curvemsi.data.Session
import com.tcc.curvemsi.ui.ActivityPdfExportActivity
import com.tcc.curvemsi.ui.ArchitectDetailsActivity
import com.tcc.curvemsi.ui.DashboardActivity
import com.tcc.curvemsi.ui.DeveloperDetailsActivity
import com.tcc.curvemsi.ui.PmcDetailsActivity
import com.tcc.curvemsi.ui.ProfileActivity
import com.tcc.curvemsi.ui.ProjectOverviewActivity
import com.tcc.curvemsi.ui.ProjectProgressView
import com.tcc.curvemsi.ui.ProjectSelectionActivity
import com.tcc.curvemsi.ui.ProjectTeamActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProjectTest : ScreenTest() {
    @Test
    fun overviewShowsTheProjectAndAnAdminEditsIt() {
        admin()
        val overview = open(ProjectOverviewActivity::class.java)
        eventually { assertEquals("Skyline Residency", overview.text(R.id.overviewProjectName)) }
        assertEquals("IN PROGRESS", overview.text(R.id.overviewProjectStatus))
        assertEquals("01 Jan 2026", overview.text(R.id.overviewStartDate))
        assertEquals("365 Days", overview.text(R.id.overviewDuration))
        // The progress view holds 40 as a decimal.
        assertEquals(40.0, overview.findViewById<ProjectProgressView>(R.id.overviewProgress).progress!!, 0.0)

        overview.click(R.id.editProjectOverview)
        val form = dialog()
        val progress = form.findViewById<EditText>(R.id.editOverviewProgress)!!
        // 130 is over the 0 to 100 range.
        progress.setText("130")
        save()
        assertEquals("Enter progress from 0 to 100", progress.error)
        // Progress takes decimals, which reopen as 55.5.
        progress.setText("55.5")
        form.findViewById<EditText>(R.id.editOverviewDescription)!!.setText("Phase two of the towers")
        form.findViewById<TextView>(R.id.editOverviewEndDate)!!.performClick()
        // 1 Dec 2025 is before the 1 Jan 2026 start, and the error shows in the duration line.
        pickDate(2025, 12, 1)
        assertEquals("End date must be on or after start date", form.findViewById<TextView>(R.id.editOverviewDuration)!!.text.toString())
        form.findViewById<TextView>(R.id.editOverviewEndDate)!!.performClick()
        // 1 Jan to 30 Jun 2026 is 31+28+31+30+31+29 = 180 days, not counting the end day.
        pickDate(2026, 6, 30)
        assertEquals("Duration: 180 Days", form.findViewById<TextView>(R.id.editOverviewDuration)!!.text.toString())
        save(form)
        eventually { assertEquals("Phase two of the towers", overview.text(R.id.overviewDescription)) }
        assertFalse(form.isShowing)

        // A new screen reads from the backend, proving the edit was saved.
        val again = open(ProjectOverviewActivity::class.java)
        eventually { assertEquals("30 Jun 2026", again.text(R.id.overviewEndDate)) }
        assertEquals("180 Days", again.text(R.id.overviewDuration))
        assertEquals(55.5, again.findViewById<ProjectProgressView>(R.id.overviewProgress).progress!!, 0.0)
    }

    @Test
    fun overviewMenuAndTilesOpenTheirScreens() {
        client()
        val overview = open(ProjectOverviewActivity::class.java)
        // A client gets no edit control.
        assertEquals(View.GONE, overview.findViewById<View>(R.id.editProjectOverview).visibility)
        listOf(
            R.id.checkActivity to DashboardActivity::class.java, R.id.openActivitiesShortcut to DashboardActivity::class.java,
            R.id.openPmcDetails to PmcDetailsActivity::class.java, R.id.openArchitectDetails to ArchitectDetailsActivity::class.java,
            R.id.openDeveloperDetails to DeveloperDetailsActivity::class.java, R.id.openProjectTeam to ProjectTeamActivity::class.java,
            R.id.projectReportCard to ActivityPdfExportActivity::class.java,
        ).forEach { (tile, screen) ->
            overview.click(tile)
            val next = follow(overview, screen)
            // Every screen opened from a tile gets project 1 as its project_id extra.
            assertEquals(1L, next.intent.getLongExtra("project_id", 0))
        }
        overview.click(R.id.moreProjectOverview)
        menu("Profile")
        follow(overview, ProfileActivity::class.java)
        menu("Logout")
        follow(overview, ProjectSelectionActivity::class.java)
        // Logging out from the menu clears the stored session.
        assertNull(Session.current)
    }

    @Test
    fun partnerDetailsShowTheContactAndAnAdminEditsIt() {
        client()
        val architect = open(ArchitectDetailsActivity::class.java)
        eventually { assertTrue("Studio Arc LLP" in architect.shown()) }
        assertTrue(architect.shown().containsAll(listOf("Architect Details", "+91 99887 76655", "studio@arc.example", "Noida")))
        // The Edit control exists for a client but is not visible.
        assertNull(find(architect.window.decorView, "Edit")!!.takeIf { it.visibility == View.VISIBLE })
        architect.tap("Call: +91 99887 76655")
        // Calling opens the dialer, not a direct call.
        assertEquals(Intent.ACTION_DIAL, shadowOf(architect).nextStartedActivity.action)
        val none = open(DeveloperDetailsActivity::class.java, projectId = 2)
        // Project 2 has no developer data, so all six fields show "Not provided".
        eventually { assertEquals(6, none.shown().count { it == "Not provided" }) }

        admin()
        val developer = open(DeveloperDetailsActivity::class.java)
        eventually { assertTrue("Prime Builders" in developer.shown()) }
        developer.tap("Edit")
        // The form's fields in order: name, one left unchanged, phone, email.
        val (name, _, phone, email) = dialog().edits()
        email.setText("not an email")
        save()
        assertEquals("Enter a valid email", email.error)
        email.setText("infra@prime.example")
        phone.setText("12345")
        save()
        // Five digits is refused as a phone number.
        assertEquals("Enter a valid phone number", phone.error)
        // A plus sign, spaces and a hyphen are accepted.
        phone.setText("+91 98765-43210")
        name.setText("Prime Infra")
        save()
        eventually { assertTrue("Prime Infra" in developer.shown()) }
        // Reopening as a client shows the edit reached the backend.
        client()
        val reloaded = open(DeveloperDetailsActivity::class.java)
        eventually { assertTrue(reloaded.shown().containsAll(listOf("Prime Infra", "infra@prime.example", "+91 98765-43210"))) }
    }

    @Test
    fun pmcDetailsShowTheirTextsAndStartIntents() {
        val pmc = open(PmcDetailsActivity::class.java)
        pmc.tap("Cost Management")
        assertEquals("Budget planning and cost optimization", dialogMessage())
        pmc.tap("View All ›")
        assertTrue(texts(dialog().window!!.decorView).containsAll(listOf("Project Management", "Site supervision and quality control")))
        pmc.tap("Call: +91 55501 00123")
        val dial = shadowOf(pmc).nextStartedActivity
        // The dial number keeps the plus and drops the spaces: "+91 55501 00123" becomes
        // "+915550100123".
        assertEquals(Intent.ACTION_DIAL to "+915550100123", dial.action to dial.data!!.schemeSpecificPart)
        pmc.tap("Visit Meridian Advisory website")
        // The website tap opens the site's address as the intent's data.
        assertEquals("https://meridian-advisory.example", shadowOf(pmc).nextStartedActivity.dataString)
    }
}
