/*
 * A video item that is a series episode, flagged when it is only a preview.
 */
package tv.caldelio.threeready.api.vod.model;

public interface VodEpisode extends VodItem {
    boolean isPreview();
}
