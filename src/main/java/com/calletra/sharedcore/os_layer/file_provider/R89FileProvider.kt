/*
 * Subclasses androidx FileProvider without overrides, so it inherits all of its content-provider
 * behaviour unchanged.
 */
package com.calletra.sharedcore.os_layer.file_provider

import androidx.core.content.FileProvider

class R89FileProvider: FileProvider()
