/*
 * Wraps the backend APIs and the DataStore behind suspend calls, most of which pass straight
 * through. Some calls also write state: a successful bearer-token fetch is stored, a successful
 * Piano config fetch fills an in-memory map, and subscription calls post to the access LiveData.
 * Edition-bound data such as the Piano token and uid is keyed by the current editorial slug from
 * the DataStore flow. URL rules are fetched and cached in the DataStore, with a fallback to cached
 * or bundled defaults.
 */
package com.velmelor.app.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velmelor.app.R
import com.velmelor.app.api.ClientLogsApi
import com.velmelor.app.api.ErrorResponse
import com.velmelor.app.api.NetworkResponse
import com.velmelor.app.api.PianoApi
import com.velmelor.app.api.ServiceApi
import com.velmelor.app.data.DataStore
import com.velmelor.app.data.model.ClientLog
import com.velmelor.app.data.model.ClientLogsRequest
import com.velmelor.app.data.model.FinishOnboardingRequest
import com.velmelor.app.data.model.PianoConfig
import com.velmelor.app.data.model.PostCommentRequest
import com.velmelor.app.data.model.RestorePurchaseRequest
import com.velmelor.app.data.model.SavedArticleRequest
import com.velmelor.app.data.model.SetPushTokenRequest
import com.velmelor.app.data.model.SetReceiptRequest
import com.velmelor.app.data.model.SetTopicsRequest
import com.velmelor.app.data.model.SetUserRequest
import com.velmelor.app.data.model.Topic
import com.velmelor.app.data.model.UpdateUserLocationRequest
import com.velmelor.app.data.model.UrlRule
import com.velmelor.app.data.model.UrlRulesResponse
import com.velmelor.app.enums.Theme
import dagger.hilt.android.qualifiers.ApplicationContext
import io.piano.android.id.models.PianoIdToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/**
 * The one source of the app's data: the backend ([ServiceApi], [PianoApi], [ClientLogsApi]) and
 * what is stored on the device ([DataStore]).
 */
@OptIn(ExperimentalCoroutinesApi::class)
@Singleton
class BaseRepository @Inject constructor(
    private val serviceApi: ServiceApi,
    private val pianoApi: PianoApi,
    private val clientLogsApi: ClientLogsApi,
    private val dataStore: DataStore,
    @ApplicationContext private val context: Context
) {
    val _editorialSlug: Flow<String> = dataStore.getEditorialSlug()
    val _hasAccount: Flow<Boolean> = dataStore.getHasAccount()
    val _hasCompletedOnBoarding: LiveData<Boolean> = dataStore.getHasCompletedOnboarding().asLiveData()
    /**
     * flatMapLatest switches to the token flow of the newest slug and drops the previous one. An
     * empty stored string means no token; anything else is parsed as PianoIdToken JSON.
     */
    val _pianoToken: Flow<PianoIdToken?> = _editorialSlug.flatMapLatest { slug ->
        dataStore.getPianoToken(slug).map { json -> if (json.isEmpty()) null else Gson().fromJson(json, PianoIdToken::class.java) }
    }
    /**
     * Starts false and is written through postValue by setReceipt, restorePurchase,
     * hasSubscription and logout, so a read right after one of those calls can still show the old
     * value.
     */
    private val hasAccessData = MutableLiveData(false)
    val _hasAccess: LiveData<Boolean> = hasAccessData
    val bearerToken: LiveData<String?> = dataStore._bearerToken
    /**
     * Set only through setPianoClientId and null until then.
     */
    var aid: String? = null
        private set
    /**
     * Empty until getPianoConfig() succeeds, then replaced whole on each later success.
     */
    private var pianoConfigs: Map<String, PianoConfig> = emptyMap()

    suspend fun getBearerToken(deviceId: String): NetworkResponse<JsonObject, ErrorResponse> {
        val response = serviceApi.getBearerToken(deviceId)
        // The token is stored only on success; a body with no "token" field stores null.
        if (response is NetworkResponse.Success) dataStore.setBearerToken(response.body.get("token")?.asString)
        return response
    }

    suspend fun getAllEditorials() = serviceApi.getAllEditorials()

    /** The edition's tags and categories as topics, each marked with the reader's opt-in. */
    suspend fun getAllTopics(editorialSlug: String): NetworkResponse<List<Topic>, ErrorResponse> {
        // Any failure of the topics call is returned at once and the opt-in call is skipped. On
        // success, tags come before categories.
        val topics = when (val response = serviceApi.getAllTopics(editorialSlug)) {
            is NetworkResponse.Success -> response.body.tags.map { Topic.toTopic(it) } + response.body.categories.map { Topic.toTopic(it) }
            is NetworkResponse.ApiError -> return response
            is NetworkResponse.AuthError -> return response
            is NetworkResponse.NetworkError -> return response
            is NetworkResponse.UnknownError -> return response
        }
        // Marks each topic in place by checking its id against the opt-in body. If the opt-in call
        // fails, its error is returned and the fetched topics are dropped.
        return when (val optIns = serviceApi.getTopicOptIns(editorialSlug)) {
            is NetworkResponse.Success -> NetworkResponse.Success(topics.onEach { it.optIn = it.id in optIns.body })
            is NetworkResponse.ApiError -> optIns
            is NetworkResponse.AuthError -> optIns
            is NetworkResponse.NetworkError -> optIns
            is NetworkResponse.UnknownError -> optIns
        }
    }

    /**
     * Stores the list on the device; the overload below sends the request to the backend.
     */
    suspend fun setTopics(list: List<Topic>) = dataStore.setTopics(list)

    suspend fun setTopics(request: SetTopicsRequest) = serviceApi.setTopics(request)

    suspend fun getHomeFeed(editorialSlug: String) = serviceApi.getHomeFeed(editorialSlug)

    suspend fun getArticles(
        edition: String,
        limit: Int,
        tags: String? = null,
        categories: String? = null,
        search: String? = null,
        offset: Int = 0
    ) = serviceApi.getArticles(edition, limit, tags, categories, search, offset)

    /**
     * The slugs are passed to the API in the reverse order of this method's parameters.
     */
    suspend fun getArticle(editorialSlug: String, articleSlug: String) = serviceApi.getArticle(articleSlug, editorialSlug)

    suspend fun getMenu() = serviceApi.getMenu()

    suspend fun getPianoConfig(): NetworkResponse<Map<String, PianoConfig>, ErrorResponse> {
        val response = serviceApi.getPianoConfig()
        if (response is NetworkResponse.Success) pianoConfigs = response.body
        return response
    }

    /**
     * Returns null before any successful getPianoConfig() call, or for an unknown edition id.
     */
    fun getPianoConfig(editionId: String): PianoConfig? = pianoConfigs[editionId]

    suspend fun setPianoClientId(aid: String) {
        this.aid = aid
    }

    /**
     * Same effect as setEditorialSlug below.
     */
    suspend fun setSlug(slug: String) = dataStore.setEditorialSlug(slug)

    suspend fun setEditorialSlug(slug: String) = dataStore.setEditorialSlug(slug)

    suspend fun setCompletedOnBoarding() = dataStore.setHasCompletedOnboarding(true)

    suspend fun finishOnboarding(editorialSlug: String) = serviceApi.finishOnboarding(FinishOnboardingRequest(editorialSlug))

    suspend fun setThemeModeDataStore(theme: Theme) = dataStore.setThemeModeDataStore(theme)

    fun getThemeValue(): Flow<String> = dataStore.getThemeModeDataStore()

    suspend fun setFirebaseToken(token: String) = serviceApi.setFirebaseToken(SetPushTokenRequest(token))

    /**
     * The token is stored under the edition current at the moment of the call, read once with
     * first().
     */
    suspend fun setPianoToken(token: PianoIdToken?) = dataStore.setPianoToken(token, _editorialSlug.first())

    /**
     * The uid is stored locally before the backend call, and the backend result is discarded.
     */
    suspend fun setUser(uid: String, editorialSlug: String) {
        dataStore.setUid(uid, editorialSlug)
        serviceApi.setUser(SetUserRequest(uid, editorialSlug))
    }

    /**
     * Clears only the current edition's Piano token and uid; the bearer token and other editions'
     * data stay.
     */
    suspend fun logout() {
        val slug = _editorialSlug.first()
        dataStore.setPianoToken(null, slug)
        dataStore.setUid("", slug)
        hasAccessData.postValue(false)
    }

    /**
     * The Piano API token comes from a string resource, and the purchase token is sent as a JSON
     * object string with one purchase_token field.
     */
    suspend fun setPianoExternalConversion(aid: String, termId: String, uid: String, purchaseToken: String) =
        pianoApi.createExternalConversion(
            context.getString(R.string.piano_api_token), aid, termId, uid,
            Gson().toJson(mapOf("purchase_token" to purchaseToken))
        )

    /**
     * termId and productId are passed to SetReceiptRequest in a different order from this method's
     * parameters.
     */
    suspend fun setReceipt(purchaseToken: String, productId: String, termId: String, editorialSlug: String) =
        serviceApi.setReceipt(SetReceiptRequest(purchaseToken, termId, productId, editorialSlug)).also {
            // Access follows isSubscribed here, while restorePurchase and hasSubscription read
            // isUserSubscribed.
            if (it is NetworkResponse.Success) hasAccessData.postValue(it.body.isSubscribed)
        }

    suspend fun restorePurchase(purchaseToken: String, editorialSlug: String) =
        serviceApi.restorePurchase(RestorePurchaseRequest(purchaseToken, editorialSlug)).also {
            if (it is NetworkResponse.Success) hasAccessData.postValue(it.body.isUserSubscribed)
        }

    suspend fun hasSubscription(editorialSlug: String) =
        serviceApi.hasSubscription(editorialSlug).also {
            if (it is NetworkResponse.Success) hasAccessData.postValue(it.body.isUserSubscribed)
        }

    suspend fun getNewsletters(editorialSlug: String) = serviceApi.getNewsletters(editorialSlug)

    suspend fun updateNewsletter(groupId: String, subscribe: Boolean, editorialSlug: String) =
        serviceApi.updateNewsletter(groupId, subscribe, editorialSlug)

    suspend fun getComments(slug: String, sort: String?, cursor: String?) = serviceApi.getComments(slug, sort, cursor)

    suspend fun postComment(slug: String, request: PostCommentRequest) = serviceApi.postComment(slug, request)

    suspend fun postReply(commentId: Int, request: PostCommentRequest) = serviceApi.postReply(commentId, request)

    suspend fun likeComment(commentId: Int) = serviceApi.likeComment(commentId)

    suspend fun unlikeComment(commentId: Int) = serviceApi.unlikeComment(commentId)

    suspend fun getSavedArticles(editorialSlug: String, limit: Int, offset: Int) =
        serviceApi.getSavedArticles(editorialSlug, limit, offset)

    suspend fun saveArticle(editorialSlug: String, articleId: String) =
        serviceApi.saveArticle(SavedArticleRequest(editorialSlug, articleId))

    suspend fun removeSavedArticle(editorialSlug: String, articleId: String) =
        serviceApi.removeSavedArticle(articleId, editorialSlug)

    suspend fun searchLocations(query: String) = serviceApi.searchLocations(query)

    suspend fun updateUserLocation(locationId: Int) = serviceApi.updateUserLocation(UpdateUserLocationRequest(locationId))

    suspend fun getAccountForLocation() = serviceApi.getAccount()

    suspend fun getAppRatingConfig() = serviceApi.getAppRatingConfig()

    /**
     * Goes through the client-logs Retrofit, not serviceApi.
     */
    suspend fun sendClientLogs(logs: List<ClientLog>) = clientLogsApi.sendClientLogs(ClientLogsRequest(logs))

    /** The cached URL rules, or the defaults shipped with the app when none are cached. */
    suspend fun getCachedOrDefaultUrlRules(): Map<String, List<UrlRule>> =
        dataStore.getUrlRulesMap().first()?.takeIf { it.isNotEmpty() } ?: defaultUrlRules()

    /** Fetches the URL rules and caches them; on failure the cached or default rules stay. */
    suspend fun refreshUrlRules(): Map<String, List<UrlRule>> {
        val response = serviceApi.getUrlRules()
        // Any non-success response falls back without touching the cache.
        if (response !is NetworkResponse.Success) return getCachedOrDefaultUrlRules()
        // When domains repeat, associate keeps the rules of the last entry.
        val rules = response.body.associate { it.domain to it.rules }
        // If an empty map is cached here, getCachedOrDefaultUrlRules still returns the bundled
        // defaults, since it treats an empty map as none.
        dataStore.setUrlRules(rules)
        return rules
    }

    private fun defaultUrlRules(): Map<String, List<UrlRule>> {
        // The raw resource is read and parsed on every call, with no caching; use closes the
        // reader.
        val json = context.resources.openRawResource(R.raw.url_rules_default).bufferedReader().use { it.readText() }
        // The anonymous TypeToken subclass keeps the List element type for Gson.
        val list: List<UrlRulesResponse> = Gson().fromJson(json, object : TypeToken<List<UrlRulesResponse>>() {}.type)
        return list.associate { it.domain to it.rules }
    }
}
