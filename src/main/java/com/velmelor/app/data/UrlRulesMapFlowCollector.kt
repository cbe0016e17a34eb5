package com.velmelor.app.data

import com.google.gson.Gson
import com.velmelor.app.data.model.UrlRule

import java.lang.reflect.Type

import kotlinx.coroutines.flow.FlowCollector

class UrlRulesMapFlowCollector(
    private val collector: FlowCollector<in Map<String, List<UrlRule>>?>,
    private val type: Type,
    private val store: DataStore,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val rulesMap: Map<String, List<UrlRule>>? = if (value.isNullOrBlank()) null else {
            try {
                Gson().fromJson<Map<String, List<UrlRule>>>(value, type)
            } catch (e: Exception) {
                store.clientLoggingService
                    .get()
                    .logError(
                        e,
                        "url_rules_decode_cache_error",
                        listOf("DataStore", "getUrlRulesMap")
                    )
                null
            }
        }
        collector.emit(rulesMap)
    }
}
