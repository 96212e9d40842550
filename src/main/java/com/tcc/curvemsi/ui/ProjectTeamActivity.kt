/*
 * Shows a project's team contacts as cards that can be filtered by category and searched, loads
 * them page by page from the API, and lets admins add, edit and remove entries. onCreate builds
 * the header, category chips and search box, restores the saved category and query, then calls
 * fetch(0). Each fetch merges its page into members and calls renderMembers, which rebuilds the
 * whole list from members, selected and query. Filtering and search only cover members already
 * loaded, and every successful add, edit or delete reloads from page 0.
 */
package com.tcc.curvemsi.ui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.tcc.curvemsi.R
import com.tcc.curvemsi.data.MsiApi
import com.tcc.curvemsi.data.Session
import com.tcc.curvemsi.data.text

import org.json.JSONObject

class ProjectTeamActivity : ProjectScreenActivity() {
    /**
     * The first entry means no filter and the last is the fallback, so category() only tests the
     * three in between against the position text.
     */
    private val categories = listOf("All", "PMC", "Architect", "Developer", "Others")
    private var selected = "All"
    private var query = ""
    /**
     * Chip views are kept in the same order as categories, because renderMembers pairs them by
     * index to decide which chip is active.
     */
    private val chips = mutableListOf<TextView>()
    /**
     * Members from every loaded page, with no repeated "id" from an earlier load.
     */
    private val members = mutableListOf<JSONObject>()
    private var list: LinearLayout? = null
    /**
     * Both come from the latest page response; the load-more button asks for pageNumber + 1.
     */
    private var hasNext = false; private var pageNumber = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stops setup when requireProject returns false, so no views are built and nothing is
        // fetched.
        super.onCreate(savedInstanceState); if (!requireProject()) return
        selected = savedInstanceState?.getString("category") ?: "All"
        query = savedInstanceState?.getString("query") ?: ""
        // The admin check is repeated in the click handler and in editMember, so hiding the button
        // is not the only guard.
        val add = ui.action("Add", R.drawable.ic_team_add) { if (Session.isAdmin) editMember() }
        add.visibility = if (Session.isAdmin) View.VISIBLE else View.GONE
        page.addView(ui.header("Project Team", "All project members and their roles", add))

        val tabs = ui.row()
        categories.forEach { category ->
            tabs.addView(ui.text(category, 11f).apply {
                gravity = Gravity.CENTER; minimumHeight = ui.dp(48); isFocusable = true; setPadding(ui.dp(14), ui.dp(8), ui.dp(14), ui.dp(8)); isSingleLine = true
                // A chip click only re-filters members already in memory; it sends no request.
                setOnClickListener { selected = category; renderMembers() }
                chips += this
            }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { marginEnd = ui.dp(6) })
        }
        page.addView(HorizontalScrollView(this).apply { isHorizontalScrollBarEnabled = false; addView(tabs) }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        val search = ui.row().apply {
            background = ui.shape(0xffeef3fb.toInt()); setPadding(ui.dp(6), 0, ui.dp(10), 0)
            addView(ui.icon(android.R.drawable.ic_menu_search, ui.muted, 36, 0))
            addView(EditText(this@ProjectTeamActivity).apply {
                hint = "Search loaded team members..."; textSize = 16f; setTextColor(ui.ink); setHintTextColor(ui.muted)
                background = null; isSingleLine = true; inputType = InputType.TYPE_CLASS_TEXT; setText(query)
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
                    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
                    // The query is stored untrimmed so it can be restored as typed, and
                    // renderMembers trims it when matching.
                    override fun afterTextChanged(value: Editable?) { query = value?.toString().orEmpty(); renderMembers() }
                })
            }, LinearLayout.LayoutParams(0, ui.dp(48), 1f))
        }
        page.addView(search, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = ui.dp(14); bottomMargin = ui.dp(14) })
        // The weight of 1 gives the scroll view the remaining height below the search box, and
        // list is set before fetch so the render guard passes.
        list = ui.column(); page.addView(ui.scroll(list!!), LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f)); fetch(0)
    }

    /**
     * Page 0 clears members first, so a reload replaces the list. Later pages add only items whose
     * id is not already in members, so if page 1 repeats id 7 from page 0, that copy is skipped.
     */
    private fun fetch(pageRequested: Int) = load({ MsiApi.page("$apiPath/team-contacts", pageRequested) }) { result ->
        // Skip members already loaded from an earlier page
        if (pageRequested == 0) members.clear(); members += result.content.filter { item -> members.none { it.getLong("id") == item.getLong("id") } }
        pageNumber = result.page; hasNext = result.hasNext; renderMembers()
    }

    /**
     * The position is matched case-insensitively against PMC, then Architect, then Developer, and
     * the first hit wins. "Senior Developer" gives Developer, "PMC Architect" gives PMC, and a
     * position matching none gives Others.
     */
    private fun category(member: JSONObject): String = member.text("position").let { value ->
        categories.drop(1).dropLast(1).firstOrNull { value.contains(it, true) } ?: "Others"
    }

    private fun renderMembers() {
        val container = list ?: return
        chips.forEachIndexed { index, view ->
            val active = categories[index] == selected
            // The active chip is drawn blue with white text, and the others are light with ink
            // text.
            view.background = ui.shape(if (active) ui.blue else 0xfff2f5fc.toInt(), 10)
            view.setTextColor(if (active) Color.WHITE else ui.ink); view.isSelected = active
        }
        container.removeAllViews()
        // A member must fit the chosen category, and its name, position or phone must contain the
        // trimmed query. A blank query matches everyone, since every string contains the empty
        // string.
        val filtered = members.filter { member ->
            (selected == "All" || category(member) == selected) && listOf(member.text("teamName"), member.text("position"), member.text("number")).any { it.contains(query.trim(), true) }
        }
        val colors = listOf(0xff5a9dff.toInt(), 0xffa36aff.toInt(), 0xff2fcfa5.toInt(), 0xffff9270.toInt())
        filtered.forEachIndexed { index, member ->
            val name = member.text("teamName"); val phone = member.text("number")
            container.addView(ui.row().apply {
                setPadding(ui.dp(12), ui.dp(10), ui.dp(8), ui.dp(10)); background = ui.shape(Color.WHITE, 14, 0xffedf2fa.toInt()); minimumHeight = ui.dp(86)
                // The initials are the first letters of up to two non-blank words, so "ana maria
                // lopez" gives "AM".
                addView(ui.text(name.split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { it.first().uppercaseChar().toString() }, 14f, Color.WHITE, true).apply {
                    // Colours cycle by position in the filtered list, so a member's badge colour
                    // can change when the filter changes.
                    gravity = Gravity.CENTER; background = ui.shape(colors[index % colors.size], 24)
                }, LinearLayout.LayoutParams(ui.dp(44), ui.dp(44)))
                addView(ui.column().apply {
                    setPadding(ui.dp(12), 0, ui.dp(4), 0)
                    addView(ui.text(name, 14f, bold = true)); addView(ui.text(member.text("position"), 12f, ui.muted))
                    addView(ui.text(phone, 12f, ui.muted))
                }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
                addView(ui.icon(R.drawable.ic_contact_phone, size = 44).apply {
                    contentDescription = "Call $name"; importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES; isFocusable = true
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    setOnClickListener { ui.launch(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null))) }
                })
                if (Session.isAdmin) addView(ui.icon(R.drawable.ic_overview_more, ui.muted, 40, 0).apply {
                    contentDescription = "Options for $name"; importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES; isFocusable = true
                    setOnClickListener { anchor ->
                        PopupMenu(this@ProjectTeamActivity, anchor).apply {
                            menu.add("Edit").setOnMenuItemClickListener { editMember(member); true }
                            menu.add("Remove").setOnMenuItemClickListener {
                                AlertDialog.Builder(this@ProjectTeamActivity).setTitle("Remove member?").setMessage("Remove $name from this project?")
                                    .setNegativeButton("Cancel", null).setPositiveButton("Remove") { _, _ ->
                                        mutate({ MsiApi.requireAdmin(); MsiApi.request("DELETE", "$apiPath/team-contacts/${member.getLong("id")}") }) { fetch(0) }
                                    }.show(); true
                            }
                        }.show()
                    }
                })
            }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = ui.dp(9) })
        }
        // The empty message also shows when members exist but none match the category or query.
        if (filtered.isEmpty()) container.addView(ui.text("No team members found", 14f, ui.muted).apply { gravity = Gravity.CENTER; setPadding(0, ui.dp(30), 0, ui.dp(30)) })
        // The button is only added while the server reports another page.
        if (hasNext) container.addView(Button(this).apply { text = "Load more team members"; setOnClickListener { fetch(pageNumber + 1) } })
    }

    /**
     * A null member opens the dialog in add mode, which leads to a POST. A member opens it in edit
     * mode with its fields prefilled, which leads to a PUT.
     */
    private fun editMember(member: JSONObject? = null) {
        if (!Session.isAdmin) return
        val box = ui.column().apply { setPadding(ui.dp(20), 0, ui.dp(20), 0) }
        val edits = linkedMapOf<String, EditText>()
        listOf("teamName" to "Name / team", "position" to "Position", "number" to "Phone").forEach { (key, label) ->
            box.addView(ui.text(label, 12f, ui.muted))
            // The phone field uses the phone keyboard; every field starts from the member's value,
            // or empty when adding.
            EditText(this).apply { isSingleLine = true; inputType = if (key == "number") InputType.TYPE_CLASS_PHONE else InputType.TYPE_CLASS_TEXT; setText(member?.text(key).orEmpty()) }.also { edits[key] = it; box.addView(it) }
        }
        val dialog = AlertDialog.Builder(this).setTitle(if (member == null) "Add team member" else "Edit team member").setView(ui.scroll(box))
            .setNegativeButton("Cancel", null).setPositiveButton("Save", null).create()
        // Validation keeps the dialog open, so the save button is wired after it is shown
        dialog.setOnShowListener {
            val save = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            save.setOnClickListener {
                // Only the first blank field, in name, position, phone order, is marked, and the
                // dialog stays open. Whitespace-only text counts as blank.
                edits.values.firstOrNull { it.text.isBlank() }?.let { it.error = "Required"; return@setOnClickListener }
                // Only digits are counted, so "+1 (555) 123-4567" has 11 and passes, while 6 or 16
                // digits fail.
                edits.getValue("number").takeIf { it.text.count(Char::isDigit) !in 7..15 }?.let { it.error = "Enter a valid phone number"; return@setOnClickListener }
                // Save stays disabled while the request runs, to prevent a double submit, and is
                // enabled again only on failure.
                save.isEnabled = false
                val body = JSONObject(); edits.forEach { (key, view) -> body.put(key, view.text.toString().trim()) }
                // A new member is POSTed to the collection path; an existing one is PUT to the
                // path ending in its id.
                request(false, { MsiApi.requireAdmin(); MsiApi.request(if (member == null) "POST" else "PUT", "$apiPath/team-contacts${member?.let { "/${it.getLong("id")}" }.orEmpty()}", body) }, {
                    dialog.dismiss(); fetch(0)
                }) { failure -> save.isEnabled = true; AlertDialog.Builder(this).setMessage(errorMessage(failure)).setPositiveButton("OK", null).show() }
            }
        }
        // The show listener above runs here, which is when the positive button exists to be
        // rewired.
        dialog.show()
    }

    /**
     * These two keys are read back in onCreate to restore the chip and search text.
     */
    override fun onSaveInstanceState(outState: Bundle) { outState.putString("category", selected); outState.putString("query", query); super.onSaveInstanceState(outState) }
}
