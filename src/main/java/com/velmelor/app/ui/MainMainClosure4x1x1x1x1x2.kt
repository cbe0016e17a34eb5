package com.velmelor.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

internal class MainMainClosure4x1x1x1x1x2(
    private val item: BottomNavScreen,
) : @androidx.compose.runtime.Composable () -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke() {
        Icon(
            painter = painterResource(id = item.icon),
            contentDescription = null,
            modifier = Modifier
                .padding(bottom = 6.dp)
                .size(24.dp)
        )
    }
}
