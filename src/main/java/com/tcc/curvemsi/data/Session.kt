/*
 * Keeps the signed-in LoginSession in SharedPreferences, so it lasts across app restarts until it
 * expires or is cleared.
 */
package com.tcc.curvemsi.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * initialize must run before current, isAdmin, save or clear, since preferences is lateinit and
 * reading it unset throws.
 */
object Session {
    private lateinit var preferences: SharedPreferences

    fun initialize(context: Context) {
        preferences = context.getSharedPreferences("msi_session", Context.MODE_PRIVATE)
    }

    // Null when there is no session or it has expired.
    val current: LoginSession?
        get() = preferences.getString("session", null)?.let { JSONObject(it) }?.let { json ->
            LoginSession(
                json.getString("token"), Role.valueOf(json.getString("role")), json.getLong("userId"),
                json.getString("name"), json.getString("email"),
                json.getJSONArray("projectIds").let { ids -> (0 until ids.length()).map { ids.getLong(it) }.toSet() },
                json.getLong("expiresAt")
            )
        }?.takeIf { it.expiresAt > System.currentTimeMillis() }

    /**
     * Reads and parses the stored JSON on each access, so an expired admin session reads as false.
     */
    val isAdmin: Boolean get() = current?.role == Role.ADMIN

    fun save(session: LoginSession) {
        // Writes the same keys that current reads back; a key left out here makes getString or
        // getLong throw there.
        val json = JSONObject().put("token", session.token).put("role", session.role.name).put("userId", session.userId)
            .put("name", session.name).put("email", session.email).put("projectIds", JSONArray(session.projectIds))
            .put("expiresAt", session.expiresAt)
        // apply writes to disk in the background, but the in-memory preferences hold the new value
        // at once, so current sees it straight away.
        preferences.edit().putString("session", json.toString()).apply()
    }

    fun clear() {
        // Removes only the session entry; an expired session is never removed, it just reads as
        // null.
        preferences.edit().remove("session").apply()
    }
}
