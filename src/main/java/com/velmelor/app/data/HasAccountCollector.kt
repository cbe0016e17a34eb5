package com.velmelor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HasAccountCollector(private val collector: FlowCollector<Boolean>, private val store: DataStore) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.HAS_ACCOUNT] ?: false)
    }
}
