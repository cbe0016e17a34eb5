package com.velmelor.app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmelor.app.api.NetworkResponse
import com.velmelor.app.data.model.Article
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.data.model.MenuItem
import com.velmelor.app.data.model.SetTopicsRequest
import com.velmelor.app.data.model.Topic
import com.velmelor.app.repository.BaseRepository
import java.util.LinkedList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    private lateinit var baseRepository: BaseRepository
    private lateinit var _networkRetryList: MutableLiveData<ArrayList<() -> Unit>>
    private lateinit var _editorialSlug: Flow<String>
    lateinit var deviceId: String
    @Volatile private var isRefreshingBearerToken: Boolean = false

    lateinit var allTopics: LiveData<List<Topic>>
    lateinit var topicMenuItems: LiveData<List<MenuItem>>
        private set

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    private val _article = MutableLiveData<Article>()
    val article: LiveData<Article> get() = _article

    fun setSlug(editorial: Editorial?) {
        editorial?.slug?.let {
            viewModelScope.launch {
                baseRepository.setSlug(it)
            }
        }
    }

    fun setSlug(slug: String?) {
        slug?.let {
            viewModelScope.launch {
                baseRepository.setSlug(it)
            }
        }
    }

    fun setTopics(l: List<Topic?>, editorialSlug: String) {
        viewModelScope.launch {
            // collect the current topics whose opt in state changes
            val topicsToUpdate = LinkedList<Topic>()

            allTopics.value?.forEach { topic ->
                if (topic!= null && topic.optIn == true) {
                    // if opt in is true but not in the new list then update to false
                    if (l.contains(topic) == false) {
                        topic.optIn = false
                        topicsToUpdate.add(topic)
                    }
                } else {
                    // if opt in is false and in the list then update to true
                    if (l.contains(topic)) {
                        topic.optIn = true
                        topicsToUpdate.add(topic)
                    }
                }
            }

            baseRepository.setTopics(topicsToUpdate)

            when (val response = baseRepository.setTopics(SetTopicsRequest(topicsToUpdate, editorialSlug))) {
                is NetworkResponse.Success -> {
                }
                is NetworkResponse.ApiError -> {
                    val errorResponse = response.body
                    _error.postValue(errorResponse.message)
                }
                is NetworkResponse.NetworkError -> {
                    // queue a retry
                    val retryList = networkRetryList.value ?: arrayListOf()
                    retryList.add { getAllTopics(editorialSlug) }
                    _networkRetryList.postValue(retryList)
                }
                is NetworkResponse.AuthError -> {
                    refreshBearerToken()
                    val retryList = networkRetryList.value ?: arrayListOf()
                    retryList.add { getAllTopics(editorialSlug) }
                    _networkRetryList.postValue(retryList)
                }
                is NetworkResponse.UnknownError -> {
                    _error.postValue(response.error?.message)
                }
            }.exhaustive
        }
    }

    fun getArticle(articleSlug: String) {
        _article.value = null
        viewModelScope.launch {

            when (val response = baseRepository.getArticle(_editorialSlug.first(), articleSlug)) {
                is NetworkResponse.Success -> {
                    _article.postValue(response.body)
                }
                is NetworkResponse.ApiError -> {
                    val errorResponse = response.body
                    _error.postValue(errorResponse.message)
                }
                is NetworkResponse.NetworkError -> {
                    // queue a retry
                    val retryList = networkRetryList.value ?: arrayListOf()
                    retryList.add { getArticle(articleSlug) }
                    _networkRetryList.postValue(retryList)
                }
                is NetworkResponse.AuthError -> {
                    refreshBearerToken()
                    val retryList = networkRetryList.value ?: arrayListOf()
                    retryList.add { getArticle(articleSlug) }
                    _networkRetryList.postValue(retryList)
                }
                is NetworkResponse.UnknownError -> {
                    _error.postValue(response.error?.message)
                }
            }.exhaustive
        }
    }

    fun setArticle(article: Article?) {
        _article.postValue(article)
    }

    fun refreshBearerToken() {
        if (isRefreshingBearerToken)
            return

        isRefreshingBearerToken = true

        viewModelScope.launch {

            when (baseRepository.getBearerToken(deviceId)) {
                is NetworkResponse.Success -> {
                    // copy the pending retries before clearing the list, then run them
                    val requestArray = ArrayList(networkRetryList.value ?: arrayListOf())
                    _networkRetryList.value = null
                    _networkRetryList.postValue(arrayListOf())
                    for (retryFunction in requestArray) {
                        retryFunction.invoke()
                    }
                }
                else -> {
                }
            }.exhaustive

            isRefreshingBearerToken = false
        }
    }

}
