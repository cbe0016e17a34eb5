package com.velmelor.app.viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmelor.app.AppCmpManager
import com.velmelor.app.data.model.Article
import com.velmelor.app.data.model.Comment
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.data.model.NewsFeedRequest
import com.velmelor.app.data.model.Newsletter
import com.velmelor.app.data.model.PianoConfig
import com.velmelor.app.data.model.ReceiptErrorModel
import com.velmelor.app.data.model.ReceiptModel
import com.velmelor.app.data.model.SavedArticle
import com.velmelor.app.data.model.Topic
import com.velmelor.app.data.model.UrlRule
import com.velmelor.app.data.model.UserLocation
import com.velmelor.app.enums.Theme
import com.velmelor.app.repository.BaseRepository
import io.piano.android.id.models.PianoIdToken
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class MainViewModel(private val baseRepository: BaseRepository) : ViewModel() {
    lateinit var deviceId: String

    var intentExtraNotification: Boolean = false

    /** Cleared in [resetDataUri]. */
    private var intentUri: Uri? = null

    /** Last TC string received from the consent manager. */
    private var consentString: String? = null

    val hasAccount: LiveData<Boolean>
    val hasPurchases: LiveData<Boolean>
    val backHandler: LiveData<() -> Unit>
    val networkRetryList: LiveData<ArrayList<() -> Unit>>
    val hasCompletedOnBoarding: LiveData<Boolean>
    val editorialSlug: LiveData<String>
    val pianoToken: LiveData<PianoIdToken>
    val bearerToken: LiveData<String>
    var error: LiveData<String>
    var homeFeed: LiveData<List<Article>>
    var article: LiveData<Article>
    var comments: LiveData<List<Comment>>
    val commentsLoading: LiveData<Boolean>
    val commentsLoadingMore: LiveData<Boolean>
    val commentsHasMore: LiveData<Boolean>
    val userLocation: LiveData<UserLocation>
    val accountDisplayName: LiveData<String>
    val locationSearchResults: LiveData<List<UserLocation>>
    val locationSaving: LiveData<Boolean>
    var pianoConfig: LiveData<PianoConfig>
    var pianoConfigLoaded: LiveData<Boolean>
    var allEditorials: LiveData<List<Editorial>>
    var allTopics: LiveData<List<Topic>>
    val newsFeedRequest: LiveData<NewsFeedRequest>
    internal var _dataUri: MutableLiveData<Uri?>
    var dataUri: LiveData<Uri?>
    var settingsPath: LiveData<String>
    var accountData: LiveData<String>
    val homeFeedFetching: LiveData<Boolean>
    val loading: LiveData<Boolean>
    val hasAccess: LiveData<Boolean>
    val setReceipt: SharedFlow<ReceiptModel>
    val errorSetReceipt: SharedFlow<ReceiptErrorModel>
    val postCommentCompleted: LiveData<String>
    val postReplyCompleted: LiveData<String>
    val canRate: LiveData<Boolean>
    val theme: LiveData<String>

    private val _consentShown = MutableLiveData<Boolean>()
    val consentShown: LiveData<Boolean> = _consentShown

    fun markConsentShown() {
        _consentShown.value = true
    }

    private val _cmpReady = MutableLiveData<Boolean>()
    val cmpReady: LiveData<Boolean> = _cmpReady

    private val _cmpResolved = MutableLiveData<Boolean>()
    val cmpResolved: LiveData<Boolean> = _cmpResolved

    private val _tcStringAvailable = MutableLiveData<Boolean>()
    val tcStringAvailable: LiveData<Boolean> = _tcStringAvailable

    private val _canProceedWithoutTcString = MutableLiveData<Boolean>()
    val canProceedWithoutTcString: LiveData<Boolean> = _canProceedWithoutTcString

    private val _cmpError = MutableLiveData<String?>()
    val cmpError: LiveData<String?> = _cmpError

    private val _consentReceived = MutableLiveData<Boolean>(false)
    val consentReceived: LiveData<Boolean> = _consentReceived

    private val _pendingNavigation = MutableLiveData<String?>()
    val pendingNavigation: LiveData<String?> = _pendingNavigation

    private val _consentLoading = MutableLiveData<Boolean>(false)
    val consentLoading: LiveData<Boolean> = _consentLoading

    private val _urlRules = MutableLiveData<Map<String, List<UrlRule>>>()
    val urlRules: LiveData<Map<String, List<UrlRule>>> = _urlRules


    fun setConsentReceived(received: Boolean) {
        _consentReceived.value = received

        if (received) {
            _consentLoading.value = false
        }
    }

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

    fun setThemeInApp(themeMode: Theme) {
        viewModelScope.launch {
            baseRepository.setThemeModeDataStore(themeMode)
        }
    }

    fun fetchUrlRules() {
        viewModelScope.launch {
            val rules =
                baseRepository.refreshUrlRules()

            _urlRules.postValue(rules)
        }
    }

    /** Current URL rule map, or null before the first fetch. */
    fun getUrlRulesSnapshot(): Map<String, List<UrlRule>>? = _urlRules.value

    internal val _newsletters = MutableLiveData<List<Newsletter>>()
    val newsletters: LiveData<List<Newsletter>> = _newsletters

    internal val _newslettersLoading = MutableLiveData<Boolean>()
    val newslettersLoading: LiveData<Boolean> = _newslettersLoading

    internal val _newslettersLoadedOnce = MutableLiveData<Boolean>()
    val newslettersLoadedOnce: LiveData<Boolean> = _newslettersLoadedOnce

    val savedArticles: LiveData<List<SavedArticle>>
    val savedArticlesLoading: LiveData<Boolean>
    val savedArticlesLoadingMore: LiveData<Boolean>
    val savedArticlesLoadedOnce: LiveData<Boolean>
    val savedArticlesError: LiveData<String>
    val savedArticlesHasMore: LiveData<Boolean>
    val savedArticlesTotalCount: LiveData<Int>

    /** True while newsletters reload over an already loaded, non-empty list. */
    val newslettersRefreshing: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        fun update() {
            value = _newslettersLoading.value == true &&
                _newslettersLoadedOnce.value == true &&
                !_newsletters.value.isNullOrEmpty()
        }
        addSource(_newslettersLoading) { update() }
        addSource(_newslettersLoadedOnce) { update() }
        addSource(_newsletters) { update() }
    }

    val newsletterUpdateMessage: LiveData<Pair<String, Long>>
    val newsletterUpdateCompleted: LiveData<Pair<String, Long>>

    fun resetDataUri() {
        intentUri = null
        _dataUri.value = null
    }


}
