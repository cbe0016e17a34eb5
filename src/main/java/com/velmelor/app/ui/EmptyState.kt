/*
 * Draws the placeholder for an empty saved list: a faded bookmark icon, a title, a dimmed hint and
 * a button, stacked and centred. Only the button acts, and it navigates to the Home destination
 * with the openByType placeholder in its route filled with "feed".
 */
package com.velmelor.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.velmelor.app.ui.theme.localCustomColorsScheme

@Composable
internal fun LazyItemScope.EmptyState(navController: NavHostController) {
    // Fills the width and centres each child horizontally, while the 16dp top and 12dp bottom
    // padding separate the block from neighbouring list items.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // With no content description, accessibility services skip the icon and rely on the texts
        // below, and the gray tint at 40% alpha keeps it in the background.
        Icon(
            imageVector = Icons.Outlined.Bookmark,
            contentDescription = null,
            modifier = Modifier.size(42.dp),
            tint = localCustomColorsScheme.current.grayIcons.copy(alpha = 0.4f)
        )
        Spacer(Modifier.size(14.dp))
        Text(
            text = "No saved articles yet",
            color = MaterialTheme.colors.onBackground,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.subtitle1
        )
        Spacer(Modifier.size(6.dp))
        Text(
            text = "Save articles from the app and they’ll appear here.",
            color = MaterialTheme.colors.onBackground.copy(alpha = 0.7f),
            style = MaterialTheme.typography.body2
        )
        Spacer(Modifier.size(18.dp))
        // The route is built by plain text replacement, so if the Home pattern has no {openByType}
        // placeholder the pattern is navigated to unchanged.
        Button(
            onClick = {
                navController.navigate(BottomNavScreen.Home.route.replace("{openByType}", "feed")) {
                    // launchSingleTop keeps a second Home entry from being pushed when Home is
                    // already at the top of the back stack.
                    this.launchSingleTop = true
                }
            },
            shape = RoundedCornerShape(18.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = localCustomColorsScheme.current.orangeColor),
            content = {
                Text(
                    text = "Browse articles",
                    color = Color.White,
                    style = MaterialTheme.typography.subtitle2,
                    modifier = Modifier.padding(10.dp)
                );
            }
        )
    }
}
