/*
 * JSON helpers the screens share.
 */
package com.tcc.curvemsi.data

import org.json.JSONArray
import org.json.JSONObject

// The value as text, or "" when it is missing or null.
fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)

// The text, or "Not provided" when it is blank.
fun JSONObject.display(key: String): String = text(key).ifBlank { "Not provided" }

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

// A copy holding just those of the keys that are present.
fun JSONObject.only(vararg keys: String): JSONObject =
    JSONObject().also { copy -> keys.filter { has(it) }.forEach { copy.put(it, get(it)) } }
