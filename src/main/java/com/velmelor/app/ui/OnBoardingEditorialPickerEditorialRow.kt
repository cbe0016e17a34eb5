/*
 * Draws one editorial row of a lazy list from the shared editorials state, with a name, a switch
 * and a divider below. The switch shows as on only for the selectedEditorial index. A change
 * reports that row's editorial to the view model's setSlug.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.viewmodel.MainViewModel

// One row of the editorial picker list: the editorial's short name with a switch that selects it.
internal class OnBoardingEditorialPickerEditorialRow(
    private val editorials: State<List<Editorial>?>,
    private val selectedEditorial: Int,
    private val mainViewModel: MainViewModel,
) {

    @Composable
    fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val list = editorials.value
        // A null list draws nothing; an index beyond the list throws.
        val editorial = list?.get(index)
        if (editorial != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(0.dp, 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    editorial.shortName,
                )
                // The weighted spacer pushes the switch to the row's end.
                Spacer(modifier = Modifier.weight(1f))
                // Despite its name, this value is the switch's checked state.
                val enabled = index == selectedEditorial
                // Keyed on the view model, the state and the index, so the lambda survives
                // recomposition; it reads the list at click time.
                val onChecked = remember(mainViewModel, editorials, index) {
                    { checked: Boolean ->
                        val name = editorials.value

                        // The checked flag is ignored: switching either way passes this row's
                        // editorial, or null if the list is gone.
                        mainViewModel.setSlug(name?.get(index))
                    }
                }
                val switchColors = SwitchDefaults.colors(
                    checkedThumbColor = LocalCustomColorsScheme.current.orangeColor,
                    checkedTrackColor = LocalCustomColorsScheme.current.orangeColor,
                    uncheckedThumbColor = Color.LightGray,
                    uncheckedTrackColor = Color.LightGray,
                )
                Switch(
                    checked = enabled,
                    onCheckedChange = onChecked,
                    colors = switchColors,
                )
            }
            Divider()
        }
    }
}
