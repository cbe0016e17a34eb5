/*
 * Reacts to each editorial slug by finding that edition in the loaded list, setting up Piano with
 * its pianoAid, then fetching the app rating config.
 */
package com.velmelor.app.ui

import android.content.Context
import androidx.compose.runtime.State
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class MainEditorialSlugCollector(
    private val editorials: State<List<Editorial>?>,
    private val mainViewModel: MainViewModel,
    private val context: Context
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // A null list, an unknown slug or a missing pianoAid skips the Piano setup, but the rating
        // config is still fetched on every emission.
        val editorial = editorials.value?.find { it.slug == value }
        if (editorial != null) {
            editorial.pianoAid?.let { pianoAid ->
                setPiano(pianoAid, context, mainViewModel)
            }
        }

        // Fetch app rating config
        mainViewModel.getAppRatingConfig(context)
    }
}
