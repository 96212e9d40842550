/*
 * Shows the current project's activities as a paged, searchable list. fetch loads one page from
 * the project's activities endpoint into rows. It replaces rows for page 0 and appends for later
 * pages, then records currentPage and hasNext and calls render. render filters rows by the search
 * text, rebuilds the adapter, and shows or hides the empty-state label and the load-more footer.
 * onResume restarts from page 0, and only admins get the add and delete actions.
 */
package com.tcc.curvemsi.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.tcc.curvemsi.R
import com.tcc.curvemsi.adapter.ActivityAdapter
import com.tcc.curvemsi.data.MsiApi
import com.tcc.curvemsi.data.Session
import com.tcc.curvemsi.data.text
import com.tcc.curvemsi.model.ActivityModel
import com.tcc.curvemsi.model.ActivityStatus

class DashboardActivity : ApiActivity() {
    private val rows = mutableListOf<ActivityModel>()
    private var currentPage = 0
    private var hasNext = false
    private lateinit var recycler: RecyclerView
    private lateinit var search: EditText
    private lateinit var empty: TextView
    private lateinit var footer: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        // If requireProject fails, onCreate stops here and the lateinit views stay unset, which is
        // why onResume checks whether recycler is initialized.
        super.onCreate(savedInstanceState); enableEdgeToEdge(); WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false; setContentView(R.layout.activity_dashboard); if (!requireProject()) return
        insets(findViewById(R.id.header), bottom = false)
        insets(findViewById(R.id.scrollView), false)
        findViewById<View>(R.id.btnDashboardBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvProjectName).text = intent.getStringExtra("project_name").orEmpty()
        findViewById<TextView>(R.id.tvHello).setText(R.string.dashboard_heading); findViewById<View>(R.id.ivProfile).setOnClickListener { navigate(ProfileActivity::class.java) }
        findViewById<View>(R.id.btnAddActivity).apply {
            visibility = if (Session.isAdmin) View.VISIBLE else View.GONE
            setOnClickListener { if (Session.isAdmin) navigate(EditActivity::class.java) }
        }
        findViewById<View>(R.id.btnDownload).setOnClickListener { navigate(ActivityPdfExportActivity::class.java) }
        recycler = findViewById(R.id.recyclerActivities); recycler.layoutManager = LinearLayoutManager(this)
        search = findViewById<EditText>(R.id.etSearchActivity).apply { setHint(R.string.dashboard_search); addTextChangedListener(object : TextWatcher { override fun afterTextChanged(s: Editable?) = render(); override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}; override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {} }) }
        // The empty label and the load-more button are added to the RecyclerView's parent, so they
        // appear after the list in that layout.
        val parent = recycler.parent as LinearLayout
        val ui = ProjectScreenUi(this)
        empty = ui.text("", 14f, ui.muted).apply { gravity = Gravity.CENTER; setPadding(ui.dp(16), ui.dp(28), ui.dp(16), ui.dp(28)) }; parent.addView(empty)
        footer = MaterialButton(this).apply { text = "Load more activities"; isAllCaps = false; minimumHeight = ui.dp(48); cornerRadius = ui.dp(12); setOnClickListener { fetch(currentPage + 1) } }; parent.addView(footer)
    }
    /**
     * Reloading from page 0 on every resume picks up edits and deletions made on other screens,
     * but it drops any extra pages loaded with the footer.
     */
    override fun onResume() { super.onResume(); if (::recycler.isInitialized) fetch(0) }
    private fun fetch(page: Int) {
        load({ MsiApi.page("$apiPath/activities", page) }) {
            // Only append activities whose id is not already loaded
            if (page == 0) rows.clear(); rows += it.content.map { o -> ActivityModel(o.getString("activityTitle"), o.text("description"), o.text("startDate"), o.text("endDate"), ActivityStatus.valueOf(o.getString("status")), o.getLong("id")) }.filterNot { n -> rows.any { i -> i.id == n.id } }
            // it.page comes from the response, so the footer's next request follows the server's
            // page number.
            currentPage = it.page; hasNext = it.hasNext; render()
        }
    }
    private fun render() {
        // Search matches only the title or description of rows already loaded, and an empty query
        // matches every row.
        val q = search.text.toString().trim(); val list = rows.filter { it.title.contains(q, ignoreCase = true) || it.description.contains(q, ignoreCase = true) }.toMutableList()
        // The adapter is rebuilt on each call; delete first asks for confirmation, and after the
        // DELETE succeeds the list reloads from page 0.
        recycler.adapter = ActivityAdapter(list, { navigate(ActivityDetailActivity::class.java, it.id) }, { activity -> if (Session.isAdmin) AlertDialog.Builder(this).setTitle("Delete activity?").setMessage(activity.title).setNegativeButton("Cancel", null).setPositiveButton("Delete") { _, _ -> mutate({ MsiApi.requireAdmin(); MsiApi.request("DELETE", "$apiPath/activities/${activity.id}") }) { fetch(0) } }.show() }, Session.isAdmin)
        // The label distinguishes nothing loaded from a query that matches none of the loaded
        // rows.
        empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE; empty.text = if (rows.isEmpty()) "No activities available" else "No matches in loaded activities"
        // currentPage is zero-based, so after page 0 the button reads page 2 and fetches page 1.
        footer.visibility = if (hasNext) View.VISIBLE else View.GONE; footer.text = "Load more activities (page ${currentPage + 2})"
    }
}
