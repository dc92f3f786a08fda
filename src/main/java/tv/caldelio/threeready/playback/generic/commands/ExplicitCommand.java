/*
 * Base for commands whose type and control are fixed when the object is built, so they can be
 * checked and run without a prepare step. resolve must run before getTimeout returns a useful
 * value, because it reads the timeout for this action from the control. state and detail copy the
 * type, and the cast type, into the status and detail builders. cancel marks the command as
 * cancelled and then passes the id to the control so it stops waiting for a response.
 */
package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.controls.PlaybackControl;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.PlaybackStatusBuilder;

/**
 * {@link ExplicitCommand} is implementing simple {@link PlaybackCommand} methods.
 * This class contains the type of the command,
 * a reference to the {@link PlaybackControl} on which the command should be executed
 * and contain the timeout for the expected response.
 *
 * @see PlaybackCommand
 */
public abstract class ExplicitCommand extends AbstractCommand {

    protected final PlaybackType type;
    protected final PlaybackControl control;

    /**
     * Stays 0 until resolve is called; subclasses may overwrite it after calling super.resolve.
     */
    protected long timeout;
    /**
     * Null when the shorter constructor is used, and it is passed to the detail builder unchanged
     * in that case.
     */
    protected PlaybackType castType;

    public ExplicitCommand(long id, PlaybackType type,
                           PlaybackAction action,
                           PlaybackControl control,
                           PlaybackState target) {
        super(id, action, target);

        this.type = type;
        this.control = control;
    }

    public ExplicitCommand(long id, PlaybackType type,
                           PlaybackAction action,
                           PlaybackControl control,
                           PlaybackState target, PlaybackType castType) {
        this(id, type, action, control, target);

        this.castType = castType;
    }

    @Override
    public PlaybackType getType() {
        return type;
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    @Override
    public void resolve() {
        timeout = control.getDispatchTimeout(action);
    }

    @Override
    public void state(PlaybackStatusBuilder builder) {
        builder.setType(type);
    }

    @Override
    public void detail(PlaybackDetailsBuilder builder) {
        builder.setType(type);
        builder.setCastType(castType);
    }

    @Override
    public boolean equals(Object other) {
        if (super.equals(other) && other instanceof ExplicitCommand) {
            ExplicitCommand o = (ExplicitCommand) other;

            // Type and control are compared with equals, and the exact runtime class must match,
            // so two different subclasses with the same id, action and target are never equal.
            return type.equals(o.type)
                    && control.equals(o.control)
                    && getClass().equals(o.getClass());
        }

        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName()).append("{")
                .append("type[").append(type).append("],");

        // For a synthetic id the number is left out, giving a form like Name{type[T],[synthetic]}
        // instead of Name{type[T],id[5]}.
        if (isSynthetic()) {
            builder.append("[synthetic");
        } else {
            builder.append("id[").append(id);
        }

        return builder.append("]}").toString();
    }

    @Override
    public void cancel() {
        super.cancel();

        // The cancelled flag is set before the control is told, so a caller that checks
        // isCancelled during the control call already sees true.
        control.cancel(id);
    }
}
