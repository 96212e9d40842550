/*
 * The backend's calls, on the paths the app and its backend share. Every call but the project list
 * and login sends the session's token. The base URL is BuildConfig.MSI_BASE_URL unless the system
 * property msi.base.url points it elsewhere.
 */
package com.tcc.curvemsi.data

import com.tcc.curvemsi.BuildConfig
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

object MsiApi {
    private val transport get() = ApiTransport(System.getProperty("msi.base.url") ?: BuildConfig.MSI_BASE_URL)

    private val token: String
        get() = Session.current?.token ?: throw ApiException(401, "Session expired or invalid credentials. Please sign in again.")

    fun projects(): List<JSONObject> = (transport.request("GET", "/api/projects") as JSONArray).objects()

    fun login(account: String, password: String, projectId: Long): LoginSession = LoginSession.parse(
        transport.request(
            "POST", "/api/auth/login",
            body = JSONObject().put("login", account).put("password", password).put("projectId", projectId)
        ) as JSONObject,
        account
    )

    fun request(method: String, path: String, body: JSONObject? = null): Any = transport.request(method, path, token, body)

    fun get(path: String): JSONObject = request("GET", path) as JSONObject

    fun page(path: String, page: Int): ApiPage = ApiPage.parse(get("$path?page=$page"))

    fun requireAdmin() {
        if (!Session.isAdmin) {
            throw ApiException(403, "Access denied. This account does not have permission for this project or action.")
        }
    }

    fun pdfOptions(projectId: Long, page: Int): JSONObject = get("/api/projects/$projectId/activities/pdf-options?page=$page")

    fun downloadActivityPdf(projectId: Long, activityIds: List<Long>, file: File): DownloadedPdf = transport.downloadPdf(
        "/api/projects/$projectId/activities/pdf", token,
        JSONObject().put("projectId", projectId).put("activityIds", JSONArray(activityIds)), file
    )
}
