package app.consent.model

/** Google's ad technology providers by id. */
class GoogleVendorList(var vendors: MutableMap<String, GoogleVendor> = mutableMapOf())

class GoogleVendor(val id: Int, val name: String)
