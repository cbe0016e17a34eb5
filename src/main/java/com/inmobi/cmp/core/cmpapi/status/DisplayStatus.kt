/*
 * Whether the consent UI is shown; used by PingReturn and DisplayInfo.
 */
package com.inmobi.cmp.core.cmpapi.status

enum class DisplayStatus { VISIBLE, HIDDEN }
