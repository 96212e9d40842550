/*
 * Lets an admin create, edit or delete one activity record through MsiApi. onCreate reads the
 * activity_id extra: a positive id loads the record and passes it to bind, and any other id binds
 * default values. The fields map links each JSON key to its EditText and is used by bind, save and
 * the date helpers. Dates are shown in ApiDates display form on screen and converted to ISO form
 * by save. save checks every input, builds a JSON body, sends PUT or POST, and finishes the screen
 * on success.
 */
package com.tcc.curvemsi.ui

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import com.tcc.curvemsi.R
import com.tcc.curvemsi.data.ActivityUnitNumbers
import com.tcc.curvemsi.data.ApiDates
import com.tcc.curvemsi.data.MsiApi
import com.tcc.curvemsi.data.Session
import com.tcc.curvemsi.data.text
import org.json.JSONObject
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class EditActivity : ApiActivity() {
    private lateinit var spinner: Spinner
    private lateinit var unitNumbers: EditText
    /**
     * An insertion-ordered map from JSON key to view id. bind fills the fields in this order, and
     * field() uses getValue, so a name that is not a key throws.
     */
    private val fields = linkedMapOf(
        "activityTitle" to R.id.etTitle,
        "description" to R.id.etDescription,
        "progress" to R.id.etProgress,
        "startDate" to R.id.etStartDate,
        "endDate" to R.id.etEndDate,
        "durationDays" to R.id.etDuration,
        "lastReportDate" to R.id.etLastDate,
        "extendedDate" to R.id.etExtendedDate,
        "latestWorkUpdate" to R.id.etLastReport,
        "remark" to R.id.etRemark,
        "contractorName" to R.id.etContractor,
    )
    /**
     * Spinner positions follow this list's order, so save maps selectedItemPosition straight back
     * to a status value. The spinner labels in onCreate must stay in the same order.
     */
    private val statuses = listOf("PLANNING", "IN_PROGRESS", "ON_HOLD", "COMPLETED", "CANCELLED")
    /**
     * Keys whose text is shown in display form and sent in ISO form. Each one must also be a key
     * in fields.
     */
    private val dates = listOf("startDate", "endDate", "lastReportDate", "extendedDate")
    /**
     * A missing extra gives 0. Every check treats only a value above 0 as an edit.
     */
    private val activityId: Long get() = intent.getLongExtra("activity_id", 0)
    private fun field(name: String) = findViewById<EditText>(fields.getValue(name))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_edit)
        insets(findViewById(R.id.editActivityRoot))
        // Returns before any view is wired, so the lateinit spinner and unitNumbers stay unset and
        // no listener is attached.
        if (!requireAdmin()) return
        findViewById<TextView>(R.id.activityEditorTitle).text = if (activityId > 0) "Edit Activity" else "Add Activity"
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        spinner = findViewById(R.id.spinnerStatus)
        unitNumbers = findViewById(R.id.etUnitNumbers)
        // Labels swap underscores for spaces, so IN_PROGRESS shows as "IN PROGRESS". The index
        // stays aligned with statuses.
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, statuses.map { it.replace('_', ' ') })
        dates.forEach { name ->
            field(name).apply {
                // A tap opens the date picker instead of the keyboard, so the text changes only
                // through pickDate, the long-press clear or bind.
                isFocusable = false
                isClickable = true
                setOnClickListener { pickDate(name) }
                // Long press clears the date
                setOnLongClickListener {
                    text.clear()
                    true
                }
            }
        }
        field("progress").inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        // Recomputes the duration whenever the start or end text changes, including during bind.
        // bind sets durationDays after both dates, so a loaded value wins until the user edits a
        // date.
        field("startDate").addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                duration()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        field("endDate").addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                duration()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<View>(R.id.btnSave).setOnClickListener { save() }
        findViewById<View>(R.id.btnDelete).apply {
            visibility = if (activityId > 0) View.VISIBLE else View.GONE
            setOnClickListener {
                // Asks for confirmation first. mutate then runs the delete call and finishes the
                // screen once it succeeds.
                AlertDialog.Builder(this@EditActivity).setTitle("Delete activity?").setNegativeButton("Cancel", null)
                    .setPositiveButton("Delete") { _, _ -> mutate({
                        MsiApi.requireAdmin()
                        MsiApi.request("DELETE", "$apiPath/activities/$activityId")
                    }) { finish() } }.show()
            }
        }
        // A new activity binds PLANNING and progress 0. Every other field gets whatever text()
        // returns for a key that is absent.
        if (activityId > 0) load({ MsiApi.get("$apiPath/activities/$activityId") }) { bind(it) }
        else bind(JSONObject().put("status", "PLANNING").put("progress", 0))
    }

    private fun bind(data: JSONObject) {
        // Date values that are not blank go through ApiDates.display. All other values are set
        // exactly as text() returns them.
        fields.keys.forEach { field(it).setText(if (it in dates && data.text(it).isNotBlank()) ApiDates.display(data.text(it)) else data.text(it)) }
        // Joins the unitNumbers array with ", ". A missing array gives empty text.
        unitNumbers.setText(data.optJSONArray("unitNumbers")?.let { array ->
            (0 until array.length()).joinToString(", ") { array.getString(it) }
        }.orEmpty())
        // An unknown status makes indexOf return -1, which is clamped to 0, so the spinner shows
        // PLANNING.
        spinner.setSelection(statuses.indexOf(data.text("status")).coerceAtLeast(0))
    }

    private fun duration() {
        // When ApiDates.duration returns null, durationDays is left unchanged.
        ApiDates.duration(field("startDate").text.toString(), field("endDate").text.toString())?.let {
            field("durationDays").setText(it.toString())
        }
    }

    private fun pickDate(name: String) {
        // The picker opens on the current UTC day unless the field already holds a date that
        // parses.
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        ApiDates.parse(field(name).text.toString())?.let { cal.time = it }
        DatePickerDialog(this, { _, y, m, d ->
            field(name).setText(ApiDates.display("%04d-%02d-%02d".format(Locale.US, y, m + 1, d)))
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun save() {
        if (!Session.isAdmin) return
        val title = field("activityTitle").text.toString().trim()
        // setError returns Unit, so `return` ends save at the first failed check.
        if (title.isBlank() || title.length > 255) return field("activityTitle").setError("Enter a title (up to 255 characters)")
        val progress = field("progress").text.toString().toDoubleOrNull()
        if (progress == null || !progress.isFinite() || progress !in 0.0..100.0) return field("progress").setError("Enter progress from 0 to 100")
        val body = JSONObject().put("activityTitle", title).put("status", statuses[spinner.selectedItemPosition]).put("progress", progress)
        val parsedUnits = ActivityUnitNumbers.parse(unitNumbers.text.toString())
        // The limits are checked on the parsed list. The body is built from the same raw text
        // through toJson.
        if (parsedUnits.size > 5_000 || parsedUnits.any { it.length > 100 }) {
            return unitNumbers.setError("Use up to 5,000 unit numbers, each up to 100 characters")
        }
        body.put("unitNumbers", ActivityUnitNumbers.toJson(unitNumbers.text.toString()))
        body.put("remark", field("remark").text.toString())
        listOf("description", "latestWorkUpdate", "contractorName").forEach {
            body.put(it, field(it).text.toString().trim())
        }
        dates.forEach {
            val value = field(it).text.toString().trim()
            if (value.isNotBlank()) {
                // forEach is inline, so this `return` exits save itself, not just the lambda.
                body.put(it, ApiDates.iso(value) ?: return field(it).setError("Choose a valid date"))
            }
        }
        // Reads back the ISO values just stored in body. A field left empty reads as blank.
        val start = body.text("startDate"); val end = body.text("endDate"); val extended = body.text("extendedDate")
        // A null duration is treated as an end date before the start date.
        if (start.isNotBlank() && end.isNotBlank() && ApiDates.duration(start, end) == null) {
            return field("endDate").setError("End date must be on or after start date")
        }
        // The extended date is compared against the end date, or against the start date when the
        // end date is blank.
        val extensionBase = end.ifBlank { start }
        if (extensionBase.isNotBlank() && extended.isNotBlank() && ApiDates.duration(extensionBase, extended) == null) {
            return field("extendedDate").setError("Extended date must be on or after end/start date")
        }
        // A blank duration is left out of the body. Otherwise it must be a non-negative integer.
        field("durationDays").text.toString().takeIf { it.isNotBlank() }?.let {
            val days = it.toIntOrNull() ?: return field("durationDays").setError("Enter a valid duration in days")
            if (days < 0) return field("durationDays").setError("Enter a valid duration in days")
            body.put("durationDays", days)
        }
        val saveButton = findViewById<View>(R.id.btnSave)
        // Blocks repeat taps while the request runs. Only the error path turns the button back on,
        // because success finishes the screen.
        saveButton.isEnabled = false
        request(
            false,
            {
                MsiApi.requireAdmin()
                // Edits PUT to /activities/{id}, and new records POST to /activities.
                MsiApi.request(
                    if (activityId > 0) "PUT" else "POST",
                    "$apiPath/activities${if (activityId > 0) "/$activityId" else ""}",
                    body,
                )
            },
            { finish() },
            { error ->
                saveButton.isEnabled = true
                AlertDialog.Builder(this).setMessage(errorMessage(error)).setPositiveButton("OK", null).show()
            },
        )
    }
}
