package com.velmelor.app.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HasCompletedOnboardingCollector(private val collector: FlowCollector<Boolean>, private val store: DataStore) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.COMPLETED_ONBOARDING] ?: false)
    }
}
