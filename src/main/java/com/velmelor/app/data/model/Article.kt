/*
 * Holds one article as decoded by Gson. Each @SerializedName maps a snake_case JSON key onto a
 * camelCase property, and commentsCount accepts either commentsCount or comments_count. Nested
 * lists carry related articles, tags, categories, types and media, and two methods turn the
 * nullable timestamps into display strings.
 */
package com.velmelor.app.data.model

import com.google.gson.annotations.SerializedName
import com.velmelor.app.enums.DateFormats
import com.velmelor.app.enums.formatter
import java.util.Date

data class Article(

    val id: Long,
    val title: String,
    @SerializedName("article_intro")
    val articleIntro: String,
    val slug: String,
    val body: String,
    @SerializedName("app_body")
    val appBody: String?,
    @SerializedName("featured_image")
    val featuredImage: String,
    @SerializedName("featured_image_caption")
    val featuredImageCaption: String?,
    @SerializedName("web_url")
    val webUrl: String?,
    @SerializedName("related_articles")
    val relatedArticles: List<RelatedArticle>,
    val tags: List<Tag>?,
    val categories: List<Category>?,
    @SerializedName("created_at")
    val createdAt: Date?,
    @SerializedName("updated_at")
    val updatedAt: Date?,
    val types: List<Type>?,
    val signature: Signature? = null,
    @SerializedName("show_signature_photo")
    val showSignaturePhoto: Int,
    val ad: Boolean,
    val adId: String,
    val adType: String?,
    @SerializedName("piano_tags")
    val pianoTags: List<String>,
    @SerializedName("piano_content_section")
    val contentSection: String,
    val media: List<Media>,
    @SerializedName("has_subscription")
    val hasSubscription: Boolean,
    @SerializedName("saved_by_user")
    val savedByUser: Boolean = false,
    @SerializedName(value = "commentsCount", alternate = ["comments_count"])
    val commentsCount: Int? = null,
    @SerializedName("comments_enabled")
    val commentsEnabled: Boolean? = null

) {
    /**
     * Both date methods pass the same home pattern to the formatter extension on Date?, so a null
     * date goes to that extension rather than being rejected here.
     */
    fun createdAtDate(): String{
        return createdAt.formatter(DateFormats.DATE_PATTERN_HOME.pattern)
    }

    /**
     * Shares its name with the updatedAt property; inside, the bare name reads the property.
     */
    fun updatedAt(): String{
        return updatedAt.formatter(DateFormats.DATE_PATTERN_HOME.pattern)
    }
}
