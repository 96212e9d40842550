/*
 * Shows ActivityModel items as rows with a colored status badge and supports in-place search. The
 * caller's list is the visible list and is mutated directly, while a private copy holds every
 * item. Add and delete keep both lists in step, and search rebuilds the visible list from the
 * copy.
 */
package com.tcc.curvemsi.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tcc.curvemsi.R
import com.tcc.curvemsi.model.ActivityModel

class ActivityAdapter(
    private val activities: MutableList<ActivityModel>,
    private val onActivityClick: (ActivityModel) -> Unit,
    private val onActivityDelete: (ActivityModel) -> Unit,
    private val allowDelete: Boolean = false // Parâmetro para controlar exclusão
) : RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder>() {

    /**
     * Master copy of every item that searchActivities filters from, so addActivity and
     * deleteActivity must keep it in step with activities.
     */
    private val allActivities = activities.toMutableList()

    inner class ActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvActivityTitle: TextView = itemView.findViewById(R.id.tvActivityTitle)
        val tvActivityDescription: TextView = itemView.findViewById(R.id.tvActivityDescription)
        val tvActivityStatus: TextView = itemView.findViewById(R.id.tvActivityStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_activity, parent, false)
        return ActivityViewHolder(view)
    }

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        val activity = activities[position]
        holder.tvActivityTitle.text = activity.title
        holder.tvActivityDescription.text = activity.description
        holder.tvActivityStatus.text = activity.status.label
        holder.tvActivityStatus.setTextColor(activity.status.textColor)

        // Badge corner radius is 20dp converted to pixels, e.g. 40px at density 2.0; a fresh
        // drawable per bind keeps each row's color separate.
        val cornerRadius = 20f * holder.itemView.resources.displayMetrics.density
        holder.tvActivityStatus.background = GradientDrawable().apply {
            setCornerRadius(cornerRadius)
            setColor(activity.status.bgColor)
        }

        // Clique normal
        holder.itemView.setOnClickListener {
            onActivityClick(activity)
        }

        // Só ativa exclusão por clique longo se permitido
        if (allowDelete) {
            holder.itemView.setOnLongClickListener {
                onActivityDelete(activity)
                // Returning true consumes the long press so the ordinary click listener does not
                // also fire.
                true
            }
        } else {
            holder.itemView.setOnLongClickListener(null)
        }
    }

    override fun getItemCount(): Int = activities.size

    fun addActivity(activity: ActivityModel) {
        // Inserted at the top of both lists, and shown immediately even while a search filter is
        // active.
        allActivities.add(0, activity)
        activities.add(0, activity)
        notifyItemInserted(0)
    }

    fun deleteActivity(activity: ActivityModel) {
        allActivities.remove(activity)
        // The item always leaves the master list, but a removal is notified only if it is
        // currently visible under the filter.
        val pos = activities.indexOf(activity)
        if (pos != -1) {
            activities.removeAt(pos)
            notifyItemRemoved(pos)
        }
    }

    fun searchActivities(query: String) {
        // Trimmed, case-insensitive substring match over title, description, both dates and status
        // label; a blank query restores every item.
        val q = query.trim()
        activities.clear()
        if (q.isEmpty()) {
            activities.addAll(allActivities)
        } else {
            val filtered = allActivities.filter {
                it.title.contains(q, true) ||
                        it.description.contains(q, true) ||
                        it.startDate.contains(q, true) ||
                        it.endDate.contains(q, true) ||
                        it.status.label.contains(q, true)
            }
            activities.addAll(filtered)
        }
        // Any number of rows may have changed, so a full refresh is used instead of per-item
        // notifications.
        notifyDataSetChanged()
    }
}
