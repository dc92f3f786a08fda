// Replaces part of the analytics/CDN-balancer SDK: a snapshot of the balancer's statistics.
package com.npaw.balancer.models.stats

import com.npaw.balancer.models.api.SwitchingMethod

data class BalancerStats(
    val responseUUID: String?,
    val activeSwitching: SwitchingMethod?,
    val cdnPriority: String?,
    val announcedCdns: Int,
    val apiResponses: Int,
    val lastApiResponseMilliseconds: Long?,
    val averageApiResponseMilliseconds: Long?,
    val manifestType: String?,
    val manifestVariants: Int,
    val manifestSegments: Int,
    val segmentRequests: Int,
    val cdnDownloadedBytes: Long,
    val p2pDownloadedBytes: Long,
    val uploadedBytes: Long,
    val bytesByCdn: Map<String, Long>,
    val failuresByCdn: Map<String, Int>,
)
