/*
 * Sends consent UI events as JSON to the consent portal's events endpoint through ApiClient. Every
 * send goes through sendEvents, which wraps a batch of identifier and value pairs with the event
 * type, the regulation and the ConsentActions session id. It then posts the body and returns the
 * JSON text. track, requestConsent and updateConsent each build a batch for their own case.
 */
package consent

import api.ApiClient
import app.cmp.ChoiceCmpException
import com.inmobi.cmp.ChoiceCmp
import org.json.JSONArray
import org.json.JSONObject

/** Collects the consent UI's events and posts them to the portal's event endpoint. */
class EventTracker(private val apiClient: ApiClient) {
    /**
     * Filled by record; nothing here sends or clears it.
     */
    val pendingEvents = mutableListOf<Pair<String, String>>()

    fun record(identifier: String, value: String) {
        pendingEvents.add(identifier to value)
    }

    suspend fun sendEvents(type: EventType, batch: EventBatch, regulation: Regulation): String {
        val events = JSONArray()
        batch.events.forEach { (identifier, value) ->
            events.put(JSONObject().put("identifier", identifier).put("value", value))
        }
        val body = JSONObject()
            .put("type", type.name)
            .put("regulation", regulation.name)
            .put("sessionId", ConsentActions.sessionId.toString())
            .put("events", events)
            .toString()
        // a failed post is reported through the callback by the client; the consent flow goes on
        try {
            apiClient.postJson(ChoiceCmp.portalUrl("events"), body)
        } catch (e: ChoiceCmpException) {
        }
        // The JSON body is returned even when the post threw.
        return body
    }

    suspend fun track(nonInteraction: Boolean, category: String, action: String, label: String) {
        // Packs three values into one. For example, action "open", label "banner" and false give
        // "open:banner:false", always tagged GDPR.
        sendEvents(EventType.CLICK, EventBatch(listOf(category to "$action:$label:$nonInteraction")), Regulation.GDPR)
    }

    suspend fun requestConsent(identifier: String, regulation: Regulation, enabled: Boolean) {
        sendEvents(EventType.NAVIGATION, EventBatch(listOf(identifier to enabled.toString())), regulation)
    }

    suspend fun updateConsent(regulation: Regulation, consentData: ConsentData, actionLabel: String, rejected: Boolean) {
        // Three pairs: the action label with accepted or rejected, then both consent strings.
        val events = listOf(actionLabel to (if (rejected) "rejected" else "accepted"), "tcString" to consentData.tcString, "uspString" to consentData.uspString)
        sendEvents(EventType.CLICK, EventBatch(events), regulation)
    }
}
