/*
 * The two values a Google basic consent can take per purpose.
 */
package com.inmobi.cmp.core.model.portalconfig

enum class GBCConsentValue { GRANTED, DENIED }
