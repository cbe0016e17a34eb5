// Stand-in for the analytics SDK's recommendation item (io.piano.android.cxense.model).
package io.piano.android.cxense.model

data class WidgetItem(val title: String?, val clickUrl: String?, val properties: Map<String, String?>)
