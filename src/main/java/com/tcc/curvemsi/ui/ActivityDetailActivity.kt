/*
 * Shows one activity fetched from the project API, using the id passed in the launching intent.
 * onCreate builds the layout and the back and edit buttons, while onResume reloads the record each
 * time the screen comes back, so changes made in EditActivity appear. The load callback fills
 * every field from the returned JSON object, formatting dates, duration, progress and status.
 */
package com.tcc.curvemsi.ui

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.enableEdgeToEdge

import com.tcc.curvemsi.R
import com.tcc.curvemsi.data.ActivityUnitNumbers
import com.tcc.curvemsi.data.ApiDates
import com.tcc.curvemsi.data.MsiApi
import com.tcc.curvemsi.data.Role
import com.tcc.curvemsi.data.Session
import com.tcc.curvemsi.data.display
import com.tcc.curvemsi.data.text
import com.tcc.curvemsi.model.ActivityStatus

import kotlin.math.roundToInt

import org.json.JSONObject

class ActivityDetailActivity : ApiActivity() {
    /**
     * A missing extra reads as 0, which onResume treats as an absent id.
     */
    private val activityId: Long get() = intent.getLongExtra("activity_id", 0L)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_detail)
        insets(findViewById(R.id.activityDetailRoot))
        // If requireProject() reports false, no buttons are wired.
        if (!requireProject()) return
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnEdit).apply {
            visibility = if (Session.isAdmin) View.VISIBLE else View.GONE
            setOnClickListener {
                // Admin status is checked again at click time, not only when visibility was set.
                if (Session.isAdmin) navigate(EditActivity::class.java, activityId)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (activityId <= 0L) {
            state("Activity ID is missing.", null)
            return
        }
        // Staff users and users not allowed this project get no request and an unfilled screen.
        if (Session.current?.allowsProject(projectId) != true || Session.current?.role == Role.STAFF) return
        load({ MsiApi.get("$apiPath/activities/$activityId") }) { activity: JSONObject ->
            fun setTextField(id: Int, name: String) { findViewById<TextView>(id).text = activity.display(name) }
            fun setDateField(id: Int, name: String) { findViewById<TextView>(id).text = ApiDates.display(activity.text(name)) }
            setTextField(R.id.tvTitle, "activityTitle")
            setTextField(R.id.tvDescription, "description")
            findViewById<TextView>(R.id.tvUnitNumbers).text = ActivityUnitNumbers.display(activity)
            setTextField(R.id.tvLastReport, "latestWorkUpdate")
            setTextField(R.id.tvContractor, "contractorName")
            setTextField(R.id.tvRemark, "remark")
            setDateField(R.id.tvStartDate, "startDate")
            setDateField(R.id.tvLastDate, "lastReportDate")
            setDateField(R.id.tvExtendedDate, "extendedDate")
            // A null or absent durationDays shows "Not provided" instead of throwing.
            findViewById<TextView>(R.id.tvDuration).text = if (activity.isNull("durationDays")) "Not provided" else "${activity.getInt("durationDays")} Days"
            // An empty contractor name yields the dash.
            findViewById<TextView>(R.id.tvContractorInitial).text = activity.text("contractorName").firstOrNull()?.uppercase() ?: "—"
            // Clamped so 130 shows 100%; a missing value shows 0%.
            val progress = activity.optDouble("progress", 0.0).coerceIn(0.0, 100.0)
            // 42.0 shows "42%", while 42.5 stays "42.5%".
            findViewById<TextView>(R.id.tvProgress).text = "${progress.toString().removeSuffix(".0")}%"
            // The ring takes a whole number, so 42.5 becomes 43.
            findViewById<ProgressBar>(R.id.progressCircle).progress = progress.roundToInt()
            // The status string must exactly match a constant name such as "IN_PROGRESS", or
            // valueOf throws.
            val status = ActivityStatus.valueOf(activity.getString("status"))
            findViewById<TextView>(R.id.tvStatus).apply {
                text = status.label; setTextColor(status.textColor); background = ProjectScreenUi(this@ActivityDetailActivity).shape(status.bgColor, 20)
            }
        }
    }
}
