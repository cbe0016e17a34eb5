package com.velmelor.app.data

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys

import kotlinx.coroutines.flow.FlowCollector

class UidFlowCollector(
    private val collector: FlowCollector<in String?>,
    private val store: DataStore,
    private val editorialSlug: String,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferencesKeys.stringKey("${store.UID}$editorialSlug")])
    }
}
