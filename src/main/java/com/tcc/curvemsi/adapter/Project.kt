/*
 * Immutable value holding a project's display name, initials, id and raw status text.
 */
package com.tcc.curvemsi.adapter

data class Project(val name: String, val initials: String, val id: Long, val status: String)
