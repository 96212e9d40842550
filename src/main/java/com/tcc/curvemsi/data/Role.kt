/*
 * The account roles that Session stores by name and screens check.
 */
package com.tcc.curvemsi.data

enum class Role { ADMIN, STAFF, CLIENT }
