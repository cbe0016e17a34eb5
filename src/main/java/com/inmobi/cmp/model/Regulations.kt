package com.inmobi.cmp.model

/** Regulations a portal configuration can name; NA stands for an unknown name. */
enum class Regulations { GDPR, CCPA, MSPA, NA }
