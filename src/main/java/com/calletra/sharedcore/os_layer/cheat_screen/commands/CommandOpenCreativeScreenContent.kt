/*
 * Renders a screen that lists ad unit configurations as fixed-height clickable cards, with a red
 * notice when the list is empty. The list and the preview implementation are fixed at
 * construction, and invoking the instance composes the screen inside the caller's padding. Each
 * card's click goes through creativeClickHandler with that implementation and the card's item.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.calletra.sharedcore.R
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData

internal class CommandOpenCreativeScreenContent(
    private val adUnitConfigDataList: List<AdUnitConfigData>,
    private val impl: CommandOpenCreativePreviewAndroidImpl
) {
    /**
     * As an operator invoke, the instance is called like a composable function, for example
     * content(innerPadding).
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The notice does not replace the list: the LazyColumn below is still composed, just
            // with no items.
            if (adUnitConfigDataList.isEmpty()) {
                Text(
                    text = stringResource(R.string.no_ads_loaded_for_creative_preview),
                    modifier = Modifier.padding(10.dp),
                    color = Color.Red
                )
            }
            LazyColumn {
                items(adUnitConfigDataList) { adData ->
                    Card(
                        // Click handler is kept across recompositions for the same impl and item
                        onClick = remember(impl, adData) { creativeClickHandler(impl, adData) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(5.dp)
                            .height(30.dp)
                    ) {
                        // The card's 30 dp height modifier bounds whatever AdUnitCardContent draws
                        // for this item.
                        AdUnitCardContent(adData)
                    }
                }
            }
        }
    }
}
