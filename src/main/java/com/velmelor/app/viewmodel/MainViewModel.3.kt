package com.velmelor.app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmelor.app.api.ErrorResponse
import com.velmelor.app.api.NetworkResponse
import com.velmelor.app.data.model.Article
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.data.model.GetArticlesResponse
import com.velmelor.app.data.model.NewsFeedRequest
import com.velmelor.app.data.model.SdkInitResponse
import com.velmelor.app.data.model.Topic
import com.velmelor.app.repository.BaseRepository
import com.velmelor.app.util.ClientLoggingService
import com.velmelor.app.util.logApiError
import dagger.hilt.android.scopes.ActivityRetainedScoped
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@ActivityRetainedScoped
class MainViewModel @Inject constructor(
    private val clientLoggingService: ClientLoggingService,
    private val baseRepository: BaseRepository
) : ViewModel() {

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    private val _sdkInit = MutableLiveData<SdkInitResponse>()
    val sdkInit: LiveData<SdkInitResponse> = _sdkInit

    private val _networkRetryList = MutableLiveData<ArrayList<() -> Unit>>()

    fun retryFailedNetworkRequest(retryFun: () -> Unit) {
        val currentRetries = _networkRetryList.value ?: ArrayList()
        currentRetries.add(retryFun)
        _networkRetryList.postValue(currentRetries)
    }

    fun retryNetworkRequests() {
        if (!_networkRetryList.value.isNullOrEmpty()) {
            _networkRetryList.value?.forEach { function -> function.invoke() }
            _networkRetryList.postValue(ArrayList())
        }
    }

    /** HOME FEED **/

    private lateinit var _editorialSlug: Flow<String>

    private val _homeFeed = MutableLiveData<List<Article>>(null)
    val homeFeed: LiveData<List<Article>> = _homeFeed
    private var lastHomeFeedOffset = 0

    private val _newsFeedRequest = MutableLiveData<NewsFeedRequest>()
    val newsFeedRequest: LiveData<NewsFeedRequest> = _newsFeedRequest

    private val _homeFeedFetching = MutableLiveData(false)
    val homeFeedFetching: LiveData<Boolean> = _homeFeedFetching

    private var homeFeedFetched = false

    fun refreshHomeFeed() {
        homeFeedFetched = true
        _homeFeed.value = null

        viewModelScope.launch {
            val response = baseRepository.getHomeFeed(
                _newsFeedRequest.value?.edition ?: _editorialSlug.first()
            )
            when (response) {
                is NetworkResponse.ApiError -> {
                    logApiError(
                        response,
                        clientLoggingService,
                        "api_error_handled",
                        null,
                        requestId = clientLoggingService.generateRequestID()
                    )
                    _error.postValue((response.body as ErrorResponse).message)
                }

                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    retryFailedNetworkRequest { refreshHomeFeed() }
                }

                is NetworkResponse.NetworkError -> {
                    logApiError(
                        response,
                        clientLoggingService,
                        "api_network_error",
                        null,
                        requestId = clientLoggingService.generateRequestID()
                    )
                    retryFailedNetworkRequest { refreshHomeFeed() }
                }

                is NetworkResponse.Success -> _homeFeed.postValue((response.body as GetArticlesResponse).homepage)
                is NetworkResponse.UnknownError -> {
                    logApiError(
                        response,
                        clientLoggingService,
                        "api_error_handled",
                        null,
                        requestId = clientLoggingService.generateRequestID()
                    )
                    _error.postValue(response.error?.message)
                }
            }
            _homeFeedFetching.value = false
        }
    }

    fun fetchArticles(offset: Int, forceUpdate: Boolean = false) {
        if (forceUpdate || (lastHomeFeedOffset != offset && homeFeedFetching.value == false)) {
            homeFeedFetched = false
            lastHomeFeedOffset = offset
            _homeFeedFetching.value = true
            viewModelScope.launch {
                val response = baseRepository.getArticles(
                    edition = _newsFeedRequest.value?.edition ?: _editorialSlug.first(),
                    10,
                    tags = _newsFeedRequest.value?.tags,
                    categories = _newsFeedRequest.value?.categories,
                    search = _newsFeedRequest.value?.search,
                    offset = offset
                )

                when (response) {
                    is NetworkResponse.ApiError -> {
                        _error.postValue((response.body as ErrorResponse).message)
                    }

                    is NetworkResponse.AuthError -> {
                        getBearerToken()
                        retryFailedNetworkRequest { fetchArticles(offset) }
                    }

                    is NetworkResponse.NetworkError -> retryFailedNetworkRequest { fetchArticles(offset) }
                    is NetworkResponse.Success -> {
                        if (offset > 0) {
                            // append any subsequent results
                            val newList = ArrayList(homeFeed.value ?: listOf())
                            newList.addAll(response.body)
                            _homeFeed.postValue(newList)
                        } else {
                            // or override array if it was the initial fetch
                            _homeFeed.postValue(response.body)
                        }
                    }

                    is NetworkResponse.UnknownError -> {
                        _error.postValue(response.error?.message)
                    }
                }
                _homeFeedFetching.value = false
            }
        }
    }

    /** LOOKUP DATA **/

    private var _fetchLookupData = MutableLiveData<String?>(null)

    val allEditorials: LiveData<List<Editorial>>
        get() = _allEditorials
    val allTopics: LiveData<List<Topic>>
        get() = _allTopics
    private var _allEditorials = MutableLiveData<List<Editorial>>()
    private var _allTopics = MutableLiveData<List<Topic>>()


    fun getAllEditorials() {
        viewModelScope.launch {
            val response = baseRepository.getAllEditorials()
            when (response) {
                is NetworkResponse.ApiError -> {
                     _error.postValue((response.body as ErrorResponse).message)
                }

                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    retryFailedNetworkRequest { getAllEditorials() }
                }

                is NetworkResponse.NetworkError -> retryFailedNetworkRequest { getAllEditorials() }
                is NetworkResponse.Success -> {
                    _allEditorials.postValue(response.body.editions)
                }

                is NetworkResponse.UnknownError -> {
                    _error.postValue(response.error?.message)
                }
            }
        }
    }

    fun getAllTopics(editorialSlug: String) {
        _allTopics.postValue(null)
        viewModelScope.launch {
            val response = baseRepository.getAllTopics(editorialSlug)

            when (response) {
                is NetworkResponse.ApiError -> {
                    _error.postValue((response.body as ErrorResponse).message)
                }

                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    retryFailedNetworkRequest { getAllTopics(editorialSlug) }
                }

                is NetworkResponse.NetworkError -> retryFailedNetworkRequest { getAllTopics(editorialSlug) }
                is NetworkResponse.Success -> {
                    _allTopics.postValue(response.body)
                }

                is NetworkResponse.UnknownError -> {
                    _error.postValue(response.error?.message)
                }
            }
        }
    }

}
