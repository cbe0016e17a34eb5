/*
 * Enumerates video formats as Prebid MIME options, each constant holding its MIME type string in
 * mimeStr.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

public enum class R89PrebidMimes (public val mimeStr : String ) {
    VideoMP4("video/mp4"),
    Video3GPP("video/3gp"),
    VideoHLS("video/hls"),
    VideoWebM("video/webm"),
    VideoMov("video/mov")
}
