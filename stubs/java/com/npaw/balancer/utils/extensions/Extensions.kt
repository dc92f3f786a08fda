// Replaces part of the analytics/CDN-balancer SDK: balancer helpers (JSON, HTTP client, request classification).
package com.npaw.balancer.utils.extensions

import com.npaw.balancer.Balancer
import com.npaw.balancer.NPAWBalancer
import com.npaw.balancer.models.api.DynamicRules
import com.npaw.balancer.models.api.Settings
import com.npaw.shared.extensions.Log
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

val Log.balancer: Log.Logger
    get() = Log.balancerLogger

val NPAWBalancer.balancer: Balancer
    get() = cdnBalancer

/** Reads and writes a type through its JSON object as a map. */
private class MapJsonAdapter<T : Any>(
    private val read: (Map<*, *>) -> T,
    private val write: ((T) -> Map<String, Any?>)?,
) : JsonAdapter<T>() {
    override fun fromJson(reader: JsonReader): T? = (reader.readJsonValue() as? Map<*, *>)?.let(read)

    override fun toJson(writer: JsonWriter, value: T?) {
        val mapper = write ?: throw UnsupportedOperationException("Not written as JSON")
        writer.jsonValue(value?.let(mapper))
    }
}

val MOSHI: Moshi = Moshi.Builder()
    .add(Settings::class.java, MapJsonAdapter(Settings::fromJson, null))
    .add(DynamicRules::class.java, MapJsonAdapter({ map ->
        DynamicRules(map.entries.associate { (k, v) -> k.toString() to v.toString() })
    }, { it.rules }))
    .build()

/** A client for the balancer API: the app's client with short timeouts. */
fun OkHttpClient.createBalancerApiOkHttpClient(): OkHttpClient = newBuilder()
    .connectTimeout(5, TimeUnit.SECONDS)
    .readTimeout(5, TimeUnit.SECONDS)
    .callTimeout(10, TimeUnit.SECONDS)
    .build()

private val HttpUrl.extension: String
    get() = encodedPath.substringAfterLast('/').substringAfterLast('.', "").lowercase()

private val MANIFEST_EXTENSIONS = setOf("m3u8", "m3u", "mpd")
private val VIDEO_EXTENSIONS = setOf("ts", "m4s", "mp4", "m4v", "cmfv", "m4f", "mkv", "webm")
private val AUDIO_EXTENSIONS = setOf("aac", "m4a", "mp3", "cmfa", "ac3", "ec3", "opus")
private val SUBTITLE_EXTENSIONS = setOf("vtt", "webvtt", "srt", "ttml", "dfxp", "cmft")

/** A playlist or manifest by its file extension, or a Smooth Streaming manifest path. */
val HttpUrl.isManifest: Boolean
    get() = extension in MANIFEST_EXTENSIONS || encodedPath.lowercase().endsWith(".ism/manifest")

/** A manifest whose name is followed by extra delimited parts, as in /master.m3u8;token=.. or /index.mpd,v1. */
val HttpUrl.isManifestSpecialDelimiters: Boolean
    get() = Regex("\\.(m3u8|mpd)[;,(]", RegexOption.IGNORE_CASE).containsMatchIn(encodedPath)

private val HttpUrl.isAudioTrackSegment: Boolean
    get() = extension in setOf("m4s", "mp4") && encodedPath.lowercase().contains("audio")

val HttpUrl.isAudio: Boolean
    get() = extension in AUDIO_EXTENSIONS || isAudioTrackSegment

val HttpUrl.isSubtitles: Boolean
    get() = extension in SUBTITLE_EXTENSIONS

/** A media segment that is not audio. */
val HttpUrl.isVideo: Boolean
    get() = extension in VIDEO_EXTENSIONS && !isAudioTrackSegment
