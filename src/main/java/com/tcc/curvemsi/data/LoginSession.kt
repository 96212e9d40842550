/*
 * Holds a signed-in session built from a login response and answers which projects it may open.
 * `parse` reads the token, role, user id, name, email, project ids and lifetime from the JSON.
 * `allowsProject` then checks ids against the role and that project set.
 */
package com.tcc.curvemsi.data

import org.json.JSONException
import org.json.JSONObject

data class LoginSession(
    val token: String,
    val role: Role,
    val userId: Long,
    val name: String,
    val email: String,
    val projectIds: Set<Long>,
    val expiresAt: Long,
) {
    /**
     * Ids of zero or below are refused even for `ADMIN`. Other roles need the id listed in
     * `projectIds`.
     */
    fun allowsProject(id: Long): Boolean =
        id > 0 && (role == Role.ADMIN || projectIds.contains(id))

    companion object {
        // A missing or mistyped field throws `JSONException`. A blank token fails `require` with
        // `IllegalArgumentException`, and a role name matching no `Role` constant makes `valueOf`
        // throw.
        @Throws(JSONException::class)
        fun parse(
            json: JSONObject,
            email: String,
            now: Long = System.currentTimeMillis()
        ): LoginSession {
            val projectJson = json.getJSONArray("projectIds")
            // `optString` gives an empty string for a missing key, which becomes null here so the
            // fallback applies.
            val responseEmail = json.optString("email").takeIf(String::isNotBlank)
            // The entered login is only used as a fallback when it looks like an e-mail address
            val fallbackEmail = email.takeIf { it.contains('@') }
            return LoginSession(
                token = json.getString("token").also { require(it.isNotBlank()) },
                role = Role.valueOf(json.getString("role")),
                userId = json.getLong("userId"),
                name = json.getString("name"),
                email = responseEmail ?: fallbackEmail.orEmpty(),
                projectIds = buildSet {
                    // Repeated ids in the array collapse into one set entry.
                    for (index in 0 until projectJson.length()) {
                        add(projectJson.getLong(index))
                    }
                },
                expiresAt = now + json.getLong("expiresInSeconds") * 1_000
            )
        }
    }
}
