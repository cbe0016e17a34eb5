package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.collapsible

/** The position of the collapsible */
public enum class CollapsiblePosition {
  /** Display the ad at the top of the banner */
  TOP,

  /** Display the ad at the bottom of the banner */
  BOTTOM,
}
