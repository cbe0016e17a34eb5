/*
 * Turns a portal configuration JSON string into a PortalConfig object tree. parse reads the
 * top-level fields itself and hands each nested section to a companion function. Each of those
 * functions takes a possibly-null JSONObject and returns either a default-built object or null
 * when its section is absent. Missing scalar keys fall back to optString's empty string, optInt's
 * 0 or the boolean default written at each call. A JSONException that reaches parse is logged and
 * reported to the optional callback, and an empty PortalConfig is returned in its place. The
 * companion functions keep no state, so they can also be called on their own with any sub-object.
 */
package choice.portal

import android.graphics.Color
import app.cmp.Logger
import app.consent.ui.PublisherCustomLink
import com.inmobi.cmp.ChoiceCmpCallback
import com.inmobi.cmp.core.model.portalconfig.GBCConsentValue
import com.inmobi.cmp.data.model.ChoiceColor
import com.inmobi.cmp.model.ChoiceError
import com.inmobi.cmp.model.Regulations
import consent.portal.config.ActionButtonSettings
import consent.portal.config.CCPAPortalConfig
import consent.portal.config.ConsentDetails
import consent.portal.config.ConsentOrPayConfig
import consent.portal.config.Features
import consent.portal.config.FontConfig
import consent.portal.config.FontDetail
import consent.portal.config.GBCApplicablePurpose
import consent.portal.config.GBCPortalConfig
import consent.portal.config.GDPRPortalConfig
import consent.portal.config.GDPRUiLabels
import consent.portal.config.MSPAPortalConfig
import consent.portal.config.NonIABVendor
import consent.portal.config.NonIabVendorsInfo
import consent.portal.config.PortalConfig
import consent.portal.config.PremiumProperties
import consent.portal.config.ThemeConfig
import consent.portal.config.TranslationUrls
import geo.GeoIp
import org.json.JSONException
import org.json.JSONObject

/**
 * The callback is optional; when it is null, a parse failure is only logged and nobody else is
 * told.
 */
class PortalConfigParser(private val callback : ChoiceCmpCallback?) : ConfigParser {
    /**
     * Declared as Any to fit ConfigParser, but both the success branch and the catch branch return
     * a PortalConfig, so callers can cast the result.
     */
    override fun parse(jsonString: String) : Any {
        return try {
            // The JSONObject constructor throws JSONException on malformed text, including an
            // empty string, which sends control to the catch block below.
            val json = JSONObject(jsonString)
            // Regulation names are matched to the Regulations enum ignoring case. Because the
            // lambda never returns null, mapNotNull drops nothing, so the list has one entry per
            // array element. An unrecognised name such as "xyz" becomes Regulations.NA rather than
            // being skipped.
            PortalConfig(
                applicableRegulations = json.optJSONArray("applicableRegulations")?.let { jsonArray ->
                    (0 until jsonArray.length()).mapNotNull { index ->
                        jsonArray.getString(index).let { regName ->
                            Regulations.values().find { it.name.equals(regName, true) } ?: Regulations.NA
                        }
                    }
                } ?: emptyList(),
                inmobiAccountId = json.optString("inmobiAccountId"),
                hashCode = json.optString("hashCode"),
                publisherCountryCode = json.optString("publisherCountryCode"),
                publisherName = json.optString("publisherName"),
                lang_ = json.optString("lang_"),
                siteUuid = json.optString("siteUuid"),
                themeUuid = json.optString("themeUuid"),
                cmpVersion = json.optString("cmpVersion"),
                geoIP = json.optJSONObject("geoIP")?.let {
                    // When the geoIP object is absent, a default GeoIp() is used. When it is
                    // present but lacks a key, that field gets optString's empty string.
                    GeoIp(country = it.optString("country"), region = it.optString("region"))
                } ?: GeoIp(),
                features = parseFeatures(json.optJSONObject("features")),
                theme = parseTheme(json.optJSONObject("theme")),
                gdprPortalConfig = parseGdpr(json.optJSONObject("gdprConfig")),
                mspaPortalConfig = parseMspa(json.optJSONObject("mspaConfig")),
                ccpaPortalConfig = json.optJSONObject("ccpaConfig")?.let {
                    // A missing ccpaConfig produces a config whose uspLspact is the empty string,
                    // which matches what a present object without that key would give.
                    CCPAPortalConfig(it.optString("uspLspact"))
                } ?: CCPAPortalConfig(""),
                gbcPortalConfig = parseGbc(json.optJSONObject("gbcConfig")),
                uspPortalLabels = parseUspLabels(json.optJSONObject("uspPortalLabels")),
                noRegulationMessage = json.optString("noRegulationMessage"),
                supportedLanguages = GoogleVendorList.getStringList(json, "supportedLanguages"),
                optOutFromAllEnabled = json.optBoolean("optOutFromAllEnabled", false),
                inmobiBrandingLogoUrl = json.optString("inmobiBrandingLogoUrl"),
            )
        }catch (e: JSONException){
            // The message of the exception is kept in the log, since the caller only receives a
            // generic error code.
            Logger.logError("Choice", "Error parsing portal config: ${e.message}", isEnabled = true)
            // The callback is told before the fallback is returned, so by the time a listener
            // reacts, parse has already produced an empty config.
            callback?.onCmpError(ChoiceError.UNKNOWN_CONFIG);
            // A default PortalConfig stands in for the failed parse, so no exception escapes to
            // callers. Callers cannot tell this object from a sparse but valid config except
            // through the callback.
            PortalConfig()
        }
    }

    /**
     * These helpers parse one sub-object each and treat a null argument as "section absent". parse
     * chains them, but they need no instance of the parser.
     */
    companion object{
        /**
         * gvlVersion falls back to 2, unlike the other ints, which fall back to 0. Every ID list
         * goes through GoogleVendorList.getIntList. Nested sections are delegated to their own
         * helpers so that each one applies its own defaults.
         */
        fun parseGdpr(gdprJson :JSONObject?) : GDPRPortalConfig {
            return if(gdprJson == null) GDPRPortalConfig() else GDPRPortalConfig(
                gdprEncodingMode = gdprJson.optString("gdprEncodingMode"),
                googleEnabled = gdprJson.optBoolean("googleEnabled"),
                publisherLogo = gdprJson.optString("publisherLogo"),
                gvlVersion = gdprJson.optInt("gvlVersion",2),
                stacks = GoogleVendorList.getIntList(gdprJson, "stacks"),
                vendorListUpdateFreq = gdprJson.optInt("vendorListUpdateFreq"),
                vendorPurposeIds = GoogleVendorList.getIntList(gdprJson, "vendorPurposeIds"),
                vendorFeaturesIds = GoogleVendorList.getIntList(gdprJson, "vendorFeaturesIds"),
                vendorPurposeLegitimateInterestIds = GoogleVendorList.getIntList(gdprJson, "vendorPurposeLegitimateInterestIds"),
                vendorSpecialFeaturesIds = GoogleVendorList.getIntList(gdprJson, "vendorSpecialFeaturesIds"),
                vendorSpecialPurposesIds = GoogleVendorList.getIntList(gdprJson, "vendorSpecialPurposesIds"),
                publisherPurposeIds = GoogleVendorList.getIntList(gdprJson, "publisherPurposeIds"),
                publisherPurposeLegitimateInterestIds = GoogleVendorList.getIntList(gdprJson, "publisherPurposeLegitimateInterestIds"),
                publisherSpecialPurposesIds = GoogleVendorList.getIntList(gdprJson, "publisherSpecialPurposesIds"),
                publisherFeaturesIds = GoogleVendorList.getIntList(gdprJson, "publisherFeaturesIds"),
                publisherSpecialFeaturesIds = GoogleVendorList.getIntList(gdprJson, "publisherSpecialFeaturesIds"),
                publisherConsentRestrictionIds = GoogleVendorList.getIntList(gdprJson, "publisherConsentRestrictionIds"),
                publisherLIRestrictionIds = GoogleVendorList.getIntList(gdprJson, "publisherLIRestrictionIds"),
                gdprUILabels = parseGdprUILabels(gdprJson.optJSONObject("gdprUiLabels")),
                nonIabVendorsInfo = parseNonIabVendorsInfo(gdprJson.optJSONObject("nonIabVendorsInfo")),
                premiumProperties = parsePremiumProperties(gdprJson.optJSONObject("premiumProperties")),
                consentOrPay = parseConsentOrPayConfig(gdprJson.optJSONObject("consentOrPay")),
                translationUrls = parseTranslationUrls(gdprJson.optJSONObject("translationUrls"))
            )
        }
        /**
         * Each element of applicablePurposes must be a JSON object. getJSONObject throws
         * JSONException otherwise, and that exception propagates to parse and discards the whole
         * config. gbcApplicable is read from the key "applicable", not "gbcApplicable".
         */
        fun parseGbc(gbcJson: JSONObject?) : GBCPortalConfig{
            return if(gbcJson == null) GBCPortalConfig() else GBCPortalConfig(
                applicablePurposes = gbcJson.optJSONArray("applicablePurposes")?.let { jsonArray ->
                    (0 until jsonArray.length()).mapNotNull { index ->
                        jsonArray.getJSONObject(index).let {
                            // valueOf needs the exact enum constant name, so a missing key (an
                            // empty string) or any unmatched spelling, for example lowercase
                            // "granted", falls back to DENIED through runCatching.
                            GBCApplicablePurpose(
                                id = it.optInt("id"),
                                defaultValue = runCatching { GBCConsentValue.valueOf(it.optString("defaultValue")) }.getOrDefault(GBCConsentValue.DENIED)
                            )
                        }
                    }
                } ?: emptyList(),
                gbcApplicable = gbcJson.optBoolean("applicable", false)
            )
        }
        /**
         * Unlike most helpers here, this one returns null rather than a default when the theme is
         * absent. font is also null when "fonts" is missing, and each of the four font slots may
         * be null on its own.
         */
        fun parseTheme(themeJson: JSONObject?) : ThemeConfig? {
            if(themeJson == null) return null
            return ThemeConfig(
                themeMode = themeJson.optString("themeMode"),
                lightModeColors = parseColor(themeJson.optJSONObject("lightModeColors")),
                darkModeColors = parseColor(themeJson.optJSONObject("darkModeColors")),
                font = themeJson.optJSONObject("fonts")?.let {
                    FontConfig(
                        title = parseFont(it.optJSONObject("title")),
                        subtitle = parseFont(it.optJSONObject("subtitle")),
                        body = parseFont(it.optJSONObject("body")),
                        button = parseFont(it.optJSONObject("button")),
                    )
                }
            )
        }
        /**
         * Several JSON keys differ from the field names they fill: suppressCcpaLinks,
         * uspAccessDataLinkText and uspPrivacyPolicyLinkText. Renaming either side silently drops
         * the value to its default.
         */
        fun parseUspLabels(uspJson: JSONObject?) : ConsentDetails  {
            return if(uspJson == null) ConsentDetails() else
            ConsentDetails(
                uspDnsTitle = uspJson.optString("uspDnsTitle", ""),
                uspDnsText = GoogleVendorList.getStringList(uspJson, "uspDnsText"),
                suppressCCPALinks = uspJson.optBoolean("suppressCcpaLinks", false),
                uspDeleteDataLinkText = uspJson.optString("uspDeleteDataLinkText", ""),
                uspAccessDataText = uspJson.optString("uspAccessDataLinkText", ""),
                uspPrivacyPolicyText = uspJson.optString("uspPrivacyPolicyLinkText", ""),
                uspDeleteDataLink = uspJson.optString("uspDeleteDataLink"),
                uspAccessDataLink = uspJson.optString("uspAccessDataLink"),
                uspPrivacyPolicyLink = uspJson.optString("uspPrivacyPolicyLink"),
            )
        }
        /**
         * Both booleans default to false, and the string fields default to empty. An absent object
         * yields the no-argument MSPAPortalConfig instead.
         */
        fun parseMspa(mspaJson: JSONObject?) : MSPAPortalConfig {
            return mspaJson?.let {
                MSPAPortalConfig(
                    mspaJurisdiction = it.optString("mspaJurisdiction"),
                    isCoveredTransaction = it.optBoolean("isCoveredTransaction", false),
                    mspaSignalMode = it.optString("mspaSignalMode"),
                    mspaAutoPopUp = it.optBoolean("mspaAutoPopUp", false),
                    mspaOptOutPurposeIds = GoogleVendorList.getIntList(mspaJson, "mspaOptOutPurposeIds"),
                    mspaSensitiveDataPurposeIds = GoogleVendorList.getIntList(mspaJson, "mspaSensitiveDataPurposeIds")
                )
            }?: MSPAPortalConfig()
        }
        /**
         * An absent features object gives the same all-false result that an object missing all
         * four keys would give.
         */
        fun parseFeatures(featuresJson : JSONObject?) : Features {
            return if(featuresJson == null) Features(
                visitEvents = false,
                advancedCustomizations = false,
                consentOrPay =false,
                themeCustomizations = false
            ) else Features(
                visitEvents = featuresJson.optBoolean("visitEvents", false),
                advancedCustomizations = featuresJson.optBoolean("advancedCustomizations", false),
                consentOrPay = featuresJson.optBoolean("consentOrPay", false),
                themeCustomizations= featuresJson.optBoolean("themeCustomizations", false)
            )
        }
        /**
         * This uses map, so every array element yields a vendor. A non-object element makes
         * getJSONObject throw a JSONException, which is not caught here and reaches parse.
         * vendorId falls back to 0 when missing.
         */
        fun parseNonIabVendorsInfo(jsonObject: JSONObject?) : NonIabVendorsInfo{
            return jsonObject?.let {
                NonIabVendorsInfo(
                    nonIabVendorList = jsonObject.optJSONArray("nonIabVendorList")?.let { jsonArray ->
                        (0 until jsonArray.length()).map { index ->
                            jsonArray.getJSONObject(index).let {
                                    vendorJson -> NonIABVendor(
                                vendorId = vendorJson.optInt("vendorId"),
                                pCode = vendorJson.optString("pCode"),
                                name = vendorJson.optString("name"),
                                description = vendorJson.optString("description", ""),
                                privacyPolicyUrl = vendorJson.optString("privacyPolicyUrl", ""),
                                nonIabPurposeConsentIds = GoogleVendorList.getIntList(vendorJson, "nonIabPurposeConsentIds"),
                                nonIabPurposeLegitimateInterestIds = GoogleVendorList.getIntList(vendorJson, "nonIabPurposeLegitimateInterestIds"),
                                legitimateInterestClaimUrl = vendorJson.optString("legitimateInterestClaimUrl", "")
                                )
                            }
                        }
                        } ?: emptyList(),
                    updateAt = jsonObject.optString("updateAt"),
                    nonIabVendorsHash = jsonObject.optString("nonIabVendorsHash")
                )
            } ?: NonIabVendorsInfo()
        }
        /**
         * The reject button defaults to shown (true), the reverse of the false default used for
         * the other booleans in this parser. Custom links become label/link pairs, with an empty
         * string for any missing key. The result is null when the labels object is absent.
         */
        fun parsePortalLabels(uiLabelsJson: JSONObject?) : GDPRUiLabels? {
            if(uiLabelsJson == null) return null
            return GDPRUiLabels(
                initScreenRejectButtonShowing = uiLabelsJson.optBoolean("initScreenRejectButtonShowing", true),
                initScreenRejectButton = uiLabelsJson.optString("initScreenRejectButton"),
                initScreenCustomLinks = uiLabelsJson.optJSONArray("initScreenCustomLinks")?.let {
                    (0 until it.length()).mapNotNull { index ->
                        it.optJSONObject(index).let {
                            PublisherCustomLink(it.optString("label"), it.optString("link"))
                        }
                    }
                }?:ArrayList()
            )
        }

        /**
         * Wraps parsePortalLabels so that the GDPR config always receives a non-null GDPRUiLabels.
         */
        fun parseGdprUILabels(uiLabelsJson : JSONObject?): GDPRUiLabels {
            return parsePortalLabels(uiLabelsJson) ?:GDPRUiLabels()
        }

        /**
         * Reads three vendor ID lists. An absent object gives the default PremiumProperties.
         */
        fun parsePremiumProperties(premiumJson: JSONObject?) : PremiumProperties {
            if(premiumJson == null) return PremiumProperties()
            return PremiumProperties(
                vendorBlacklist = GoogleVendorList.getIntList(premiumJson, "vendorBlacklist"),
                vendorWhitelist = GoogleVendorList.getIntList(premiumJson, "vendorWhitelist"),
                googleWhitelist = GoogleVendorList.getIntList(premiumJson, "googleWhitelist")
            )
        }

        /**
         * Both action flags end up false either when actionButtonSettings is missing or when the
         * individual key is missing. The elvis operator covers the first case and optBoolean's
         * default covers the second.
         */
        fun parseConsentOrPayConfig(consentOrPayJson: JSONObject?): ConsentOrPayConfig{
            if(null==consentOrPayJson) return ConsentOrPayConfig()
            val btnJson = consentOrPayJson.optJSONObject("actionButtonSettings")
            return ConsentOrPayConfig(
               countries =  GoogleVendorList.getStringList(consentOrPayJson, "countries"),
               actionButtonSettings = ActionButtonSettings(
                   action1Enabled = btnJson?.optBoolean("action1Enabled", false) ?: false,
                   action2Enabled = btnJson?.optBoolean("action2Enabled", false) ?: false
               )
            )
        }

        /**
         * This always builds a TranslationUrls. Its fields are null when the whole object is
         * absent, but they are empty strings when the object is present and a key is missing,
         * because optString never returns null.
         */
        fun parseTranslationUrls(translationJson: JSONObject?) : TranslationUrls{
            return TranslationUrls(
                common = translationJson?.optString("common"),
                theme = translationJson?.optString("theme"),
                all = translationJson?.optString("all")
            )
        }

        /**
         * Each colour string is converted with Color.parseColor into an ARGB int, for example
         * "#FF0000" becomes 0xFFFF0000 (opaque red). A blank or unparseable value nulls only its
         * own field, leaving the other colours intact.
         */
        fun parseColor(colorJson: JSONObject?): ChoiceColor? {
            try {
                if (colorJson == null) return null
                return ChoiceColor().apply {
                    // optString returns an empty string for a missing key, and isNullOrBlank turns
                    // that, or whitespace, into null. runCatching absorbs the
                    // IllegalArgumentException that parseColor throws on bad input such as "#12".
                    dividerColor = colorJson.optString("dividerColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    tabBackgroundColor = colorJson.optString("tabBackgroundColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    searchBarBackgroundColor = colorJson.optString("searchBarBackgroundColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    searchBarForegroundColor = colorJson.optString("searchBarForegroundColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    toggleActiveColor = colorJson.optString("toggleActiveColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    toggleInactiveColor = colorJson.optString("toggleInactiveColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    globalBackgroundColor = colorJson.optString("globalBackgroundColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    titleTextColor = colorJson.optString("titleTextColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    bodyTextColor = colorJson.optString("bodyTextColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    tabTextColor = colorJson.optString("tabTextColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    menuTextColor = colorJson.optString("menuTextColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    linkTextColor = colorJson.optString("linkTextColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    buttonTextColor = colorJson.optString("buttonTextColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    buttonDisabledTextColor = colorJson.optString("buttonDisabledTextColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    buttonBackgroundColor = colorJson.optString("buttonBackgroundColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                    buttonDisabledBackgroundColor = colorJson.optString("buttonDisabledBackgroundColor").let { if (it.isNullOrBlank()) null else runCatching { Color.parseColor(it) }.getOrNull() }
                }
            } catch (e: Exception) {
                // Any other exception raised while building the ChoiceColor is logged here, and
                // control falls through to return null.
                Logger.logError(tag = "Choice", msg = "Error parsing ChoiceColor: ${e.message}", isEnabled = true)
            }
            // This line is reached only after the catch block, because a successful build has
            // already returned the ChoiceColor.
            return null
        }

        /**
         * fontSize is 0 when missing or non-numeric, and both strings default to empty. The result
         * is null only when the font object itself is absent.
         */
        fun parseFont(fontJson: JSONObject?): FontDetail? {
            if(fontJson == null) return null
            return FontDetail(
                fontSize = fontJson.optInt("fontSize"),
                fontUrl = fontJson.optString("fontUrl", ""),
                fontName = fontJson.optString("fontName", ""),
            )
        }


    }

}
