/*
 * Runs one walk through the app's first start and records two screens along the way. shot()
 * collects every text in the unmerged semantics tree and draws the activity's window to a bitmap.
 * The test calls it once onboarding is up and again once the main screen shows Menu. The ad config
 * server is a class rule, so one instance runs for the whole class, around the backend and Compose
 * rules of the test.
 */
package com.velmelor.app

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.core.view.drawToBitmap
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start, as the README's start command runs it: the real HiltApplication and
 * MainActivity against the stand-ins, through onboarding to the main screen; what each screen
 * shows is written to target/screens/ (its text, and a PNG).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0)
    val backend = BackendRule()


    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private fun shot(name: String, scenario: ActivityScenario<MainActivity>) {
        val dir = File("target/screens").apply { mkdirs() }
        // Walks the tree level by level: each step of generateSequence takes all children of the
        // previous level, and ifEmpty(null) ends the sequence after the deepest one. Nodes without
        // a Text property are dropped, and a node with several text parts gives one space-joined
        // line.
        val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }.toList()
        }
        File(dir, "$name.txt").writeText(texts.joinToString("\n"))
        scenario.onActivity { activity ->
            File(dir, "$name.png").outputStream().use {
                // NATIVE graphics mode is what lets drawToBitmap produce real pixels here; PNG is
                // lossless, so the quality of 100 has no effect.
                activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
    }

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitFor { compose.onAllNodes(hasText("DE")).fetchSemanticsNodes().isNotEmpty() }
            shot("1-onboarding", scenario)
            // Clicks the second toggleable node; Next is then awaited until it turns enabled.
            compose.onAllNodes(isToggleable())[1].performClick()
            compose.waitFor { compose.onAllNodes(hasText("Next") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Next").performClick()
            compose.waitFor { compose.onAllNodes(hasText("Start reading")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Start reading").performClick()
            compose.waitFor { compose.onAllNodes(hasText("Menu")).fetchSemanticsNodes().isNotEmpty() }
            shot("2-main", scenario)
        }
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val adConfigServer = AdConfigServerRule()
    }
}
