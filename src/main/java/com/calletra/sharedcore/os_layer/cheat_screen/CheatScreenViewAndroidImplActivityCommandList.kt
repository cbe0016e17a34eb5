/*
 * Lays out the cheat screen's home page as a scrolling list of bordered cards, one per command,
 * above a fixed version label. Tapping a card runs
 * CheatScreenViewAndroidImplActivityCommandCardClick, which calls the command's execute.
 * CheatScreenViewAndroidImplActivityCommandCardContent draws the command's name inside the card.
 */
package com.calletra.sharedcore.os_layer.cheat_screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CheatScreenViewAndroidImplActivityCommandList(
    private val commandsList: List<AndroidCheatScreenCommand>,
    private val activity: CheatScreenViewAndroidImplActivity,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The caller's padding goes on the outer column, so the list and the label both sit inside
        // it, with 16 dp between them.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(
                        innerPadding,
                    ),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Weights 9 and 1 split the height left after the 16 dp gap. In an 816 dp column the
            // list gets 720 dp and the label 80 dp, and the list scrolls within its share.
            LazyColumn(
                modifier = Modifier.weight(9f),
                contentPadding = PaddingValues(vertical = 8.dp),
            ) {
                // One card per command, in list order; an empty list leaves only the label.
                items(commandsList) { command ->
                    val cardClickAction =
                        remember(key1 = activity, key2 = command) {
                            // Keyed on activity and command, so recomposition keeps the same click
                            // object, and only a changed command or activity makes a new one.
                            CheatScreenViewAndroidImplActivityCommandCardClick(activity, command)
                        }

                    // Height is set before padding, so each card row stays 50 dp tall. Padding
                    // comes before the border, so the blue outline is drawn 10 dp in from each
                    // side.
                    val cardModifier =
                        Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .padding(
                                horizontal = 10.dp,
                            ).border(
                                BorderStroke(
                                    1.dp,
                                    Color.Blue,
                                ),
                                RoundedCornerShape(8.dp),
                            )
                    // Uses the same 8 dp radius as the border, so the outline follows the card's
                    // rounded corners.
                    val cardShape = RoundedCornerShape(8.dp)
                    val cardElevation = CardDefaults.cardElevation(defaultElevation = 4.dp)

                    Card(
                        onClick = cardClickAction,
                        modifier = cardModifier,
                        shape = cardShape,
                        elevation = cardElevation,
                    ) {
                        CheatScreenViewAndroidImplActivityCommandCardContent(command)(this)
                    }
                }
            }

            // Takes the remaining tenth of the column's height.
            Text(
                text = "SDK Version is -> 2.3.4",
                textAlign = TextAlign.Center,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(
                            horizontal = 20.dp,
                        ),
                fontSize = 14.sp,
            )
        }
    }
}
