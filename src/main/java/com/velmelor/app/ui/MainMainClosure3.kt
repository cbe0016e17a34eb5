package com.velmelor.app.ui

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.velmelor.app.R
import com.velmelor.app.ui.theme.retrieveThemeValue
import com.velmelor.app.viewmodel.MainViewModel

internal class MainMainClosure3(
    private val isRootRoute: Boolean,
    private val backHandler: androidx.compose.runtime.State<(() -> Unit)?>,
    private val bottomNavController: androidx.navigation.NavHostController,
    private val editorials: androidx.compose.runtime.State<List<com.velmelor.app.data.model.Editorial>?>,
    private val editorialSlug: androidx.compose.runtime.State<String>,
    private val isArticleRoute: Boolean,
    private val mainViewModel: MainViewModel,
    private val context: android.content.Context,
    private val themeMode: androidx.compose.runtime.State<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(color = MaterialTheme.colors.primary),
            contentAlignment = Alignment.TopStart,
        ) {
            // Left back button if not at root route. If a back handler is set,
            // delegate to it; otherwise pop the back stack.
            if (!isRootRoute) {
                IconButton(
                    modifier = Modifier.align(Alignment.CenterStart),
                    onClick = {
                        if (backHandler.value != null) {
                            backHandler.value?.invoke()
                        } else {
                            bottomNavController.popBackStack()
                        }
                    }
                ) {
                    Icon(
                        imageVector = Icons.Outlined.ArrowBack,
                        contentDescription = null,
                    )
                }
            }
            // title content
            // 中间 Logo
            val slug = editorialSlug.value
            val editorial = editorials.value?.firstOrNull { it.slug == slug }

            if (editorial != null) {
                if (retrieveThemeValue(themeMode.value) && slug != "com") {
                    // 使用内置 logo 资源
                    val logoRes = when (slug) {
                        "at" -> R.drawable.logo_at
                        "ch" -> R.drawable.logo_ch
                        "de" -> R.drawable.logo_de
                        "dk" -> R.drawable.logo_dk
                        "es" -> R.drawable.logo_es
                        "fr" -> R.drawable.logo_fr
                        "it" -> R.drawable.logo_it
                        "no" -> R.drawable.logo_no
                        "se" -> R.drawable.logo_se
                        else -> 0
                    }
                    coil.compose.AsyncImage(
                        model = logoRes,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxHeight()
                            .align(Alignment.Center)
                            .height(48.dp)
                            .padding(8.dp),
                        contentScale = androidx.compose.ui.layout.ContentScale.FillHeight,
                    )
                } else {
                    // 加载远程 logo（SVG）
                    val url = editorials.value?.firstOrNull { it.slug == slug }?.logo
                    val painter = rememberAsyncImagePainter(
                        coil.request.ImageRequest.Builder(LocalContext.current)
                            .decoderFactory(coil.decode.SvgDecoder.Factory())
                            .data(url)
                            .size(coil.size.Size.ORIGINAL)
                            .build()
                    )
                    Image(
                        painter = painter,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxHeight()
                            .align(Alignment.Center)
                            .height(48.dp)
                            .padding(8.dp),
                    )
                }
            }

            // Right share button for article pages
            if (isArticleRoute) {
                IconButton(
                    modifier = Modifier.align(Alignment.CenterEnd),
                    onClick = {
                        val article = mainViewModel.article.value
                        val link = article?.webUrl
                        if (article != null && link != null) {
                            val intent = Intent().apply {
                                action = Intent.ACTION_SEND
                                putExtra(Intent.EXTRA_TEXT, link)
                                type = "text/plain"
                            }
                            val shareIntent = Intent.createChooser(intent, null)
                            context.startActivity(shareIntent)
                        }
                    }
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Share,
                        contentDescription = null,
                    )
                }
            }
        }
    }
}
