/*
 * Three load states of the consent tool, carried in PingReturn.cmpStatus.
 */
package com.inmobi.cmp.core.cmpapi.status

enum class CmpStatus { LOADING, LOADED, ERROR }
