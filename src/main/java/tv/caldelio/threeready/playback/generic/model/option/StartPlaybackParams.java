package tv.caldelio.threeready.playback.generic.model.option;

import java.io.Serializable;

/**
 * Base interface for playback params to start playback.
 *
 */

public interface StartPlaybackParams extends Serializable {
}
