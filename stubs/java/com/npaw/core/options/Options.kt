// Replaces part of the analytics/CDN-balancer SDK: the options the app sets and the modules read.
package com.npaw.core.options

import com.npaw.analytics.video.cdn.CdnParse

/**
 * Core options. [host] is the analytics host; a Java system property `npaw.host` (for example
 * "http://127.0.0.1:8099") replaces it, see [hostUrl].
 */
open class CoreOptions {
    var host: String = "nqs.analytics.invalid"
    var isHttpSecure: Boolean = true
    var isEnabled: Boolean = true
    /** Events are stored on the device instead of sent while true. */
    var isOffline: Boolean = false
    var username: String? = null
    var userType: String? = null
    var appName: String? = null
    var appReleaseVersion: String? = null
    var deviceUUID: String? = null

    /** Base URL of the analytics host: the `npaw.host` system property if set, else [host]. */
    fun hostUrl(): String {
        val override = System.getProperty("npaw.host")?.takeIf { it.isNotBlank() }
        val host = override ?: host
        val scheme = if (override != null || !isHttpSecure) "http://" else "https://"
        return (if (host.startsWith("http://") || host.startsWith("https://")) host else scheme + host).trimEnd('/')
    }
}

class AnalyticsOptions : CoreOptions() {
    var isAutoDetectBackground: Boolean = true
    var appSessionStopTimeout: Long = 3000L

    var contentId: String? = null
    var contentTitle: String? = null
    var contentEpisodeTitle: String? = null
    var contentChannel: String? = null
    var contentGenre: String? = null
    var contentSeason: String? = null
    var contentType: String? = null
    var contentPrice: String? = null
    var contentPlaybackType: String? = null
    var contentResource: String? = null
    var program: String? = null
    var isLive: Boolean? = null

    var urlToParse: String? = null
    var isParseManifest: Boolean? = null
    var parseManifestAuth: Map<String, String>? = null
    var isParseCdnNode: Boolean? = null
    var parseCdnNodeList: MutableList<String>? = null
    /** CDNs with their own host header first; those whose host header is generic (Akamai, Edgecast) last. */
    val defaultCdnNodeList: List<String> =
        listOf("Cloudfront", "Amazon", "Fastly", "Level3", "Telefonica", "Highwindws", "NosOtt", "Akamai", "Edgecast")
    var parseCdnNodeAllowedGetMethodOnRetry: Boolean? = null
    var parseCdnNameHeaderList: List<String>? = null
    var parseCdnNodeHeaderList: List<String>? = null
    var customCdnParseList: List<CdnParse.Builder>? = null
}
