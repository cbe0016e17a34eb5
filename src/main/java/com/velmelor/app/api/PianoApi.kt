/*
 * Retrofit interface for two Piano endpoints: a form-encoded POST that records an external
 * conversion and returns raw JSON, and a POST that lists a user's subscription access. Both
 * replies arrive as NetworkResponse with ErrorResponse as the error body.
 */
package com.velmelor.app.api

import com.google.gson.JsonObject
import com.velmelor.app.data.model.UserAccessResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface PianoApi {
    /**
     * Piano External Conversion Tracking API
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("publisher/conversion/external/create")
    suspend fun createExternalConversion(
        @Field("api_token") apiToken: String,
        @Field("aid") aid: String,
        @Field("term_id") termId: String,
        @Field("uid") uid: String,
        @Field("fields") fields: String,
    ): NetworkResponse<JsonObject, ErrorResponse>

    /**
     * This call sends no body; every input, including both tokens, goes in the URL query string.
     */
    @POST("subscription/list")
    suspend fun getUserAccessList(
        @Query("api_token") apiToken: String,
        @Query("user_token") userToken: String,
        @Query("aid") aid: String,
        @Query("expand_bundled") expandBundled: Boolean,
        @Query("cross_app") crossApp: Boolean
    ): NetworkResponse<UserAccessResponse, ErrorResponse>
}
