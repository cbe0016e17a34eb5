package com.calletra.sharedcore.domain_layer.internalToolBox.custom_types

/**
 * Holds a string value that can be changed in place by whoever has a reference to it
 */
class MutableString(var value: String = "")
