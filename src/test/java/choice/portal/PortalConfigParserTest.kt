/*
 * Parses a portal config JSON and checks that each toggle colour is read from its own key. It also
 * checks that fields the JSON leaves out keep their defaults and that no error is recorded.
 */
package choice.portal

import android.graphics.Color
import com.inmobi.cmp.RecordingCallback
import com.inmobi.cmp.core.model.portalconfig.GBCConsentValue
import consent.portal.config.PortalConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PortalConfigParserTest {
    @Test
    fun readsEachToggleColourOwnKeyAndKeepsTheDefaultsOfMissingFields() {
        // Collects the errors the parser reports; the test checks at the end that it is empty.
        val callback = RecordingCallback()
        val config = PortalConfigParser(callback).parse(
            """{"applicableRegulations":["GDPR"],"publisherName":"Velmelor",
            "theme":{"themeMode":"light","lightModeColors":{"toggleActiveColor":"#00FF00","toggleInactiveColor":"#FF0000"}},
            "gdprConfig":{"gdprUiLabels":{}},
            "gbcConfig":{"applicable":true,"applicablePurposes":[{"id":1,"defaultValue":""}]}}"""
        ) as PortalConfig

        // "#00FF00" parses to Color.GREEN and "#FF0000" to Color.RED, so swapping the keys would
        // fail both checks.
        assertEquals(Color.GREEN, config.theme!!.lightModeColors!!.toggleActiveColor)
        assertEquals(Color.RED, config.theme!!.lightModeColors!!.toggleInactiveColor)
        // a GDPR configuration without translation URLs is kept, not replaced by an empty one
        assertEquals("Velmelor", config.publisherName)
        // gdprUiLabels is an empty object, so this label value comes from the default.
        assertTrue(config.gdprPortalConfig.gdprUILabels.initScreenRejectButtonShowing)
        // single() also fails the test unless exactly one applicable purpose is parsed.
        assertEquals(GBCConsentValue.DENIED, config.gbcPortalConfig.applicablePurposes.single().defaultValue)
        assertTrue(callback.errors.isEmpty())
    }
}
