package tv.caldelio.threeready.playback.generic.model.option;

import tv.caldelio.threeready.api.tv.model.TvChannel;

/**
 * Start playback params containing the data for a new live playback.
 *
 */
public final record LiveStartPlaybackOption(TvChannel channel) implements StartPlaybackParams {}
