/*
 * Finds the thumbnail track in a DASH manifest. It scans the periods in order and, in the first
 * period that has an image adaptation set, returns that set's first representation with a base
 * URL.
 */
@file:JvmName("PlayerThumbnailsKt")

package tv.caldelio.threeready.ui.thumbnailscrolling

import androidx.media3.common.C
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.Representation

internal fun getThumbnailRepresentation(dashManifest: DashManifest): Representation? {
    for (i in 0 until dashManifest.periodCount) {
        val adaptationSets = dashManifest.getPeriod(i).adaptationSets
        val imageAdaptationSets = adaptationSets.filter { adaptation ->
            adaptation.type == C.TRACK_TYPE_IMAGE
        }
        if (imageAdaptationSets.isEmpty()) {
            continue
        }
        // If that set has no representation with a base URL, this returns null without checking
        // later periods.
        return imageAdaptationSets[0].representations.firstOrNull { representation ->
            representation.baseUrls.isNotEmpty()
        }
    }
    return null
}
