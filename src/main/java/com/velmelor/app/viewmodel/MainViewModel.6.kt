package com.velmelor.app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmelor.app.api.ErrorResponse
import com.velmelor.app.api.NetworkResponse
import com.velmelor.app.data.model.PurchaseResponse
import com.velmelor.app.data.model.ReceiptErrorModel
import com.velmelor.app.data.model.ReceiptModel
import com.velmelor.app.repository.BaseRepository
import io.piano.android.id.models.PianoIdToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MainViewModel(
    private val baseRepository: BaseRepository,
) : ViewModel() {

    private val _networkRetryList = MutableLiveData<ArrayList<() -> Unit>>()

    lateinit var error: LiveData<String>
        private set

    private lateinit var _settingsPath: MutableLiveData<String?>

    private val _setReceipt = MutableSharedFlow<ReceiptModel>()
    val setReceipt: SharedFlow<ReceiptModel> = _setReceipt.asSharedFlow()

    private val _errorSetReceipt = MutableSharedFlow<ReceiptErrorModel>()

    fun setSettingsPath(path: String?) {
        _settingsPath.value = path
    }

    fun setFirebaseToken(token: String) {
        viewModelScope.launch {
            baseRepository.setFirebaseToken(token)
        }
    }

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
                    getBearerToken_2()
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
}
