/*
 * Shows a cached branding logo in an ImageView and falls back to a drawable resource. It reads the
 * cache folder and file naming (key plus .bin) that ImageDownloadTask also writes, so the logo
 * appears once a download under this slot name has finished.
 */
package app.ui.assets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import app.cmp.Logger
import java.io.File

object BrandingLogoLoader {

    fun showBrandingLogo(imageView: ImageView, ctx: Context, fallbackDrawableRes: Int) {
        val slot = "inmobi_branding_logo"
        val dir = File(ctx.cacheDir, "im_cmp_image_cache").apply { mkdirs() }
        val file = File(dir, "$slot.bin")
        // An empty file is treated like a missing one. decodeFile returns null for undecodable
        // data, which also leads to the fallback.
        val bmp: Bitmap? = if (file.exists() && file.length() != 0L) {
            BitmapFactory.decodeFile(file.absolutePath)
        } else {
            Logger.logError("ImageLoader", "Slot file missing or empty: $slot")
            null
        }

        if (bmp != null) {
            Logger.logError("ImageLoader", "Loaded image from slot: $slot")
            imageView.setImageBitmap(bmp)
        } else {
            Logger.logError("ImageLoader", "Falling back to resource for slot: $slot")
            imageView.setImageResource(fallbackDrawableRes)
        }
    }
}
