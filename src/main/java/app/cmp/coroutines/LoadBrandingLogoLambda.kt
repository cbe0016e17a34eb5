/*
 * Reads the logo URL from the view model's settings and passes it, a fixed name and this coroutine
 * scope to ImageDownloadTask on the IO dispatcher.
 */
package app.cmp.coroutines

import android.content.Context
import app.ui.assets.ImageDownloadTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads the branding logo.
 */
internal class LoadBrandingLogoLambda(
    private val context: Context,
    private val viewModel: ChoiceViewModel
) {
    suspend operator fun invoke() = withContext(Dispatchers.IO) {
        val vFormat = viewModel.settings.logoUrl
        ImageDownloadTask(this, context, "inmobi_branding_logo", vFormat).download()
    }
}
