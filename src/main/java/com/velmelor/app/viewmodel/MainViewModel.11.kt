package com.velmelor.app.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.velmelor.app.api.ErrorResponse
import com.velmelor.app.api.NetworkResponse
import com.velmelor.app.data.model.AccountProfileResponse
import com.velmelor.app.data.model.Comment
import com.velmelor.app.data.model.UserLocation
import com.velmelor.app.repository.BaseRepository
import com.velmelor.app.util.ClientLoggingService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(
    private val baseRepository: BaseRepository,
    private val clientLoggingService: ClientLoggingService,
    private val context: Context
) : ViewModel() {

    private val _networkRetryList = MutableLiveData<ArrayList<() -> Unit>>()
    private val networkRetryList: LiveData<ArrayList<() -> Unit>> = _networkRetryList
    private var _error = MutableLiveData<String>()
    private var error: LiveData<String>? = null
    private var comments: LiveData<List<Comment>>? = null

    private val _userLocation = MutableLiveData<UserLocation?>()
    private val _accountDisplayName = MutableLiveData<String?>()
    private val _postCommentCompleted = MutableLiveData<String>()
    private val _postReplyCompleted = MutableLiveData<String>()

    private var isSyncLocationRetryQueued = false

    fun syncUserLocationFromAccount() {
        viewModelScope.launch {
            when (val response = baseRepository.getAccountForLocation()) {
                is NetworkResponse.Success -> {
                    isSyncLocationRetryQueued = false
                    val location = parseAccountLocation(response.body)
                    if (location != null && location.displayName.isNotBlank()) {
                        _userLocation.postValue(location)
                    }
                    val accountDisplayName = parseAccountDisplayName(response.body)
                    if (accountDisplayName != null) {
                        _accountDisplayName.postValue(accountDisplayName)
                    }
                }
                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    enqueueSyncLocationRetry()
                }
                is NetworkResponse.ApiError ->
                    _error.postValue((response.body as ErrorResponse).message)
                is NetworkResponse.NetworkError -> enqueueSyncLocationRetry()
                is NetworkResponse.UnknownError ->
                    _error.postValue(response.error?.message)
            }
        }
    }

    // Accepts either a bare array or an object wrapping the array under one of several keys.
    private fun parseLocationList(payload: JsonElement): List<UserLocation> {
        val gson = Gson()
        val arrayPayload = when {
            payload.isJsonArray -> payload.asJsonArray
            payload.isJsonObject -> {
                val obj = payload.asJsonObject
                when {
                    obj.has(LOCATIONS_KEY) && obj.get(LOCATIONS_KEY).isJsonArray ->
                        obj.getAsJsonArray(LOCATIONS_KEY)
                    obj.has("data") && obj.get("data").isJsonArray ->
                        obj.getAsJsonArray("data")
                    obj.has("results") && obj.get("results").isJsonArray ->
                        obj.getAsJsonArray("results")
                    else -> null
                }
            }
            else -> null
        } ?: return emptyList()

        return arrayPayload.mapNotNull { item ->
            runCatching { gson.fromJson(item, UserLocation::class.java) }.getOrNull()
        }.filter { it.displayName.isNotBlank() }
    }

    fun resetPostCommentStatus() {
        _postCommentCompleted.postValue("")
    }

    fun resetPostReplyStatus() {
        _postReplyCompleted.postValue("")
    }

    private fun findCommentById(comments: List<Comment>, commentId: Int): Comment? {
        for (comment in comments) {
            if (comment.id == commentId) {
                return comment
            }
            val childComment = findCommentById(comment.replies ?: emptyList(), commentId)
            if (childComment != null) {
                return childComment
            }
        }
        return null
    }

    private fun updateLikeStateInComments(
        comments: List<Comment>,
        commentId: Int,
        likedByUser: Boolean
    ): List<Comment> {
        return comments.map { comment ->
            updateLikeStateInComment(comment, commentId, likedByUser)
        }
    }

    private fun updateLikeStateInComment(
        comment: Comment,
        commentId: Int,
        likedByUser: Boolean
    ): Comment {
        if (comment.id != commentId) {
            if (comment.replies.orEmpty().isEmpty()) {
                return comment
            }
            val updatedReplies = updateLikeStateInComments(comment.replies.orEmpty(), commentId, likedByUser)
            return comment.copy(replies = updatedReplies)
        }

        val previousLikedByUser = comment.likedByUser ?: false
        val currentLikesCount = comment.likesCount ?: 0
        val updatedLikesCount = when {
            likedByUser && !previousLikedByUser -> currentLikesCount + 1
            !likedByUser && previousLikedByUser -> (currentLikesCount - 1).coerceAtLeast(0)
            else -> currentLikesCount
        }

        return comment.copy(
            likesCount = updatedLikesCount,
            likedByUser = likedByUser
        )
    }

    // Queues at most one pending location sync to be replayed once the network is back.
    private fun enqueueSyncLocationRetry() {
        if (isSyncLocationRetryQueued) return
        isSyncLocationRetryQueued = true
        val retryList = networkRetryList.value ?: arrayListOf()
        retryList.add {
            isSyncLocationRetryQueued = false
            syncUserLocationFromAccount()
        }
        _networkRetryList.postValue(retryList)
    }

    private fun parseAccountLocation(payload: JsonElement): UserLocation? {
        val profileResponse = runCatching { Gson().fromJson(payload, AccountProfileResponse::class.java) }.getOrNull() ?: return null
        return profileResponse.user?.location?.toUserLocation()
    }

    private fun parseAccountDisplayName(payload: JsonElement): String? {
        val profileResponse = runCatching { Gson().fromJson(payload, AccountProfileResponse::class.java) }.getOrNull() ?: return null
        return profileResponse.user?.normalizedDisplayName
    }

    fun setEditorialSlug(slug: String) {
        viewModelScope.launch {
            baseRepository.setEditorialSlug(slug)
        }
    }

    fun getAppRatingConfig(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = baseRepository.getAppRatingConfig()
            withContext(
                Dispatchers.Main,
                MainViewModelGetAppRatingConfigClosure1x1(response, this@MainViewModel, context)
            )
        }
    }

    fun logError(error: Throwable, event: String? = null, context: List<String>? = null, requestID: String? = null) {
        viewModelScope.launch {
            clientLoggingService.logError(error, event, context, null, requestID)
        }
    }

    companion object {
        private const val LOCATIONS_KEY = "locations"
    }
}
