package com.tcc.curvemsi.data

object PdfExport {
    // The file name that a Content-Disposition header gives, or the fallback.
    fun filename(contentDisposition: String?, fallback: String): String =
        contentDisposition?.let { Regex("filename=\"?([^\";]+)\"?").find(it)?.groupValues?.get(1)?.trim() }
            ?.takeIf { it.isNotBlank() } ?: fallback
}
