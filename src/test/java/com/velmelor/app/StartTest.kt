package com.velmelor.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.velmelor.stubs.backend.BackendServer
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun firstStartOnboardsThenTheNextStartOpensMain() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onboard(edition = 1)
            compose.waitFor { BackendServer.requests().any { it.startsWith("POST /api/v1/mobile/onboarding/finish 200") } }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor { compose.onAllNodes(hasText("Menu")).fetchSemanticsNodes().isNotEmpty() }
            assertTrue(compose.onAllNodes(hasText("Next")).fetchSemanticsNodes().isEmpty())
        }
    }
}
