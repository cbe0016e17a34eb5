/*
 * Platform contract for a log file: append, clear and download.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

interface ISimpleFileSave {
    fun appendLogToFile(log: String)

    fun clearFile()

    fun downloadFile()
}
