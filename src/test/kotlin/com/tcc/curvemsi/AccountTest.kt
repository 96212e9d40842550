/*
 * Drives the profile and staff workspace screens as each role and checks what they show and what
 * the backend then holds. The client test renames the account, walks the password form through its
 * length and match errors, then checks that the old password is refused and the new one signs in.
 * The staff test pages the report list from five rows to seven and submits a draft, checking the
 * list, the dialogs and the backend's status.
 */
package com.tcc.curvemsi

import android.view.View
import com.tcc.curvemsi.data.ApiException
import com.tcc.curvemsi.data.MsiApi
import com.tcc.curvemsi.data.Session
import com.tcc.curvemsi.ui.LoginActivity
import com.tcc.curvemsi.ui.ProfileActivity
import com.tcc.curvemsi.ui.ProjectSelectionActivity
import com.tcc.curvemsi.ui.StaffWorkspaceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountTest : ScreenTest() {
    /**
     * The five profile fields, in the order the assertions list them.
     */
    private fun ProfileActivity.fields() = listOf(R.id.profileName, R.id.profileEmail, R.id.profilePhone, R.id.profileRole, R.id.profileProjectAccess).map { text(it) }

    @Test
    fun clientChangesNameAndPasswordThenLogsOut() {
        client()
        val profile = open(ProfileActivity::class.java)
        eventually { assertEquals(listOf("Carlos Client", "client@curvemsi.example", "+91 90000 00002", "CLIENT", "Assigned projects: 2"), profile.fields()) }
        // The initials are the first letters of the two words of the name.
        assertEquals("CC", profile.text(R.id.profileInitials))
        profile.click(R.id.profileEditName)
        dialog().edits().single().setText("Chandra Client")
        save()
        eventually { assertEquals("Chandra Client", profile.text(R.id.profileName)) }
        // The rename must reach the stored session too, not only the screen.
        assertEquals("Chandra Client", Session.current!!.name)

        profile.click(R.id.profileChangePassword)
        val (current, next, confirm) = dialog().edits()
        // "Short12" has seven characters, one below the 8–72 range.
        current.setText("Client@123"); next.setText("Short12"); confirm.setText("Short12")
        save()
        assertEquals("Use 8–72 characters", next.error)
        // With the length valid, a confirmation that differs is the next error.
        next.setText("Longer@2026"); confirm.setText("Longer@2027")
        save()
        assertEquals("Passwords do not match", confirm.error)
        confirm.setText("Longer@2026")
        save()
        eventually { assertEquals("Password changed. Please sign in again.", dialogMessage()) }
        dialog().tap("Sign in")
        follow(profile, LoginActivity::class.java)
        // The backend must now refuse the old password.
        assertThrows(ApiException::class.java) { MsiApi.login("client@curvemsi.example", "Client@123", 1) }
        assertEquals("Chandra Client", MsiApi.login("client@curvemsi.example", "Longer@2026", 1).name)

        open(ProfileActivity::class.java).click(R.id.btnLogout)
        assertNull(Session.current)
    }

    @Test
    fun staffAndAdminSeeTheirOwnProfiles() {
        staff()
        val staff = open(ProfileActivity::class.java)
        eventually { assertEquals(listOf("Sita Staff", "staff@curvemsi.example", "+91 90000 00003", "STAFF", "Assigned projects: 2"), staff.fields()) }
        // Staff accounts get no name edit, so its button is hidden.
        assertEquals(View.GONE, staff.findViewById<View>(R.id.profileEditName).visibility)
        admin()
        val admin = open(ProfileActivity::class.java)
        // The admin has no phone, shown as "Not provided", and access to all projects instead of a
        // count.
        assertEquals(listOf("Asha Admin", "admin@curvemsi.example", "Not provided", "ADMIN", "Project access: All projects"), admin.fields())
        admin.click(R.id.btnLogout)
        follow(admin, ProjectSelectionActivity::class.java)
    }

    @Test
    fun staffSeesProjectsAndReportsAndSubmitsTheDraft() {
        staff()
        val workspace = open(StaffWorkspaceActivity::class.java)
        eventually { assertTrue(workspace.shown().containsAll(listOf("Skyline Residency", "Green Valley Institute", "Load more reports"))) }
        // Report rows are the texts holding " • "; the first page shows five and the next adds
        // two.
        assertEquals(5, workspace.shown().count { it.contains(" • ") })
        workspace.tap("Load more reports")
        eventually { assertEquals(7, workspace.shown().count { it.contains(" • ") }) }
        workspace.tap("02 Apr 2026 • SUBMITTED")
        eventually { assertTrue(dialogMessage().contains("Report 2 work")) }
        dialog().dismiss()
        workspace.tap("01 Apr 2026 • DRAFT")
        eventually { assertTrue(dialog().isShowing && dialogMessage().contains("Report 1 remarks")) }
        val detail = dialog()
        detail.tap("Submit report")
        dialog().tap("Submit")
        eventually { assertEquals("Report submitted successfully.", dialogMessage()) }
        // Submitting closes the report's dialog, and both the row and the backend then read
        // SUBMITTED.
        assertFalse(detail.isShowing)
        assertTrue("01 Apr 2026 • SUBMITTED" in workspace.shown())
        assertEquals("SUBMITTED", MsiApi.get("/api/staff/reports/1").getString("status"))
    }
}
