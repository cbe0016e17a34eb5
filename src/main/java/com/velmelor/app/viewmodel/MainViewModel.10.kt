package com.velmelor.app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmelor.app.api.NetworkResponse
import com.velmelor.app.data.model.Comment
import com.velmelor.app.data.model.UserLocation
import com.velmelor.app.repository.BaseRepository
import kotlinx.coroutines.launch

class MainViewModel(private val baseRepository: BaseRepository) : ViewModel() {
    private val _networkRetryList = MutableLiveData<ArrayList<() -> Unit>>()
    private var _error = MutableLiveData<String>()
    private var _comments = MutableLiveData<List<Comment>>()

    private val _userLocation = MutableLiveData<UserLocation>()
    private val _locationSearchResults = MutableLiveData<List<UserLocation>>()
    private val _locationSaving = MutableLiveData<Boolean>()

    fun likeComment(commentId: Int) {
        val originalComment = findCommentById(_comments.value ?: return, commentId) ?: return

        setCommentLiked(commentId, true)

        viewModelScope.launch {
            when (val response = baseRepository.likeComment(commentId)) {
                is NetworkResponse.Success -> {}
                is NetworkResponse.ApiError -> {
                    setCommentLiked(commentId, originalComment.likedByUser == true)
                    _error.postValue(response.body.message)
                }
                is NetworkResponse.NetworkError -> {
                    setCommentLiked(commentId, originalComment.likedByUser == true)
                    _networkRetryList.postValue((networkRetryList.value ?: ArrayList<() -> Unit>()).also { it.add({ likeComment(commentId) }) })
                }
                is NetworkResponse.AuthError -> {
                    setCommentLiked(commentId, originalComment.likedByUser == true)
                    getBearerToken()
                    _networkRetryList.postValue((networkRetryList.value ?: ArrayList<() -> Unit>()).also { it.add({ likeComment(commentId) }) })
                }
                is NetworkResponse.UnknownError -> {
                    setCommentLiked(commentId, originalComment.likedByUser == true)
                    _error.postValue(response.error?.message)
                }
            }
        }
    }

    fun unlikeComment(commentId: Int) {
        val originalComment = findCommentById(_comments.value ?: return, commentId) ?: return

        setCommentLiked(commentId, false)

        viewModelScope.launch {
            when (val response = baseRepository.unlikeComment(commentId)) {
                is NetworkResponse.Success -> {}
                is NetworkResponse.ApiError -> {
                    setCommentLiked(commentId, originalComment.likedByUser == true)
                    _error.postValue(response.body.message)
                }
                is NetworkResponse.NetworkError -> {
                    setCommentLiked(commentId, originalComment.likedByUser == true)
                    _networkRetryList.postValue((networkRetryList.value ?: ArrayList<() -> Unit>()).also { it.add({ unlikeComment(commentId) }) })
                }
                is NetworkResponse.AuthError -> {
                    setCommentLiked(commentId, originalComment.likedByUser == true)
                    getBearerToken()
                    _networkRetryList.postValue((networkRetryList.value ?: ArrayList<() -> Unit>()).also { it.add({ unlikeComment(commentId) }) })
                }
                is NetworkResponse.UnknownError -> {
                    setCommentLiked(commentId, originalComment.likedByUser == true)
                    _error.postValue(response.error?.message)
                }
            }
        }
    }

    fun searchLocations(query: String) {
        val trimmed = query.trim()
        if (trimmed.isEmpty()) {
            _locationSearchResults.postValue(emptyList())
            return
        }
        viewModelScope.launch {
            when (val response = baseRepository.searchLocations(trimmed)) {
                is NetworkResponse.Success -> _locationSearchResults.postValue(parseLocationList(response.body))
                is NetworkResponse.ApiError -> _error.postValue(response.body.message)
                is NetworkResponse.NetworkError -> {
                    _networkRetryList.postValue((networkRetryList.value ?: ArrayList<() -> Unit>()).also { it.add({ searchLocations(trimmed) }) })
                }
                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    _networkRetryList.postValue((networkRetryList.value ?: ArrayList<() -> Unit>()).also { it.add({ searchLocations(trimmed) }) })
                }
                is NetworkResponse.UnknownError -> _error.postValue(response.error?.message)
            }
        }
    }

    /** Saves the user's location; on success, updates LiveData. */
    fun updateUserLocation(location: UserLocation) {
        val locationId = location.id ?: return
        _locationSaving.postValue(true)
        viewModelScope.launch {
            try {
                when (val response = baseRepository.updateUserLocation(locationId)) {
                    is NetworkResponse.Success -> _userLocation.postValue(location)
                    is NetworkResponse.ApiError -> _error.postValue(response.body.message)
                    is NetworkResponse.NetworkError -> _networkRetryList.postValue((networkRetryList.value ?: ArrayList<() -> Unit>()).also { it.add({ updateUserLocation(location) }) })
                    is NetworkResponse.AuthError -> {
                        getBearerToken()
                        _networkRetryList.postValue((networkRetryList.value ?: ArrayList<() -> Unit>()).also { it.add({ updateUserLocation(location) }) })
                    }
                    is NetworkResponse.UnknownError -> _error.postValue(response.error?.message)
                }
            } finally {
                _locationSaving.postValue(false)
            }
        }
    }

}
