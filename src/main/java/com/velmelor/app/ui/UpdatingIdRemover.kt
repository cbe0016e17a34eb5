/*
 * Removes a group id from the shared updating set, clearing the mark the subscribe and unsubscribe
 * handlers add.
 */
package com.velmelor.app.ui

import androidx.compose.runtime.MutableState

internal class UpdatingIdRemover(private val updatingIds: MutableState<Set<String>>) : (String) -> Unit {
    override fun invoke(groupId: String) {
        updatingIds.value = updatingIds.value - groupId
    }
}
