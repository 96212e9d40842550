/*
 * Reuses the partner details screen with isArchitect set to true.
 */
package com.tcc.curvemsi.ui

class ArchitectDetailsActivity : PartnerDetailsActivity() {
    override val isArchitect: Boolean = true
}
