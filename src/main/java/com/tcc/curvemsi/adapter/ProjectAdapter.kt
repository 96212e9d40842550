/*
 * Binds Project values to selectable rows showing initials, name and status, and passes the tapped
 * Project to onClick. The list is replaced wholesale through updateProjects rather than edited
 * item by item.
 */
package com.tcc.curvemsi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tcc.curvemsi.R

class ProjectAdapter(
    private var projects: List<Project>,
    private val onClick: (Project) -> Unit
) :
    RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder>() {

    class ProjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvInitials: TextView = itemView.findViewById(R.id.tvInitials)
        val tvProjectName: TextView = itemView.findViewById(R.id.tvProjectName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_project_select, parent, false)
        return ProjectViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
        val projeto = projects[position]
        holder.tvInitials.text = projeto.initials
        holder.tvProjectName.text = projeto.name
        // Status view is looked up on every bind instead of being held by the holder; underscores
        // become spaces, so IN_PROGRESS displays as IN PROGRESS.
        holder.itemView.findViewById<TextView>(R.id.tvProjectStatus).text = projeto.status.replace('_',' ')
        holder.itemView.setOnClickListener { onClick(projeto) }
    }

    override fun getItemCount() = projects.size

    /**
     * Keeps the caller's list itself rather than a copy, and signals a full refresh because no
     * difference between old and new lists is computed.
     */
    fun updateProjects(newProjects: List<Project>) {
        projects = newProjects
        notifyDataSetChanged()
    }
}
