/*
 * Holds consent model data in public mutable fields: version numbers, integer-keyed name lookups,
 * and string-keyed maps of purposes, features, vendors and purpose groups that callers read and
 * write directly.
 */
package app.consent.vendors;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import kotlin.collections.MapsKt;

public final class TcModelData {

    public final boolean enabled = true;
    public int tcfVersion = 2;
    public Integer cmpId;
    public Integer cmpVersion;
    /**
     * These name maps start as Kotlin's shared empty map, which rejects puts, so callers must
     * assign a new map rather than fill one in place.
     */
    public Map<Integer, String> purposeNames = MapsKt.emptyMap();
    public Map<Integer, String> featureNames = MapsKt.emptyMap();
    public Map<Integer, String> vendorNames = MapsKt.emptyMap();
    public Map<Integer, String> stackNames = MapsKt.emptyMap();
    public Map<Integer, Boolean> vendorConsents = new LinkedHashMap<>();

    {
        // Collections created but never kept
        new LinkedHashSet<>();
        new LinkedHashMap<>();
        new LinkedHashMap<>();
        new LinkedHashMap<>();
        new LinkedHashMap<>();
        new LinkedHashMap<>();
    }

    /**
     * Linked hash maps keep entries in the order they were first put.
     */
    public Map<String, Feature> specialFeatures = new LinkedHashMap<>();
    public Map<String, Purpose> purposes = new LinkedHashMap<>();
    public Map<String, SpecialPurpose> specialPurposes = new LinkedHashMap<>();
    public Map<String, Feature> features = new LinkedHashMap<>();
    public Map<String, PurposeGroup> purposeGroups = new LinkedHashMap<>();
    public Map<String, Vendor> vendors = new LinkedHashMap<>();
    public int vendorListVersion;
    public Map<Integer, String> dataCategories = MapsKt.emptyMap();
    public String language = "en";
}
