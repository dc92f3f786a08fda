/*
 * Holds the broadcast to replay when a playback is started; the constructor sets it once and the
 * getter only reads it.
 */
package tv.caldelio.threeready.playback.generic.model.option;

import tv.caldelio.threeready.api.tv.model.Broadcast;

public class ReplayStartPlaybackParams implements StartPlaybackParams {

    private final Broadcast broadcast;

    public ReplayStartPlaybackParams(Broadcast broadcast) {
        this.broadcast = broadcast;
    }

    public Broadcast getBroadcast() {
        return broadcast;
    }
}
