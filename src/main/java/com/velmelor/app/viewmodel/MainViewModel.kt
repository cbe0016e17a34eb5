/*
 * Holds app-wide screen state as LiveData and SharedFlow streams and fills them by starting
 * BaseRepository calls in viewModelScope. Most network methods share one shape: call a suspending
 * repository method, switch on the NetworkResponse subtype, post the body or an error message, and
 * on network or auth errors append a closure that repeats the call to a shared retry list. An auth
 * error also calls getBearerToken, which empties that list and runs the saved closures once a new
 * token arrives. Edition-dependent calls use the feed request's edition or suspend on the
 * repository's editorial slug flow. Comment paging keeps a cursor and a request counter.
 */
package com.velmelor.app.viewmodel

import android.content.Context
import com.velmelor.app.MainActivity
import java.lang.ref.WeakReference
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.velmelor.app.AppCmpManager
import com.velmelor.app.R
import com.velmelor.app.api.ErrorResponse
import com.velmelor.app.api.NetworkResponse
import com.velmelor.app.data.model.AccountProfileResponse
import com.velmelor.app.data.model.Article
import com.velmelor.app.data.model.Comment
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.data.model.GetArticlesResponse
import com.velmelor.app.data.model.MenuItem
import com.velmelor.app.data.model.MenuResponse
import com.velmelor.app.data.model.NewsFeedRequest
import com.velmelor.app.data.model.Newsletter
import com.velmelor.app.data.model.PaginatedCommentsResponse
import com.velmelor.app.data.model.PianoConfig
import com.velmelor.app.data.model.PostCommentRequest
import com.velmelor.app.data.model.PostCommentResponse
import com.velmelor.app.data.model.PurchaseResponse
import com.velmelor.app.data.model.ReceiptErrorModel
import com.velmelor.app.data.model.ReceiptModel
import com.velmelor.app.data.model.SavedArticle
import com.velmelor.app.data.model.SetTopicsRequest
import com.velmelor.app.data.model.Topic
import com.velmelor.app.data.model.UpdateNewsletterResponse
import com.velmelor.app.data.model.UrlRule
import com.velmelor.app.data.model.UserLocation
import com.velmelor.app.enums.Theme
import com.velmelor.app.repository.BaseRepository
import com.velmelor.app.util.ClientLoggingService
import com.velmelor.app.util.logApiError
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import io.piano.android.id.models.PianoIdToken
import java.util.LinkedList
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hilt supplies the repository, the logging service and the application context. The injected
 * context is read only in updateNewsletterSubscription, for string resources. setUser,
 * getAppRatingConfig and logError each take their own parameter named context, which shadows it.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    internal val baseRepository: BaseRepository,
    internal val clientLoggingService: ClientLoggingService,
    @ApplicationContext private val context: Context
) : ViewModel() {
    /**
     * Overwritten with the CMP's TC string on every updateCmpState call; empty until the first
     * call.
     */
    var consentString: String = ""
    /**
     * getBearerToken passes this to the repository, so it must be assigned before any request can
     * hit an auth error. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var deviceId: String
    /**
     * Guard that lets getBearerToken run one token request at a time. It is set before the
     * coroutine starts and cleared after the response is handled; Volatile makes a write from one
     * thread visible to reads on another.
     */
    @Volatile
    private var isRefreshingBearerToken = false
    /**
     * Keeps enqueueSyncLocationRetry from queuing a second location sync. It is cleared when that
     * closure runs, when a sync succeeds, and when retryNetworkErrorList runs the list.
     */
    private var isSyncLocationRetryQueued = false
    
    /**
     * Written only by setPianoClientId; pianoId exposes the same object as read-only LiveData.
     */
    private var _pianoId = MutableLiveData<String>()

    var pianoId: LiveData<String> = _pianoId

    /**
     * Evaluated on each access, so it reflects the repository's current aid rather than a copy
     * taken at construction.
     */
    val pianoAid get() = baseRepository.aid

    /**
     * Cleared together with dataUri by resetDataUri.
     */
    var intentUri: Uri? = null

    var intentExtraNotification = false

    private val _hasAccount: Flow<Boolean> = baseRepository._hasAccount

    /**
     * asLiveData collects the repository flow only while hasAccount has active observers, so it
     * has no value until the flow first emits while observed.
     */
    val hasAccount: LiveData<Boolean> = _hasAccount.asLiveData()

    private val _hasPurchases = MutableLiveData(false)

    val hasPurchases: LiveData<Boolean> = _hasPurchases

    /**
     * Holds at most one callback at a time; setBackHandler replaces it, and null means none is
     * registered.
     */
    private val _backHandler = MutableLiveData<(() -> Unit)?>(null)
    private val backHandler: LiveData<(() -> Unit)?> = _backHandler
    
    fun getBackHandler() = backHandler

    /**
     * Held weakly because this view model can outlive the activity. getMainActivity returns null
     * once setMainActivity(null) has been called or the activity has been garbage collected.
     */
    private var mainActivity: WeakReference<MainActivity>? = null

    /** The running activity registers itself here, and clears itself when it is destroyed. */
    fun setMainActivity(activity: MainActivity?) {
        mainActivity = activity?.let { WeakReference(it) }
    }

    fun getMainActivity(): MainActivity? = mainActivity?.get()
    
    /**
     * Queue of callbacks to run again once the network is restored.
     */
    internal val _networkRetryList = MutableLiveData<ArrayList<() -> Unit>>(ArrayList())
    /**
     * LiveData for the network retry list.
     */
    val networkRetryList: LiveData<ArrayList<() -> Unit>> = _networkRetryList

    val hasCompletedOnBoarding = baseRepository._hasCompletedOnBoarding

    /**
     * Flow of the stored editorial slug; methods that need an edition call first() on it and
     * suspend until it emits.
     */
    internal val _editorialSlug: Flow<String> = baseRepository._editorialSlug

    val editorialSlug: LiveData<String> = _editorialSlug.asLiveData()

    val pianoToken = baseRepository._pianoToken.asLiveData()
    
    /**
     * Bearer token for authenticated API requests.
     */
    val bearerToken = baseRepository.bearerToken

    /**
     * Shared error sink for most requests. Unknown-error handlers post response.error?.message, so
     * null can be posted when the exception carries no message.
     */
    internal var _error: MutableLiveData<String?> = MutableLiveData(null)
    var error: LiveData<String?> = _error
        private set

    /**
     * Null means not loaded or reloading. refreshHomeFeed and the category, tag and search setters
     * reset it before fetching, and fetchArticles either replaces it (offset 0) or appends to it.
     */
    private var _homeFeed: MutableLiveData<List<Article>?> = MutableLiveData<List<Article>?>(null)
    var homeFeed: LiveData<List<Article>?> = _homeFeed
        private set

    private var _article: MutableLiveData<Article?> = MutableLiveData<Article?>(null)
    var article: LiveData<Article?> = _article
        private set

    private var _comments : MutableLiveData<List<Comment>?> = MutableLiveData<List<Comment>?>(null)
    var comments: LiveData<List<Comment>?> = _comments
        private set

    private val _commentsLoading = MutableLiveData(false)
    val commentsLoading: LiveData<Boolean> = _commentsLoading

    private val _commentsLoadingMore = MutableLiveData(false)
    val commentsLoadingMore: LiveData<Boolean> = _commentsLoadingMore

    private val _commentsHasMore = MutableLiveData(false)
    val commentsHasMore: LiveData<Boolean> = _commentsHasMore

    /**
     * Cursor returned with the last accepted page. It is null before the first page and after any
     * reset, which makes a load-more call return early.
     */
    private var commentsNextCursor: String? = null
    /**
     * Raised by each getComments call; a response may change the loading flags and the list only
     * while its captured id still equals this counter. Example: calls with ids 1 and 2 are in
     * flight and 1 answers last; 1 is no longer current, so its page is dropped.
     */
    private var commentsRequestId = 0L

    private val _userLocation = MutableLiveData<UserLocation?>(null)
    /**
     * Set after updateUserLocation saves successfully, and by syncUserLocationFromAccount when the
     * profile holds a location with a non-blank name.
     */
    val userLocation: LiveData<UserLocation?> = _userLocation
    
    /**
     * Display name of the signed-in account.
     */
    private val _accountDisplayName = MutableLiveData<String?>(null)
    /**
     * Posted only by syncUserLocationFromAccount, and only when the parsed name is not null.
     */
    val accountDisplayName: LiveData<String?> = _accountDisplayName

    private val _locationSearchResults = MutableLiveData<List<UserLocation>>(emptyList())
    val locationSearchResults: LiveData<List<UserLocation>> = _locationSearchResults

    /**
     * True while updateUserLocation's request runs; it is lowered in a finally block, so it also
     * drops when the call throws.
     */
    private val _locationSaving = MutableLiveData(false)
    val locationSaving: LiveData<Boolean> = _locationSaving

    /**
     * Filled by the getPianoConfig overload that takes an edition id.
     */
    private var _pianoConfig = MutableLiveData<PianoConfig?>(null)
    var pianoConfig: LiveData<PianoConfig?> = _pianoConfig
        private set

    /**
     * Becomes true after the parameterless getPianoConfig gets a success, an API error or an
     * unknown error. Network and auth errors leave it unchanged and queue another attempt.
     */
    private var _pianoConfigLoaded = MutableLiveData(false)
    var pianoConfigLoaded: LiveData<Boolean> = _pianoConfigLoaded
        private set

    private var _allEditorials = MutableLiveData<List<Editorial>>()
    var allEditorials: LiveData<List<Editorial>> = _allEditorials
        private set

    /**
     * Reset to null by getAllTopics before loading; setTopics diffs the user's new selection
     * against this list.
     */
    private var _allTopics = MutableLiveData<List<Topic>?>(null)
    var allTopics: LiveData<List<Topic>?> = _allTopics
        private set

    /**
     * Current news feed filter request; the edition selects the topic menu.
     */
    private val _newsFeedRequest = MutableLiveData<NewsFeedRequest>(NewsFeedRequest())
    /**
     * Each setNewsFeed method builds a new request with the edition and only the field it sets.
     * Any field it does not pass takes NewsFeedRequest's default instead of keeping the previous
     * filter.
     */
    val newsFeedRequest: LiveData<NewsFeedRequest> = _newsFeedRequest

    internal var _dataUri = MutableLiveData<Uri?>(null)
    var dataUri: LiveData<Uri?> = _dataUri
        private set

    private var _settingsPath = MutableLiveData<String?>(null)
    var settingsPath: LiveData<String?> = _settingsPath
        private set

    private var _accountData = MutableLiveData<String?>(null)
    var accountData: LiveData<String?> = _accountData
        private set

    /**
     * Raised by fetchArticles before a page request and lowered when the response has been
     * handled; while it is true, fetchArticles ignores non-forced calls.
     */
    private var _homeFeedFetching = MutableLiveData(false)
    val homeFeedFetching: LiveData<Boolean> = _homeFeedFetching

    /**
     * Offset of the last page fetchArticles started; it starts at -1 so the first call with offset
     * 0 is not taken for a repeat.
     */
    private var lastHomeFeedOffset = -1

    /**
     * Set true by refreshHomeFeed and false when fetchArticles starts a page; isHomeFeedFetched
     * reports it.
     */
    private var homeFeedFetched = true

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    val hasAccess = baseRepository._hasAccess

    /**
     * Created without replay or buffer, so emit suspends until every current collector has taken
     * the event. An event emitted with no collector is lost.
     */
    private val _setReceipt = MutableSharedFlow<ReceiptModel>()
    val setReceipt: SharedFlow<ReceiptModel> = _setReceipt.asSharedFlow()

    private val _errorSetReceipt = MutableSharedFlow<ReceiptErrorModel>()
    val errorSetReceipt: SharedFlow<ReceiptErrorModel> = _errorSetReceipt.asSharedFlow()

    /**
     * Starts empty; postComment posts the server's message on success, and resetPostCommentStatus
     * posts an empty string again.
     */
    private val _postCommentCompleted = MutableLiveData("")
    val postCommentCompleted: LiveData<String> = _postCommentCompleted

    private val _postReplyCompleted = MutableLiveData("")
    val postReplyCompleted: LiveData<String> = _postReplyCompleted

    internal var _canRate = MutableLiveData(false)
    val canRate: LiveData<Boolean> = _canRate

    // Theme management
    private var _theme = baseRepository.getThemeValue()
    val theme = _theme.asLiveData()

    // CMP/Consent management
    private val _consentShown = MutableLiveData(false)
    val consentShown: LiveData<Boolean> = _consentShown
    private val _cmpReady = MutableLiveData(false)
    val cmpReady: LiveData<Boolean> = _cmpReady
    private val _cmpResolved = MutableLiveData(false)
    val cmpResolved: LiveData<Boolean> = _cmpResolved
    private val _tcStringAvailable = MutableLiveData(false)
    val tcStringAvailable: LiveData<Boolean> = _tcStringAvailable

    /**
     * Written only by updateCmpState, as are cmpReady, cmpResolved, tcStringAvailable and
     * cmpError.
     */
    private val _canProceedWithoutTcString = MutableLiveData(false)
    val canProceedWithoutTcString: LiveData<Boolean> = _canProceedWithoutTcString
    private val _cmpError = MutableLiveData<String?>(null) // CMP error message
    val cmpError: LiveData<String?> = _cmpError
    private val _consentReceived = MutableLiveData(false)
    val consentReceived: LiveData<Boolean> = _consentReceived
    /**
     * setPendingNavigation and clearPendingNavigation change it together with consentLoading.
     */
    private val _pendingNavigation = MutableLiveData<String?>(null) // Pending navigation target
    val pendingNavigation: LiveData<String?> = _pendingNavigation
    private val _consentLoading = MutableLiveData(false)
    val consentLoading: LiveData<Boolean> = _consentLoading

    
    private val _urlRules = MutableLiveData<Map<String, List<UrlRule>>>()
    val urlRules: LiveData<Map<String, List<UrlRule>>> = _urlRules

    /**
     * Internal visibility lets code in the same module that holds this view model write these
     * states. fetchNewsletters and fetchSavedArticles hand this view model to their task objects.
     */
    internal val _newsletters = MutableLiveData<List<Newsletter>?>(null)
    val newsletters: LiveData<List<Newsletter>?> = _newsletters

    internal val _newslettersLoading = MutableLiveData(false)
    val newslettersLoading: LiveData<Boolean> = _newslettersLoading

    internal val _newslettersLoadedOnce = MutableLiveData(false)
    val newslettersLoadedOnce: LiveData<Boolean> = _newslettersLoadedOnce

    internal val _savedArticles = MutableLiveData<List<SavedArticle>?>(null)
    val savedArticles: LiveData<List<SavedArticle>?> = _savedArticles

    internal val _savedArticlesLoading = MutableLiveData(false)
    val savedArticlesLoading: LiveData<Boolean> = _savedArticlesLoading

    internal val _savedArticlesLoadingMore = MutableLiveData(false)
    val savedArticlesLoadingMore: LiveData<Boolean> = _savedArticlesLoadingMore

    internal val _savedArticlesLoadedOnce = MutableLiveData(false)
    val savedArticlesLoadedOnce: LiveData<Boolean> = _savedArticlesLoadedOnce

    internal val _savedArticlesError = MutableLiveData<String?>(null)
    val savedArticlesError: LiveData<String?> = _savedArticlesError

    internal val _savedArticlesHasMore = MutableLiveData(false)
    val savedArticlesHasMore: LiveData<Boolean> = _savedArticlesHasMore

    internal val _savedArticlesTotalCount = MutableLiveData<Int?>(null)
    val savedArticlesTotalCount: LiveData<Int?> = _savedArticlesTotalCount

    internal val savedArticlesPageSize = 20

    /** True while newsletters reload over an already loaded, non-empty list. */
    val newslettersRefreshing: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        // Recomputed whenever any of the three sources changes. Example: loading true, loaded-once
        // true and two newsletters give true. The first load, with loaded-once still false, gives
        // false, as does a reload over an empty list.
        fun update() {
            value = _newslettersLoading.value == true &&
                _newslettersLoadedOnce.value == true &&
                !_newsletters.value.isNullOrEmpty()
        }
        addSource(_newslettersLoading) { update() }
        addSource(_newslettersLoadedOnce) { update() }
        addSource(_newsletters) { update() }
    }

    // Transient message for newsletter updates
    private val _newsletterUpdateMessage = MutableLiveData<Pair<String, Long>?>(null)
    val newsletterUpdateMessage: LiveData<Pair<String, Long>?> = _newsletterUpdateMessage
    private val _newsletterUpdateCompleted = MutableLiveData<Pair<String, Long>?>(null)
    val newsletterUpdateCompleted: LiveData<Pair<String, Long>?> = _newsletterUpdateCompleted

    /**
     * postValue applies the seeded rules later on the main thread, so urlRules can still be unset
     * just after construction. The network refresh is separate, in fetchUrlRules.
     */
    init {
        // Load the cached URL rules, or the defaults when none are cached
        viewModelScope.launch {
            val initialRules = baseRepository.getCachedOrDefaultUrlRules()
            _urlRules.postValue(initialRules)
        }

    }

    /**
     * Whole menu object keyed by edition slug, posted by getMenu; topicMenuItems looks up the
     * current edition in it.
     */
    private val _menuJson: MutableLiveData<JsonObject?> = MutableLiveData(null)

    /**
     * Topics for the editorial slug stored when getMenu succeeded; used when the current edition
     * has no menu entry.
     */
    private val _topicMenuItems: MutableLiveData<List<MenuItem>?> = MutableLiveData(null)

    /**
     * Topic menu items for the current edition, recomputed whenever the request or the menu changes.
     * Falls back to the current topicMenuItems value when the edition has no menu.
     */
    val topicMenuItems: LiveData<List<MenuItem>?> = MediatorLiveData<List<MenuItem>?>().apply {
        fun update() {
            // Example: the edition is set but the menu JSON is still null or lacks that key. get
            // yields null, Gson's fromJson returns null for a null tree, and the current
            // _topicMenuItems value is kept. A new Gson is created on every update.
            val edition = _newsFeedRequest.value?.edition
            value = if (edition != null) {
                // Deserialize the edition's menu from the in-memory menu JSON
                val gson = Gson()
                val menuJsonData = _menuJson.value
                gson.fromJson(menuJsonData?.get(edition), MenuResponse::class.java)?.topics
                    ?: _topicMenuItems.value
            } else {
                // Edition not set - use current topicMenuItems value
                _topicMenuItems.value
            }
        }
        addSource(_newsFeedRequest) { update() }
        addSource(_menuJson) { update() }
        addSource(_topicMenuItems) { update() }
    }

    fun markConsentShown() {
        _consentShown.value = true
    }
    /**
     * Only a positive answer clears consentLoading; false leaves it as it was.
     */
    fun setConsentReceived(received: Boolean) {
        _consentReceived.value = received

        if (received) {
            _consentLoading.value = false
        }
    }
    /**
     * A non-null slug stores the target and turns consentLoading on; null clears both.
     */
    fun setPendingNavigation(slug: String?) {
        _pendingNavigation.value = slug
        _consentLoading.value = slug != null
    }
    fun clearPendingNavigation() {
        _pendingNavigation.value = null
        _consentLoading.value = false
    }
    fun setConsentLoading(loading: Boolean) {
        _consentLoading.value = loading
    }
    /**
     * Copies a CMP snapshot into the LiveData. Consent counts as received exactly when the TC
     * string is non-empty. Loading stops once the flow has resolved, a TC string exists or an
     * error was recorded; otherwise consentLoading keeps its current value. Uses setValue, so it
     * must run on the main thread.
     */
    fun updateCmpState(state: AppCmpManager.State) {
        consentString = state.tcString
        _cmpReady.value = state.ready
        _cmpResolved.value = state.flowResolved
        _tcStringAvailable.value = state.tcString.isNotEmpty()
        _canProceedWithoutTcString.value = state.canProceedWithoutTcString
        _cmpError.value = state.lastError

        _consentReceived.value = state.tcString.isNotEmpty()

        if (state.flowResolved || state.tcString.isNotEmpty() || state.lastError != null) {
            _consentLoading.value = false
        }
    }
    /**
     * Persists the mode through the repository; theme is not set here.
     */
    fun setThemeInApp(themeMode: Theme) {
        viewModelScope.launch {
            baseRepository.setThemeModeDataStore(themeMode)
        }
    }
    /** This start's fetch of the URL rules, which waits for the device's token that the call needs. */
    internal var urlRulesFetch: Job? = null
    /**
     * The coroutine suspends until bearerToken, read as a flow, holds a non-blank token, then
     * fetches and sets the rules. It runs on viewModelScope's main dispatcher, which is why
     * setValue is used. Each call replaces urlRulesFetch with its new job.
     */
    fun fetchUrlRules() {
        urlRulesFetch = viewModelScope.launch {
            bearerToken.asFlow().first { !it.isNullOrBlank() }
            val rules =
                baseRepository.refreshUrlRules()

            _urlRules.value = rules
        }
    }
    /** Current URL rule map, or null before the first fetch. */
    fun getUrlRulesSnapshot(): Map<String, List<UrlRule>>? = _urlRules.value
    fun resetDataUri() {
        intentUri = null
        _dataUri.value = null
    }
    /**
     * Adds to the list object the LiveData already holds, or to a new one when it is null, then
     * posts it so observers are notified.
     */
    fun retryFailedNetworkRequest(retryFun: () -> Unit) {
        val currentRetries = _networkRetryList.value ?: ArrayList()
        currentRetries.add(retryFun)
        _networkRetryList.postValue(currentRetries)
    }
    /**
     * Does nothing when the list is null or empty; otherwise it invokes the closures in insertion
     * order and then posts a new empty list.
     */
    fun retryNetworkRequests() {
        if (!_networkRetryList.value.isNullOrEmpty()) {
            _networkRetryList.value?.forEach { function -> function.invoke() }
            _networkRetryList.postValue(ArrayList())
        }
    }
    /**
     * Clears the feed, then loads the homepage for the request's edition, or for the stored slug
     * when the request has none. It does not check or record lastHomeFeedOffset, and it lowers
     * homeFeedFetching when done.
     */
    fun refreshHomeFeed() {
        homeFeedFetched = true
        _homeFeed.value = null

        viewModelScope.launch {
            val response = baseRepository.getHomeFeed(
                _newsFeedRequest.value?.edition ?: _editorialSlug.first()
            )
            when (response) {
                is NetworkResponse.ApiError -> {
                    response.logApiError(
                        clientLoggingService,
                        "api_error_handled",
                        null,
                        requestID = clientLoggingService.generateRequestID()
                    )
                    _error.postValue((response.body as ErrorResponse).message)
                }

                is NetworkResponse.AuthError -> {
                    // The retry closure is queued right after the token request starts, so a token
                    // refresh that succeeds afterwards replays this refresh.
                    getBearerToken()
                    retryFailedNetworkRequest { refreshHomeFeed() }
                }

                is NetworkResponse.NetworkError -> {
                    response.logApiError(
                        clientLoggingService,
                        "api_network_error",
                        null,
                        requestID = clientLoggingService.generateRequestID()
                    )
                    retryFailedNetworkRequest { refreshHomeFeed() }
                }

                is NetworkResponse.Success -> _homeFeed.postValue((response.body as GetArticlesResponse).homepage)
                is NetworkResponse.UnknownError -> {
                    response.logApiError(
                        clientLoggingService,
                        "api_error_handled",
                        null,
                        requestID = clientLoggingService.generateRequestID()
                    )
                    _error.postValue(response.error?.message)
                }
            }
            _homeFeedFetching.value = false
        }
    }
    /**
     * Starts a page only when forced, or when the offset differs from the last started one and no
     * fetch is running. Example: after offset 10 was started, another call with 10 is ignored,
     * while 20 proceeds once homeFeedFetching is false and records 20. Retries pass forceUpdate
     * true, because the recorded offset already equals the failed one and would block them.
     */
    fun fetchArticles(offset: Int, forceUpdate: Boolean = false) {
        if (forceUpdate || (lastHomeFeedOffset != offset && homeFeedFetching.value == false)) {
            homeFeedFetched = false
            lastHomeFeedOffset = offset
            _homeFeedFetching.value = true
            viewModelScope.launch {
                // Requests 10 items per page; the filters come from the current feed request.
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
                        retryFailedNetworkRequest { fetchArticles(offset, true) }
                    }

                    is NetworkResponse.NetworkError -> retryFailedNetworkRequest { fetchArticles(offset, true) }
                    is NetworkResponse.Success -> {
                        // Offset 0 replaces the feed. Any larger offset appends the page to what
                        // homeFeed holds now, starting from an empty list if it is null.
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
                // setValue is allowed here because viewModelScope runs on the main dispatcher. The
                // flag is lowered for every response type, including those that only queue a
                // retry.
                _homeFeedFetching.value = false
            }
        }
    }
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
        // Cleared first so observers see null while this editorial's topics load; the retry
        // closure keeps the same slug.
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
    /**
     * A null editorial or a null slug is ignored without launching a coroutine; the same holds for
     * the String overload below.
     */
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
    /**
     * Diffs the current allTopics against the new selection, matching on both id and type.
     * Example: topic A, opted in but absent from the list, becomes false; topic B, not opted in
     * but present, becomes true; topics already in the right state are left out. A topic whose
     * optIn is null counts as not opted in.
     */
    fun setTopics(l: List<Topic?>, editorialSlug: String) {
        viewModelScope.launch {
            // collect the current topics whose opt in state changes
            val topicsToUpdate = LinkedList<Topic>()

            // The Topic objects held in allTopics are changed in place, so that list shows the new
            // state without a new LiveData value being set.
            allTopics.value?.forEach { topic ->
                if (topic!= null && topic.optIn == true) {
                    // if opt in is true but not in the new list then update to false
                    if (l.none { it?.id == topic.id && it.type == topic.type }) {
                        topic.optIn = false
                        topicsToUpdate.add(topic)
                    }
                } else {
                    // if opt in is false and in the list then update to true
                    if (l.any { it?.id == topic.id && it.type == topic.type }) {
                        topic.optIn = true
                        topicsToUpdate.add(topic)
                    }
                }
            }

            // When allTopics is null, both the repository call and the server request still run,
            // with an empty list.
            baseRepository.setTopics(topicsToUpdate)

            sendTopics(SetTopicsRequest(topicsToUpdate, editorialSlug))
        }
    }

    /** Sends the changed opt-ins; on a network or auth error the same request is queued again. */
    private fun sendTopics(request: SetTopicsRequest) {
        viewModelScope.launch {
            when (val response = baseRepository.setTopics(request)) {
                is NetworkResponse.Success -> {
                }
                is NetworkResponse.ApiError -> {
                    val errorResponse = response.body
                    _error.postValue(errorResponse.message)
                }
                is NetworkResponse.NetworkError -> {
                    // queue a retry
                    val retryList = networkRetryList.value ?: arrayListOf()
                    retryList.add { sendTopics(request) }
                    _networkRetryList.postValue(retryList)
                }
                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    val retryList = networkRetryList.value ?: arrayListOf()
                    retryList.add { sendTopics(request) }
                    _networkRetryList.postValue(retryList)
                }
                is NetworkResponse.UnknownError -> {
                    _error.postValue(response.error?.message)
                }
            }.exhaustive
        }
    }
    /**
     * Clears the article first so observers see null while loading. The edition always comes from
     * the stored slug, never from the feed request.
     */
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
                    getBearerToken()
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
    /**
     * postValue lets this be called from any thread; the value is applied later on the main
     * thread.
     */
    fun setArticle(article: Article?) {
        _article.postValue(article)
    }
    /**
     * Returns at once while a refresh is running, so many failing requests cause only one token
     * call. On success the queued retries are copied, the list is emptied, and the copy is run.
     * Closures that fail again are therefore added to a new list rather than to the one being
     * iterated. A failed token request leaves the queue as it was.
     */
    fun getBearerToken() {
        if (isRefreshingBearerToken)
            return

        isRefreshingBearerToken = true

        viewModelScope.launch {

            when (baseRepository.getBearerToken(deviceId)) {
                is NetworkResponse.Success -> {
                    // copy the pending retries before clearing the list, then run them
                    val requestArray = ArrayList(networkRetryList.value ?: arrayListOf())
                    // value is set to null immediately, so any read before the posted empty list
                    // is applied sees null rather than the old closures.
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
    /**
     * The success body must be a JSON object keyed by edition slug. It is cast to JsonObject and
     * stored whole for topicMenuItems, and the entry for the stored slug gives the topics posted
     * below.
     */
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

                    // Posting here also makes topicMenuItems recompute, since it observes this
                    // field.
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
    /**
     * A null slug still replaces the request with NewsFeedRequest(null), but nothing is stored in
     * the repository. The request changes at once, while the slug is saved asynchronously.
     */
    fun setNewsFeedEditorial(slug: String?) {
        if (slug != null) {

            viewModelScope.launch {
                baseRepository.setSlug(slug)
            }

        }
        _newsFeedRequest.value = NewsFeedRequest(slug)

    }
    /**
     * Runs inside a coroutine because the stored slug may be read with the suspending first(). A
     * null category only clears the feed and the filter; any other value forces a fetch from
     * offset 0.
     */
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
    /**
     * Same flow as setNewsFeedCategories, with the value put into tags; a null tag fetches
     * nothing.
     */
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
    /**
     * Unlike categories and tags, a null search still triggers a forced fetch from offset 0.
     */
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
    /**
     * Success, API error and unknown error all set pianoConfigLoaded to true. Only network and
     * auth errors leave it unchanged and queue another attempt.
     */
    fun getPianoConfig() {

        viewModelScope.launch {
            when (val data = baseRepository.getPianoConfig()) {
                is NetworkResponse.Success -> {
                    _pianoConfigLoaded.postValue(true)

                }

                is NetworkResponse.NetworkError -> {
                    val temp: ArrayList<(() -> Unit)> = networkRetryList.value ?: ArrayList()
                    temp.add {
                        getPianoConfig()
                    }
                    _networkRetryList.postValue(temp)
                }

                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    val temp: ArrayList<(() -> Unit)> = networkRetryList.value ?: ArrayList()
                    temp.add {
                        getPianoConfig()
                    }
                    _networkRetryList.postValue(temp)
                }

                is NetworkResponse.ApiError -> {
                    _error.postValue(data.body.message)
                    _pianoConfigLoaded.postValue(true)
                }

                is NetworkResponse.UnknownError -> {
                    _error.postValue(data.error?.message)
                    _pianoConfigLoaded.postValue(true)
                }
            }
        }
    }
    /**
     * Synchronous overload: reads the config for one edition from the repository without a
     * coroutine and sets it with setValue, so it must be called on the main thread.
     */
    fun getPianoConfig(editionId: String) {

        _pianoConfig.value =
            baseRepository.getPianoConfig(editionId)

    }
    fun getNewsFeedSearch(): String? {
        return _newsFeedRequest.value?.search
    }
    /**
     * Turns the list into an array before invoking, so closures that change the list do not
     * disturb the loop. It then clears the location-sync guard and empties the list the same way
     * getBearerToken does. A null list runs nothing but is still reset.
     */
    fun retryNetworkErrorList() {

        networkRetryList.value?.let { it.toArray() }?.forEach {
            (it as (() -> Unit)).invoke()
        }
        isSyncLocationRetryQueued = false

        _networkRetryList.value = null

        _networkRetryList.postValue(ArrayList())

    }
    fun setDataUri(uri: Uri?) {
        viewModelScope.launch(block = MainViewModelSetDataUriTask(uri, this))
    }
    fun isHomeFeedFetched(): Boolean = homeFeedFetched
    /**
     * postValue makes this callable from any thread.
     */
    fun setError(error: String?) {
        _error.postValue(error)
    }
    /**
     * Uses setValue, so it must run on the main thread; passing null unregisters the callback.
     */
    fun setBackHandler(callback: (() -> Unit)?) {
        _backHandler.value = callback
    }
    fun setHasCompletedOnboarding() {
        viewModelScope.launch {
            baseRepository.setCompletedOnBoarding()
        }
    }
    fun setSettingsPath(path: String?) {
        _settingsPath.value = path
    }
    fun setFirebaseToken(token: String) {
        viewModelScope.launch {
            baseRepository.setFirebaseToken(token)
        }
    }
    /**
     * After storing the token, reloads the article held in article, if any, by its slug;
     * getArticle first clears it to null.
     */
    fun setPianoToken(token: PianoIdToken?) {
        viewModelScope.launch {
            baseRepository.setPianoToken(token)
            article.value?.slug?.let {
                getArticle(it)
            }
        }
    }
    fun setPianoExternalConversion(
        aid: String,
        termId: String,
        uid: String,
        purchaseToken: String
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            baseRepository.setPianoExternalConversion(aid, termId, uid, purchaseToken)
        }
    }
    /**
     * Reports each outcome on a SharedFlow. Success goes to setReceipt with the subscription flag
     * and the message, which is an empty string when the server sent none. Every failure goes to
     * errorSetReceipt with a text naming the response type. Network and auth errors also queue the
     * whole call, so a repeat that fails again emits another error event.
     */
    fun setReceipt(purchaseToken: String, productId: String, termId: String) {
        viewModelScope.launch {
            val editorialSlug = baseRepository._editorialSlug.first()
            when (val result = baseRepository.setReceipt(purchaseToken, productId, termId, editorialSlug)) {
                is NetworkResponse.ApiError -> {
                    val editorialSlug = baseRepository._editorialSlug.first()
                    _errorSetReceipt.emit(
                        ReceiptErrorModel(
                            purchaseToken,
                            termId,
                            productId,
                            editorialSlug,
                            "ApiError" + " -" + (result.body as ErrorResponse).message
                        )
                    )
                }
                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    // Queue this call so it is repeated once the token has been refreshed
                    _networkRetryList.apply {
                        postValue(networkRetryList.value?.apply {
                            add { setReceipt(purchaseToken, productId, termId) }
                        } ?: ArrayList<() -> Unit>().apply {
                            add { setReceipt(purchaseToken, productId, termId) }
                        })}
                    val editorialSlug = baseRepository._editorialSlug.first()
                    _errorSetReceipt.emit(
                        ReceiptErrorModel(
                            purchaseToken,
                            termId,
                            productId,
                            editorialSlug,
                            "AuthError"
                        )
                    )

                }
                is NetworkResponse.NetworkError -> {
                    _networkRetryList.apply {
                        postValue(networkRetryList.value?.apply {
                            add { setReceipt(purchaseToken, productId, termId) }
                        } ?: ArrayList<() -> Unit>().apply {
                            add { setReceipt(purchaseToken, productId, termId) }
                        })}
                    val editorialSlug = baseRepository._editorialSlug.first()
                    _errorSetReceipt.emit(
                        ReceiptErrorModel(
                            purchaseToken,
                            termId,
                            productId,
                            editorialSlug,
                            "NetworkError" + " - " + result.error.message
                        )
                    )
                }
                is NetworkResponse.Success -> {
                    val editorialSlug = baseRepository._editorialSlug.first()
                    _setReceipt.emit(
                        ReceiptModel(purchaseToken, termId, productId, editorialSlug,
                            (result.body as PurchaseResponse).isSubscribed,
                            (result.body as PurchaseResponse).mesage ?: ""))
                }
                is NetworkResponse.UnknownError -> {
                    val editorialSlug = baseRepository._editorialSlug.first()
                    _errorSetReceipt.emit(
                        ReceiptErrorModel(
                            purchaseToken,
                            termId,
                            productId,
                            editorialSlug,
                            "UnknownError" + " - " + result.error?.message
                        )
                    )
                }
            }
            }
        }
    /**
     * Uses setValue, so it must run on the main thread.
     */
    fun setLoading(b: Boolean) {
        _loading.value = b
    }
    /**
     * pianoId is set before the repository write starts, so observers see the new id without
     * waiting for it to be stored.
     */
    fun setPianoClientId(aid: String) {
        viewModelScope.launch {
            _pianoId.value = aid
            baseRepository.setPianoClientId(aid)
        }
    }
    /**
     * Nothing is posted on success; only failures are reported or queued. The edition comes from
     * the stored slug at call time, and a retry reads it again when replayed.
     */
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
                        } ?: arrayListOf({
                            restorePurchase(purchaseToken)
                        })
                    )
                }

                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    _networkRetryList.postValue(
                        networkRetryList.value?.apply {
                            add { restorePurchase(purchaseToken) }
                        } ?: arrayListOf({
                            restorePurchase(purchaseToken)
                        })
                    )
                }

                is NetworkResponse.UnknownError -> {
                    _error.postValue(response.error?.message)

                }
            }
        }
    }
    /**
     * Same pattern as restorePurchase: success posts nothing.
     */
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
                        } ?: arrayListOf({
                            hasSubscription()
                        })
                    )
                }

                is NetworkResponse.AuthError -> {
                    getBearerToken()
                    _networkRetryList.postValue(
                        networkRetryList.value?.apply {
                            add { hasSubscription() }
                        } ?: arrayListOf({
                            hasSubscription()
                        })
                    )
                }

                is NetworkResponse.UnknownError -> {
                    _error.postValue(response.error?.message)

                }
            }
        }
    }
    /**
     * showLoading is forwarded to the task; updateNewsletterSubscription passes false after a
     * successful change.
     */
    fun fetchNewsletters(showLoading: Boolean = true) {
        viewModelScope.launch(block = MainViewModelFetchNewslettersTask(showLoading, this))
    }
    /**
     * Every outcome posts a message with a timestamp and a completion pair carrying groupId; only
     * success also reloads newsletters without the loading indicator. Network and auth errors show
     * the same localized try-later text and queue no retry, and an auth error here does not
     * request a token.
     */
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
    /**
     * Runs the task on the IO dispatcher; the context parameter here shadows the injected
     * application context.
     */
    fun setUser(token: PianoIdToken?, context: Context) {
        viewModelScope.launch(Dispatchers.IO, block = MainViewModelSetUserTask(token, this, context))
    }
    fun logout() {
        viewModelScope.launch {
            baseRepository.logout()
        }
    }
    fun finishOnboarding(editorialSlug: String) {
        viewModelScope.launch {
            baseRepository.finishOnboarding(editorialSlug)
        }
    }
    fun setHasPurchases(hasPurchases: Boolean) {
        _hasPurchases.postValue(hasPurchases)
    }
    /**
     * Clearing the cursor and hasMore makes load-more calls return early until a fresh getComments
     * succeeds. The list itself stays unless clearComments is true.
     */
    fun resetCommentsPagination(clearComments: Boolean = false) {
        commentsNextCursor = null
        _commentsHasMore.postValue(false)
        if (clearComments) {
            _comments.postValue(emptyList())
        }
        _commentsLoading.postValue(false)
        _commentsLoadingMore.postValue(false)
    }
    /**
     * Works in two modes. Load-more reuses the saved cursor and returns early while a load-more
     * runs, when no more data is flagged, or when the cursor is empty. A fresh load resets paging
     * and raises the main loading flag. Example: after a page with hasMore true and cursor c2,
     * loadMore sends c2 and appends; a new sort starts a fresh load with a null cursor that
     * replaces the list.
     */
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
            _commentsLoadingMore.postValue(false)
            if (clearExisting) {
                _comments.postValue(emptyList())
            }
            _commentsLoading.postValue(true)
        }

        // Incremented on the calling thread before the launch, so this id is larger than that of
        // any earlier call still in flight.
        val requestId = ++commentsRequestId
        viewModelScope.launch {
            when (val response = baseRepository.getComments(slug, sort, cursor)) {
                is NetworkResponse.ApiError -> {
                    // Only the newest request may lower the loading flag, so an older failure does
                    // not hide a newer load's progress; the error text is posted either way.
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
                    // The retry repeats with the original arguments; a load-more retry reads
                    // commentsNextCursor again when it runs.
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
                        // The cursor is stored directly so a following load-more can use it at
                        // once, while the LiveData updates arrive through postValue.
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
        viewModelScope.launch(block = MainViewModelFetchSavedArticlesTask(loadMore, this, showLoading))
    }
    /**
     * Each attempt calls onResult exactly once: false on any failure, and true after a success,
     * which also starts a quiet reload of saved articles. A queued retry calls onResult again when
     * it runs.
     */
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
    /**
     * onResult follows the same once-per-attempt rule as saveArticle.
     */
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
                        // Example: a total of 5 and three loaded items; removing a listed id
                        // leaves two items and a total of 4. With no total known, the list size 3
                        // gives 2. The total never goes below 0, and nothing changes locally when
                        // no list is loaded.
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
    /**
     * Picks the flag that matches the request's mode, so a load-more result never touches the main
     * loading flag, and the reverse.
     */
    private fun setCommentsLoadingState(loadMore: Boolean, loading: Boolean) {
        if (loadMore) {
            _commentsLoadingMore.postValue(loading)
            return
        }
        _commentsLoading.postValue(loading)
    }
    /**
     * showLoading is false, so a reload after saving or removing an article does not show the
     * saved-articles loading indicator.
     */
    private fun refreshSavedArticles() {
        fetchSavedArticles(false)
    }
    /**
     * Fresh loads take the incoming page as is. Appends keep the existing order, then add incoming
     * comments whose id has not been seen; comments with a null id are always kept. Example:
     * existing ids 1, 2 and incoming 2, 3 give 1, 2, 3, keeping the earlier copy of 2.
     */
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
    /**
     * Uses setValue, so it must run on the main thread, and does nothing before comments load. The
     * tree is rebuilt with copies along the path to the matching comment, replies included.
     */
    fun setCommentLiked(commentId: Int, likedByUser: Boolean) {
        _comments.value?.let {
            _comments.value = updateLikeStateInComments(it, commentId, likedByUser)
        }
    }
    /**
     * Success posts the server's message to postCommentCompleted and does not reload the comment
     * list. locationId goes into the request unchanged, including null.
     */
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
    /**
     * Same flow as postComment, but keyed by the parent comment id and reporting to
     * postReplyCompleted.
     */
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
    /**
     * Optimistic update: the comment is marked liked before the request, and any failure restores
     * the likedByUser value read beforehand, with null counting as false. Returns without a
     * request when comments are not loaded or the id is not in the tree, replies included.
     * Example: 4 likes, not liked, shows 5 and liked; a network error sets it back to 4, not
     * liked.
     */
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
    /**
     * Mirror of likeComment: the comment is shown as not liked first and restored from its earlier
     * state on failure.
     */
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
    /**
     * Whitespace-only queries count as empty and clear the results without a request; the retry
     * closure keeps the trimmed query.
     */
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
        // A location without an id is ignored, and the saving flag is not raised.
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
    /**
     * Reads the account profile once for both the location and the display name. A missing
     * location, a blank location name or a null name leaves the earlier value in place. Network
     * and auth failures queue at most one retry through enqueueSyncLocationRetry.
     */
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
        // Tries the keys in order locations, data, results, taking the first that holds an array;
        // any other shape gives an empty list. Example: an object whose data field is an array and
        // whose locations field is a string uses data.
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

        // Items that fail to convert are dropped one at a time instead of failing the whole list,
        // and entries with a blank display name are removed.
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
    /**
     * Searches depth-first: each comment is checked, then its replies, before the next sibling.
     * The first match is returned, or null.
     */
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
    /**
     * Returns a new list; together with updateLikeStateInComment it walks the reply tree
     * recursively.
     */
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
        // A non-matching comment without replies is returned as the same object. One with replies
        // is copied with a rebuilt reply list, even when no reply matches.
        if (comment.id != commentId) {
            if (comment.replies.orEmpty().isEmpty()) {
                return comment
            }
            val updatedReplies = updateLikeStateInComments(comment.replies.orEmpty(), commentId, likedByUser)
            return comment.copy(replies = updatedReplies)
        }

        // Counts change only when the liked state flips. Example: 3 likes, not liked, liking gives
        // 4; 0 likes, liked, unliking stays 0 because of the floor; repeating the current state
        // keeps the count.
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
            // The guard is cleared before the sync runs, so a new failure during that sync can
            // queue again.
            isSyncLocationRetryQueued = false
            syncUserLocationFromAccount()
        }
        _networkRetryList.postValue(retryList)
    }
    /**
     * Parse failures return null instead of throwing, here and in parseAccountDisplayName.
     */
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
    /**
     * Fetches on the IO dispatcher, then switches to the main dispatcher to run the handler built
     * from the response, this view model and the given context.
     */
    fun getAppRatingConfig(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = baseRepository.getAppRatingConfig()
            withContext(
                Dispatchers.Main,
                MainViewModelAppRatingConfigResultHandler(response, this@MainViewModel, context)
            )
        }
    }
    /**
     * Here context is a list of strings, shadowing the injected Context; it is forwarded to the
     * logging service together with a null fourth argument.
     */
    fun logError(error: Throwable, event: String? = null, context: List<String>? = null, requestID: String? = null) {
        viewModelScope.launch {
            clientLoggingService.logError(error, event, context, null, requestID)
        }
    }

    companion object {
        private const val TAG = "MainViewModel"
        /**
         * Preferred key in parseLocationList.
         */
        private const val LOCATIONS_KEY = "locations"
    }

    // Article page, comments and saved articles
    private var scrollToCommentsToKeepForArticle: String? = null
    /**
     * Stores the slug as given; null clears it.
     */
    fun setScrollToCommentsToKeepForArticle(slug: String?) {
        scrollToCommentsToKeepForArticle = slug
    }
}

/**
 * Returns the receiver unchanged. Placing it after a when makes the when an expression, which the
 * compiler then requires to be exhaustive.
 */
private val <T> T.exhaustive: T
    get() = this
