/*
 * JSON helpers the screens share; each value serves both `text(json, "key")` and `json.text("key")`.
 */
package com.tcc.curvemsi.data

import org.json.JSONArray
import org.json.JSONObject

// The value as text, or "" when it is missing or null.
val text: JSONObject.(String) -> String = { key -> if (isNull(key)) "" else optString(key) }

// The text, or "Not provided" when it is blank.
val display: JSONObject.(String) -> String = { key -> text(key).ifBlank { "Not provided" } }

val objects: JSONArray.() -> List<JSONObject> = { (0 until length()).map { getJSONObject(it) } }

// A copy holding just those of the keys that are present.
fun JSONObject.only(vararg keys: String): JSONObject =
    JSONObject().also { copy -> keys.filter { has(it) }.forEach { copy.put(it, get(it)) } }
