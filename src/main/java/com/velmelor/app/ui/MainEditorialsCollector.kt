/*
 * Reacts to editorial list changes by finding the edition of the current slug and setting up Piano
 * with its pianoAid.
 */
package com.velmelor.app.ui

import android.content.Context
import androidx.compose.runtime.State
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class MainEditorialsCollector(
    private val editorialSlug: State<String?>,
    private val context: Context,
    private val mainViewModel: MainViewModel
) : FlowCollector<List<Editorial>?> {
    override suspend fun emit(value: List<Editorial>?) {
        // The slug state is read at emit time; no match or a null pianoAid does nothing.
        val editorial = value?.find { it.slug == editorialSlug.value }
        if (editorial != null) {
            editorial.pianoAid?.let { pianoAid ->
                setPiano(pianoAid, context, mainViewModel)
            }
        }
    }
}
