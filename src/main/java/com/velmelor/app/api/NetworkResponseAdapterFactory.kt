/*
 * Claims only return types shaped Call<NetworkResponse<S, E>>, the form Retrofit gives suspend
 * functions that return NetworkResponse. Anything else gets null, so Retrofit tries its next
 * factory.
 */
package com.velmelor.app.api

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets Retrofit's suspend functions return [NetworkResponse] through [NetworkResponseAdapter].
 */
class NetworkResponseAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (Call::class.java != getRawType(returnType)) return null
        val responseType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(responseType) != NetworkResponse::class.java) return null
        // For NetworkResponse<Article, ErrorResponse> this yields Article here and ErrorResponse
        // on the next line.
        val successBodyType = getParameterUpperBound(0, responseType as ParameterizedType)
        val errorBodyType = getParameterUpperBound(1, responseType)
        // Looked up once per service method, not once per call.
        val errorBodyConverter = retrofit.nextResponseBodyConverter<Any>(null, errorBodyType, annotations)
        return NetworkResponseAdapter<Any, Any>(successBodyType, errorBodyConverter)
    }
}
