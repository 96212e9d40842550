/*
 * Pins down the app's pure rules by calling each helper with literal inputs and checking the exact
 * result. It covers date parsing and day counts, unit-number splitting, page flags, the login
 * reply read into a session with its project rules, PDF filenames from a header, and the JSON text
 * helpers. The last test covers the activity adapter, whose search, add and delete all change the
 * list the test holds. Robolectric supplies working Android classes, org.json and RecyclerView
 * among them, so these run as plain unit tests.
 */
package com.tcc.curvemsi

import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tcc.curvemsi.adapter.ActivityAdapter
import com.tcc.curvemsi.data.ActivityUnitNumbers
import com.tcc.curvemsi.data.ApiDates
import com.tcc.curvemsi.data.ApiPage
import com.tcc.curvemsi.data.LoginSession
import com.tcc.curvemsi.data.PdfExport
import com.tcc.curvemsi.data.Role
import com.tcc.curvemsi.data.display
import com.tcc.curvemsi.data.only
import com.tcc.curvemsi.data.text
import com.tcc.curvemsi.model.ActivityModel
import com.tcc.curvemsi.model.ActivityStatus
import com.tcc.curvemsi.model.ProjectSchedule
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun apiDatesParseOnlyWholeValidDates() {
        // iso trims the outer spaces and turns the dd MMM yyyy form into yyyy-MM-dd, and display
        // goes the other way.
        assertEquals("2026-02-01", ApiDates.iso(" 01 Feb 2026 "))
        assertEquals("01 Feb 2026", ApiDates.display("2026-02-01"))
        // Month 13 is rejected outright rather than rolled into the next year.
        assertNull(ApiDates.parse("2026-13-01"))
        // Text after a valid date fails the whole value, so parse must use up the entire string.
        assertNull(ApiDates.parse("2026-02-01x"))
        // display does not trim the way iso does in the first check, so a trailing space makes the
        // value unreadable and gives Not provided.
        assertEquals("Not provided", ApiDates.display("2026-02-01 "))
        // Each side may use either form: 1 Feb to 1 Mar 2026 counts the 28 days of February 2026.
        assertEquals(28L, ApiDates.duration("2026-02-01", "01 Mar 2026"))
        assertEquals(0L, ApiDates.duration("2026-02-01", "2026-02-01"))
        // An end before the start gives null rather than a negative count, and so does a blank
        // start below.
        assertNull(ApiDates.duration("2026-02-02", "2026-02-01"))
        assertNull(ApiDates.duration("", "2026-02-01"))
    }

    @Test
    fun unitNumbersSplitOnAnySeparatorRunAndShowNotProvided() {
        // Splits on runs of semicolons, commas and line breaks, trims each piece, drops blanks and
        // keeps only the first A1, which leaves A1 and A2.
        assertEquals(listOf("A1", "A2"), ActivityUnitNumbers.parse("A1;; A2,\n A1, ,"))
        // The CR LF pair splits like any other separator, so toJson yields a two-item array.
        assertEquals("[\"A1\",\"A2\"]", ActivityUnitNumbers.toJson("A1\r\nA2").toString())
        // Blank entries stored in the array are skipped, and the rest are joined with a comma and
        // a space.
        assertEquals("B1, B2", ActivityUnitNumbers.display(JSONObject().put("unitNumbers", JSONArray(listOf("B1", " ", "B2")))))
        // An array holding only blanks and an absent key both read as Not provided.
        assertEquals("Not provided", ActivityUnitNumbers.display(JSONObject().put("unitNumbers", JSONArray(listOf("", " ")))))
        assertEquals("Not provided", ActivityUnitNumbers.display(JSONObject()))
    }

    @Test
    fun apiPageHasNextOnlyBeforeTheLastPage() {
        // Builds a one-item page reply with the given index, page count and last flag.
        fun page(page: Int, total: Int, last: Boolean) = ApiPage.parse(
            JSONObject().put("content", JSONArray().put(JSONObject().put("id", 1))).put("page", page).put("totalPages", total).put("last", last)
        )
        assertTrue(page(1, 3, false).hasNext)
        // hasNext is false here although last is false, because 2 is the final zero-based index of
        // three pages. hasNext therefore needs last false and a page before the final one.
        assertFalse(page(2, 3, false).hasNext)
        // last true ends paging even on page 0 of 3.
        assertFalse(page(0, 3, true).hasNext)
        assertEquals(1, page(0, 1, true).content.single().getInt("id"))
    }

    /**
     * A login reply for a client with projects 1 and 2 and a 60-second life. Its email is blank
     * unless one is given.
     */
    private fun login(email: String = "", role: String = "CLIENT", token: String = "t") = JSONObject().put("token", token).put("role", role)
        .put("userId", 7).put("name", "Ana").put("email", email).put("projectIds", JSONArray(listOf(1, 2))).put("expiresInSeconds", 60)

    @Test
    fun loginSessionParsesTheReplyAndAllowsItsProjects() {
        // now is 1000 ms, so expiresAt is 1000 + 60 × 1000 = 61000.
        val session = LoginSession.parse(login("ana@example.com"), "ana", now = 1_000)
        assertEquals(LoginSession("t", Role.CLIENT, 7, "Ana", "ana@example.com", setOf(1L, 2L), 61_000), session)
        // When the reply's email is blank, the typed value is kept if it is an email address. The
        // plain username ana leaves the email empty.
        assertEquals("typed@example.com", LoginSession.parse(login(), "typed@example.com").email)
        assertEquals("", LoginSession.parse(login(), "ana").email)
        assertThrows(IllegalArgumentException::class.java) { LoginSession.parse(login(token = " "), "ana") }
        assertThrows(IllegalArgumentException::class.java) { LoginSession.parse(login(role = "OWNER"), "ana") }
        // A missing projectIds throws JSONException, so the field is required and has no default.
        assertThrows(JSONException::class.java) { LoginSession.parse(login().apply { remove("projectIds") }, "ana") }
        assertTrue(session.allowsProject(2))
        assertFalse(session.allowsProject(3))
        val admin = session.copy(role = Role.ADMIN)
        // An admin is allowed projects outside its own list, but id 0 is refused even for an
        // admin.
        assertTrue(admin.allowsProject(3))
        assertFalse(admin.allowsProject(0))
    }

    @Test
    fun pdfFilenameComesFromTheHeaderOrTheFallback() {
        assertEquals("report 1.pdf", PdfExport.filename("attachment; filename=\"report 1.pdf\"", "fallback.pdf"))
        // An unquoted filename ends at the next semicolon.
        assertEquals("r.pdf", PdfExport.filename("attachment; filename=r.pdf; size=3", "fallback.pdf"))
        assertEquals("fallback.pdf", PdfExport.filename("attachment", "fallback.pdf"))
        assertEquals("fallback.pdf", PdfExport.filename(null, "fallback.pdf"))
    }

    @Test
    fun jsonHelpersTreatNullAndBlankAsMissing() {
        val json = JSONObject().put("a", JSONObject.NULL).put("b", " ").put("c", 5)
        // JSON null reads as an empty string, and the number 5 reads as the text 5.
        assertEquals("" to "5", json.text("a") to json.text("c"))
        // A value of only spaces counts as missing.
        assertEquals("Not provided", json.display("b"))
        // only copies just the named keys that exist. The absent name is skipped, not added as
        // null.
        assertEquals(setOf("c"), json.only("c", "missing").keys().asSequence().toSet())
    }

    @Test
    fun projectScheduleCountsUtcDaysStrictly() {
        // Days are counted from 1 Jan 1970 in UTC, so 2 Jan 1970 is day 1, and label turns day 1
        // back into that date.
        assertEquals(1L, ProjectSchedule.day(1970, 1, 2))
        assertEquals("02 Jan 1970", ProjectSchedule.label(1))
        // 30 February throws rather than rolling over into March.
        assertThrows(IllegalArgumentException::class.java) { ProjectSchedule.day(2026, 2, 30) }
        val start = ProjectSchedule.day(2026, 2, 1)
        assertEquals(28L, ProjectSchedule.duration(start, ProjectSchedule.day(2026, 3, 1)))
        assertEquals(0L, ProjectSchedule.duration(start, start))
        // An end before the start throws here, while ApiDates.duration gives null for the same
        // case.
        assertThrows(IllegalArgumentException::class.java) { ProjectSchedule.duration(start, start - 1) }
    }

    @Test
    fun activityAdapterSearchesAddsAndDeletesInStep() {
        val one = ActivityModel("Slab", "Level 1", "2026-02-01", "2026-03-01", ActivityStatus.IN_PROGRESS, 1)
        val two = ActivityModel("Facade", "Glass", "2026-04-01", "2026-05-01", ActivityStatus.ON_HOLD, 2)
        // The adapter filters this same list in place, which is why the assertions read shown.
        val shown = mutableListOf(one, two)
        val adapter = ActivityAdapter(shown, {}, {}, allowDelete = true)
        // The adapter is attached to a RecyclerView with a layout manager so its change
        // notifications reach a real list.
        RecyclerView(RuntimeEnvironment.getApplication()).apply {
            layoutManager = LinearLayoutManager(context); this.adapter = adapter
            layoutParams = FrameLayout.LayoutParams(480, 800)
        }
        // The search is trimmed and ignores case, and " on hold " matches the ON_HOLD status.
        adapter.searchActivities(" on hold ")
        assertEquals(listOf(two), shown)
        // 2026-02 matches only the first activity's dates.
        adapter.searchActivities("2026-02")
        assertEquals(listOf(one), shown)
        val three = ActivityModel("Roof", "Tiles", "", "", ActivityStatus.PLANNING, 3)
        adapter.addActivity(three)
        // An added activity goes to the front of the shown list even when it does not match the
        // current search.
        assertEquals(listOf(three, one), shown)
        // The second activity is deleted while the search hides it. Clearing the search does not
        // bring it back, so the delete reached the full list too.
        adapter.deleteActivity(two)
        adapter.searchActivities("")
        assertEquals(listOf(three, one), shown)
        assertEquals(2, adapter.itemCount)
    }
}
