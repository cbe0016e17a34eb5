package com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.service.impl

import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.AuthoriseEmployeeUnifiedResponseScheme
import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.RefreshEmployeeTokenUnifiedResponseScheme
import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.firebase.FirebaseAuthoriseEmployeeRequestBodyScheme
import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.firebase.FirebaseAuthoriseEmployeeResponseScheme
import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.firebase.FirebaseRefreshEmployeeTokenRequestBodyScheme
import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.firebase.FirebaseRefreshEmployeeTokenResponseScheme
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.AuthoriseEmployeeRequestBodyData
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.RefreshEmployeeTokenRequestBodyData
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.service.AuthorisationService
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess

class FirebaseAuthorisationServiceImpl(
    private val ktorClient: HttpClient,
    private val baseUrl: String = FIREBASE_AUTHORISATION_BASE_URL
) : AuthorisationService {

    companion object {
        const val FIREBASE_AUTHORISATION_BASE_URL: String = "https://identitytoolkit.googleapis.com/v1/"
    }

    var firebaseProjectApiKey: String? = null

    override suspend fun authoriseEmployee(
        body: AuthoriseEmployeeRequestBodyData
    ): Result<AuthoriseEmployeeUnifiedResponseScheme?> {
        return try {

            // Attempt to get Firebase Project API Key, if not available, return failure
            firebaseProjectApiKey?.takeIf { it.isNotBlank() }?.let {

                // If Firebase Project API Key is available, proceed with authorisation
                val bodyScheme = FirebaseAuthoriseEmployeeRequestBodyScheme(
                    email = body.email,
                    password = body.password,
                    returnSecureToken = true
                )

                // Send the authorisation request to Firebase Authentication API
                val response = ktorClient.request(
                    urlString = "${baseUrl}accounts:signInWithPassword"
                ) {
                    method = HttpMethod.Post
                    setBody(bodyScheme)

                    parameter(
                        key = "key",
                        value = firebaseProjectApiKey
                    )

                    header(
                        key = HttpHeaders.ContentType,
                        value = ContentType.Application.Json
                    )
                }

                if (response.status.isSuccess()) {
                    val result = response.body<FirebaseAuthoriseEmployeeResponseScheme?>()?.let { unifiedModel ->
                        AuthoriseEmployeeUnifiedResponseScheme(
                            idToken = unifiedModel.idToken,
                            refreshToken = unifiedModel.refreshToken,
                            expiresIn = unifiedModel.expiresIn,
                            email = unifiedModel.email,
                            localId = unifiedModel.localId
                        )
                    }
                    // If the response is successful, return it in a Result success state
                    Result.success(result)
                } else {
                    // If the response is not successful, return a Result failure with the status code
                    Result.failure(R89Error.SendLogFailed("Failed to authorise user: ${response.status}"))
                }

            } ?: return Result.failure(Throwable("On Auth Employee Firebase Project API Key is not set. Please set it before calling AuthoriseEmployeeUseCase."))

        } catch (e: Exception) {
            // Handle any exceptions that occur during the request
            Result.failure(e)
        }
    }

    override suspend fun refreshEmployeeToken(
        body: RefreshEmployeeTokenRequestBodyData
    ): Result<RefreshEmployeeTokenUnifiedResponseScheme?> {
        return try {

            // Attempt to get Firebase Project API Key, if not available, return failure
            firebaseProjectApiKey?.takeIf { it.isNotBlank() }?.let {

                // If Firebase Project API Key is available, proceed with refreshing the token
                val bodyScheme = FirebaseRefreshEmployeeTokenRequestBodyScheme(
                    grantType = "refresh_token",
                    refreshToken = body.refreshToken
                )

                // Send the refresh token request to Firebase Authentication API
                val response = ktorClient.request(
                    urlString = "${baseUrl}token"
                ) {
                    method = HttpMethod.Post
                    setBody(bodyScheme)

                    parameter(
                        key = "key",
                        value = firebaseProjectApiKey
                    )

                    header(
                        key = HttpHeaders.ContentType,
                        value = ContentType.Application.Json
                    )
                }
                if (response.status.isSuccess()) {
                    val result = response.body<FirebaseRefreshEmployeeTokenResponseScheme?>()?.let { unifiedModel ->
                        RefreshEmployeeTokenUnifiedResponseScheme(
                            email = unifiedModel.email,
                            accessToken = unifiedModel.accessToken,
                            refreshToken = unifiedModel.refreshToken,
                            expiresIn = unifiedModel.expiresIn
                        )
                    }
                    // If the response is successful, return it in a Result success state
                    Result.success(result)
                } else {
                    // If the response is not successful, return a Result failure with the status code
                    Result.failure(R89Error.SendLogFailed("Failed to authorise user: ${response.status}"))
                }
            } ?: return Result.failure(Throwable(" On Refresh Employee Toke Firebase Project API Key is not set. Please wait until initialization is complete"))

        } catch (e: Exception) {
            // Handle any exceptions that occur during the request
            Result.failure(e)
        }
    }

}
