/*
 * Models a comment whose replies nest as more Comment objects. It renders its date either as a
 * relative age or through the shared absolute formatter, and both renderers return an empty string
 * when the date is null.
 */
package com.velmelor.app.data.model

import com.google.gson.annotations.SerializedName
import com.velmelor.app.enums.DateFormats
import com.velmelor.app.enums.formatter
import java.util.Date

data class Comment(
    val id: Int? = null,
    val author: String?,
    @SerializedName("author_email")
    val authorEmail: String?,
    @SerializedName("author_location_display")
    val authorLocationDisplay: String? = null,
    val date: Date?,
    val content: String,
    @SerializedName("likes_count")
    val likesCount: Int? = null,
    @SerializedName("liked_by_user")
    val likedByUser: Boolean? = null,
    @SerializedName("is_journalist")
    val isJournalist: Boolean? = null,
    @SerializedName("journalist_avatar_url")
    val journalistAvatarUrl: String? = null,
    @SerializedName("journalist_badge_url")
    val journalistBadgeUrl: String? = null,
    @SerializedName("journalist_landing_page_url")
    val journalistLandingPageUrl: String? = null,
    val replies: List<Comment>? = emptyList()
) {
    /**
     * Picks the first unit whose count is under its limit. A future date is clamped to zero age,
     * so it shows "Just now".
     */
    fun commentsDate(): String {
        val cmtDate = date ?: return ""
        val now = System.currentTimeMillis()
        val diffSec = ((now - cmtDate.time).coerceAtLeast(0L)) / 1000

        val minute = 60
        val hour = 3600
        val day = 86400
        val week = 604800
        val absoluteCutoff = 30

        val minutes = diffSec / minute
        val hours = diffSec / hour
        val days = diffSec / day
        val weeks = diffSec / week

        return when {
            diffSec < minute -> "Just now"
            // The limit is 60 because minute also equals 60. For example, 3,000 s gives "50m ago",
            // while 3,600 s falls through to "1h ago".
            minutes < minute -> "${minutes}m ago"
            hours < 24 -> "${hours}h ago"
            days < 7 -> "${days}d ago"
            // Ages of 7 to 29 days show whole weeks, so 20 days (1,728,000 s) gives "2w ago". From
            // 30 days on, the absolute pattern is used.
            days < absoluteCutoff -> "${weeks}w ago"
            else -> formatter(cmtDate, DateFormats.DATE_PATTERN_COMMENTS_ABSOLUTE.pattern)
        }
    }

    /**
     * Ignores the elapsed time and uses the same pattern as the fallback in commentsDate.
     */
    fun commentsFullTimestamp(): String {
        val cmtDate = date ?: return ""
        return formatter(cmtDate, DateFormats.DATE_PATTERN_COMMENTS_ABSOLUTE.pattern)
    }
}
