/*
 * Pairs a saved PDF file with the filename to show for it.
 */
package com.tcc.curvemsi.data

import java.io.File

data class DownloadedPdf(val file: File, val filename: String)
