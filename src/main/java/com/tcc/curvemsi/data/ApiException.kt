/*
 * Exception that carries the API response status code along with its message.
 */
package com.tcc.curvemsi.data

class ApiException(
    val status: Int,
    message: String
) : Exception(message)
