/*
 * Hilt-injected ViewModel that holds a BaseRepository and declares no state or methods of its own.
 */
package com.velmelor.app.viewmodel

import androidx.lifecycle.ViewModel
import com.velmelor.app.repository.BaseRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class BillingViewModel @Inject constructor(
    private val baseRepository: BaseRepository
) : ViewModel()
