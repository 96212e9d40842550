/*
 * Drives the activity list, detail, editor and PDF export screens as client and admin. The list
 * test pages from five activities to seven, filters by search, opens one and deletes another. The
 * editor test checks each validation message, adds an activity, reads it back on the detail
 * screen, edits and then deletes it. The export test selects activities, downloads the PDF through
 * the document picker and reads its text to confirm only the chosen ones are in it.
 */
package com.tcc.curvemsi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.tcc.curvemsi.ui.ActivityDetailActivity
import com.tcc.curvemsi.ui.ActivityPdfExportActivity
import com.tcc.curvemsi.ui.DashboardActivity
import com.tcc.curvemsi.ui.EditActivity
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ActivitiesTest : ScreenTest() {
    /**
     * A row's first text is its title.
     */
    private fun titles(list: RecyclerView) = rows(list).map { texts(it).first() }

    @Test
    fun listPagesSearchesOpensAndAnAdminDeletes() {
        admin()
        val screen = open(DashboardActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerActivities)
        eventually { assertEquals((1..5).map { "Tower $it works" }, titles(list)) }
        screen.tap("Load more activities (page 2)")
        eventually { assertEquals(7, titles(list).size) }
        // With all seven loaded, the page 3 button is hidden.
        assertTrue(find(screen.window.decorView, "Load more activities (page 3)")!!.visibility == View.GONE)
        val search = screen.findViewById<EditText>(R.id.etSearchActivity)
        search.setText("tower 7")
        // The search filters what is loaded, so no wait is needed here.
        assertEquals(listOf("Tower 7 works"), titles(list))
        rows(list)[0].performClick()
        // Tower 7's id, 112, is carried to the detail screen as the activity_id extra.
        assertEquals(112L, follow(screen, ActivityDetailActivity::class.java).intent.getLongExtra("activity_id", 0))

        search.setText("tower 2")
        // A long press asks to delete, naming the activity.
        rows(list)[0].performLongClick()
        assertEquals("Tower 2 works", dialogMessage())
        dialog().tap("Delete")
        // With tower 2 gone, the current search matches nothing.
        eventually { assertEquals(emptyList<String>(), titles(list)) }
        search.setText("")
        // Clearing the search shows the other six, in their order.
        assertEquals(listOf(1, 3, 4, 5, 6).map { "Tower $it works" }, titles(list))
    }

    @Test
    fun detailShowsEveryFieldAsFormatted() {
        client()
        val detail = open(ActivityDetailActivity::class.java, activityId = 100)
        eventually { assertEquals("Tower 1 works", detail.text(R.id.tvTitle)) }
        assertEquals(
            listOf("In Progress", "Floor slabs for tower 1", "T1-101, T1-102", "01 Feb 2026", "11 Feb 2026", "Not provided",
                "28 Days", "Shuttering done on level 1", "B", "Builder 1 Pvt Ltd", "On schedule", "12%"),
            listOf(R.id.tvStatus, R.id.tvDescription, R.id.tvUnitNumbers, R.id.tvStartDate, R.id.tvLastDate, R.id.tvExtendedDate,
                R.id.tvDuration, R.id.tvLastReport, R.id.tvContractorInitial, R.id.tvContractor, R.id.tvRemark, R.id.tvProgress).map { detail.text(it) }
        )
        // The ring shows the same 12 as the "12%" text.
        assertEquals(12, detail.findViewById<ProgressBar>(R.id.progressCircle).progress)
        // A client gets no edit button.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnEdit).visibility)
    }

    private fun Activity.field(id: Int) = findViewById<EditText>(id)

    @Test
    fun adminAddsEditsAndDeletesAnActivity() {
        admin()
        val list = open(DashboardActivity::class.java)
        list.click(R.id.btnAddActivity)
        val add = follow(list, EditActivity::class.java)
        assertEquals("Add Activity", add.text(R.id.activityEditorTitle))
        add.click(R.id.btnSave)
        assertEquals("Enter a title (up to 255 characters)", add.field(R.id.etTitle).error)
        add.field(R.id.etTitle).setText("Crane erection")
        add.field(R.id.etProgress).setText("130")
        add.click(R.id.btnSave)
        // 130 is over the 0 to 100 range.
        assertEquals("Enter progress from 0 to 100", add.field(R.id.etProgress).error)
        add.field(R.id.etProgress).setText("30")
        add.click(R.id.etStartDate)
        pickDate(2026, 5, 10)
        add.click(R.id.etEndDate)
        pickDate(2026, 5, 1)
        add.click(R.id.btnSave)
        // An end date before the start is refused.
        assertEquals("End date must be on or after start date", add.field(R.id.etEndDate).error)
        add.click(R.id.etEndDate)
        pickDate(2026, 5, 20)
        // 10 May to 20 May is 10 days: the end day is not counted.
        assertEquals("10", add.text(R.id.etDuration))
        // Position 1 is the status later shown as "In Progress".
        add.findViewById<Spinner>(R.id.spinnerStatus).setSelection(1)
        // Units are split on semicolons, commas and line breaks, trimmed and kept once each: "C1;
        // C2,\nC1" becomes "C1, C2".
        add.field(R.id.etUnitNumbers).setText("C1; C2,\nC1")
        add.click(R.id.btnSave)
        eventually { assertTrue(add.isFinishing) }

        list.comeBack()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerActivities)
        // The new activity is listed first.
        eventually { assertEquals("Crane erection", titles(rows)[0]) }
        rows(rows)[0].performClick()
        val detail = follow(list, ActivityDetailActivity::class.java)
        eventually { assertEquals("Crane erection", detail.text(R.id.tvTitle)) }
        assertEquals(listOf("In Progress", "C1, C2", "10 May 2026", "10 Days", "30%"),
            listOf(R.id.tvStatus, R.id.tvUnitNumbers, R.id.tvStartDate, R.id.tvDuration, R.id.tvProgress).map { detail.text(it) })

        detail.click(R.id.btnEdit)
        val edit = follow(detail, EditActivity::class.java)
        eventually { assertEquals("20 May 2026", edit.text(R.id.etEndDate)) }
        assertEquals("C1, C2", edit.text(R.id.etUnitNumbers))
        edit.field(R.id.etTitle).setText("Crane dismantling")
        edit.click(R.id.btnSave)
        eventually { assertTrue(edit.isFinishing) }
        // The id is kept to reopen the activity after it is deleted.
        val id = detail.intent.getLongExtra("activity_id", 0)
        detail.comeBack()
        eventually { assertEquals("Crane dismantling", detail.text(R.id.tvTitle)) }

        detail.click(R.id.btnEdit)
        val delete = follow(detail, EditActivity::class.java)
        eventually { assertEquals("Crane dismantling", delete.text(R.id.etTitle)) }
        delete.click(R.id.btnDelete)
        dialog().tap("Delete")
        eventually { assertTrue(delete.isFinishing) }
        open(ActivityDetailActivity::class.java, activityId = id)
        // Once deleted, the backend answers not found and the screen says so.
        eventually { assertEquals("The requested record was not found.", dialogMessage()) }
    }

    @Test
    fun pdfExportSelectsDownloadsAndSavesThroughThePicker() {
        client()
        val export = open(ActivityPdfExportActivity::class.java)
        // Seven activities exist but only five are loaded, so "Select loaded" picks five.
        eventually { assertTrue("0 of 7 activities selected" in export.shown()) }
        export.tap("Select loaded")
        assertTrue("5 of 7 activities selected" in export.shown())
        export.tap("Clear")
        assertTrue("0 of 7 activities selected" in export.shown())
        val list = all(export.window.decorView, RecyclerView::class.java).single()
        // Rows 1 and 3 are Tower 2 and Tower 4, the two the PDF must hold.
        rows(list)[1].performClick()
        rows(list)[3].performClick()
        assertTrue("2 of 7 activities selected" in export.shown())
        export.tap("Download PDF (2)")
        val picker = eventually { shadowOf(export).nextStartedActivityForResult!! }
        // The picker opens with the suggested name for project 1.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT to "project-1-activities.pdf", picker.intent.action to picker.intent.getStringExtra(Intent.EXTRA_TITLE))

        val saved = File.createTempFile("saved", ".pdf").apply { deleteOnExit() }
        // Returns a file URI as the picked document, so the screen writes the PDF there.
        shadowOf(export).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(saved)))
        eventually { assertTrue(saved.length() > 0) }
        // Every PDF file starts with "%PDF-".
        assertEquals("%PDF-", saved.readBytes().copyOf(5).decodeToString())
        val text = Loader.loadPDF(saved).use { PDFTextStripper().getText(it) }
        assertTrue(text, text.contains("Tower 2 works - ON_HOLD") && text.contains("Tower 4 works - CANCELLED"))
        // An unselected activity must not appear.
        assertFalse(text.contains("Tower 1 works"))
    }
}
