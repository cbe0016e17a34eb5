// A stand-in of the app's backend: the in-memory state behind BackendServer, seeded from seed.json.
package com.velmelor.stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velmelor.app.data.model.AccountProfileLocation
import com.velmelor.app.data.model.AccountProfileResponse
import com.velmelor.app.data.model.AccountProfileUser
import com.velmelor.app.data.model.AppRatingResponse
import com.velmelor.app.data.model.Category
import com.velmelor.app.data.model.ClientLogsResponse
import com.velmelor.app.data.model.CommentsPaginationMeta
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.data.model.GetAllEditorialsResponse
import com.velmelor.app.data.model.GetAllTopicsResponse
import com.velmelor.app.data.model.GetReceiptResponse
import com.velmelor.app.data.model.MenuResponse
import com.velmelor.app.data.model.Newsletter
import com.velmelor.app.data.model.NewslettersResponse
import com.velmelor.app.data.model.PianoConfig
import com.velmelor.app.data.model.PostCommentResponse
import com.velmelor.app.data.model.PurchaseResponse
import com.velmelor.app.data.model.SavedArticle
import com.velmelor.app.data.model.SavedArticlesMeta
import com.velmelor.app.data.model.SavedArticlesResponse
import com.velmelor.app.data.model.Signature
import com.velmelor.app.data.model.Tag
import com.velmelor.app.data.model.UrlRulesResponse
import com.velmelor.app.data.model.UserLocation
import java.io.File
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

/** An answer the server turns into an error status with an `ErrorResponse` body. */
class ApiException(val status: Int, message: String) : Exception(message)

private fun bad(message: String): Nothing = throw ApiException(400, message)
private fun notFound(message: String): Nothing = throw ApiException(404, message)

/** The data file, as Gson reads it. Articles, ads and comments are kept short there and filled in here. */
class Seed(
    val editions: List<Editorial>,
    val tags: Map<String, List<Tag>>,
    val categories: Map<String, List<Category>>,
    val menus: Map<String, MenuResponse>,
    val authors: List<Signature>,
    val articles: List<SeedArticle>,
    val ads: List<SeedAd>,
    val newsletters: Map<String, List<Newsletter>>,
    val appRating: List<AppRatingResponse>,
    val urlRules: List<UrlRulesResponse>,
    val pianoConfig: Map<String, PianoConfig>,
    val locations: List<UserLocation>,
    val pages: Map<String, Map<String, String>>,
    val comments: Map<String, List<SeedComment>>
) {
    companion object {
        /** `stubs/backend/seed.json`, looked up from the working directory and its parents. */
        fun load(): Seed {
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null && !File(dir, "stubs/backend/seed.json").isFile) dir = dir.parentFile
            val file = dir?.let { File(it, "stubs/backend/seed.json") } ?: error("stubs/backend/seed.json not found")
            return Gson().fromJson(file.readText(), Seed::class.java)
        }
    }
}

class SeedArticle(
    val id: Long, val edition: String, val slug: String, val title: String, val intro: String, val body: String,
    val tags: List<String>, val categories: List<String>, val date: String, val author: Int,
    val premium: Boolean = false, val comments: Boolean = false
)

class SeedAd(val id: Long, val edition: String, val adId: String, val adType: String, val position: Int)

class SeedComment(
    val id: Int, val author: String, val location: Int?, val date: String, val content: String,
    val likes: Int, val journalist: Boolean = false, val replies: List<SeedComment>?
)

/** A comment as the server keeps it: [likers] are the devices that liked it, on top of the seeded [baseLikes]. */
class StoredComment(
    val id: Int, val author: String, val deviceId: String?, val location: UserLocation?, val date: String,
    val content: String, val baseLikes: Int, val journalist: Boolean,
    val replies: MutableList<StoredComment> = mutableListOf(), val likers: MutableSet<String> = mutableSetOf()
)

/** What the server knows of one device (one `device_id`). */
class Device(val id: String, val since: Long) {
    val optIns = mutableMapOf<String, Set<Int>>()
    val saved = mutableMapOf<String, MutableList<Long>>()
    val newsletters = mutableSetOf<String>()
    val userIds = mutableMapOf<String, String>()
    var edition: String? = null
    var locationId: Int? = null
    var displayName: String? = null
}

class BackendState(private val seed: Seed) {
    private val tokens = mutableMapOf<String, String>()
    private val devices = mutableMapOf<String, Device>()
    private val comments = seed.comments.mapValues { (_, list) -> list.map(::stored).toMutableList() }.toMutableMap()
    private var nextCommentId = (seed.comments.values.flatten().flatMap { listOf(it) + it.replies.orEmpty() }.maxOfOrNull { it.id } ?: 0) + 1
    val clientLogs = mutableListOf<JsonObject>()
    val pushTokens = mutableListOf<String>()
    val receipts = mutableListOf<JsonObject>()
    val conversions = mutableListOf<JsonObject>()

    private fun stored(c: SeedComment): StoredComment = StoredComment(
        c.id, c.author, null, c.location?.let(::location), c.date, c.content, c.likes, c.journalist,
        c.replies.orEmpty().map(::stored).toMutableList()
    )

    // --- devices and tokens

    fun issueToken(deviceId: String?): Map<String, Any> {
        if (deviceId.isNullOrBlank()) bad("device_id is required")
        devices.getOrPut(deviceId) { Device(deviceId, System.currentTimeMillis() / 1000) }
        val token = UUID.randomUUID().toString()
        tokens[token] = deviceId
        return mapOf("token" to token, "device_id" to deviceId)
    }

    fun device(token: String?): Device? = tokens[token]?.let { devices[it] }

    fun revokeTokens() = tokens.clear()

    // --- editions, topics, menu, configuration

    private fun edition(slug: String?): Editorial {
        if (slug.isNullOrBlank()) bad("editorialSlug is required")
        return seed.editions.find { it.slug == slug } ?: notFound("Unknown edition: $slug")
    }

    fun editions() = GetAllEditorialsResponse(ArrayList(seed.editions))

    fun topics(slug: String?): GetAllTopicsResponse {
        val ed = edition(slug).slug
        return GetAllTopicsResponse(seed.tags[ed].orEmpty(), seed.categories[ed].orEmpty())
    }

    private fun topicIds(ed: String) = seed.tags[ed].orEmpty().map { it.id } + seed.categories[ed].orEmpty().map { it.id }

    fun optIns(device: Device, slug: String?): List<Int> = device.optIns[edition(slug).slug].orEmpty().sorted()

    fun setOptIns(device: Device, body: JsonObject): Map<String, Any> {
        val ed = edition(body.str("editorialSlug")).slug
        val topics = body.get("topics")?.takeIf { it.isJsonArray }?.asJsonArray ?: bad("topics is required")
        // the app sends the topics whose opt-in changed: each is switched on or off, the others stay
        val changes = topics.map { it.asJsonObject }.associate { it.get("id").asInt to (it.get("optIn")?.asBoolean == true) }
        val unknown = changes.keys - topicIds(ed).toSet()
        if (unknown.isNotEmpty()) bad("Unknown topics for $ed: ${unknown.sorted()}")
        val chosen = device.optIns[ed].orEmpty() + changes.filterValues { it }.keys - changes.filterValues { !it }.keys
        device.optIns[ed] = chosen
        return mapOf("message" to "Topics updated", "topics" to chosen.sorted())
    }

    fun menu(): JsonObject = Gson().toJsonTree(seed.menus).asJsonObject

    fun pianoConfig() = seed.pianoConfig

    fun appRating() = seed.appRating

    fun urlRules() = seed.urlRules

    /** A settings or menu page of an edition (the first edition's when none is named), as HTML. */
    fun page(slug: String, edSlug: String?): String {
        val ed = edSlug?.let { edition(it).slug } ?: seed.editions.first().slug
        val body = seed.pages[ed]?.get(slug) ?: notFound("Unknown page: $slug")
        return "<html><head><meta charset=\"utf-8\"></head><body>$body</body></html>"
    }

    // --- articles

    private fun host(ed: String) = "https://www.newsapp-$ed.example"

    private fun webUrl(a: SeedArticle) = "${host(a.edition)}/${a.date.take(10).replace("-", "")}/${a.slug}/"

    private fun imageUrl(a: SeedArticle) = "${host(a.edition)}/images/${a.slug}.jpg"

    private fun commentCount(list: List<StoredComment>?): Int = list.orEmpty().sumOf { 1 + commentCount(it.replies) }

    private fun articleJson(a: SeedArticle, device: Device): Map<String, Any?> {
        val tags = seed.tags[a.edition].orEmpty().filter { it.slug in a.tags }
        val categories = seed.categories[a.edition].orEmpty().filter { it.slug in a.categories }
        val related = seed.articles.filter { it.edition == a.edition && it.id != a.id && it.categories.any(a.categories::contains) }
        val author = seed.authors.find { it.id == a.author }
        val webUrl = webUrl(a)
        return linkedMapOf(
            "id" to a.id, "title" to a.title, "article_intro" to a.intro, "slug" to a.slug, "body" to a.body,
            "app_body" to "<h1>${a.title}</h1>${a.body}",
            "featured_image" to imageUrl(a), "featured_image_caption" to a.title,
            "web_url" to webUrl, "related_articles" to related.take(3).map { mapOf("id" to it.id) },
            "tags" to tags, "categories" to categories, "created_at" to a.date, "updated_at" to a.date,
            "types" to if (a.premium) listOf(mapOf("id" to 2, "name" to "Premium", "slug" to "premium")) else listOf(mapOf("id" to 1, "name" to "Article", "slug" to "article")),
            "signature" to author, "show_signature_photo" to if (author != null) 1 else 0,
            "ad" to false, "adId" to "", "adType" to null,
            "piano_tags" to tags.map { it.slug } + if (a.premium) listOf(MEMBERS) else emptyList(), "piano_content_section" to (categories.firstOrNull()?.name ?: ""),
            "media" to emptyList<Any>(), "has_subscription" to false,
            "saved_by_user" to (a.id in device.saved[a.edition].orEmpty()),
            "comments_count" to commentCount(comments[a.slug]), "comments_enabled" to a.comments
        )
    }

    private fun adJson(ad: SeedAd): Map<String, Any?> = linkedMapOf(
        "id" to ad.id, "title" to "", "article_intro" to "", "slug" to "ad-${ad.adId}", "body" to "", "featured_image" to "",
        "related_articles" to emptyList<Any>(), "show_signature_photo" to 0, "ad" to true, "adId" to ad.adId, "adType" to ad.adType,
        "piano_tags" to emptyList<Any>(), "piano_content_section" to "", "media" to emptyList<Any>(), "has_subscription" to false
    )

    private fun newestFirst(ed: String) = seed.articles.filter { it.edition == ed }.sortedByDescending { Instant.parse(it.date) }

    /** The newest articles of the edition with its ad rows put in at their positions. */
    fun homepage(device: Device, slug: String?): Map<String, Any> {
        val ed = edition(slug).slug
        val rows: MutableList<Map<String, Any?>> = newestFirst(ed).take(HOME_SIZE).map { articleJson(it, device) }.toMutableList()
        seed.ads.filter { it.edition == ed }.sortedBy { it.position }.forEach { rows.add(it.position.coerceIn(0, rows.size), adJson(it)) }
        return mapOf("homepage" to rows)
    }

    fun articles(device: Device, query: Map<String, String>): List<Map<String, Any?>> {
        val ed = edition(query["editorialSlug"]).slug
        val limit = query["limit"]?.toIntOrNull() ?: bad("limit must be a number")
        val offset = query["offset"]?.toIntOrNull() ?: 0
        if (limit < 1 || offset < 0) bad("limit must be at least 1 and offset not negative")
        val tags = query["tags"].csv()
        val categories = query["categories"].csv()
        val search = query["search"]?.trim()?.lowercase().orEmpty()
        return newestFirst(ed)
            .filter { a -> tags.isEmpty() || matches(a.tags, tags, seed.tags[ed].orEmpty().map { it.slug to it.id }) }
            .filter { a -> categories.isEmpty() || matches(a.categories, categories, seed.categories[ed].orEmpty().map { it.slug to it.id }) }
            .filter { a -> search.isEmpty() || listOf(a.title, a.intro, a.body.replace(Regex("<[^>]*>"), " ")).any { it.lowercase().contains(search) } }
            .drop(offset).take(limit).map { articleJson(it, device) }
    }

    /** A filter value is a slug or an id; an article matches when one of its slugs does. */
    private fun matches(slugs: List<String>, wanted: List<String>, known: List<Pair<String, Int>>) =
        slugs.any { slug -> slug in wanted || known.any { it.first == slug && it.second.toString() in wanted } }

    private fun String?.csv() = this?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()

    private fun article(slug: String, ed: String) = seed.articles.find { it.slug == slug && it.edition == ed } ?: notFound("Unknown article: $slug")

    fun article(device: Device, slug: String, edSlug: String?) = articleJson(article(slug, edition(edSlug).slug), device)

    // --- comments

    private fun commentJson(c: StoredComment, device: Device): Map<String, Any?> = linkedMapOf(
        "id" to c.id, "author" to c.author, "author_email" to null, "author_location_display" to c.location?.displayName,
        "date" to c.date, "content" to c.content, "likes_count" to c.baseLikes + c.likers.size,
        "liked_by_user" to (device.id in c.likers), "is_journalist" to c.journalist,
        "journalist_avatar_url" to if (c.journalist) "https://www.newsdesk.example/authors/avatar.jpg" else null,
        "journalist_landing_page_url" to if (c.journalist) "https://www.newsdesk.example/authors/${c.author.lowercase().replace(' ', '-')}/" else null,
        "replies" to c.replies.sortedBy { it.date }.map { commentJson(it, device) }
    )

    private fun commentable(slug: String) = seed.articles.find { it.slug == slug } ?: notFound("Unknown article: $slug")

    /** Top-level comments sorted `newest` (default; the app says `recent`), `oldest` or `popular`; the cursor is the offset of the next page. */
    fun comments(device: Device, slug: String, sort: String?, cursor: String?): Map<String, Any> {
        commentable(slug)
        val all = comments[slug].orEmpty()
        val sorted = when (sort ?: "newest") {
            "newest", "recent" -> all.sortedByDescending { it.date }
            "oldest" -> all.sortedBy { it.date }
            "popular" -> all.sortedWith(compareByDescending<StoredComment> { it.baseLikes + it.likers.size }.thenByDescending { it.date })
            else -> bad("sort must be newest, recent, oldest or popular")
        }
        val offset = if (cursor.isNullOrEmpty()) 0 else cursor.toIntOrNull()?.takeIf { it >= 0 } ?: bad("Bad cursor: $cursor")
        val page = sorted.drop(offset).take(COMMENTS_PAGE)
        val hasMore = offset + page.size < sorted.size
        return mapOf(
            "data" to page.map { commentJson(it, device) },
            "meta" to CommentsPaginationMeta(if (hasMore) (offset + page.size).toString() else null, hasMore, COMMENTS_PAGE)
        )
    }

    private fun find(list: List<StoredComment>, id: Int): StoredComment? =
        list.firstNotNullOfOrNull { if (it.id == id) it else find(it.replies, id) }

    private fun comment(id: Int) = comments.values.firstNotNullOfOrNull { find(it, id) } ?: notFound("Unknown comment: $id")

    private fun newComment(device: Device, body: JsonObject): StoredComment {
        val content = body.str("comment")?.trim()
        val name = body.str("name")?.trim()
        if (content.isNullOrEmpty()) bad("comment is required")
        if (name.isNullOrEmpty()) bad("name is required")
        val locationId = body.get("location_id")?.takeUnless { it.isJsonNull }?.asInt ?: device.locationId
        device.displayName = name
        val now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        return StoredComment(nextCommentId++, name, device.id, locationId?.let(::location), now, content, 0, false)
    }

    fun postComment(device: Device, slug: String, body: JsonObject): PostCommentResponse {
        if (!commentable(slug).comments) bad("Comments are closed for this article")
        val comment = newComment(device, body)
        comments.getOrPut(slug) { mutableListOf() }.add(comment)
        return PostCommentResponse(201, "Comment posted", comment.id)
    }

    fun postReply(device: Device, id: Int, body: JsonObject): PostCommentResponse {
        val parent = comment(id)
        val reply = newComment(device, body)
        parent.replies.add(reply)
        return PostCommentResponse(201, "Reply posted", reply.id)
    }

    fun like(device: Device, id: Int, liked: Boolean): Map<String, Any> {
        val comment = comment(id)
        if (liked) comment.likers.add(device.id) else comment.likers.remove(device.id)
        return mapOf("id" to id, "likes_count" to comment.baseLikes + comment.likers.size, "liked_by_user" to liked)
    }

    // --- saved articles

    fun savedArticles(device: Device, query: Map<String, String>): SavedArticlesResponse {
        val ed = edition(query["editorialSlug"]).slug
        val limit = query["limit"]?.toIntOrNull() ?: bad("limit must be a number")
        val offset = query["offset"]?.toIntOrNull() ?: 0
        if (limit < 1 || offset < 0) bad("limit must be at least 1 and offset not negative")
        val ids = device.saved[ed].orEmpty()
        val page = ids.drop(offset).take(limit).mapNotNull { id -> seed.articles.find { it.id == id } }.map { a ->
            val tag = seed.tags[ed].orEmpty().find { it.slug == a.tags.firstOrNull() }
            SavedArticle(
                a.id, a.id + 100000, a.slug, a.title, tag?.name, tag?.let { "${host(ed)}/tag/${it.slug}/" }, a.intro,
                imageUrl(a), webUrl(a),
                a.date, a.date, ed, true
            )
        }
        val meta = SavedArticlesMeta(
            ids.size, limit, offset / limit + 1, maxOf(1, (ids.size + limit - 1) / limit), offset,
            if (page.isEmpty()) null else offset + 1, offset + page.size, offset + page.size < ids.size
        )
        return SavedArticlesResponse("Saved articles", page, meta)
    }

    fun saveArticle(device: Device, body: JsonObject): Map<String, Any> {
        val ed = edition(body.str("editorialSlug")).slug
        val key = body.str("articleId") ?: bad("articleId is required")
        val a = seed.articles.find { it.edition == ed && (it.id.toString() == key || it.slug == key) } ?: notFound("Unknown article: $key")
        val list = device.saved.getOrPut(ed) { mutableListOf() }
        if (a.id !in list) list.add(0, a.id)
        return mapOf("message" to "Article saved", "articleId" to a.id)
    }

    fun removeSavedArticle(device: Device, key: String, edSlug: String?): Map<String, Any> {
        val ed = edition(edSlug).slug
        val list = device.saved[ed].orEmpty().toMutableList()
        val id = list.find { id -> id.toString() == key || seed.articles.any { it.id == id && it.slug == key } } ?: notFound("Article $key is not saved")
        list.remove(id)
        device.saved[ed] = list
        return mapOf("message" to "Article removed", "articleId" to id)
    }

    // --- newsletters

    fun newsletters(device: Device, slug: String?) = NewslettersResponse(
        seed.newsletters[edition(slug).slug].orEmpty().map { it.copy(subscribed = it.group_id in device.newsletters) }
    )

    fun updateNewsletter(device: Device, groupId: String, form: Map<String, String>): Map<String, Any> {
        val ed = edition(form["editorialSlug"]).slug
        val subscribe = form["subscribe"]?.toBooleanStrictOrNull() ?: bad("subscribe must be true or false")
        val newsletter = seed.newsletters[ed].orEmpty().find { it.group_id == groupId } ?: notFound("Unknown newsletter: $groupId")
        if (subscribe && newsletter.membership_plus) throw ApiException(403, "${newsletter.group_title} is for members")
        if (subscribe) device.newsletters.add(groupId) else device.newsletters.remove(groupId)
        return mapOf("message" to (if (subscribe) "Subscribed to " else "Unsubscribed from ") + newsletter.group_title)
    }

    // --- locations and account

    private fun location(id: Int) = seed.locations.find { it.id == id }

    fun searchLocations(query: String?): Map<String, Any> {
        val q = query?.trim()?.lowercase()
        if (q.isNullOrEmpty()) bad("q is required")
        val found = seed.locations.filter { l -> listOfNotNull(l.name, l.city, l.region, l.country).any { it.lowercase().contains(q) } }
        return mapOf("locations" to found.take(10))
    }

    fun updateLocation(device: Device, body: JsonObject): Map<String, Any> {
        val id = body.get("location_id")?.takeUnless { it.isJsonNull }?.asInt ?: bad("location_id is required")
        val location = location(id) ?: notFound("Unknown location: $id")
        device.locationId = id
        return mapOf("message" to "Location updated", "location" to location)
    }

    fun account(device: Device): AccountProfileResponse {
        val location = device.locationId?.let(::location)
        return AccountProfileResponse(
            device.edition,
            AccountProfileUser(
                false, device.edition?.let { device.userIds[it] }, device.displayName, device.since, null,
                location?.let { AccountProfileLocation(it.id, it.displayName, "city") }
            )
        )
    }

    // --- device settings

    fun setPushToken(body: JsonObject): Map<String, Any> {
        val token = body.str("pushToken")?.takeIf { it.isNotBlank() } ?: bad("pushToken is required")
        pushTokens.add(token)
        return mapOf("message" to "Push token saved")
    }

    fun finishOnboarding(device: Device, body: JsonObject): Map<String, Any> {
        device.edition = edition(body.str("editorialSlug")).slug
        return mapOf("message" to "Onboarding finished", "editorialSlug" to device.edition!!)
    }

    fun setUser(device: Device, body: JsonObject): Map<String, Any> {
        val ed = edition(body.str("editorialSlug")).slug
        val userId = body.str("userId")?.takeIf { it.isNotBlank() } ?: bad("userId is required")
        device.userIds[ed] = userId
        device.edition = ed
        return mapOf("message" to "User saved", "userId" to userId)
    }

    // --- purchases: recorded, never verified as paid

    fun setReceipt(device: Device, body: JsonObject): PurchaseResponse {
        val fields = listOf("receiptId", "termId", "productId", "editorialSlug").associateWith { body.str(it) }
        fields.filterValues { it.isNullOrBlank() }.keys.firstOrNull()?.let { bad("$it is required") }
        edition(fields["editorialSlug"])
        receipts.add(Gson().toJsonTree(fields + ("deviceId" to device.id)).asJsonObject)
        return PurchaseResponse("Receipt recorded; the purchase is not verified", false)
    }

    private fun receiptAnswer(receipt: JsonObject?) = GetReceiptResponse(false, receipt?.str("termId"), receipt?.str("productId"))

    fun restore(body: JsonObject): GetReceiptResponse {
        val receiptId = body.str("receiptId")?.takeIf { it.isNotBlank() } ?: bad("receiptId is required")
        edition(body.str("editorialSlug"))
        return receiptAnswer(receipts.lastOrNull { it.str("receiptId") == receiptId })
    }

    fun subscription(device: Device, slug: String?): GetReceiptResponse {
        val ed = edition(slug).slug
        return receiptAnswer(receipts.lastOrNull { it.str("deviceId") == device.id && it.str("editorialSlug") == ed })
    }

    // --- client logs and the Piano REST calls

    fun clientLogs(body: JsonObject): ClientLogsResponse {
        val logs = body.get("logs")?.takeIf { it.isJsonArray }?.asJsonArray ?: bad("logs is required")
        if (logs.any { !it.isJsonObject }) bad("every log must be an object")
        logs.forEach { clientLogs.add(it.asJsonObject) }
        return ClientLogsResponse("ok", logs.size())
    }

    private fun pianoAid(aid: String?): Editorial {
        if (aid.isNullOrBlank()) bad("aid is required")
        return seed.editions.find { it.pianoAid == aid } ?: bad("Unknown aid: $aid")
    }

    /**
     * This stub only checks that api_token is present and not blank; the Piano REST API rejects an
     * api_token that is not valid.
     */
    fun createConversion(form: Map<String, String>): Map<String, Any> {
        val fields = listOf("api_token", "aid", "term_id", "uid").associateWith { form[it] }
        fields.filterValues { it.isNullOrBlank() }.keys.firstOrNull()?.let { bad("$it is required") }
        pianoAid(form["aid"])
        val id = "TC${conversions.size + 1}"
        conversions.add(Gson().toJsonTree(fields + mapOf("fields" to form["fields"], "term_conversion_id" to id)).asJsonObject)
        return mapOf("code" to 0, "conversion" to mapOf("term_conversion_id" to id, "aid" to form["aid"], "term_id" to form["term_id"], "uid" to form["uid"]))
    }

    /**
     * In this stub every user has no accesses, whatever the user_token, so every article stays
     * locked; the Piano access-list call returns the accesses the user actually holds.
     */
    fun userAccessList(query: Map<String, String>): Map<String, Any> {
        pianoAid(query["aid"])
        if (query["user_token"].isNullOrBlank()) bad("user_token is required")
        return mapOf("code" to 0, "count" to 0, "subscriptions" to emptyList<Any>())
    }

    /** Page views sent by the paywall SDK, oldest first. */
    val pageViews = mutableListOf<JsonObject>()

    /**
     * The analytics service's recommendation widget: the widget's edition (by its site's credentials) recommends,
     * for the page viewed at `url`, the articles that share its categories, then the newest others.
     */
    fun widgetItems(query: Map<String, String>): Map<String, Any> {
        val (aid, config) = seed.pianoConfig.entries.find { it.value.androidWidgetId == query["widgetId"] } ?: notFound("Unknown widget: ${query["widgetId"]}")
        val ed = seed.editions.first { it.pianoAid == aid }.slug
        if (config.c1xConfiguration.username != query["username"]) throw ApiException(401, "Bad credentials for ${config.androidWidgetId}")
        val articles = newestFirst(ed)
        val viewed = articles.find { query["url"] == webUrl(it) }
        val others = articles.filter { it.id != viewed?.id }
        val items = others.sortedByDescending { a -> viewed != null && a.categories.any(viewed.categories::contains) }.take(3)
        return mapOf("items" to items.map { a ->
            mapOf("title" to a.title, "clickUrl" to webUrl(a),
                "properties" to mapOf("dominantthumbnail" to imageUrl(a)))
        })
    }

    /** The experience for a page view: a members-only page gets the paywall template, since no reader has access. */
    fun experience(body: JsonObject?, base: String?): Map<String, Any> {
        val json = body ?: bad("The body is required")
        pianoAid(json.str("aid"))
        val view = json.getAsJsonObject("pageView") ?: bad("pageView is required")
        pageViews.add(json)
        val keywords = view.getAsJsonArray("contentKeywords")?.mapNotNull { it.takeUnless { e -> e.isJsonNull }?.asString }.orEmpty()
        val paywall = mapOf("type" to "showTemplate", "url" to "$base/templates/paywall", "showCloseButton" to true)
        return mapOf("events" to if (MEMBERS in keywords) listOf(paywall) else emptyList())
    }

    companion object {
        const val MEMBERS = "members"
        const val HOME_SIZE = 10
        const val COMMENTS_PAGE = 5
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
