// Replaces part of the analytics/CDN-balancer SDK: finds the next manifest, the media resource and the transport format.
package com.npaw.analytics.video.cdn.manifest

import com.npaw.analytics.video.VideoOptions.TransportFormat
import java.net.URI

private fun resolve(base: String, reference: String): String =
    try { URI(base).resolve(reference.trim()).toString() } catch (e: Exception) { reference.trim() }

private fun formatOf(url: String): TransportFormat? {
    val path = url.substringBefore('?').lowercase()
    return when {
        path.endsWith(".ts") -> TransportFormat.TS
        path.endsWith(".cmfv") || path.endsWith(".cmfa") || path.endsWith(".cmft") -> TransportFormat.CMF
        path.endsWith(".mp4") || path.endsWith(".m4s") || path.endsWith(".m4v") || path.endsWith(".m4a") -> TransportFormat.MP4
        else -> null
    }
}

/** HLS: a master playlist points to its first variant; a media playlist gives its first segment. */
class HlsParseManifest {
    private var nextManifest: String? = null
    private var resource: String? = null
    private var transportFormat: TransportFormat? = null

    fun parse(resource: String, response: String) {
        if (!response.trimStart().startsWith("#EXTM3U")) return
        val lines = response.lines().map { it.trim() }
        val uris = lines.filter { it.isNotEmpty() && !it.startsWith("#") }
        if (lines.any { it.startsWith("#EXT-X-STREAM-INF") }) {
            nextManifest = uris.firstOrNull()?.let { resolve(resource, it) }
        } else {
            val map = lines.firstOrNull { it.startsWith("#EXT-X-MAP") }
                ?.let { Regex("URI=\"([^\"]+)\"").find(it)?.groupValues?.get(1) }
            this.resource = uris.firstOrNull()?.let { resolve(resource, it) }
            transportFormat = (this.resource ?: map)?.let(::formatOf) ?: map?.let { TransportFormat.MP4 }
        }
    }

    fun getNextManifest(): String? = nextManifest
    fun getResource(): String? = resource
    fun getTransportFormat(): TransportFormat? = transportFormat
}

/** DASH: a Location element points to the next manifest; BaseURL or segment names give the resource. */
class DashParseManifest {
    private var nextManifest: String? = null
    private var resource: String? = null
    private var transportFormat: TransportFormat? = null

    fun parse(resource: String, response: String) {
        if (!response.contains("<MPD")) return
        nextManifest = Regex("<Location>([^<]+)</Location>").find(response)?.groupValues?.get(1)
            ?.let { resolve(resource, it) }
        if (nextManifest != null) return
        val baseUrl = Regex("<BaseURL[^>]*>([^<]+)</BaseURL>").find(response)?.groupValues?.get(1)
        val segment = Regex("<SegmentURL[^>]*media=\"([^\"]+)\"").find(response)?.groupValues?.get(1)
            ?: Regex("<SegmentTemplate[^>]*media=\"([^\"$]+)[^\"]*\"").find(response)?.groupValues?.get(1)
        this.resource = baseUrl?.let { resolve(resource, it) }
        transportFormat = listOfNotNull(baseUrl, segment, Regex("mimeType=\"([^\"]+)\"").find(response)?.groupValues?.get(1))
            .firstNotNullOfOrNull { if (it.contains("mp4")) TransportFormat.MP4 else formatOf(it) }
    }

    fun getNextManifest(): String? = nextManifest
    fun getResource(): String? = resource
    fun getTransportFormat(): TransportFormat? = transportFormat
}
