// Replaces part of the analytics/CDN-balancer SDK: the balancer's options, its owner contract and its decision call.
package com.npaw.balancer

import com.npaw.balancer.models.api.DynamicRules
import com.npaw.balancer.models.api.Settings

/** Something that owns a [Balancer] (the plugin). */
interface NPAWBalancer {
    val cdnBalancer: Balancer
}

class BalancerOptions {
    var isDev: Boolean = false
    var profileName: String? = null
    var bucketName: String? = null
    var isLive: Boolean = false
    var userAgent: String? = null
    var protocol: String? = null
    var token: String? = null
    var nva: Long? = null
    var nvb: Long? = null
    var dynamicRules: DynamicRules? = null
    /** Ask for a decision at start, before any manifest. */
    var forceDecisionCall: Boolean = false
    /** Seconds between decision reloads of the current manifest; 0 reloads only on a new manifest. */
    var updateTime: Long = 0L
    var allowSpecialDelimitersInUrl: Boolean = false
    var signManifestUsingApi: Boolean = false
    var balanceManifests: Boolean = false
    var balanceAudio: Boolean = true
    var balanceSubtitles: Boolean = false
    var domainWhitelist: List<String?>? = null
    var domainWhitelistRegex: List<String?>? = null
}

/** The decision call for [manifestUrl] on the balancer API. */
internal suspend fun Balancer.fetchSettings(manifestUrl: String, options: Map<String, String>): Settings =
    api.getDecision(accountCode, manifestUrl, options)
