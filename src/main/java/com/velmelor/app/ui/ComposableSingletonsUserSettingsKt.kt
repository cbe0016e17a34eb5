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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velmelor.app.ui.theme.localCustomColorsScheme

internal object ComposableSingletonsUserSettingsKt {

  internal val closureItemContent: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
    -124379917,
    false,
    ComposableSingletonsUserSettingsKtClosure,
  ) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val closure2Content: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -2110984292,
    false,
    ComposableSingletonsUserSettingsKtClosure2,
  ) as Function2<Composer, Int, Unit>

  // Placeholder item shown while the saved articles are loading
  internal val loadingItemContent: Function3<LazyItemScope, Composer, Int, Unit> =
    composableLambdaInstance(
      614955892,
      false,
      @Composable fun LazyItemScope.() {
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
          Icon(
            modifier =
              Modifier
                .size(34.dp),
            imageVector = Icons.Outlined.Bookmark,
            contentDescription = null,
            tint = localCustomColorsScheme.current.grayIcons.copy(alpha = 0.35f),
          )
          Spacer(
            modifier = Modifier.size(14.dp),
          )
          CircularProgressIndicator(
            color = localCustomColorsScheme.current.orangeColor,
          )
          Spacer(
            modifier = Modifier.size(14.dp),
          )
          Text(
            text = "Loading your saved articles",
            color = MaterialTheme.colors.onBackground.copy(alpha = 0.65f),
            style = MaterialTheme.typography.body2,
          )
        }
      },
    ) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val browseArticlesButtonContent: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(
    1823227746,
    false,
    @Composable fun RowScope.() {
      Text(
        text = "Browse articles",
        color = Color.White,
      )
    },
  ) as Function3<RowScope, Composer, Int, Unit>

  internal val closure3Content: Function2<Composer, Int, Unit> = composableLambdaInstance(
    -327120845,
    false,
    ComposableSingletonsUserSettingsKtClosure3,
  ) as Function2<Composer, Int, Unit>
}
