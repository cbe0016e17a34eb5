package com.velmelor.app.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velmelor.app.data.model.Article
import com.velmelor.app.data.model.Comment
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.data.model.MenuItem
import com.velmelor.app.data.model.MenuResponse
import com.velmelor.app.data.model.NewsFeedRequest
import com.velmelor.app.data.model.Newsletter
import com.velmelor.app.data.model.PianoConfig
import com.velmelor.app.data.model.ReceiptErrorModel
import com.velmelor.app.data.model.ReceiptModel
import com.velmelor.app.data.model.SavedArticle
import com.velmelor.app.data.model.Topic
import com.velmelor.app.data.model.UrlRule
import com.velmelor.app.data.model.UserLocation
import com.velmelor.app.repository.BaseRepository
import com.velmelor.app.util.ClientLoggingService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class MainViewModel @Inject constructor(
    internal val baseRepository: BaseRepository,
    internal val clientLoggingService: ClientLoggingService,
    @ApplicationContext private val context: Context
) : ViewModel() {
    var consentString: String = ""
    lateinit var deviceId: String
    @Volatile
    private var isRefreshingBearerToken = false
    private var isSyncLocationRetryQueued = false
    
    private var _pianoId = MutableLiveData<String>()

    var pianoId: LiveData<String> = _pianoId

    var intentUri: Uri? = null

    var intentExtraNotification = false

    private val _hasAccount: Flow<Boolean> = baseRepository._hasAccount

    val hasAccount: LiveData<Boolean> = _hasAccount.asLiveData()

    private val _hasPurchases = MutableLiveData(false)

    val hasPurchases: LiveData<Boolean> = _hasPurchases

    private val _backHandler = MutableLiveData<(() -> Unit)?>(null)
    private val backHandler: LiveData<(() -> Unit)?> = _backHandler
    
    fun getBackHandler() = backHandler
    
    /**
     * Queue of callbacks to run again once the network is restored.
     */
    internal val _networkRetryList = MutableLiveData<ArrayList<() -> Unit>>(ArrayList())
    /**
     * LiveData for the network retry list.
     */
    private val networkRetryList: LiveData<ArrayList<() -> Unit>> = _networkRetryList

    val hasCompletedOnBoarding = baseRepository._hasCompletedOnBoarding

    internal val _editorialSlug: Flow<String> = baseRepository._editorialSlug

    val editorialSlug: LiveData<String> = _editorialSlug.asLiveData()

    val pianoToken = baseRepository._pianoToken.asLiveData()
    
    /**
     * Bearer token for authenticated API requests.
     */
    val bearerToken = baseRepository.bearerToken

    internal var _error: MutableLiveData<String?> = MutableLiveData(null)
    var error: LiveData<String?> = _error
        private set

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

    private var commentsNextCursor: String? = null
    private var commentsRequestId = 0L

    private val _userLocation = MutableLiveData<UserLocation?>(null)
    val userLocation: LiveData<UserLocation?> = _userLocation
    
    /**
     * Display name of the signed-in account.
     */
    private val _accountDisplayName = MutableLiveData<String?>(null)
    val accountDisplayName: LiveData<String?> = _accountDisplayName

    private val _locationSearchResults = MutableLiveData<List<UserLocation>>(emptyList())
    val locationSearchResults: LiveData<List<UserLocation>> = _locationSearchResults

    private val _locationSaving = MutableLiveData(false)
    val locationSaving: LiveData<Boolean> = _locationSaving

    private var _pianoConfig = MutableLiveData<PianoConfig?>(null)
    var pianoConfig: LiveData<PianoConfig?> = _pianoConfig
        private set

    private var _pianoConfigLoaded = MutableLiveData(false)
    var pianoConfigLoaded: LiveData<Boolean> = _pianoConfigLoaded
        private set

    private var _allEditorials = MutableLiveData<List<Editorial>>()
    var allEditorials: LiveData<List<Editorial>> = _allEditorials
        private set

    private var _allTopics = MutableLiveData<List<Topic>?>(null)
    var allTopics: LiveData<List<Topic>?> = _allTopics
        private set

    /**
     * Current news feed filter request; the edition selects the topic menu.
     */
    private val _newsFeedRequest = MutableLiveData<NewsFeedRequest>(NewsFeedRequest())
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

    private var _homeFeedFetching = MutableLiveData(false)
    val homeFeedFetching: LiveData<Boolean> = _homeFeedFetching

    private var lastHomeFeedOffset = -1

    private var homeFeedFetched = true

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    val hasAccess = baseRepository._hasAccess

    private val _setReceipt = MutableSharedFlow<ReceiptModel>()
    val setReceipt: SharedFlow<ReceiptModel> = _setReceipt.asSharedFlow()

    private val _errorSetReceipt = MutableSharedFlow<ReceiptErrorModel>()
    val errorSetReceipt: SharedFlow<ReceiptErrorModel> = _errorSetReceipt.asSharedFlow()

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

    private val _canProceedWithoutTcString = MutableLiveData(false)
    val canProceedWithoutTcString: LiveData<Boolean> = _canProceedWithoutTcString
    private val _cmpError = MutableLiveData<String?>(null) // CMP error message
    val cmpError: LiveData<String?> = _cmpError
    private val _consentReceived = MutableLiveData(false)
    val consentReceived: LiveData<Boolean> = _consentReceived
    private val _pendingNavigation = MutableLiveData<String?>(null) // Pending navigation target
    val pendingNavigation: LiveData<String?> = _pendingNavigation
    private val _consentLoading = MutableLiveData(false)
    val consentLoading: LiveData<Boolean> = _consentLoading

    
    private val _urlRules = MutableLiveData<Map<String, List<UrlRule>>>()
    val urlRules: LiveData<Map<String, List<UrlRule>>> = _urlRules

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

    val newslettersRefreshing: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(_newslettersLoading) { updateNewslettersRefreshing(this@MainViewModel, this) }
        addSource(_newslettersLoadedOnce) { updateNewslettersRefreshing(this@MainViewModel, this) }
        addSource(_newsletters) { updateNewslettersRefreshing(this@MainViewModel, this) }
    }

    // Transient message for newsletter updates
    private val _newsletterUpdateMessage = MutableLiveData<Pair<String, Long>?>(null)
    val newsletterUpdateMessage: LiveData<Pair<String, Long>?> = _newsletterUpdateMessage
    private val _newsletterUpdateCompleted = MutableLiveData<Pair<String, Long>?>(null)
    val newsletterUpdateCompleted: LiveData<Pair<String, Long>?> = _newsletterUpdateCompleted

    init {
        // Load the cached URL rules, or the defaults when none are cached
        viewModelScope.launch {
            val initialRules = baseRepository.getCachedOrDefaultUrlRules()
            _urlRules.postValue(initialRules)
        }

    }

    private val _menuJson: MutableLiveData<JsonObject?> = MutableLiveData(null)

    private val _topicMenuItems: MutableLiveData<List<MenuItem>?> = MutableLiveData(null)

    /**
     * Topic menu items for the current edition, recomputed whenever newsFeedRequest changes.
     * Falls back to the current topicMenuItems value when the edition has no menu.
     */
    val topicMenuItems: LiveData<List<MenuItem>?> = _newsFeedRequest.map { request ->
        val edition = request.edition
        if (edition != null) {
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
}
