package app.consent.repository

import app.util.ChoiceCmpHolder
import consent.portal.config.PortalConfig

/** The portal configuration the consent screens read. */
class PortalConfigRepository {
    fun getPortalConfig(): PortalConfig = ChoiceCmpHolder.portalConfig
}
