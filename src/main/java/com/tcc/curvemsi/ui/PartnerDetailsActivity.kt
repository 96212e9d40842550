/*
 * Shows and edits one project's architect or developer contact, with subclasses choosing the role
 * through isArchitect. onCreate loads a party record, and render rebuilds the whole page from it.
 * Admins read and write the shared project info endpoint, while other users read a role-specific
 * endpoint. The party object is the single piece of shared state, and every change to it is
 * followed by render. Admin edits go through a validated dialog that sends a PUT and re-renders
 * from the server's reply.
 */
package com.tcc.curvemsi.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.tcc.curvemsi.R
import com.tcc.curvemsi.data.ApiException
import com.tcc.curvemsi.data.MsiApi
import com.tcc.curvemsi.data.Session
import com.tcc.curvemsi.data.display
import com.tcc.curvemsi.data.text
import org.json.JSONObject

/** Architect and developer contact pages. */
abstract class PartnerDetailsActivity : ProjectScreenActivity() {
    /**
     * Drives every role-dependent label, colour, image, endpoint and key prefix below.
     */
    protected abstract val isArchitect: Boolean
    private val partner get() = if (isArchitect) "Architect" else "Developer"
    private val subtitle get() = if (isArchitect) "Design & Planning" else "Execution & Construction"
    private val accent get() = if (isArchitect) 0xFF00B88B.toInt() else 0xFFFF9800.toInt()
    private val tint get() = if (isArchitect) 0xFFF0FCF7.toInt() else 0xFFFFF7EB.toInt()
    /**
     * Used both as an endpoint segment and as the prefix of info keys, such as "architectEmail".
     */
    private val prefix get() = if (isArchitect) "architect" else "developer"
    /**
     * Starts empty until load delivers, so value returns blanks before then.
     */
    private var party: JSONObject = JSONObject()
    // The phone field is kept under the "number" key.
    private fun value(field: String, fallback: String = "") = party.text(if (field == "phone") "number" else field)
    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); if (requireProject()) load({
        // Admins fetch "$apiPath/info" and reshape it through fromInfo; others fetch
        // "$apiPath/$prefix" as is. A 404 from either becomes an empty object, so the page shows
        // "Not provided" rows, while any other ApiException still propagates to load.
        if (Session.isAdmin) fromInfo(try { MsiApi.get("$apiPath/info") } catch (error: ApiException) { if (error.status == 404) JSONObject() else throw error }) else try { MsiApi.get("$apiPath/$prefix") } catch (error: ApiException) { if (error.status == 404) JSONObject() else throw error } }, { party = it; render() }) }
    /**
     * Turns prefixed info keys into plain ones: for a developer, "developerNumber" is stored as
     * "number" and "developerEmail" as "email".
     */
    private fun fromInfo(info: JSONObject) = JSONObject().apply { listOf("name","description","number","email","location").forEach { put(it, info.text(prefix + it.replaceFirstChar { c -> c.uppercaseChar() })) } }
    private fun render() {
        // Clearing first stops repeated renders after a save from stacking views. The Edit action
        // is hidden for non-admins, and its click checks isAdmin again.
        page.removeAllViews(); page.addView(ui.header("$partner Details", subtitle, ui.action("Edit", R.drawable.ic_overview_edit) { if (Session.isAdmin) editContact() }.apply { visibility = if (Session.isAdmin) View.VISIBLE else View.GONE }))
        val body = ui.column(); body.addView(FrameLayout(this).apply { addView(ImageView(this@PartnerDetailsActivity).apply { setImageResource(if (isArchitect) R.drawable.architect_design else R.drawable.developer_construction); scaleType = ImageView.ScaleType.FIT_CENTER; importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO }, FrameLayout.LayoutParams(ui.dp(220), ui.dp(150), Gravity.END)); addView(ui.icon(if (isArchitect) R.drawable.ic_overview_architect else R.drawable.ic_overview_gear, accent, 86, tint), FrameLayout.LayoutParams(ui.dp(86), ui.dp(86), Gravity.CENTER_VERTICAL or Gravity.START)) }, LinearLayout.LayoutParams(MATCH_PARENT, ui.dp(150)))
        body.addView(ui.text(party.display("name"), 27f, bold = true)); body.addView(ui.text(if (isArchitect) "Architectural Design & Planning" else subtitle, 13f, ui.muted)); body.addView(ui.text(party.display("description"), 14f, ui.muted).apply { setPadding(0, ui.dp(16), 0, ui.dp(20)) })
        // Read through value so the phone shown comes from the "number" key.
        body.addView(ui.card().apply { addView(ui.text("Contact Information", 16f, bold = true)); addView(ui.column().apply { setPadding(0, ui.dp(10), 0, 0); val name = value("name"); val phone = value("phone"); val email = value("email"); val place = value("location")
            // Each intent captures the value read above. The map query is URI-encoded and paired
            // with geo:0,0, so the place text is searched rather than treated as coordinates.
            addView(contactRow(R.drawable.ic_person_outline, name, if (isArchitect) "Contact Person" else "Developer Company")); addView(contactRow(R.drawable.ic_contact_phone, phone, action = "Call") { ui.launch(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null))) }); addView(contactRow(R.drawable.ic_contact_email, email, action = "Email") { ui.launch(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))) }); addView(contactRow(R.drawable.ic_overview_pin, place, action = "Open Map") { ui.launch(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=${Uri.encode(place)}"))) }) }) })
        body.addView(ui.card(tint).apply { addView(ui.text(if (isArchitect) "Services & Responsibilities" else "Key Responsibilities", 16f, bold = true)); (if (isArchitect) listOf("Concept Design and Planning", "Architectural Drawings and 3D Views", "Consultation and Design Approvals", "Coordination with PMC and Developer", "On-site Design Support") else listOf("On-site Construction and Execution", "Material Procurement and Management", "Workforce and Resource Management", "Quality Control and Safety Compliance", "Timely Project Delivery")).forEach { item: String -> addView(ui.row().apply { setPadding(0, ui.dp(10), 0, ui.dp(6)); addView(ui.icon(R.drawable.ic_contact_check, Color.WHITE, 22, accent).apply { setPadding(ui.dp(4), ui.dp(4), ui.dp(4), ui.dp(4)) }); addView(ui.text(item, 13f).apply { setPadding(ui.dp(10), 0, 0, 0) }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)) }) } })
        page.addView(ui.scroll(body), LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
    }
    /**
     * A non-null secondary makes the value bold. A blank value is shown as "Not provided", and
     * that row gets no click listener even when onClick is given. Clickable rows announce "action:
     * value" for accessibility.
     */
    private fun contactRow(icon: Int, value: String, secondary: String? = null, action: String? = null, onClick: (() -> Unit)? = null): View = ui.row().apply { minimumHeight = ui.dp(54); addView(ui.icon(icon, size = 38)); addView(ui.column().apply { setPadding(ui.dp(10), 0, ui.dp(4), 0); addView(ui.text(value.ifBlank { "Not provided" }, 13f, bold = secondary != null)); if (secondary != null) addView(ui.text(secondary, 12f, ui.muted)) }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f)); if (action != null) addView(ui.text(action, 11f, ui.blue, true)); if (onClick != null && value.isNotBlank()) { isFocusable = true; contentDescription = "$action: $value"; setOnClickListener { onClick() } } }
    private fun editContact() {
        if (!Session.isAdmin) return
        // This order sets the dialog's field order and, through the linked map below, the order of
        // keys in the saved body.
        val fields = listOf(Triple("name", "Name / company", value("name")), Triple("description", "Description", value("description")), Triple("phone", "Phone", value("phone")), Triple("email", "Email", value("email")), Triple("location", "Location", value("location")))
        val inputs = linkedMapOf<String, EditText>(); val content = ui.column().apply { setPadding(ui.dp(20), 0, ui.dp(20), 0) }
        fields.forEach { (key, label, initial) -> content.addView(ui.text(label, 12f, ui.muted)); inputs[key] = EditText(this).apply { setText(initial); setSingleLine(true); inputType = when (key) { "phone" -> android.text.InputType.TYPE_CLASS_PHONE; "email" -> android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; else -> android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS }; content.addView(this) } }
        // Save gets a null listener here and is rewired once shown, so a failed validation leaves
        // the dialog open instead of dismissing it.
        val dialog = AlertDialog.Builder(this).setTitle("Edit $partner").setView(ui.scroll(content)).setNegativeButton("Cancel", null).setPositiveButton("Save", null).create()
        dialog.setOnShowListener { dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // A blank email is accepted, but a non-blank one must match after trimming. On failure
            // the error is set and the click returns early. Email is checked before phone, so one
            // press shows at most one error.
            inputs.getValue("email").takeIf { it.text.isNotBlank() && !Patterns.EMAIL_ADDRESS.matcher(it.text.toString().trim()).matches() }?.apply { error = "Enter a valid email" }?.let { return@setOnClickListener }
            // Accepts an optional leading "+" and 7 to 15 digits, with spaces or hyphens around
            // them. "+91 98765-43210" has 12 digits and passes, while "12345" fails.
            inputs.getValue("phone").takeIf { it.text.isNotBlank() && !Regex("^\\+?(?:[ -]*[0-9]){7,15}[ -]*$").matches(it.text.toString().trim()) }?.apply { error = "Enter a valid phone number" }?.let { return@setOnClickListener }
            // Rebuilds the info keys, for example phone becomes "architectNumber" and name becomes
            // "architectName".
            val body = JSONObject().apply { inputs.forEach { (key, input) -> put(prefix + if (key == "phone") "Number" else key.replaceFirstChar { it.uppercaseChar() }, input.text.toString().trim()) } }
            // Disabled while the PUT runs, so repeated taps cannot send duplicate saves.
            val save = dialog.getButton(DialogInterface.BUTTON_POSITIVE); save.isEnabled = false
            // requireAdmin is checked again inside the request. On success the returned info is
            // reshaped through fromInfo before re-rendering. On failure Save is re-enabled and the
            // error message is shown in its own dialog.
            request(false, { MsiApi.requireAdmin(); MsiApi.request("PUT", "$apiPath/info", body) as JSONObject }, { party = fromInfo(it); dialog.dismiss(); render() }, { save.isEnabled = true; AlertDialog.Builder(this).setMessage(errorMessage(it)).setPositiveButton("OK", null).show() })
        } }; dialog.show() }
}
