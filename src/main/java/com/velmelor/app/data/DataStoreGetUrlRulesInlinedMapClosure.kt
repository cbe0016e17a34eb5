package com.velmelor.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps stored preferences to the raw url rules JSON. */
class DataStoreGetUrlRulesInlinedMapClosure(
    private val upstream: Flow<Preferences>,
    private val store: DataStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(UrlRulesFlowCollector(collector, store))
    }
}
