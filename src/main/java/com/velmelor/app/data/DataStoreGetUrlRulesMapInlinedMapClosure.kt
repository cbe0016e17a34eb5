package com.velmelor.app.data

import com.velmelor.app.data.model.UrlRule

import java.lang.reflect.Type

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Decodes the url rules JSON into a map, or null when absent or undecodable. */
class DataStoreGetUrlRulesMapInlinedMapClosure(
    private val upstream: Flow<String?>,
    private val type: Type,
    private val store: DataStore,
) : Flow<Map<String, List<UrlRule>>?> {
    override suspend fun collect(collector: FlowCollector<Map<String, List<UrlRule>>?>) {
        upstream.collect(UrlRulesMapFlowCollector(collector, type, store))
    }
}
