package tv.caldelio.threeready.playback.generic.model.option;

import tv.caldelio.threeready.api.pvr.model.Recording;

/**
 * Start playback params containing the data for recording playback.
 *
 */

public final record RecordingStartPlaybackParams(Recording recording) implements StartPlaybackParams {}
