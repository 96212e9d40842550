/*
 * Holds one page of paged API results read from JSON, where hasNext checks both the last flag and
 * the page count.
 */
package com.tcc.curvemsi.data

import org.json.JSONObject

data class ApiPage(
    val content: List<JSONObject>,
    val page: Int,
    val totalPages: Int,
    val last: Boolean
) {
    /**
     * Page numbers count from zero here, so page 1 of 3 pages has a next page and page 2 does not.
     */
    val hasNext: Boolean get() = !last && page + 1 < totalPages

    companion object {
        fun parse(json: JSONObject) = ApiPage(
            content = json.getJSONArray("content").objects(),
            page = json.getInt("page"),
            totalPages = json.getInt("totalPages"),
            last = json.getBoolean("last")
        )
    }
}
