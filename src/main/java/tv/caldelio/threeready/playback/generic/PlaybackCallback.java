/*
 * Receiver for playback outcomes: one callback for a command's success, one for its failure with a
 * FailureReason, and one for each playback event. Every callback also carries PlaybackDetails.
 */
package tv.caldelio.threeready.playback.generic;

import tv.caldelio.threeready.playback.generic.commands.PlaybackCommand;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.playback.generic.contract.PlaybackEvent;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetails;

public interface PlaybackCallback {

    void onCommandSuccess(PlaybackCommand command, PlaybackDetails details);

    void onCommandFailure(PlaybackCommand command, PlaybackDetails details, FailureReason reason);

    void onPlaybackEvent(PlaybackEvent event, PlaybackDetails details);
}
