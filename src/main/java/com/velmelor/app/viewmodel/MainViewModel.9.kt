package com.velmelor.app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmelor.app.api.ErrorResponse
import com.velmelor.app.api.NetworkResponse
import com.velmelor.app.data.model.Comment
import com.velmelor.app.data.model.PaginatedCommentsResponse
import com.velmelor.app.data.model.PostCommentRequest
import com.velmelor.app.data.model.PostCommentResponse
import com.velmelor.app.data.model.SavedArticle
import com.velmelor.app.repository.BaseRepository
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
class MainViewModel : ViewModel() {

    companion object {
        private const val TAG = "MainViewModel"
    }

    
    val swipeDirection: LiveData<Int?> get() = _swipeDirection
    
    val playerStateChanged: LiveData<Boolean?> get() = _playerStateChanged
    
    val commentLocation: LiveData<String> get() = _commentLocation
    
    val manualToolbarTitle: LiveData<String?> get() = _manualToolbarTitle
    
    val detailTitleResult: LiveData<String?> get() = _detailTitleResult
    
    val viewRefreshed: LiveData<Boolean?> get() = _viewRefreshed
    
    val removeBookmarkComplete: LiveData<Int?>
        get() = _removeBookmarkComplete
    val setBookmarkComplete get() = _setBookmarkComplete
    val wishlistOperationError get() = _wishlistOperationError
    val savedArticles: LiveData<List<SavedArticle>> get() = _savedArticles
    val savedArticlesTotalCount get() = _savedArticlesTotalCount
    val savedArticlesLoading get() = _savedArticlesLoading
    val hasMoreSavedArticles get() = _hasMoreSavedArticles
    val loadMoreSavedArticlesComplete get() = _loadMoreSavedArticlesComplete

    
    val searchResults: LiveData<List<SearchSuggestion>?> get() = _searchResults
    val repeatMode: LiveData<String> get() = _repeatMode
    val shuffleEnabled: LiveData<Boolean> get() = _shuffleEnabled
    
    val newsletterRequestResult: LiveData<String> get() = _newsletterRequestResult

    
    fun removeSavedArticle(articleId: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            when (val response = baseRepository.removeSavedArticle(_editorialSlug.first(), articleId)) {
                is NetworkResponse.ApiError -> {
                    _error.postValue((response.body as ErrorResponse).message)
                    onResult(false)
                }
                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    val ret = networkRetryList.value ?: ArrayList()
                    ret.add { removeSavedArticle(articleId, onResult) }
                    _networkRetryList.postValue(ret)
                    onResult(false)
                }
                is NetworkResponse.NetworkError -> {
                    val ret = networkRetryList.value ?: ArrayList()
                    ret.add { removeSavedArticle(articleId, onResult) }
                    _networkRetryList.postValue(ret)
                    onResult(false)
                }
                is NetworkResponse.Success -> {
                    // Drop the article locally right away and lower the total, then reload from the server
                    _savedArticles.value?.let { current ->
                        _savedArticles.postValue(current.filter { it.id.toString() != articleId })
                        _savedArticlesTotalCount.postValue(
                            ((_savedArticlesTotalCount.value ?: current.size) - 1).coerceAtLeast(0)
                        )
                    }
                    refreshSavedArticles()
                    onResult(true)
                }
                is NetworkResponse.UnknownError -> {
                    _error.postValue(response.error?.message)
                    onResult(false)
                }
            }
        }
    }

    private fun setCommentsLoadingState(loadMore: Boolean, loading: Boolean) {
        if (loadMore) {
            _commentsLoadingMore.postValue(loading)
            return
        }
        _commentsLoading.postValue(loading)
    }

    private fun refreshSavedArticles() {
        fetchSavedArticles(false)
    }

    
    private fun mergeComments(
        existing: List<Comment>?,
        incoming: PaginatedCommentsResponse,
        append: Boolean
    ): List<Comment> {
        if (!append) return incoming.data
        val merged = ArrayList<Comment>((existing?.size ?: 0) + incoming.data.size)
        val seen = HashSet<Int>()
        existing.orEmpty().forEach { comment ->
            comment.id?.let { id -> if (seen.add(id)) merged.add(comment) } ?: merged.add(comment)
        }
        incoming.data.forEach { comment ->
            comment.id?.let { id -> if (seen.add(id)) merged.add(comment) } ?: merged.add(comment)
        }
        return merged
    }

    
    fun setCommentLiked(commentId: Int, likedByUser: Boolean) {
        _comments.value?.let {
            _comments.value = updateLikeStateInComments(it, commentId, likedByUser)
        }
    }

    
    fun postComment(name: String, content: String, slug: String, locationId: Int? = null) {
        val data = PostCommentRequest(content, name, locationId)
        viewModelScope.launch {
            when (val response = baseRepository.postComment(slug, data)) {
                is NetworkResponse.Success -> {
                    val msg = (response.body as PostCommentResponse).message
                    _postCommentCompleted.postValue(msg)
                }
                is NetworkResponse.ApiError -> {
                    _error.postValue((response.body as ErrorResponse).message)
                }
                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    val ret = networkRetryList.value ?: ArrayList()
                    ret.add { postComment(name, content, slug, locationId) }
                    _networkRetryList.postValue(ret)
                }
                is NetworkResponse.NetworkError -> {
                    val ret = networkRetryList.value ?: ArrayList()
                    ret.add { postComment(name, content, slug, locationId) }
                    _networkRetryList.postValue(ret)
                }
                is NetworkResponse.UnknownError -> {
                    _error.postValue(response.error?.message)
                }
            }
        }
    }

    
    fun postReply(commentId: Int, name: String, content: String, locationId: Int? = null) {
        val data = PostCommentRequest(content, name, locationId)
        viewModelScope.launch {
            when (val response = baseRepository.postReply(commentId, data)) {
                is NetworkResponse.Success -> {
                    val msg = (response.body as PostCommentResponse).message
                    _postReplyCompleted.postValue(msg)
                }
                is NetworkResponse.ApiError -> {
                    _error.postValue((response.body as ErrorResponse).message)
                }
                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    val ret = networkRetryList.value ?: ArrayList()
                    ret.add { postReply(commentId, name, content, locationId) }
                    _networkRetryList.postValue(ret)
                }
                is NetworkResponse.NetworkError -> {
                    val ret = networkRetryList.value ?: ArrayList()
                    ret.add { postReply(commentId, name, content, locationId) }
                    _networkRetryList.postValue(ret)
                }
                is NetworkResponse.UnknownError -> {
                    _error.postValue(response.error?.message)
                }
            }
        }
    }

}
