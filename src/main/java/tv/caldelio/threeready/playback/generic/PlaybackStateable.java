/*
 * Read access to a playback's state, position and status; getDetails returns a builder, so callers
 * call build() for a snapshot.
 */
package tv.caldelio.threeready.playback.generic;

import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.PlaybackStatus;

public interface PlaybackStateable {
    PlaybackState getCurrentState();
    long getCurrentPosition();
    PlaybackStatus getStatus();
    PlaybackDetailsBuilder getDetails();
}
