/*
 * Sends HTTP requests to a base URL joined with a path. `request` handles JSON calls, and
 * `downloadPdf` POSTs JSON and streams the PDF reply into a file. Both open a fresh
 * `HttpURLConnection`, turn off redirects, send a bearer token and a JSON body, and disconnect in
 * `finally`. Any status outside 200..299 becomes an `ApiException` built by `responseError`.
 * `downloadPdf` also checks the content type, the leading file signature and `Content-Length`, and
 * deletes the destination on any failure.
 */
package com.tcc.curvemsi.data

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.json.JSONTokener

internal class ApiTransport(private val baseUrl: String = "https://service.example") {
    /**
     * Builds the exception for a failed status. For 401, 403 and 404 the fixed text wins even when
     * the server sent a message. Other statuses use the payload's message when it is non-blank, so
     * a 500 with an unparseable body gives "Request failed (HTTP 500). Please try again."
     */
    private fun responseError(status: Int, payload: String): ApiException {
        // `runCatching` turns an empty or non-JSON payload into an empty message instead of
        // letting the parse exception escape.
        val serverMessage = runCatching { JSONObject(payload).text("message") }.getOrDefault("")
        val message = when (status) {
            401 -> "Session expired or invalid credentials. Please sign in again."
            403 -> "Access denied. This account does not have permission for this project or action."
            404 -> "The requested record was not found."
            else -> serverMessage.ifBlank { "Request failed (HTTP $status). Please try again." }
        }
        return ApiException(status, message)
    }

    /**
     * The body must hold a numeric `projectId`, because the fallback filename reads it after the
     * file has been written. If it is missing, `getLong` throws and the catch block deletes the
     * file.
     */
    fun downloadPdf(path: String, token: String, body: JSONObject, destination: File): DownloadedPdf {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 15_000
            connection.readTimeout = 60_000
            // Redirects are not followed, so a 3xx reply falls outside 200..299 and is reported
            // through `responseError`.
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("Authorization", "Bearer $token")
            connection.setRequestProperty("Accept", "application/pdf")
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            val status = connection.responseCode
            if (status !in 200..299) {
                // `errorStream` can be null, and then the payload passed to `responseError` is
                // empty.
                val error = connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
                throw responseError(status, error)
            }
            // Only the media type before any parameters is compared, case-insensitively, so
            // "Application/PDF; charset=binary" passes.
            val mime = connection.contentType.orEmpty().substringBefore(';').trim()
            if (!mime.equals("application/pdf", true)) {
                throw ApiException(status, "The server did not return a PDF. Please try again.")
            }
            connection.inputStream.buffered().use { input ->
                // Read the leading bytes and compare them with the expected file signature
                val header = ByteArray(5)
                var read = 0
                // One `read` call may return fewer bytes than asked for, so this loops until five
                // bytes arrive or the stream ends.
                while (read < header.size) {
                    val count = input.read(header, read, header.size - read)
                    if (count < 0) break
                    read += count
                }
                if (read != header.size || !header.contentEquals("%PDF-".toByteArray(Charsets.US_ASCII))) {
                    throw ApiException(status, "The server returned an invalid PDF. Please try again.")
                }
                destination.outputStream().use { output ->
                    output.write(header)
                    input.copyTo(output)
                }
            }
            // This runs after the output file is closed. A missing header yields -1 and skips the
            // length check.
            val expectedLength = connection.getHeaderFieldLong("Content-Length", -1L)
            if (expectedLength >= 0 && destination.length() != expectedLength) {
                throw IOException("Incomplete PDF download.")
            }
            // For example, `projectId` 42 gives "project-42-activities.pdf". It is passed to
            // `PdfExport.filename` together with the `Content-Disposition` header, which may be
            // null.
            val fallback = "project-${body.getLong("projectId")}-activities.pdf"
            return DownloadedPdf(
                destination,
                PdfExport.filename(connection.getHeaderField("Content-Disposition"), fallback)
            )
        } catch (e: Exception) {
            // Any failure, whether an `ApiException`, a length mismatch or an I/O error, removes
            // the destination before rethrowing.
            destination.delete()
            throw e
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Returns whatever JSON value the body parses to, such as an object or an array, so callers
     * must cast the result. A blank success body yields an empty `JSONObject`.
     */
    fun request(method: String, path: String, token: String? = null, body: JSONObject? = null): Any {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 15_000
            connection.readTimeout = 20_000
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("Accept", "application/json")
            // A null token sends no `Authorization` header.
            token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            body?.let {
                // Output mode and `Content-Type` are set only when a body exists, so body-less
                // calls write nothing.
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { output -> output.write(it.toString().toByteArray()) }
            }
            val status = connection.responseCode
            // For failed statuses the error stream is read, so `responseError` receives the
            // server's payload.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (status !in 200..299) {
                throw responseError(status, text)
            }
            return if (text.isBlank()) JSONObject() else JSONTokener(text).nextValue()
        } finally {
            connection.disconnect()
        }
    }
}
