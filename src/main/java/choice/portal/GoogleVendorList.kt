package choice.portal

import org.json.JSONObject

/** Reads the JSON arrays of the portal configuration; a missing key gives an empty list. */
object GoogleVendorList {
    fun getIntList(json: JSONObject, key: String): ArrayList<Int> {
        val array = json.optJSONArray(key) ?: return ArrayList()
        return (0 until array.length()).mapTo(ArrayList()) { array.getInt(it) }
    }

    fun getStringList(json: JSONObject, key: String): ArrayList<String> {
        val array = json.optJSONArray(key) ?: return ArrayList()
        return (0 until array.length()).mapTo(ArrayList()) { array.getString(it) }
    }
}
