// Stand-in for the Prebid Mobile SDK: the initialization result.
package org.prebid.mobile.api.data

enum class InitializationStatus { SUCCEEDED, SERVER_STATUS_WARNING, FAILED }
