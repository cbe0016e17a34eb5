package com.velmelor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DataStoreGetPianoTokenInlinedMapClosure(private val upstream: Flow<Preferences>, private val store: DataStore, private val editorialSlug: String): Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) = upstream.collect(
        PianoTokenCollector(collector, store, editorialSlug))
}
