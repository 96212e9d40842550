/*
 * Splits free-text unit numbers into a list with no duplicates, stores them as a JSON array, and
 * reads an activity's unitNumbers array back into text for display.
 */
package com.tcc.curvemsi.data

import org.json.JSONArray
import org.json.JSONObject

object ActivityUnitNumbers {
    /**
     * Runs of commas, semicolons or line breaks all count as one separator, so "A1; A2,\n A1"
     * gives [A1, A2].
     */
    fun parse(input: String): List<String> = input
        .split(Regex("[,;\\r\\n]+"))
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .distinct()

    fun toJson(input: String): JSONArray = JSONArray(parse(input))

    /**
     * Blank entries are dropped, and a missing or all-blank array shows "Not provided".
     */
    fun display(activity: JSONObject): String =
        activity.optJSONArray("unitNumbers")
            ?.let { array -> (0 until array.length()).map { array.optString(it) }.filter { it.isNotBlank() }.joinToString(", ") }
            ?.takeIf { it.isNotBlank() }
            ?: "Not provided"
}
