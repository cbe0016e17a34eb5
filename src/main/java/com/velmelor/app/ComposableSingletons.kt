package com.velmelor.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.velmelor.app.ui.theme.LocalCustomColorsScheme

internal object ComposableSingletons {

internal object MainActivityKt {
  // Text button content: the "exit" label in the theme's orange
  internal val exitButtonText : @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.exit), color =
            LocalCustomColorsScheme.current.orangeColor)
    }

  // Text button content: the "cancel" label in the theme's orange
  internal val cancelButtonText : @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.cancel), color =
            LocalCustomColorsScheme.current.orangeColor)
    }
}
}
