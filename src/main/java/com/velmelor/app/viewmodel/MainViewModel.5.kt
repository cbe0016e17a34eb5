package com.velmelor.app.viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velmelor.app.api.ErrorResponse
import com.velmelor.app.api.NetworkResponse
import com.velmelor.app.data.model.Article
import com.velmelor.app.data.model.MenuItem
import com.velmelor.app.data.model.MenuResponse
import com.velmelor.app.data.model.NewsFeedRequest
import com.velmelor.app.data.model.PianoConfig
import com.velmelor.app.repository.BaseRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    private var isSyncLocationRetryQueued = false

    internal val baseRepository = BaseRepository()


    private val _backHandler: MutableLiveData<(() -> Unit)> =
        MutableLiveData()

    internal val _networkRetryList: MutableLiveData<ArrayList<(() -> Unit)>?> = MutableLiveData()

    private val networkRetryList: LiveData<(ArrayList<(() -> Unit)>?)> = _networkRetryList

    internal val _editorialSlug: Flow<String> = baseRepository.slug

    internal var _error: MutableLiveData<String> = MutableLiveData()

    private var error: LiveData<String>? = null

    private var _homeFeed: MutableLiveData<List<Article>> = MutableLiveData()

    private var _pianoConfig: MutableLiveData<PianoConfig> = MutableLiveData()

    private var _pianoConfigLoaded: MutableLiveData<Boolean> = MutableLiveData()

    private val _newsFeedRequest: MutableLiveData<NewsFeedRequest> = MutableLiveData()

    private var homeFeedFetched = false

    private val _menuJson: MutableLiveData<JsonObject> = MutableLiveData()

    private val _topicMenuItems: MutableLiveData<List<MenuItem>> = MutableLiveData()

    fun getMenu() {
        viewModelScope.launch {
            val data = baseRepository.getMenu()

            when (data) {
                is NetworkResponse.Success -> {
                    _menuJson.postValue(data.body as JsonObject?)

                    // the menu JSON is keyed by the current edition slug
                    val menuObj = Gson().fromJson<MenuResponse>(
                        (data.body as JsonObject).get(_editorialSlug.first()),
                        MenuResponse::class.java
                    )?.topics

                    _topicMenuItems.postValue(menuObj)
                }
                is NetworkResponse.ApiError -> _error.postValue((data.body as ErrorResponse).message)
                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    val temp: ArrayList<(() -> Unit)> = networkRetryList.value ?: ArrayList()
                    temp.add {
                        getMenu()
                    }
                    _networkRetryList.postValue(temp)
                }
                is NetworkResponse.NetworkError -> {
                    val temp: ArrayList<(() -> Unit)> = networkRetryList.value ?: ArrayList()
                    temp.add {
                        getMenu()
                    }
                    _networkRetryList.postValue(temp)
                }
                is NetworkResponse.UnknownError -> {
                    _error.postValue(data.error?.message)
                }
            }
        }
    }

    fun setNewsFeedEditorial(slug: String?) {
        if (slug != null) {

            viewModelScope.launch {
                baseRepository.setSlug(slug)
            }

        }
        _newsFeedRequest.value = NewsFeedRequest(slug)

    }

    fun setNewsFeedCategories(category: String?) {

        viewModelScope.launch {
            _homeFeed.postValue(null)
            this@MainViewModel._newsFeedRequest.value = NewsFeedRequest(
                this@MainViewModel._newsFeedRequest.value?.edition?: this@MainViewModel._editorialSlug.first(),
                category
            )
            if (category != null) {
                fetchArticles(0, true)
            }
        }

    }

    fun setNewsFeedTags(tag: String?) {

        viewModelScope.launch {
            _homeFeed.postValue(null)
            this@MainViewModel._newsFeedRequest.value = NewsFeedRequest(
                this@MainViewModel._newsFeedRequest.value?.edition?: this@MainViewModel._editorialSlug.first(),
                tags = tag
            )
            if (tag != null) {
                fetchArticles(0, true)
            }
        }

    }

    fun setNewsFeedSearch(search: String?) {

        viewModelScope.launch {
            _homeFeed.postValue(null)
            this@MainViewModel._newsFeedRequest.value = NewsFeedRequest(
                this@MainViewModel._newsFeedRequest.value?.edition?: this@MainViewModel._editorialSlug.first(),
                search = search
            )

            fetchArticles(0, true)
        }
    }

    fun getPianoConfig() {

        viewModelScope.launch {
            when (val data = baseRepository.getPianoConfig()) {
                is NetworkResponse.Success -> {

                    _pianoConfigLoaded.postValue(true)

                }

                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    val temp: ArrayList<(() -> Unit)> = networkRetryList.value ?: ArrayList()
                    temp.add {
                        getPianoConfig()
                    }
                    _networkRetryList.postValue(temp)
                }

                else -> Unit
            }
        }
    }

    fun getPianoConfig(editionId: String) {

        _pianoConfig.value =
            baseRepository.getPianoConfig(editionId)

    }

    fun getNewsFeedSearch(): String? {
        return _newsFeedRequest.value?.search
    }

    fun retryNetworkErrorList() {

        networkRetryList.value?.let { it.toArray() }?.forEach {
            (it as (() -> Unit)).invoke()
        }
        isSyncLocationRetryQueued = false

        _networkRetryList.value = null

        _networkRetryList.postValue(ArrayList())

    }

    fun setDataUri(uri: Uri?) {
        viewModelScope.launch(block = MainViewModelSetDataUriClosure(uri, this))
    }

    fun isHomeFeedFetched(): Boolean = homeFeedFetched

    fun setError(error: String?) {
        _error.postValue(error)
    }

    fun setBackHandler(callback: (() -> Unit)?) {
        _backHandler.value = callback
    }

    fun setHasCompletedOnboarding() {
        viewModelScope.launch {
            baseRepository.setCompletedOnBoarding()
        }
    }
}
