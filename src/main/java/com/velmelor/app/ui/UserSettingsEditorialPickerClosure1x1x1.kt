package com.velmelor.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.size.Size
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.viewmodel.MainViewModel

internal class UserSettingsEditorialPickerClosure1x1x1(
    private val editorials: State<List<Editorial>?>,
    private val mainViewModel: MainViewModel,
    private val onCheck: (Editorial) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        idx: Int,
    ) {
        val editorial: Editorial? = editorials.value?.get(idx)
        if (editorial != null) {
            Box(
                modifier =
                    Modifier.clickable {
                        mainViewModel.getAllTopics(editorial.slug)
                        onCheck(editorial)
                    },
            ) {
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (!editorial.icon.isBlank()) {
                        Image(
                            painter =
                                rememberAsyncImagePainter(
                                    ImageRequest
                                        .Builder(LocalContext.current)
                                        .decoderFactory(SvgDecoder.Factory())
                                        .data(editorial.icon)
                                        .size(Size.ORIGINAL)
                                        .build(),
                                ),
                            contentDescription = null,
                            modifier =
                                Modifier
                                    .height(24.dp),
                        )
                        Spacer(
                            modifier =
                                Modifier
                                    .size(12.dp),
                        )
                    }
                    Text(text = editorial.shortName)
                    Spacer(modifier = Modifier.weight(1f))
                    Icon(
                        imageVector = Icons.Default.ChevronRight,
                        contentDescription = null,
                        modifier =
                            Modifier
                                .size(24.dp),
                    )
                }
            }
        }
    }
}
