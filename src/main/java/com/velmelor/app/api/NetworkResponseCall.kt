/*
 * Only the asynchronous path works: enqueue forwards to the delegate and reports every outcome
 * through onResponse. Each outcome is a successful Retrofit Response wrapping a NetworkResponse,
 * so callers never get onFailure, while execute throws. The other Call methods pass straight to
 * the delegate.
 */
package com.velmelor.app.api

import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import java.io.IOException

/**
 * Wraps a Retrofit call so that it always answers with a [NetworkResponse]: 2xx is Success,
 * 401 AuthError, any other status ApiError with the converted error body, an IOException
 * NetworkError, anything else UnknownError.
 */
internal class NetworkResponseCall<S : Any, E : Any>(
    private val delegate: Call<S>,
    private val errorConverter: Converter<ResponseBody, E>
) : Call<NetworkResponse<S, E>> {

    override fun enqueue(callback: Callback<NetworkResponse<S, E>>) {
        delegate.enqueue(object : Callback<S> {
            override fun onResponse(call: Call<S>, response: Response<S>) {
                // 4xx and 5xx responses arrive here too, so toNetworkResponse picks the variant.
                callback.onResponse(this@NetworkResponseCall, Response.success(toNetworkResponse(response)))
            }

            override fun onFailure(call: Call<S>, throwable: Throwable) {
                // Timeouts and connection failures are IOExceptions and become NetworkError.
                val networkResponse = when (throwable) {
                    is IOException -> NetworkResponse.NetworkError(throwable)
                    else -> NetworkResponse.UnknownError(throwable)
                }
                callback.onResponse(this@NetworkResponseCall, Response.success(networkResponse))
            }
        })
    }

    private fun toNetworkResponse(response: Response<S>): NetworkResponse<S, E> {
        val body = response.body()
        if (response.isSuccessful) {
            // A 2xx with no body, such as 204, yields Success holding Unit; the cast is unchecked.
            @Suppress("UNCHECKED_CAST")
            return if (body != null) NetworkResponse.Success(body) else NetworkResponse.Success(Unit as S)
        }
        // Checked before any conversion. The raw error text is kept, or null when there is no
        // error body.
        if (response.code() == 401) return NetworkResponse.AuthError(response.errorBody()?.string())
        val errorBody = response.errorBody()?.let {
            // A conversion failure becomes null. So a 500 whose body doesn't parse ends as
            // UnknownError(null), not ApiError.
            try {
                errorConverter.convert(it)
            } catch (ex: Exception) {
                null
            }
        }
        return if (errorBody != null) NetworkResponse.ApiError(errorBody, response.code())
        else NetworkResponse.UnknownError(null)
    }

    override fun isExecuted() = delegate.isExecuted

    /**
     * The clone wraps a clone of the delegate with the same converter.
     */
    override fun clone() = NetworkResponseCall(delegate.clone(), errorConverter)

    override fun isCanceled() = delegate.isCanceled

    override fun cancel() = delegate.cancel()

    override fun execute(): Response<NetworkResponse<S, E>> =
        throw UnsupportedOperationException("NetworkResponseCall doesn't support execute")

    override fun request(): Request = delegate.request()

    override fun timeout(): Timeout = delegate.timeout()
}
