/*
 * Marker type for a video item that is a movie, adding no members.
 */
package tv.caldelio.threeready.api.vod.model;

public interface VodMovie extends VodItem {
}
