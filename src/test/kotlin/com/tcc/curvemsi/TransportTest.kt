/*
 * Checks ApiTransport against a local JDK HttpServer whose reply each test sets through respond.
 * It covers how statuses map to messages, an empty success body, and the checks a PDF download
 * must pass before the file is kept.
 */
package com.tcc.curvemsi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.tcc.curvemsi.data.ApiException
import com.tcc.curvemsi.data.ApiTransport
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransportTest {
    /**
     * The server's only context calls respond when each request arrives, so reply can change the
     * answer between calls.
     */
    private var respond: (HttpExchange) -> Unit = {}
    /**
     * Port 0 lets the system pick a free port, and the transport below reads it back.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0).apply {
        createContext("/") { respond(it) }
        start()
    }
    private val transport = ApiTransport("http://127.0.0.1:${server.address.port}")

    /**
     * Reads the request body first, then sends the headers with the exact body length, then the
     * body.
     */
    private fun reply(status: Int, type: String, body: ByteArray, headers: Map<String, String> = emptyMap()) {
        respond = { exchange ->
            exchange.requestBody.readBytes()
            exchange.responseHeaders.add("Content-Type", type)
            headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Sets a JSON error reply and returns the status and message of the ApiException the request
     * throws.
     */
    private fun failure(status: Int, body: String) = reply(status, "application/json", body.toByteArray()).let {
        assertThrows(ApiException::class.java) { transport.request("GET", "/x", "token") }.let { it.status to it.message }
    }

    @Test
    fun statusesMapToTheirMessages() {
        val server = """{"message":"Title is required."}"""
        // For 401, 403 and 404 the transport's own text replaces the server's message.
        assertEquals(401 to "Session expired or invalid credentials. Please sign in again.", failure(401, server))
        assertEquals(403 to "Access denied. This account does not have permission for this project or action.", failure(403, server))
        assertEquals(404 to "The requested record was not found.", failure(404, server))
        // A 400 passes the server's message through unchanged.
        assertEquals(400 to "Title is required.", failure(400, server))
        // A body that is not JSON gives a generic text that names the status.
        assertEquals(500 to "Request failed (HTTP 500). Please try again.", failure(500, "oops"))
        reply(200, "application/json", ByteArray(0))
        // An empty 200 body reads as an empty JSON object.
        assertEquals("{}", transport.request("DELETE", "/x", "token").toString())
    }

    private val pdf = "%PDF-1.4 body".toByteArray()

    private fun download(file: File) = transport.downloadPdf("/pdf", "token", JSONObject().put("projectId", 4), file)

    @Test
    fun pdfDownloadsAreCheckedBeforeTheyAreKept() {
        val file = File.createTempFile("download", ".pdf")
        reply(200, "application/pdf", pdf, mapOf("Content-Disposition" to "attachment; filename=\"site.pdf\""))
        // The name comes from Content-Disposition when that header is present.
        assertEquals("site.pdf", download(file).filename)
        assertEquals("%PDF-1.4 body", file.readText())
        reply(200, "application/pdf", pdf)
        // Without the header, the fallback is built from projectId 4 in the request body.
        assertEquals("project-4-activities.pdf", download(file).filename)

        // PDF bytes under a text/html type are still refused, and the partly written file is
        // deleted.
        reply(200, "text/html", pdf)
        assertEquals("The server did not return a PDF. Please try again.", assertThrows(ApiException::class.java) { download(file) }.message)
        assertFalse(file.exists())
        // The right type with bytes that are not a PDF is refused too, and the file is removed
        // again.
        reply(200, "application/pdf", "<html>".toByteArray())
        assertEquals("The server returned an invalid PDF. Please try again.", assertThrows(ApiException::class.java) { download(file) }.message)
        assertFalse(file.exists())
        reply(403, "application/json", "{}".toByteArray())
        // A refused download keeps its HTTP status on the exception.
        assertEquals(403, assertThrows(ApiException::class.java) { download(file) }.status)
    }
}
