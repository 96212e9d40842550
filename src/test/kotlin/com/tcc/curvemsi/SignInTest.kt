/*
 * Drives sign-in across the screens against the backend that ScreenTest starts. It covers choosing
 * a project in the launcher, signing in by role, the failure dialogs, a saved session kept over an
 * app restart until it expires, and project screens that redirect or show an access-denied text.
 * The tests share state through Session: a successful sign-in saves it and later screens read
 * Session.current.
 */
package com.tcc.curvemsi

import androidx.appcompat.app.AppCompatDelegate
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tcc.curvemsi.data.Role
import com.tcc.curvemsi.data.Session
import com.tcc.curvemsi.ui.EditActivity
import com.tcc.curvemsi.ui.LoginActivity
import com.tcc.curvemsi.ui.ProfileActivity
import com.tcc.curvemsi.ui.ProjectOverviewActivity
import com.tcc.curvemsi.ui.ProjectSelectionActivity
import com.tcc.curvemsi.ui.StaffWorkspaceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class SignInTest : ScreenTest() {
    @Test
    fun launcherListsFiltersAndOpensSignIn() {
        // The launcher is built directly because it needs no project extras.
        val launcher = Robolectric.buildActivity(ProjectSelectionActivity::class.java).setup().get()
        val list = launcher.findViewById<RecyclerView>(R.id.rvProjects)
        // Waits for the background load of the three seeded projects.
        eventually { assertEquals(3, list.adapter!!.itemCount) }
        launcher.findViewById<EditText>(R.id.etSearch).setText("harbor")
        // The lower-case query still finds the project. Its row shows HC, the name and the status.
        assertEquals(listOf("HC", "Harbor Commercial Hub", "PLANNING"), rows(list).flatMap { texts(it) })
        // Row 0 of the filtered list opens sign-in for project 2, so a click maps to the filtered
        // item and not to project 1.
        rows(list)[0].performClick()
        val login = follow(launcher, LoginActivity::class.java)
        assertEquals(2L, login.projectId)
        assertEquals("Sign in for Harbor Commercial Hub", login.text(R.id.tvSubtitle))
    }

    private fun login(projectId: Long, account: String, password: String) = open(LoginActivity::class.java, projectId).apply {
        findViewById<EditText>(R.id.etEmail).setText(account)
        findViewById<EditText>(R.id.etPassword).setText(password)
        click(R.id.btnLogin)
    }

    /**
     * Waits for the error dialog, returns its title and message, and then dismisses it.
     */
    private fun failure(): Pair<String, String> = eventually {
        assertTrue(dialog().isShowing)
        dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString() to dialogMessage()
    }.also { dialog().dismiss() }

    @Test
    fun signInOpensTheRoleScreenAndSaysWhyItFails() {
        // An account of only a space is flagged on the field itself.
        assertEquals("Enter your username or email", login(1, " ", "x").findViewById<EditText>(R.id.etEmail).error)
        login(1, "client@curvemsi.example", "wrong")
        // A wrong password comes back as 401 and shows the transport's session-expired text.
        assertEquals("Sign-in failed" to "Session expired or invalid credentials. Please sign in again.", failure())
        login(3, "client@curvemsi.example", "Client@123")
        // The client is not on project 3, so the sign-in is refused. The null session after it
        // shows a failed sign-in saves nothing.
        assertEquals("Access denied", failure().first)
        assertNull(Session.current)

        // A successful sign-in finishes the login screen and opens the screen for the account's
        // role.
        val client = login(1, "client@curvemsi.example", "Client@123")
        eventually { assertTrue(client.isFinishing) }
        follow(client, ProjectOverviewActivity::class.java)
        assertEquals(Role.CLIENT, Session.current!!.role)
        val staff = login(1, "staff@curvemsi.example", "Staff@123")
        eventually { assertTrue(staff.isFinishing) }
        follow(staff, StaffWorkspaceActivity::class.java)
    }

    @Test
    fun eyeForgotPasswordAndBackOnTheSignInScreen() {
        val screen = open(LoginActivity::class.java)
        screen.click(R.id.tvForgotPassword)
        assertEquals("Please contact your administrator to reset your password.", dialogMessage())
        screen.click(R.id.btnBack)
        follow(screen, ProjectSelectionActivity::class.java)
        val password = screen.findViewById<EditText>(R.id.etPassword)
        // The field is given a width of 900 so that a tap at x 890 lands at its right end, where
        // the eye toggle sits.
        password.layout(0, 0, 900, 120)
        val up = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 890f, 60f, 0)
        password.dispatchTouchEvent(up)
        // Only the variation bits are compared: one tap shows the password and a second tap hides
        // it again.
        assertEquals(android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType and android.text.InputType.TYPE_MASK_VARIATION)
        password.dispatchTouchEvent(up)
        assertEquals(android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType and android.text.InputType.TYPE_MASK_VARIATION)
    }

    @Test
    fun savedSessionOutlivesARestartUntilItExpires() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is CurveMsiApplication)
        // The application switches night mode off on start.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        client()
        val saved = Session.current!!
        // Running onCreate again acts as a restart, and the saved session is read back unchanged.
        app.onCreate()
        assertEquals(saved, Session.current)
        val profile = open(ProfileActivity::class.java)
        // The profile loads with the restored token.
        eventually { assertEquals("Carlos Client", profile.text(R.id.profileName)) }

        // A session that expired 1 ms ago is dropped on the next restart, and the profile screen
        // then sends the user to sign-in.
        Session.save(saved.copy(expiresAt = System.currentTimeMillis() - 1))
        app.onCreate()
        assertNull(Session.current)
        follow(open(ProfileActivity::class.java), LoginActivity::class.java)
    }

    @Test
    fun projectScreensSendTheUserOnWithoutAccess() {
        follow(open(ProjectOverviewActivity::class.java), LoginActivity::class.java)
        // With no session and project id 0, the screen goes to project selection rather than
        // sign-in, so the missing project is handled first.
        follow(open(ProjectOverviewActivity::class.java, projectId = 0), ProjectSelectionActivity::class.java)
        client()
        val denied = "Access denied. This account does not have permission for this project."
        assertTrue(denied in open(ProjectOverviewActivity::class.java, projectId = 3).shown())
        assertTrue("Access denied. Only an administrator can do this." in open(EditActivity::class.java).shown())
        staff()
        // The overview is closed to staff even for project 1, which is on their list.
        assertTrue(denied in open(ProjectOverviewActivity::class.java).shown())
        admin()
        assertTrue(open(StaffWorkspaceActivity::class.java).shown().contains("Access denied. STAFF workspace only."))
    }
}
