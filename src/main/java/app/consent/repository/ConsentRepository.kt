package app.consent.repository

import storage.ConsentStringKey

/** The stored consent strings. */
interface ConsentRepository {
    fun getString(key: ConsentStringKey): String
}
