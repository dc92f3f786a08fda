/*
 * Marker type for a series offered as video on demand, adding no members.
 */
package tv.caldelio.threeready.api.vod.model;

import tv.caldelio.threeready.api.tv.model.Series;

public interface VodSeries extends Series {
}
