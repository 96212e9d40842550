/*
 * Stand-in for the CurveMSI backend, which cannot be had here: a small working server for the
 * app's HTTP/JSON contract (shared PROJECT.md), on the JDK's com.sun.net.httpserver, with its state
 * in memory and seeded at start. It checks tokens (401), roles and projects (403), records (404) and
 * input (400), pages lists with ?page=n, and writes real PDFs with PDFBox. Start it alone with the
 * README's command, or in-process from tests with MsiBackend().start().
 */
package com.tcc.curvemsi.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.UUID
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.json.JSONArray
import org.json.JSONObject

class MsiBackend(port: Int = 0, private val tokenSeconds: Long = 3600) {
    private class Account(val id: Long, val login: String, var password: String, val role: String, var name: String, val phone: String, val projectIds: List<Long>)
    private class Failure(val status: Int, message: String) : Exception(message)
    private class Pdf(val bytes: ByteArray, val filename: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"
    private val pageSize = 5
    private var nextId = 100L
    private val tokens = mutableMapOf<String, Pair<Account, Long>>()
    private val accounts = listOf(
        Account(1, "admin@curvemsi.example", "Admin@123", "ADMIN", "Asha Admin", "+91 90000 00001", listOf()),
        Account(2, "client@curvemsi.example", "Client@123", "CLIENT", "Carlos Client", "+91 90000 00002", listOf(1, 2)),
        Account(3, "staff@curvemsi.example", "Staff@123", "STAFF", "Sita Staff", "+91 90000 00003", listOf(1, 3)),
    )
    private val projects = linkedMapOf<Long, JSONObject>()
    private val activities = mutableMapOf<Long, MutableList<JSONObject>>()
    private val contacts = mutableMapOf<Long, MutableList<JSONObject>>()
    private val info = mutableMapOf<Long, JSONObject>()
    private val reports = mutableListOf<JSONObject>()
    private val statuses = listOf("PLANNING", "IN_PROGRESS", "ON_HOLD", "COMPLETED", "CANCELLED")

    init {
        listOf("Skyline Residency" to "IN_PROGRESS", "Harbor Commercial Hub" to "PLANNING", "Green Valley Institute" to "ON_HOLD")
            .forEachIndexed { index, (name, status) ->
                val id = index + 1L
                projects[id] = JSONObject().put("id", id).put("projectName", name).put("status", status)
                    .put("projectLocation", "Sector ${id * 10}, Noida").put("projectDescription", "$name construction works")
                    .put("startDate", "2026-0$id-01").put("endDate", "2027-0$id-01").put("durationDays", 365).put("completionPercentage", 40 - index * 15)
                activities[id] = mutableListOf(); contacts[id] = mutableListOf()
            }
        (1..7).forEach { n ->
            activities.getValue(1).add(JSONObject().put("id", nextId++).put("activityTitle", "Tower $n works").put("description", "Floor slabs for tower $n")
                .put("progress", n * 12).put("startDate", "2026-02-0$n").put("endDate", "2026-03-0$n").put("durationDays", 28)
                .put("lastReportDate", "2026-02-1$n").put("extendedDate", JSONObject.NULL).put("latestWorkUpdate", "Shuttering done on level $n")
                .put("remark", "On schedule").put("contractorName", "Builder $n Pvt Ltd").put("status", statuses[n % 5]).put("unitNumbers", JSONArray(listOf("T$n-101", "T$n-102"))))
            contacts.getValue(1).add(JSONObject().put("id", nextId++).put("teamName", listOf("Meera Rao", "Vikram Shah", "Anil Kumar", "Rita Das", "Om Prakash", "Neha Jain", "Ravi Teja")[n - 1])
                .put("position", listOf("PMC Lead", "Architect", "Developer Manager", "Site Engineer", "PMC Planner", "Senior Architect", "Safety Officer")[n - 1]).put("number", "+91 98765 4321$n"))
            reports.add(JSONObject().put("id", n.toLong()).put("staffId", 3).put("projectName", projects.getValue(if (n % 2 == 0) 3 else 1).getString("projectName"))
                .put("reportDate", "2026-04-0$n").put("status", if (n == 1) "DRAFT" else "SUBMITTED").put("workCompleted", "Report $n work")
                .put("progressDescription", "Report $n progress").put("remarks", "Report $n remarks"))
        }
        listOf("Lobby fit-out" to "PLANNING", "Parking deck" to "IN_PROGRESS").forEach { (title, status) ->
            activities.getValue(2).add(JSONObject().put("id", nextId++).put("activityTitle", title).put("description", "$title for the hub").put("progress", 10).put("status", status))
        }
        info[1] = JSONObject().put("architectName", "Studio Arc LLP").put("architectDescription", "Master planning and facade design").put("architectNumber", "+91 99887 76655")
            .put("architectEmail", "studio@arc.example").put("architectLocation", "Noida").put("developerName", "Prime Builders").put("developerDescription", "Civil and structural works")
            .put("developerNumber", "+91 91234 56789").put("developerEmail", "build@prime.example").put("developerLocation", "Greater Noida")
        server.createContext("/") { exchange -> handle(exchange) }
        server.executor = null
    }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (status, reply) = try {
            200 to route(exchange.requestMethod, exchange.requestURI.path.trimEnd('/').split("/").drop(1), exchange)
        } catch (failure: Failure) {
            failure.status to JSONObject().put("message", failure.message)
        } catch (error: Exception) {
            400 to JSONObject().put("message", "Invalid request: ${error.message}")
        }
        val body = if (reply is Pdf) reply.bytes else reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", if (reply is Pdf) "application/pdf" else "application/json")
        if (reply is Pdf) exchange.responseHeaders.add("Content-Disposition", "attachment; filename=\"${reply.filename}\"")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun route(method: String, path: List<String>, exchange: HttpExchange): Any {
        val body by lazy { exchange.requestBody.readBytes().decodeToString().ifBlank { "{}" }.let(::JSONObject) }
        val page = exchange.requestURI.query?.substringAfter("page=", "0")?.substringBefore('&')?.toInt() ?: 0
        if (path == listOf("api", "projects") && method == "GET") {
            return JSONArray(projects.values.map { JSONObject().put("id", it.get("id")).put("projectName", it.get("projectName")).put("status", it.get("status")) })
        }
        if (path == listOf("api", "auth", "login") && method == "POST") return login(body)
        val account = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
            ?.takeIf { it.second > System.currentTimeMillis() }?.first ?: throw Failure(401, "Sign in again.")
        fun role(vararg roles: String) { if (account.role !in roles) throw Failure(403, "Not allowed for ${account.role}.") }
        return when {
            path.getOrNull(1) == "projects" && path.size >= 3 -> project(method, path.drop(2), account, page) { body }
            path.getOrNull(1) == "staff" -> { role("STAFF"); staff(method, path.drop(2), account, page) }
            path.take(3) == listOf("api", "client", "me") -> { role("CLIENT"); client(method, path.drop(3), account) { body } }
            else -> throw Failure(404, "No such path.")
        }
    }

    private fun login(body: JSONObject): JSONObject {
        val account = accounts.firstOrNull { it.login.equals(body.optString("login"), true) && it.password == body.optString("password") }
            ?: throw Failure(401, "Wrong account or password.")
        val projectId = body.optLong("projectId")
        if (projectId !in projects || (account.role != "ADMIN" && projectId !in account.projectIds)) throw Failure(403, "No access to this project.")
        val token = UUID.randomUUID().toString()
        tokens[token] = account to System.currentTimeMillis() + tokenSeconds * 1000
        return JSONObject().put("token", token).put("role", account.role).put("userId", account.id).put("name", account.name)
            .put("email", account.login).put("projectIds", JSONArray(account.projectIds)).put("expiresInSeconds", tokenSeconds)
    }

    private fun pageOf(items: List<JSONObject>, page: Int): JSONObject {
        val totalPages = maxOf(1, (items.size + pageSize - 1) / pageSize)
        return JSONObject().put("content", JSONArray(items.drop(page * pageSize).take(pageSize))).put("page", page)
            .put("totalPages", totalPages).put("last", page >= totalPages - 1).put("totalElements", items.size)
    }

    private fun text(body: JSONObject, key: String, max: Int = 255) = body.optString(key).trim().also {
        if (it.isBlank() || it.length > max) throw Failure(400, "$key is required (up to $max characters).")
    }

    // A yyyy-MM-dd date, or null when absent.
    private fun date(body: JSONObject, key: String): LocalDate? = body.optString(key).takeIf { !body.isNull(key) && it.isNotBlank() }
        ?.let { runCatching { LocalDate.parse(it) }.getOrElse { throw Failure(400, "$key must be a yyyy-MM-dd date.") } }

    private fun checkRange(body: JSONObject, start: String, end: String) {
        val from = date(body, start); val to = date(body, end)
        if (from != null && to != null && to < from) throw Failure(400, "$end must be on or after $start.")
    }

    private fun checkPercent(body: JSONObject, key: String) {
        if (body.has(key) && body.optDouble(key, -1.0) !in 0.0..100.0) throw Failure(400, "$key must be from 0 to 100.")
    }

    private fun project(method: String, path: List<String>, account: Account, page: Int, body: () -> JSONObject): Any {
        val id = path[0].toLongOrNull() ?: throw Failure(404, "No such project.")
        if (account.role == "STAFF" || (account.role == "CLIENT" && id !in account.projectIds)) throw Failure(403, "No access to this project.")
        val project = projects[id] ?: throw Failure(404, "No such project.")
        if (method != "GET" && path.last() != "pdf" && account.role != "ADMIN") throw Failure(403, "Only an administrator can change this.")
        val rest = path.drop(1)
        return when (rest.firstOrNull()) {
            null -> if (method == "PUT") body().let { edit ->
                text(edit, "projectName"); checkPercent(edit, "completionPercentage"); checkRange(edit, "startDate", "endDate")
                listOf("projectName", "status", "projectLocation", "projectDescription", "startDate", "endDate", "durationDays", "completionPercentage")
                    .forEach { if (edit.has(it)) project.put(it, edit.get(it)) }
                project
            } else project
            "activities" -> activities(method, rest.drop(1), project, page, body)
            "team-contacts" -> records(method, rest.drop(1), contacts.getValue(id), page, body) { contact ->
                listOf("teamName", "position").forEach { text(contact, it) }
                if (text(contact, "number").count(Char::isDigit) !in 7..15) throw Failure(400, "number must have 7 to 15 digits.")
            }
            "info" -> {
                if (account.role != "ADMIN") throw Failure(403, "Only an administrator can read this.")
                if (method == "PUT") info.getOrPut(id) { JSONObject() }.also { current -> body().let { edit -> edit.keys().forEach { current.put(it, edit.get(it)) } } }
                else info[id] ?: throw Failure(404, "No project info yet.")
            }
            "architect", "developer" -> info[id]?.let { all ->
                JSONObject().apply { listOf("name", "description", "number", "email", "location").forEach { put(it, all.opt(rest[0] + it.replaceFirstChar(Char::uppercaseChar))) } }
            }?.takeIf { it.optString("name").isNotBlank() } ?: throw Failure(404, "No ${rest[0]} for this project.")
            else -> throw Failure(404, "No such path.")
        }
    }

    private fun activities(method: String, path: List<String>, project: JSONObject, page: Int, body: () -> JSONObject): Any {
        val list = activities.getValue(project.getLong("id"))
        return when (path.firstOrNull()) {
            "pdf-options" -> JSONObject().put("projectId", project.get("id")).put("projectName", project.get("projectName")).put("activities", pageOf(list, page))
            "pdf" -> {
                val request = body()
                val ids = request.getJSONArray("activityIds").let { ids -> (0 until ids.length()).map { ids.getLong(it) } }
                val chosen = list.filter { it.getLong("id") in ids }
                if (request.optLong("projectId") != project.getLong("id") || chosen.isEmpty()) throw Failure(400, "Choose activities of this project.")
                pdf(project, chosen)
            }
            else -> records(method, path, list, page, body) { activity ->
                text(activity, "activityTitle"); checkPercent(activity, "progress"); checkRange(activity, "startDate", "endDate")
                date(activity, "lastReportDate"); date(activity, "extendedDate")
                if (activity.optString("status") !in statuses) throw Failure(400, "status is not known.")
            }
        }
    }

    // A paged list with POST, and GET, PUT and DELETE by id; check throws on bad input.
    private fun records(method: String, path: List<String>, list: MutableList<JSONObject>, page: Int, body: () -> JSONObject, check: (JSONObject) -> Unit): Any {
        val id = path.firstOrNull() ?: return when (method) {
            "GET" -> pageOf(list, page)
            else -> body().also(check).put("id", nextId++).also { list.add(0, it) }
        }
        val index = list.indexOfFirst { it.getLong("id").toString() == id }.takeIf { it >= 0 } ?: throw Failure(404, "No such record.")
        return when (method) {
            "PUT" -> body().also(check).put("id", list[index].getLong("id")).also { list[index] = it }
            "DELETE" -> list.removeAt(index)
            else -> list[index]
        }
    }

    private fun staff(method: String, path: List<String>, account: Account, page: Int): Any {
        val own = reports.filter { it.getLong("staffId") == account.id }
        return when {
            path == listOf("profile") -> profile(account)
            path == listOf("projects") -> JSONArray(account.projectIds.mapNotNull { projects[it] })
            path == listOf("reports") -> pageOf(own, page)
            path.firstOrNull() == "reports" -> {
                val report = own.firstOrNull { it.getLong("id").toString() == path[1] } ?: throw Failure(404, "No such report.")
                if (path.getOrNull(2) == "submit" && method == "POST") {
                    if (report.getString("status") != "DRAFT") throw Failure(400, "Only a draft report can be submitted.")
                    report.put("status", "SUBMITTED")
                }
                report
            }
            else -> throw Failure(404, "No such path.")
        }
    }

    private fun profile(account: Account) = JSONObject().put("name", account.name).put("email", account.login).put("phone", account.phone)
        .put("role", account.role).put("projectIds", JSONArray(account.projectIds))

    private fun client(method: String, path: List<String>, account: Account, body: () -> JSONObject): JSONObject {
        when (path.firstOrNull()?.takeIf { method == "PATCH" }) {
            "name" -> account.name = text(body(), "name", 100)
            "password" -> body().let {
                if (it.optString("currentPassword") != account.password) throw Failure(400, "The current password is wrong.")
                account.password = it.optString("newPassword").takeIf { next -> next.length in 8..72 } ?: throw Failure(400, "Use 8 to 72 characters.")
            }
        }
        return profile(account)
    }

    // A real PDF listing each chosen activity's title and status, forty lines a page.
    private fun pdf(project: JSONObject, chosen: List<JSONObject>) = PDDocument().use { document ->
        val lines = listOf("Activities of ${project.getString("projectName")}") + chosen.map { "${it.getString("activityTitle")} - ${it.getString("status")}" }
        lines.chunked(40).forEach { chunk ->
            val page = PDPage().also(document::addPage)
            PDPageContentStream(document, page).use { stream ->
                stream.beginText(); stream.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                stream.setLeading(16f); stream.newLineAtOffset(50f, 740f)
                chunk.forEach { line -> stream.showText(line.map { if (it.code in 32..126) it else '?' }.joinToString("")); stream.newLine() }
                stream.endText()
            }
        }
        Pdf(ByteArrayOutputStream().also { document.save(it) }.toByteArray(), "project-${project.getLong("id")}-activities.pdf")
    }
}

fun main(args: Array<String>) {
    val backend = MsiBackend(args.firstOrNull()?.toInt() ?: 8080).start()
    println("CurveMSI backend stand-in at ${backend.url}")
}
