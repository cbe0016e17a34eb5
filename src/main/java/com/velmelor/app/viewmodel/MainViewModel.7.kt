package com.velmelor.app.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmelor.app.R
import com.velmelor.app.api.ErrorResponse
import com.velmelor.app.api.NetworkResponse
import com.velmelor.app.data.model.UpdateNewsletterResponse
import com.velmelor.app.repository.BaseRepository
import io.piano.android.id.models.PianoIdToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainViewModel(
    private val baseRepository: BaseRepository,
    private val context: Context
) : ViewModel() {
    private var _error = MutableLiveData<String>()
    var error: LiveData<String> = _error
    private val _networkRetryList = MutableLiveData<ArrayList<() -> Unit>>()
    val networkRetryList: LiveData<ArrayList<() -> Unit>> = _networkRetryList
    private val _editorialSlug: Flow<String>
    private val _loading = MutableLiveData<Boolean>()

    private var _pianoId = MutableLiveData<String>()
    val pianoAid get() = baseRepository.aid

    fun setLoading(b: Boolean) {
        _loading.value = b
    }

    fun setPianoClientId(aid: String) {
        viewModelScope.launch {
            _pianoId.value = aid
            baseRepository.setPianoClientId(aid)
        }
    }


    fun restorePurchase(purchaseToken: String) {
        viewModelScope.launch {
            when (val response = baseRepository.restorePurchase(
                purchaseToken,
                _editorialSlug.first()
            )) {
                is NetworkResponse.Success -> {
                }

                is NetworkResponse.ApiError -> {
                    _error.postValue((response.body as ErrorResponse).message)
                }

                is NetworkResponse.NetworkError -> {
                    _networkRetryList.postValue(
                        networkRetryList.value?.apply {
                            add { restorePurchase(purchaseToken) }
                        } ?: arrayListOf {
                            restorePurchase(purchaseToken)
                        }
                    )
                }

                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    _networkRetryList.postValue(
                        networkRetryList.value?.apply {
                            add { restorePurchase(purchaseToken) }
                        } ?: arrayListOf {
                            restorePurchase(purchaseToken)
                        }
                    )
                }

                is NetworkResponse.UnknownError -> {
                    _error.postValue(response.error?.message)

                }
            }
        }
    }

    fun hasSubscription() {
        viewModelScope.launch {
            when (val response = baseRepository.hasSubscription(_editorialSlug.first())) {
                is NetworkResponse.Success -> {
                }

                is NetworkResponse.ApiError -> {
                    _error.postValue((response.body as ErrorResponse).message)
                }

                is NetworkResponse.NetworkError -> {
                    _networkRetryList.postValue(
                        networkRetryList.value?.apply {
                            add { hasSubscription() }
                        } ?: arrayListOf {
                            hasSubscription()
                        }
                    )
                }

                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    _networkRetryList.postValue(
                        networkRetryList.value?.apply {
                            add { hasSubscription() }
                        } ?: arrayListOf {
                            hasSubscription()
                        }
                    )
                }

                is NetworkResponse.UnknownError -> {
                    _error.postValue(response.error?.message)

                }
            }
        }
    }

    fun fetchNewsletters(showLoading: Boolean = true) {
        viewModelScope.launch(block = MainViewModelFetchNewslettersClosure(showLoading, this))
    }

    private val _newsletterUpdateMessage = MutableLiveData<Pair<String, Long>>()
    private val _newsletterUpdateCompleted = MutableLiveData<Pair<String, Long>>()

    fun updateNewsletterSubscription(groupId: String, subscribe: Boolean) {
        viewModelScope.launch {
            when (val response = baseRepository.updateNewsletter(groupId, subscribe, _editorialSlug.first())) {
                is NetworkResponse.Success -> {
                    _newsletterUpdateMessage.postValue(Pair(
                        (response.body as UpdateNewsletterResponse).message,
                        System.currentTimeMillis()
                    ))
                    _newsletterUpdateCompleted.postValue(Pair(groupId, System.currentTimeMillis()))
                    fetchNewsletters(false)
                }

                is NetworkResponse.ApiError -> {
                    _newsletterUpdateMessage.postValue(Pair(
                        (response.body as ErrorResponse).message ?: "An error occurred",
                        System.currentTimeMillis()
                    ))
                    _newsletterUpdateCompleted.postValue(Pair(groupId, System.currentTimeMillis()))
                }

                is NetworkResponse.NetworkError -> {
                    _newsletterUpdateMessage.postValue(Pair(
                        context.getString(R.string.newsletter_error_try_later),
                        System.currentTimeMillis()
                    ))
                    _newsletterUpdateCompleted.postValue(Pair(groupId, System.currentTimeMillis()))
                }

                is NetworkResponse.AuthError -> {
                    _newsletterUpdateMessage.postValue(Pair(
                        context.getString(R.string.newsletter_error_try_later),
                        System.currentTimeMillis()
                    ))
                    _newsletterUpdateCompleted.postValue(Pair(groupId, System.currentTimeMillis()))
                }

                is NetworkResponse.UnknownError -> {
                    _newsletterUpdateMessage.postValue(Pair(
                        response.error?.message ?: "Unknown error",
                        System.currentTimeMillis()
                    ))
                    _newsletterUpdateCompleted.postValue(Pair(groupId, System.currentTimeMillis()))
                }
            }
        }
    }

    fun setUser(token: PianoIdToken?, context: Context) {
        viewModelScope.launch(Dispatchers.IO, block = MainViewModelSetUserClosure(token, this, context))
    }

    fun logout() {
        viewModelScope.launch {
            baseRepository.logout()
        }
    }
}
