package com.velmelor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DataStoreGetHasCompletedOnboardingInlinedMapClosure(private val upstream: Flow<Preferences>, private val store: DataStore): Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) = upstream.collect(
        HasCompletedOnboardingCollector(collector, store))
}
