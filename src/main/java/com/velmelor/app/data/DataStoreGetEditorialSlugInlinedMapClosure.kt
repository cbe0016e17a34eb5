package com.velmelor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DataStoreGetEditorialSlugInlinedMapClosure(private val upstream: Flow<Preferences>, private val store: DataStore): Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) = upstream.collect(
        EditorialSlugCollector(collector, store))
}
