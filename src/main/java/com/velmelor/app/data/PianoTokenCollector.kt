package com.velmelor.app.data

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class PianoTokenCollector(private val collector: FlowCollector<String?>, private val store: DataStore, private val editorialSlug: String) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[stringPreferencesKey(store.PIANO_TOKEN + editorialSlug)])
    }
}
