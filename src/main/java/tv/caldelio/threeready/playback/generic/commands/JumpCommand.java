/*
 * Moves the playback by a relative offset, keeps the resulting position inside the content length,
 * and applies it on the control straight away before asking the control to jump there.
 */
package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.playback.generic.TagUtils;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackEntireState;

public class JumpCommand extends ImplicitCommand {

    /**
     * Offset added to the current position, not an absolute target; negative values jump
     * backwards.
     */
    private final long millis;

    public JumpCommand(long id, long millis) {
        super(id, PlaybackAction.Jump, PlaybackState.Playing);

        this.millis = millis;
    }

    public long getPosition() {
        return millis;
    }

    @Override
    public boolean verify(PlaybackEntireState state) {
        // Jumping is allowed in any active state.
        return control.getCurrentState().active;
    }

    @Override
    protected void executeImplicit() {
        // Example: start 0, end 60000 and current position 50000 with millis 20000 give 70000,
        // which is clipped to 60000; millis -60000 gives -10000, which is clipped to 0.
        long length = control.getEnd() - control.getStart();
        long position = control.getCurrentPosition() + millis;

        if (position > length) {
            Log.d(TAG, "Clipping requested position [" + position + "] to max[" + length + "]");

            position = length;
        } else if (position < 0) {
            Log.d(TAG, "Clipping requested position [" + position + "] to min[0]");

            position = 0;
        }

        // Optimistically update the position until progress update comes.
        control.applyPosition(position);
        control.jump(id, position);
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other)
                && other instanceof JumpCommand
                && ((JumpCommand) other).millis == millis;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        // Swaps the closing brace of the parent text for the offset, turning
        // JumpCommand{type[T],id[5]} into JumpCommand{type[T],id[5],millis[3000]}.
        builder.replace(builder.length() - 1, builder.length(), ",millis[");

        return builder.append(millis).append("]}").toString();
    }

    private static final String TAG = TagUtils.makeTag(JumpCommand.class);
}
