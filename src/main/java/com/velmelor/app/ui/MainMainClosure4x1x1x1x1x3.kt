package com.velmelor.app.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.res.stringResource

internal class MainMainClosure4x1x1x1x1x3(
    private val item: BottomNavScreen,
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        Text(
            text = stringResource(id = item.label),
            style = MaterialTheme.typography.caption,
        )
    }
}
