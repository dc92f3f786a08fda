/*
 * Formats the elapsed and remaining labels of a seek bar so that a broadcast's pre- and
 * post-padding are not counted as programme time, and forwards user drags to the player fragment
 * as relative jumps. Padding lengths are read once from the fragment's item when the listener is
 * built and kept as milliseconds. Each progress change rewrites the fragment's views.
 * getProgressTime gives the label for a single position with the same padding offsets.
 */
package tv.caldelio.threeready.ui.generic.listener;

import android.view.View;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.ui.generic.fragment.ContentPlayerFragment;
import tv.caldelio.threeready.ui.generic.view.SeekBarView;

/**
 * Handle the display time when padding is configured for a broadcast.
 */
public class PaddingSeekBarListener implements SeekBarView.SeekBarListener {
    private final long prePadding;
    private final long postPadding;

    private final ContentPlayerFragment playerFragment;

    public PaddingSeekBarListener(ContentPlayerFragment playerFragment) {
        this.playerFragment = playerFragment;

        // With no item both paddings stay zero, so the times are shown unadjusted; a non-null item
        // is cast to Broadcast, so it must be one.
        if (playerFragment.item != null) {
            prePadding = TimeUnit.SECONDS.toMillis(((Broadcast) playerFragment.item).getPrePadSeconds());
            postPadding = TimeUnit.SECONDS.toMillis(((Broadcast) playerFragment.item).getPostPadSeconds());
        } else {
            prePadding = 0;
            postPadding = 0;
        }
    }

    @Override
    public void onPrimaryProgressChanged(long progress, long startTime, long endTime, boolean byUser) {
        long elapsed = progress - startTime;
        // Negative until progress passes endTime; it becomes positive once playback runs past the
        // end.
        long remaining = -(endTime - progress);

        // Padding only applies to a real range; when startTime is not below endTime the raw values
        // are used.
        if (startTime < endTime) {
            // seek bar is following a broadcast
            elapsed -= prePadding;
            remaining += postPadding;
        }

        // Once remaining turns positive, elapsed is held at the programme length: with range
        // 0..100 s, 10 s pre and 20 s post padding, progress 90 s gives elapsed 80 s and remaining
        // 10 s, so correctedElapsed is 70 s.
        final long correctedElapsed = elapsed - Math.max(remaining, 0);
        // During pre-padding elapsed is negative and shortens remaining: progress 5 s gives
        // elapsed -5 s and remaining -75 s, which becomes -70 s.
        final long correctedRemaining = remaining - Math.min(correctedElapsed, 0);

        playerFragment.startOverImageView.setVisibility(View.VISIBLE);
        playerFragment.elapsedView.setText(formatElapsedTime(correctedElapsed));
        playerFragment.remainingView.setText(formatRemainingTime(correctedRemaining));

        if (byUser) {
            long seekPosition = playerFragment.getPosition();

            // A position below startTime is treated as relative to startTime, so both operands of
            // the jump are absolute.
            if (seekPosition < startTime) {
                // if the seek position is before the broadcast start
                // then convert it back to an absolute value.
                seekPosition += startTime;
            }

            // The jump is the offset from the player's current position to the dragged progress,
            // not a target position.
            playerFragment.jumpFromUser(progress - seekPosition);
        }
    }

    @Override
    public String getProgressTime(long progress, long startTime, long endTime) {
        long elapsed = progress - startTime - prePadding;
        long remaining = -(endTime - progress) + postPadding;

        // Past the padded end the label shows the overrun with a "+" prefix; otherwise it shows
        // padded elapsed time.
        return (remaining > 0) ? formatRemainingTime(remaining) : formatElapsedTime(elapsed);
    }

    private String formatRemainingTime(long remaining) {
        // The "+" is added only from one full second upward, so sub-second overruns show without a
        // sign.
        return (remaining >= TimeUnit.SECONDS.toMillis(1) ? "+" : "") + formatElapsedTime(remaining);
    }

    private String formatElapsedTime(long elapsed) {
        // Sign is dropped here and added back below, so minute and second fields are never
        // negative.
        long seconds = Math.abs(TimeUnit.MILLISECONDS.toSeconds(elapsed));

        String time;
        // Hours appear only from one hour upward: 125 s gives "02:05", 3725 s gives "1:02:05".
        if (TimeUnit.SECONDS.toHours(seconds) == 0) {
            time = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.SECONDS.toMinutes(seconds) % 60,
                    seconds % 60);
        } else {
            time = String.format(Locale.getDefault(), "%d:%02d:%02d",
                    TimeUnit.SECONDS.toHours(seconds),
                    TimeUnit.SECONDS.toMinutes(seconds) % 60,
                    seconds % 60);
        }

        // Only a full negative second gets "-", so -500 ms shows "00:00" rather than "-00:00".
        if (elapsed <= -TimeUnit.SECONDS.toMillis(1)) {
            time = "-" + time;
        }

        return time;
    }
}
