/*
 * The launcher: lists the projects, filtered by the search box, and opens sign-in for the tapped one.
 */
package com.tcc.curvemsi.ui

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.activity.enableEdgeToEdge
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tcc.curvemsi.R
import com.tcc.curvemsi.adapter.Project
import com.tcc.curvemsi.adapter.ProjectAdapter
import com.tcc.curvemsi.data.MsiApi
import com.tcc.curvemsi.data.text

class ProjectSelectionActivity : ApiActivity() {
    /**
     * The full list from the last load; filter always works from it, so clearing the search brings
     * back every project.
     */
    private var projects = emptyList<Project>()
    private lateinit var search: EditText
    /**
     * Passes the project's id and name as the project_id and project_name extras that ApiActivity
     * reads.
     */
    private val adapter = ProjectAdapter(emptyList()) { project ->
        startActivity(Intent(this, LoginActivity::class.java).putExtra("project_id", project.id).putExtra("project_name", project.name))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_project_selection)
        insets(findViewById(R.id.projectRoot))
        search = findViewById(R.id.etSearch)
        // Filters on every edit; until the load finishes projects is empty, so the list stays
        // empty.
        search.doAfterTextChanged { filter() }
        findViewById<RecyclerView>(R.id.rvProjects).apply {
            layoutManager = LinearLayoutManager(this@ProjectSelectionActivity)
            adapter = this@ProjectSelectionActivity.adapter
        }
        load({ MsiApi.projects() }) { list ->
            projects = list.map { json ->
                val name = json.text("projectName")
                // Initials are the upper-cased first letters of the first two words: "skyline
                // residency tower" gives "SR", a one-word name gives one letter and a blank name
                // gives "".
                Project(name, name.split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { it.first().uppercase() }, json.getLong("id"), json.text("status"))
            }
            filter()
        }
    }

    /**
     * Case-insensitive substring match on the trimmed query; an empty query matches every name.
     */
    private fun filter() = adapter.updateProjects(projects.filter { it.name.contains(search.text.toString().trim(), true) })
}
