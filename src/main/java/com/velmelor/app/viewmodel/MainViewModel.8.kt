package com.velmelor.app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmelor.app.api.ErrorResponse
import com.velmelor.app.api.NetworkResponse
import com.velmelor.app.data.model.Comment
import com.velmelor.app.repository.BaseRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainViewModel(private val baseRepository: BaseRepository) : ViewModel() {

    private var commentsNextCursor: String? = null
    private var commentsRequestId: Long = 0L

    private val _hasPurchases: MutableLiveData<Boolean> = MutableLiveData()
    private val _editorialSlug: Flow<String> = baseRepository.editorialSlug
    private var _error: MutableLiveData<String?> = MutableLiveData()
    var error: LiveData<String?> = _error
        private set

    private val _networkRetryList: MutableLiveData<ArrayList<() -> Unit>> = MutableLiveData()
    private var _comments: MutableLiveData<List<Comment>> = MutableLiveData(emptyList())
    private val _commentsLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    private val _commentsLoadingMore: MutableLiveData<Boolean> = MutableLiveData(false)
    private val _commentsHasMore: MutableLiveData<Boolean> = MutableLiveData(false)

    fun finishOnboarding(editorialSlug: String) {
        viewModelScope.launch {
            baseRepository.finishOnboarding(editorialSlug)
        }
    }

    fun setHasPurchases(hasPurchases: Boolean) {
        _hasPurchases.postValue(hasPurchases)
    }

    fun resetCommentsPagination(clearComments: Boolean = false) {
        commentsNextCursor = null
        _commentsHasMore.postValue(false)
        if (clearComments) {
            _comments.postValue(emptyList())
        }
        _commentsLoading.postValue(false)
        _commentsLoadingMore.postValue(false)
    }

    fun getComments(slug: String, sort: String? = null, loadMore: Boolean = false,
                    clearExisting: Boolean = false) {
        val cursor = if (loadMore) commentsNextCursor else null
        if (loadMore) {
            if (_commentsLoadingMore.value == true) return
            if (_commentsHasMore.value != true) return
            if (cursor.isNullOrEmpty()) return
            _commentsLoadingMore.postValue(true)
        } else {
            commentsNextCursor = null
            _commentsHasMore.postValue(false)
            if (clearExisting) {
                _comments.postValue(emptyList())
            }
            _commentsLoading.postValue(true)
        }

        val requestId = ++commentsRequestId
        viewModelScope.launch {
            when (val response = baseRepository.getComments(slug, sort, cursor)) {
                is NetworkResponse.ApiError -> {
                    if (requestId == commentsRequestId) {
                        setCommentsLoadingState(loadMore, false)
                    }
                    _error.postValue((response.body as ErrorResponse).message)
                }
                is NetworkResponse.AuthError -> {
                    if (requestId == commentsRequestId) {
                        setCommentsLoadingState(loadMore, false)
                    }
                    getBearerToken()
                    val items = (networkRetryList.value ?: arrayListOf()).apply {
                        add {
                            getComments(slug, sort, loadMore, clearExisting)
                        }
                    }
                    _networkRetryList.postValue(items)
                }
                is NetworkResponse.NetworkError -> {
                    if (requestId == commentsRequestId) {
                        setCommentsLoadingState(loadMore, false)
                    }
                    val items = (networkRetryList.value ?: arrayListOf()).apply {
                        add {
                            getComments(slug, sort, loadMore, clearExisting)
                        }
                    }
                    _networkRetryList.postValue(items)
                }
                is NetworkResponse.Success -> {
                    // Accept only the latest request for appends and reloads.
                    if (requestId == commentsRequestId) {
                        val paged = response.body
                        commentsNextCursor = paged.meta.nextCursor
                        _commentsHasMore.postValue(paged.meta.hasMore)
                        _comments.postValue(mergeComments(_comments.value, paged, loadMore))
                        setCommentsLoadingState(loadMore, false)
                    }
                }
                is NetworkResponse.UnknownError -> {
                    if (requestId == commentsRequestId) {
                        setCommentsLoadingState(loadMore, false)
                    }
                    _error.postValue(response.error?.message)
                }
            }
        }
    }

    /**
     * @param showLoading whether the saved articles loading indicator is shown
     */
    fun fetchSavedArticles(showLoading: Boolean = true, loadMore: Boolean = false) {
        viewModelScope.launch(block = MainViewModelFetchSavedArticlesClosure(loadMore, this, showLoading))
    }

    fun saveArticle(articleId: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val response = baseRepository.saveArticle(_editorialSlug.first(), articleId)
            when (response) {
                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    val items = (networkRetryList.value ?: arrayListOf()).apply {
                        add {
                            saveArticle(articleId, onResult)
                        }
                    }
                    _networkRetryList.postValue(items)
                    onResult(false)
                }
                is NetworkResponse.NetworkError -> {
                    val items = (networkRetryList.value ?: arrayListOf()).apply {
                        add {
                            saveArticle(articleId, onResult)
                        }
                    }
                    _networkRetryList.postValue(items)
                    onResult(false)
                }
                is NetworkResponse.ApiError -> {
                    _error.postValue(response.body.message)
                    onResult(false)
                }
                is NetworkResponse.UnknownError -> {
                    _error.postValue(response.error?.message)
                    onResult(false)
                }
                is NetworkResponse.Success -> {
                    refreshSavedArticles()
                    onResult(true)
                }
            }
        }
    }

}
