/*
 * Holds one activity's text, date strings and status; id defaults to zero.
 */
package com.tcc.curvemsi.model

data class ActivityModel(
    val title: String,
    val description: String,
    val startDate: String,
    val endDate: String,
    val status: ActivityStatus,
    val id: Long = 0
)
