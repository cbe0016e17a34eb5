/*
 * Adds a cheat-screen command with its own nested graph. The graph holds one page whose top bar
 * leads back to the command list and whose body lists the session's ad units; each unit can open
 * the ad library's debug menu. getNavigation must run before execute, because it stores the
 * NavController that execute navigates with. creativeClickHandler and AdUnitCardContent give one
 * unit its click action and its label.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.google.android.gms.ads.MobileAds
import com.calletra.sharedcore.R89AdFactoryCommon
import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenTopBar

/** Lists the ad units of the ads made in this session; a unit opens the ad library's debug menu, whose creative preview shows a chosen creative in it. */
class CommandOpenCreativePreviewAndroidImpl(val context: Context) : AndroidCheatScreenCommand {
    /**
     * Null until getNavigation runs, so execute does nothing before the graph is built.
     */
    override var navController: NavController? = null
        private set

    override fun getNavigation(
        builder: NavGraphBuilder,
        navController: NavController,
        onCloseListener: () -> Unit
    ) {
        this.navController = navController
        // The nested graph's route is commandName, the same string execute navigates to.
        builder.navigation(
            startDestination = CommandOpenCreativePreviewNavigation.COMMAND_OPEN_CREATIVE_PREVIEW.name,
            route = commandName
        ) {
            composable(CommandOpenCreativePreviewNavigation.COMMAND_OPEN_CREATIVE_PREVIEW.name) {
                // remember without keys fetches the unit list once per visit to this page, so ads
                // made while the page is shown appear only after reopening it.
                Scaffold(
                    modifier = Modifier.fillMaxSize(),
                    topBar = {
                        CheatScreenTopBar(
                            commandName,
                            remember(navController) {
                                {
                                    // Pops back to the command list while keeping that page itself
                                    // on the stack.
                                    navController.popBackStack("CheatScreenCommandSelect", false)
                                }
                            },
                            onCloseListener
                        )
                    },
                    content = { padding ->
                        CommandOpenCreativeScreenContent(remember { loadedAdUnits() }, this@CommandOpenCreativePreviewAndroidImpl)(padding)
                    }
                )
            }
        }
    }

    enum class CommandOpenCreativePreviewNavigation {
        COMMAND_OPEN_CREATIVE_PREVIEW
    }

    override val commandName: String
        get() = "Open Creative Preview"

    override fun execute() {
        navController?.navigate(commandName)
    }

    /** The publisher's ad units that an ad of this session was made for. */
    private fun loadedAdUnits(): List<AdUnitConfigData> {
        // Collected into a set, so several ads on one unit count once: three ads on two units give
        // two ids.
        val units = R89AdFactoryCommon.getAds().map { it.gamUnitId }.toSet()
        // Missing publisher data gives an empty list; the kept units stay in their config order.
        return R89SDKCommon.globalConfig.publisherData?.unitConfigList.orEmpty().filter { it.gamUnitId in units }
    }

    fun openCreativePreview(adData: AdUnitConfigData) {
        MobileAds.openDebugMenu(context, adData.gamUnitId)
    }
}

internal fun creativeClickHandler(impl: CommandOpenCreativePreviewAndroidImpl, adData: AdUnitConfigData): () -> Unit =
    { impl.openCreativePreview(adData) }

@Composable
internal fun AdUnitCardContent(adData: AdUnitConfigData) {
    // Shows the format enum name, then a colon, then r89configId.
    Text(text = "${adData.format.name}: ${adData.r89configId}")
}
