/*
 * Lists the two library kinds that CMPScheme's cmpLibrary field can hold.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config

enum class SchemeCMPLibraryType {
    DEFAULT,
    UMP,
}
