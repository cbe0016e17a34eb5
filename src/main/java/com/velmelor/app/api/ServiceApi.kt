/*
 * Every method is a suspend Retrofit call whose declared NetworkResponse<S, ErrorResponse> is the
 * shape NetworkResponseAdapterFactory accepts, so results come back as NetworkResponse variants.
 * Paths have no leading slash, so Retrofit resolves them under the base URL's path. Most content
 * calls take editorialSlug to pick an edition. Calls returning JsonObject or JsonElement leave the
 * body untyped for the caller to read.
 */
package com.velmelor.app.api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.velmelor.app.data.model.AppRatingResponse
import com.velmelor.app.data.model.Article
import com.velmelor.app.data.model.FinishOnboardingRequest
import com.velmelor.app.data.model.GetAllEditorialsResponse
import com.velmelor.app.data.model.GetAllTopicsResponse
import com.velmelor.app.data.model.GetArticlesResponse
import com.velmelor.app.data.model.GetReceiptResponse
import com.velmelor.app.data.model.NewslettersResponse
import com.velmelor.app.data.model.PaginatedCommentsResponse
import com.velmelor.app.data.model.PianoConfig
import com.velmelor.app.data.model.PostCommentRequest
import com.velmelor.app.data.model.PostCommentResponse
import com.velmelor.app.data.model.PurchaseResponse
import com.velmelor.app.data.model.RestorePurchaseRequest
import com.velmelor.app.data.model.SavedArticleRequest
import com.velmelor.app.data.model.SavedArticlesResponse
import com.velmelor.app.data.model.SetPushTokenRequest
import com.velmelor.app.data.model.SetReceiptRequest
import com.velmelor.app.data.model.SetTopicsRequest
import com.velmelor.app.data.model.SetUserRequest
import com.velmelor.app.data.model.UpdateNewsletterResponse
import com.velmelor.app.data.model.UpdateUserLocationRequest
import com.velmelor.app.data.model.UrlRulesResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The app's REST backend under `…/api/v1/mobile/`. Every call but the device token needs the bearer
 * token, which the OkHttp client adds.
 */
interface ServiceApi {
    /**
     * Form-encoded, so device_id goes as a form field rather than JSON; the token comes back
     * inside an untyped JsonObject.
     */
    @FormUrlEncoded
    @POST("auth/device")
    suspend fun getBearerToken(@Field("device_id") deviceId: String): NetworkResponse<JsonObject, ErrorResponse>

    /**
     * The edition list itself takes no editorialSlug.
     */
    @GET("editions")
    suspend fun getAllEditorials(): NetworkResponse<GetAllEditorialsResponse, ErrorResponse>

    /**
     * Topics are listed per edition through editorialSlug.
     */
    @GET("topics")
    suspend fun getAllTopics(@Query("editorialSlug") editorialSlug: String): NetworkResponse<GetAllTopicsResponse, ErrorResponse>

    /**
     * The body is a bare JSON array of integers.
     */
    @GET("topics/optin")
    suspend fun getTopicOptIns(@Query("editorialSlug") editorialSlug: String): NetworkResponse<List<Int>, ErrorResponse>

    @POST("topics/optin")
    suspend fun setTopics(@Body request: SetTopicsRequest): NetworkResponse<JsonObject, ErrorResponse>

    @GET("homepage")
    suspend fun getHomeFeed(@Query("editorialSlug") editorialSlug: String): NetworkResponse<GetArticlesResponse, ErrorResponse>

    @GET("articles")
    suspend fun getArticles(
        @Query("editorialSlug") editorialSlug: String,
        @Query("limit") limit: Int,
        @Query("tags") tags: String?,
        @Query("categories") categories: String?,
        @Query("search") search: String?,
        @Query("offset") offset: Int
    ): NetworkResponse<List<Article>, ErrorResponse>

    @GET("articles/{slug}")
    suspend fun getArticle(@Path("slug") slug: String, @Query("editorialSlug") editorialSlug: String): NetworkResponse<Article, ErrorResponse>

    @GET("menu")
    suspend fun getMenu(): NetworkResponse<JsonObject, ErrorResponse>

    /**
     * Decoded as a JSON object keyed by string, each value a PianoConfig.
     */
    @GET("piano-config")
    suspend fun getPianoConfig(): NetworkResponse<Map<String, PianoConfig>, ErrorResponse>

    @POST("receipts")
    suspend fun setReceipt(@Body request: SetReceiptRequest): NetworkResponse<PurchaseResponse, ErrorResponse>

    /**
     * Restoring answers with the same GetReceiptResponse type as the subscription check below.
     */
    @POST("receipts/restore")
    suspend fun restorePurchase(@Body request: RestorePurchaseRequest): NetworkResponse<GetReceiptResponse, ErrorResponse>

    @GET("subscription")
    suspend fun hasSubscription(@Query("editorialSlug") editorialSlug: String): NetworkResponse<GetReceiptResponse, ErrorResponse>

    @GET("newsletters")
    suspend fun getNewsletters(@Query("editorialSlug") editorialSlug: String): NetworkResponse<NewslettersResponse, ErrorResponse>

    /**
     * Form-encoded; Retrofit sends the Boolean subscribe field as the text true or false.
     */
    @FormUrlEncoded
    @POST("newsletters/{groupId}")
    suspend fun updateNewsletter(
        @Path("groupId") groupId: String,
        @Field("subscribe") subscribe: Boolean,
        @Field("editorialSlug") editorialSlug: String
    ): NetworkResponse<UpdateNewsletterResponse, ErrorResponse>

    /**
     * Cursor paging, unlike the offset paging of articles; a null sort or cursor is left out of
     * the query.
     */
    @GET("articles/{slug}/comments")
    suspend fun getComments(
        @Path("slug") slug: String,
        @Query("sort") sort: String?,
        @Query("cursor") cursor: String?
    ): NetworkResponse<PaginatedCommentsResponse, ErrorResponse>

    /**
     * The new comment is addressed by the article slug.
     */
    @POST("articles/{slug}/comments")
    suspend fun postComment(@Path("slug") slug: String, @Body request: PostCommentRequest): NetworkResponse<PostCommentResponse, ErrorResponse>

    /**
     * Replies reuse PostCommentRequest but address the parent comment by its Int id.
     */
    @POST("comments/{id}/replies")
    suspend fun postReply(@Path("id") commentId: Int, @Body request: PostCommentRequest): NetworkResponse<PostCommentResponse, ErrorResponse>

    @POST("comments/{id}/like")
    suspend fun likeComment(@Path("id") commentId: Int): NetworkResponse<JsonObject, ErrorResponse>

    /**
     * Same path as likeComment; only the HTTP verb differs.
     */
    @DELETE("comments/{id}/like")
    suspend fun unlikeComment(@Path("id") commentId: Int): NetworkResponse<JsonObject, ErrorResponse>

    /**
     * Offset paging with required limit and offset.
     */
    @GET("saved-articles")
    suspend fun getSavedArticles(
        @Query("editorialSlug") editorialSlug: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): NetworkResponse<SavedArticlesResponse, ErrorResponse>

    @POST("saved-articles")
    suspend fun saveArticle(@Body request: SavedArticleRequest): NetworkResponse<JsonObject, ErrorResponse>

    /**
     * The edition goes in the query string next to the article id in the path.
     */
    @DELETE("saved-articles/{articleId}")
    suspend fun removeSavedArticle(
        @Path("articleId") articleId: String,
        @Query("editorialSlug") editorialSlug: String
    ): NetworkResponse<JsonObject, ErrorResponse>

    /**
     * JsonElement accepts any JSON shape, so the caller has to check whether it got an object or
     * an array.
     */
    @GET("locations")
    suspend fun searchLocations(@Query("q") query: String): NetworkResponse<JsonElement, ErrorResponse>

    /**
     * Sent with PUT, the only such call here.
     */
    @PUT("user/location")
    suspend fun updateUserLocation(@Body request: UpdateUserLocationRequest): NetworkResponse<JsonObject, ErrorResponse>

    @GET("account")
    suspend fun getAccount(): NetworkResponse<JsonElement, ErrorResponse>

    /**
     * The body is a JSON array of AppRatingResponse.
     */
    @GET("app-rating")
    suspend fun getAppRatingConfig(): NetworkResponse<List<AppRatingResponse>, ErrorResponse>

    /**
     * Registers the push token given in the request body.
     */
    @POST("push-token")
    suspend fun setFirebaseToken(@Body request: SetPushTokenRequest): NetworkResponse<JsonObject, ErrorResponse>

    @POST("onboarding/finish")
    suspend fun finishOnboarding(@Body request: FinishOnboardingRequest): NetworkResponse<JsonObject, ErrorResponse>

    @POST("user")
    suspend fun setUser(@Body request: SetUserRequest): NetworkResponse<JsonObject, ErrorResponse>

    /**
     * Takes no parameters; the rules arrive as a JSON array.
     */
    @GET("url-rules")
    suspend fun getUrlRules(): NetworkResponse<List<UrlRulesResponse>, ErrorResponse>
}
