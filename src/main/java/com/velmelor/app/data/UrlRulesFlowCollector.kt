package com.velmelor.app.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class UrlRulesFlowCollector(
    private val collector: FlowCollector<in String?>,
    private val store: DataStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.URL_RULES])
    }
}
