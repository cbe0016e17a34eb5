package com.velmelor.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velmelor.app.enums.Theme
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.viewmodel.MainViewModel

internal class UserSettingsDisplayThemeSettingsClosure2x1x1x1(
    private val themes: List<Theme>,
    private val mainViewModel: MainViewModel,
    private val selectedItemIndex: MutableState<Int>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        idx: Int,
    ) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = themes[idx].themeModeName)
            Spacer(modifier = Modifier.weight(1f))
            Switch(
                checked = selectedItemIndex.value == idx,
                onCheckedChange = { checked ->
                    onThemeChecked(idx, mainViewModel, selectedItemIndex, checked)
                },
                colors =
                    SwitchDefaults.colors(
                        checkedThumbColor = LocalCustomColorsScheme.current.orangeColor,
                        uncheckedThumbColor = Color.LightGray,
                        checkedTrackColor = LocalCustomColorsScheme.current.orangeColor,
                        uncheckedTrackColor = Color.LightGray,
                    ),
            )
        }
    }

    private fun onThemeChecked(
        index: Int,
        mainViewModel: MainViewModel,
        selectedItemIndex: MutableState<Int>,
        checked: Boolean,
    ) {
        if (selectedItemIndex.value != index) {
            selectedItemIndex.value = index
            when (selectedItemIndex.value) {
                0 -> mainViewModel.setThemeInApp(Theme.LIGHT)
                1 -> mainViewModel.setThemeInApp(Theme.DARK)
                2 -> mainViewModel.setThemeInApp(Theme.SYSTEM)
            }
        }
    }
}
