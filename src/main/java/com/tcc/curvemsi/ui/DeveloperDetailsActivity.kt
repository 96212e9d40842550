/*
 * Reuses the partner details screen with isArchitect set to false.
 */
package com.tcc.curvemsi.ui

class DeveloperDetailsActivity : PartnerDetailsActivity() {
    override val isArchitect: Boolean = false
}
