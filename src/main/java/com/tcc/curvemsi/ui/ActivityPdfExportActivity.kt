/*
 * Lets the user pick activities of the current project from a paged server list, download a PDF of
 * the chosen ones and save it through the system document picker. fetch merges pages into entries
 * keyed by id, SelectionAdapter draws displayedEntries and toggles ids in selected, and update
 * refreshes the summary and buttons after every change. The download button writes the PDF to a
 * cache temp file held in pending, then launches CreateDocument, whose result either copies it out
 * through savePdf or deletes it. selected and pending survive recreation through the saved-state
 * bundle.
 */
package com.tcc.curvemsi.ui

import android.content.ActivityNotFoundException
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.tcc.curvemsi.data.ApiPage
import com.tcc.curvemsi.data.DownloadedPdf
import com.tcc.curvemsi.data.MsiApi
import com.tcc.curvemsi.data.display
import com.tcc.curvemsi.data.text

import java.io.File
import java.io.IOException

import org.json.JSONObject

class ActivityPdfExportActivity : ProjectScreenActivity() {
    override val showDecorativeBackground = false
    /**
     * Keyed by activity id in insertion order, so a repeated id on a later page replaces the
     * object but keeps its first position.
     */
    private val entries = linkedMapOf<Long, JSONObject>()
    /**
     * Positional snapshot of entries for the adapter, rebuilt after each fetch.
     */
    private var displayedEntries = emptyList<JSONObject>()
    /**
     * Capped at 1000 by restore, "Select loaded" and the checkbox listener; restored ids may not
     * be in entries until the last page is loaded.
     */
    private val selected = linkedSetOf<Long>()
    private var pageNumber = 0
    private var hasNext = false
    private var total = 0L
    /**
     * Temp PDF waiting for a save location; set between a finished download and the picker result.
     */
    private var pending: DownloadedPdf? = null

    private val saveDocument =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
            val file = pending ?: return@registerForActivityResult
            pending = null
            if (uri == null) {
                file.file.delete()
                // onCreate skips the first fetch when a pending file was restored, so the list is
                // loaded here once the picker closes.
                if (entries.isEmpty()) fetch(0)
                return@registerForActivityResult
            }
            savePdf(uri, file)
        }

    private lateinit var summary: TextView

    private lateinit var empty: TextView
    private lateinit var more: Button
    private lateinit var download: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When requireProject returns false, no UI is built and nothing is fetched.
        if (!requireProject()) return
        savedInstanceState?.getLongArray("selected")?.let {
            // take(1000) keeps the selection cap even for a larger saved array.
            selected.addAll(it.toList().take(1000))
        }
        // File(fileName).name drops any directory part, so only a bare name is joined to cacheDir.
        savedInstanceState?.getString("pending_file")?.let { fileName ->
            val file = File(cacheDir, File(fileName).name)
            // Only restore a file that lives directly in the cache directory
            if (file.isFile && file.canonicalFile.parentFile == cacheDir.canonicalFile) {
                pending = DownloadedPdf(file, savedInstanceState.getString("pending_name") ?: "activities.pdf")
            }
        }

        page.addView(ui.header("Download report", "Select project activities for your PDF", View(this).apply { visibility = View.GONE }))
        // The tag lets fetch find this view later with findViewWithTag.
        val projectName = ui.text("", 18f, bold = true).also { it.tag = "pdf_project_name" }
        summary = ui.text("", 14f, ui.muted)
        page.addView(ui.card(0xFFF2F6FC.toInt()).apply { addView(projectName); summary.setPadding(0, ui.dp(6), 0, 0); addView(summary) })

        val actions = ui.row()
        actions.addView(MaterialButton(this).apply {
            text = "Select loaded"
            isAllCaps = false
            cornerRadius = ui.dp(12)
            elevation = 0f
            textSize = 13f
            backgroundTintList = ColorStateList.valueOf(0xFFEAF3FF.toInt())
            setTextColor(ui.blue)
            setOnClickListener {
                // Adds unselected loaded ids in load order, only as many as reach 1000; with 995
                // selected and 20 new ids, the first 5 are added.
                entries.keys.filterNot(selected::contains).take(1000 - selected.size).forEach(selected::add)
                adapter.notifyDataSetChanged()
                update()
            }
        }, LinearLayout.LayoutParams(0, ui.dp(52), 1f).apply { rightMargin = ui.dp(8) })
        actions.addView(MaterialButton(this).apply {
            text = "Clear"
            isAllCaps = false
            cornerRadius = ui.dp(12)
            elevation = 0f
            textSize = 13f
            backgroundTintList = ColorStateList.valueOf(0xFFEAF3FF.toInt())
            setTextColor(ui.blue)
            setOnClickListener { selected.clear(); adapter.notifyDataSetChanged(); update() }
        }, LinearLayout.LayoutParams(0, ui.dp(52), 1f))
        page.addView(actions)

        empty = ui.text("No activities available to export.", 15f, ui.muted)
        page.addView(empty)
        // Height 0 with weight 1 lets the list take the space left between the fixed views.
        page.addView(RecyclerView(this).apply {
            clipToPadding = false
            setPadding(0, ui.dp(8), 0, ui.dp(8))
            layoutManager = LinearLayoutManager(this@ActivityPdfExportActivity)
            adapter = this@ActivityPdfExportActivity.adapter
        }, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        more = MaterialButton(this).apply {
            isAllCaps = false
            cornerRadius = ui.dp(12)
            text = "Load more activities"
            backgroundTintList = ColorStateList.valueOf(0xFFEAF3FF.toInt())
            setTextColor(ui.blue)
            setOnClickListener { fetch(pageNumber + 1) }
        }
        page.addView(more)
        download = MaterialButton(this).apply {
            isAllCaps = false
            cornerRadius = ui.dp(16)
            minHeight = ui.dp(52)
            elevation = 0f
            text = "Download PDF"
            backgroundTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(ui.blue, 0xFFDAE4F2.toInt()),
            )
            setTextColor(ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(Color.WHITE, ui.muted),
            ))
            // Stays disabled until update sees a non-empty selection.
            isEnabled = false
            setOnClickListener {
                // A snapshot, so later checkbox changes do not alter the ids sent with this
                // request.
                val selectedActivities = selected.toList()
                if (selectedActivities.isEmpty()) return@setOnClickListener
                // The temp file is deleted if the download throws, and the exception is rethrown
                // so load still sees the failure.
                load({ val file = File.createTempFile("msi-export-", ".pdf", cacheDir); try { MsiApi.downloadActivityPdf(projectId, selectedActivities, file) } catch (e: Exception) { file.delete(); throw e } }) { downloaded ->
                    pending?.file?.delete()
                    pending = downloaded
                    try {
                        // The downloaded filename is offered as the suggested document name.
                        saveDocument.launch(downloaded.filename)
                    } catch (_: ActivityNotFoundException) {
                        pending = null
                        downloaded.file.delete()
                        AlertDialog.Builder(this@ActivityPdfExportActivity)
                            .setMessage("No file-saving app is available on this device.")
                            .setPositiveButton("OK", null)
                            .show()
                    }
                }
            }
        }
        page.addView(download)
        update()
        // With a restored pending file the picker result triggers the first fetch instead.
        if (pending == null) fetch(0)
    }

    /**
     * Page 0 replaces all entries; any other page merges into them.
     */
    private fun fetch(nextPage: Int) {
        load({ MsiApi.pdfOptions(projectId, nextPage) }) { response ->
            if (response.getLong("projectId") != projectId) {
                state("The server returned a different project. Please try again.", { fetch(0) })
                return@load
            }
            val activities = response.getJSONObject("activities")
            val parsed = ApiPage.parse(activities)
            if (nextPage == 0) entries.clear()
            parsed.content.forEach { entries[it.getLong("id")] = it }
            displayedEntries = entries.values.toList()
            // Stale selections are pruned only after the last page, because before that a missing
            // id may still appear on a later page.
            if (!parsed.hasNext) selected.retainAll(entries.keys)
            page.findViewWithTag<TextView>("pdf_project_name")
                .text = response.display("projectName")
            // The page number comes from the response, so "Load more" asks for the page after the
            // one actually returned.
            pageNumber = parsed.page
            hasNext = parsed.hasNext
            // The total counts the whole project, not just loaded entries, e.g. "3 of 120
            // activities selected" with 40 loaded.
            total = activities.getLong("totalElements")
            adapter.notifyDataSetChanged()
            update()
        }
    }

    private fun update() {
        summary.text = "${selected.size} of $total activities selected"
        // Empty state and "Load more" follow entries and hasNext, so they stay right after both a
        // fetch and a selection change.
        empty.visibility = if (entries.isEmpty()) View.VISIBLE else View.GONE
        more.visibility = if (hasNext) View.VISIBLE else View.GONE
        download.isEnabled = selected.isNotEmpty()
        download.text = if (selected.isEmpty()) "Download PDF" else "Download PDF (${selected.size})"
    }

    /**
     * Mode "wt" truncates the target, so overwriting a longer existing file leaves no trailing
     * bytes; a null stream becomes an IOException so it takes the failure path.
     */
    private fun savePdf(uri: Uri, file: DownloadedPdf) = request(true, {
        try {
            contentResolver.openOutputStream(uri, "wt")?.use { output -> 
                file.file.inputStream().use { input -> input.copyTo(output) } 
            } ?: throw IOException("Cannot open selected document.")
        } catch (exception: Exception) {
            // Remove the partially written document before reporting the failure
            runCatching { DocumentsContract.deleteDocument(contentResolver, uri) }
            throw exception
        } finally {
            // The cache copy is deleted whatever the outcome, since the saved document now holds
            // the content.
            file.file.delete()
        }
    }, {
        Toast.makeText(this, "PDF saved successfully", Toast.LENGTH_LONG).show()
        // Loads the list when it is still empty, as after a restored pending file.
        if (entries.isEmpty()) fetch(0)
    }) {
        AlertDialog.Builder(this).setTitle("Save failed")
            .setMessage("Could not save the PDF. Please choose another folder and try again.")
            .setPositiveButton("OK", null).show()
        // Same reload as on success, so a failed save still leaves a filled list.
        if (entries.isEmpty()) fetch(0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The pending file is saved only by name; onCreate rebuilds it under cacheDir and checks
        // it is still there.
        outState.putLongArray("selected", selected.toLongArray())
        pending?.let {
            outState.putString("pending_file", it.file.name)
            outState.putString("pending_name", it.filename)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // The temp file is deleted only on a real finish; on a configuration change it is kept for
        // the restored instance.
        if (isFinishing) pending?.file?.delete()
        super.onDestroy()
    }

    /**
     * Created with the activity, before onCreate hands it to the RecyclerView.
     */
    private val adapter = SelectionAdapter()

    private inner class SelectionAdapter : RecyclerView.Adapter<SelectionAdapter.Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val row = ui.row().apply {
                setPadding(ui.dp(8), ui.dp(12), ui.dp(12), ui.dp(12))
                background = ui.shape(Color.WHITE, 14, 0xFFEDF2FA.toInt())
                layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = ui.dp(8) }
            }
            val check = CheckBox(this@ActivityPdfExportActivity).apply { buttonTintList = ColorStateList.valueOf(ui.blue) }
            val title = ui.text("", 15f, bold = true)
            val status = ui.text("", 12f, ui.muted)
            row.addView(check)
            row.addView(ui.column().apply { addView(title); addView(status) }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            return Holder(row, check, title, status)
        }

        override fun getItemCount() = displayedEntries.size
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val activity = displayedEntries[position]
            val id = activity.getLong("id")
            holder.title.text = activity.getString("activityTitle")
            // Underscores become spaces, so IN_PROGRESS shows as "IN PROGRESS".
            holder.status.text = activity.text("status").replace('_', ' ')
            // Removing the recycled holder's listener first stops the isChecked assignment from
            // firing it with a previous row's id.
            holder.check.setOnCheckedChangeListener(null)
            holder.check.isChecked = id in selected
            // Selected rows get a tinted fill and blue border; the listener repeats this when the
            // box changes.
            holder.row.background = ui.shape(if (id in selected) 0xFFF0F6FF.toInt() else Color.WHITE, 16, if (id in selected) ui.blue else 0xFFE5EAF1.toInt())
            holder.check.contentDescription = "Select ${activity.getString("activityTitle")}"
            holder.check.setOnCheckedChangeListener { view, checked ->
                if (checked && id !in selected && selected.size >= 1000) {
                    view.isChecked = false
                    Toast.makeText(this@ActivityPdfExportActivity, "Select up to 1000 activities.", Toast.LENGTH_SHORT).show()
                } else {
                    if (checked) selected.add(id) else selected.remove(id)
                }
                holder.row.background = ui.shape(
                    if (id in selected) 0xFFF0F6FF.toInt() else Color.WHITE,
                    16,
                    if (id in selected) ui.blue else 0xFFE5EAF1.toInt(),
                )
                // Keeps the summary count and download button in step with each toggle.
                update()
            }
            // Tapping the row toggles the checkbox, so row taps go through the same listener and
            // 1000 cap.
            holder.row.setOnClickListener { holder.check.isChecked = !holder.check.isChecked }
        }

        inner class Holder(val row: LinearLayout, val check: CheckBox, val title: TextView, val status: TextView) : RecyclerView.ViewHolder(row)
    }
}
