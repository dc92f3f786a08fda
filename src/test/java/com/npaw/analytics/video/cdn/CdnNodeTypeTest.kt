/*
 * Checks the extension that turns a cache header string into a node type, using sample header
 * strings.
 */
package com.npaw.analytics.video.cdn

import com.npaw.analytics.video.cdn.CdnParseService.Companion.genericNodeType
import org.junit.Assert.assertEquals
import org.junit.Test

/** The CDN cache header rule: "hit" wins over "miss" whatever the case, anything else is Unknown. */
class CdnNodeTypeTest {
    @Test
    fun cacheHeaderGivesNodeType() {
        // Both words appear here with the miss word first, and Hit is still expected.
        assertEquals(CdnParse.CdnNodeType.Hit, "TCP_MISS from HIT".genericNodeType())
        assertEquals(CdnParse.CdnNodeType.Hit, "Hit from cloudfront".genericNodeType())
        assertEquals(CdnParse.CdnNodeType.Miss, "TCP_MISS from a23-1-2-3".genericNodeType())
        assertEquals(CdnParse.CdnNodeType.Unknown, "REFRESH".genericNodeType())
    }
}
