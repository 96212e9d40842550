/*
 * Drives the project team screen as an admin. It covers paging, the position chips, search, the
 * dial intent, and adding, editing and removing a member through dialogs and a popup menu. Each
 * change is checked once the reply has reached the list.
 */
package com.tcc.curvemsi

import android.content.Intent
import android.widget.EditText
import com.tcc.curvemsi.ui.ProjectTeamActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class TeamTest : ScreenTest() {
    /**
     * The seeded team of project 1, in the order the list shows it.
     */
    private val names = listOf("Meera Rao", "Vikram Shah", "Anil Kumar", "Rita Das", "Om Prakash", "Neha Jain", "Ravi Teja")

    /**
     * Keeps only member names from all the text on screen, including the Kiran entries added
     * later.
     */
    private fun ProjectTeamActivity.members() = shown().filter { it in names || it.startsWith("Kiran") }

    @Test
    fun teamFiltersPagesAndAnAdminManagesMembers() {
        admin()
        val team = open(ProjectTeamActivity::class.java)
        // The first page holds five members.
        eventually { assertEquals(names.take(5), team.members()) }
        team.tap("Load more team members")
        eventually { assertEquals(names, team.members()) }
        // Architect also matches Senior Architect, so the chip matches within the position and not
        // only the whole of it.
        team.tap("Architect")
        assertEquals(listOf("Vikram Shah", "Neha Jain"), team.members())
        team.tap("PMC")
        assertEquals(listOf("Meera Rao", "Om Prakash"), team.members())
        team.tap("All")
        val search = all(team.window.decorView, EditText::class.java).single()
        search.setText("rita")
        assertEquals(listOf("Rita Das"), team.members())
        search.setText("")
        // The call button is found by its content description, and it starts a dial intent with
        // the number as stored.
        team.tap("Call Meera Rao")
        val dial = shadowOf(team).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "+91 98765 43211", dial.action to dial.data!!.schemeSpecificPart)

        team.tap("Add")
        val (name, position, phone) = dialog().edits()
        name.setText("Kiran Bose"); position.setText("Site Architect"); phone.setText("123 456")
        save()
        // "123 456" has only six digits, so the form refuses it and keeps the dialog open.
        assertEquals("Enter a valid phone number", phone.error)
        phone.setText("+91 90000 11111")
        save()
        // A new member is listed first.
        eventually { assertEquals("Kiran Bose", team.members().first()) }

        team.tap("Options for Kiran Bose")
        menu("Edit")
        dialog().edits()[0].setText("Kiran Bose Jr")
        save()
        eventually { assertEquals("Kiran Bose Jr", team.members().first()) }
        team.tap("Options for Kiran Bose Jr")
        menu("Remove")
        dialog().tap("Remove")
        eventually { assertFalse(team.members().any { it.startsWith("Kiran") }) }
        assertTrue("Meera Rao" in team.members())
    }
}
