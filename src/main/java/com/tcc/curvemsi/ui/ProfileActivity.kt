/*
 * Shows the signed-in user's profile and, for clients only, lets them change their name or
 * password. onCreate sends the user to sign-in when there is no session. Otherwise it fills the
 * shared `profile` object from a role-specific endpoint, or for admins from session fields alone.
 * render reads only from that object. The two dialogs send PATCH requests through request. Their
 * Save buttons are rewired after show, so a failed check keeps the dialog open.
 */
package com.tcc.curvemsi.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import com.tcc.curvemsi.R
import com.tcc.curvemsi.data.MsiApi
import com.tcc.curvemsi.data.Role
import com.tcc.curvemsi.data.Session
import com.tcc.curvemsi.data.display
import com.tcc.curvemsi.data.text
import org.json.JSONObject

class ProfileActivity : ApiActivity() {
    /**
     * Last known profile JSON, shared by render, the name dialog's prefill and the name PATCH
     * response.
     */
    private var profile = JSONObject()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(); setContentView(R.layout.activity_profile); insets(findViewById(R.id.profileRoot))
        // Returning here keeps the later Session.current!! calls from running without a session.
        if (Session.current == null) return signIn()
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnLogout).setOnClickListener { logout() }
        val isClient = Session.current?.role == Role.CLIENT
        // Edit controls are hidden for non-clients, and editName and changePassword recheck the
        // role themselves.
        findViewById<View>(R.id.profileEditName).apply { visibility = if (isClient) View.VISIBLE else View.GONE; setOnClickListener { editName() } }
        findViewById<View>(R.id.profileChangePassword).apply { visibility = if (isClient) View.VISIBLE else View.GONE; setOnClickListener { changePassword() } }
        when (Session.current!!.role) {
            Role.CLIENT -> load({ MsiApi.get("/api/client/me") }) { profile = it; render() }
            Role.STAFF -> load({ MsiApi.get("/api/staff/profile") }) { profile = it; render() }
            // Admins get no server fetch, so phone and projectIds are absent and render shows
            // defaults for them.
            Role.ADMIN -> { val s = Session.current!!; profile = JSONObject().put("name", s.name).put("email", s.email).put("role", "ADMIN"); render() }
        }
    }
    private fun render() {
        val name = profile.text("name"); findViewById<TextView>(R.id.profileHeaderName).text = name; findViewById<TextView>(R.id.profileName).text = name
        findViewById<TextView>(R.id.profileEmail).text = profile.display("email"); findViewById<TextView>(R.id.profilePhone).text = profile.display("phone")
        findViewById<TextView>(R.id.profileRole).text = profile.text("role")
        // Blank pieces are filtered out, so double spaces never reach first() on an empty string;
        // "ana  maria silva" gives "AM" and an empty name gives "".
        findViewById<TextView>(R.id.profileInitials).text = name.split(" ").filter { it.isNotBlank() }.take(2).map { it.first().uppercaseChar() }.joinToString("")
        // Non-admins see the length of projectIds, or 0 when the key is missing or not an array.
        findViewById<TextView>(R.id.profileProjectAccess).text = if (Session.isAdmin) "Project access: All projects"
            else "Assigned projects: ${profile.optJSONArray("projectIds")?.length() ?: 0}"
    }
    private fun editName() {
        if (Session.current?.role != Role.CLIENT) return
        val input = EditText(this).apply { setSingleLine(true); setText(profile.text("name")) }
        val dialog = AlertDialog.Builder(this).setTitle("Change name").setView(input)
            .setNegativeButton("Cancel", null).setPositiveButton("Save", null).create()
        // The button only exists once the dialog is shown; replacing its listener here stops
        // AlertDialog from dismissing automatically on Save.
        dialog.setOnShowListener {
            val save = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            save.setOnClickListener {
                val name = input.text.toString().trim()
                // The trimmed name must be 1 to 100 characters; an error leaves the dialog open.
                if (name.isBlank() || name.length > 100) { input.error = "Enter a name (up to 100 characters)"; return@setOnClickListener }
                // Disabling blocks a second PATCH while one is in flight; the failure callback
                // enables it again.
                save.isEnabled = false
                request(false, { MsiApi.request("PATCH", "/api/client/me/name", JSONObject().put("name", name)) as JSONObject }, {
                    // The server's reply replaces profile, and the session is re-saved with that
                    // name so it matches what render shows.
                    profile = it; Session.current?.let { c -> Session.save(c.copy(name = profile.text("name"))) }; dialog.dismiss(); render()
                }, { e ->
                    save.isEnabled = true
                    AlertDialog.Builder(this).setMessage(errorMessage(e)).setPositiveButton("OK", null).show()
                })
            }
        }
        dialog.show()
    }
    private fun changePassword() {
        if (Session.current?.role != Role.CLIENT) return
        val ui = ProjectScreenUi(this)
        // field adds a label and a 52dp password box to form and returns the box, so call order
        // sets the on-screen order.
        val form = ui.column(); form.setPadding(ui.dp(24), 0, ui.dp(24), 0); fun field(label: String) = EditText(this).apply {
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD; setSingleLine(true)
        }.also { form.addView(ui.text(label, 13f)); form.addView(it, LinearLayout.LayoutParams(MATCH_PARENT, ui.dp(52))) }
        val current = field("Current password"); val next = field("New password"); val confirm = field("Confirm new password")
        val dialog = AlertDialog.Builder(this).setTitle("Change password").setView(ui.scroll(form))
            .setNegativeButton("Cancel", null).setPositiveButton("Update", null).create()
        dialog.setOnShowListener {
            val save = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            save.setOnClickListener {
                if (current.text.isBlank() || current.text.length > 72) { current.error = "Enter your current password"; return@setOnClickListener }
                // A 7-character password is rejected, while 8 and 72 characters pass.
                if (next.text.length !in 8..72) { next.error = "Use 8–72 characters"; return@setOnClickListener }
                if (next.text.toString() != confirm.text.toString()) { confirm.error = "Passwords do not match"; return@setOnClickListener }
                // Only the current and new passwords are sent; the confirmation is checked locally
                // and never sent.
                val body = JSONObject().put("currentPassword", current.text.toString()).put("newPassword", next.text.toString())
                save.isEnabled = false
                request(false, { MsiApi.request("PATCH", "/api/client/me/password", body) }, {
                    dialog.dismiss(); current.text.clear(); next.text.clear(); confirm.text.clear()
                    // The dialog cannot be cancelled, so after a change the user can only go on to
                    // sign in.
                    AlertDialog.Builder(this).setMessage("Password changed. Please sign in again.").setCancelable(false)
                        .setPositiveButton("Sign in") { _, _ -> signIn() }.show()
                }, { e ->
                    save.isEnabled = true
                    AlertDialog.Builder(this).setMessage(errorMessage(e)).setPositiveButton("OK", null).show()
                })
            }
        }
        dialog.show()
    }
}
