/*
 * A country and region pair, both empty strings by default.
 */
package geo

data class GeoIp(val country: String = "", val region: String = "")
