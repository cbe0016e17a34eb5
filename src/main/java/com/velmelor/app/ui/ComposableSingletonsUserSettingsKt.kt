/*
 * Provides two ready-made composable lambdas as shared values: a loading placeholder for a lazy
 * list item, and the label for a button. The placeholder stacks an icon, a spinner and a caption
 * in a centered column. Because each lambda is stored once in an object, every caller reuses the
 * same instance.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velmelor.app.ui.theme.localCustomColorsScheme

/**
 * Both members read colors from the theme in effect where they are invoked, not where they are
 * defined.
 */
internal object ComposableSingletonsUserSettingsKt {

  // Placeholder item shown while the saved articles are loading
  internal val loadingItemContent: @Composable LazyItemScope.() -> Unit =
      {
        Column(
          modifier =
            Modifier
              .fillMaxWidth()
              .padding(
                vertical = 64.dp,
              ),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.CenterHorizontally,
        ) {
          // The icon is decorative, so contentDescription is null and accessibility services skip
          // it. Its tint fades the theme's gray to 35% opacity.
          Icon(
            modifier =
              Modifier
                .size(34.dp),
            imageVector = Icons.Outlined.Bookmark,
            contentDescription = null,
            tint = localCustomColorsScheme.current.grayIcons.copy(alpha = 0.35f),
          )
          // Inside a Column this size acts as a 14.dp vertical gap between the icon and the
          // spinner.
          Spacer(
            modifier = Modifier.size(14.dp),
          )
          // No progress value is passed, so the spinner is indeterminate.
          CircularProgressIndicator(
            color = localCustomColorsScheme.current.orangeColor,
          )
          // This gap matches the one above, keeping the spinner evenly spaced between the icon and
          // the caption.
          Spacer(
            modifier = Modifier.size(14.dp),
          )
          // Drawing the text at 65% of onBackground makes it read as secondary.
          Text(
            text = "Loading your saved articles",
            color = MaterialTheme.colors.onBackground.copy(alpha = 0.65f),
            style = MaterialTheme.typography.body2,
          )
        }
      }

  /**
   * The RowScope receiver fits a button's content slot. The white label color is fixed and does
   * not change with the theme.
   */
  internal val browseArticlesButtonContent: @Composable RowScope.() -> Unit =
    {
      Text(
        text = "Browse articles",
        color = Color.White,
      )
    }
}
