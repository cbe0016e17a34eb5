/*
 * Callbacks for an ad's load result, where a failure carries an R89LoadError, and for its
 * impression and click.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

interface BasicEventListener {
    fun onLoaded()
    fun onFailedToLoad(error: R89LoadError)
    fun onImpression()
    fun onClick()
}
