/*
 * Base for commands built with only an id, action and target state, which receive their playback
 * type and control later through prepare. Until then type and control are null, so execute throws,
 * and resolve and verify in subclasses cannot use the control. After prepare, execute hands off to
 * the subclass's executeImplicit, resolve takes the timeout for this action from the control, and
 * state and detail copy the type into the builders. Equality adds the type, the control and the
 * exact class to the checks in AbstractCommand.
 */
package tv.caldelio.threeready.playback.generic.commands;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.controls.PlaybackControl;
import tv.caldelio.threeready.playback.generic.model.PlaybackDetailsBuilder;
import tv.caldelio.threeready.playback.generic.model.PlaybackStatusBuilder;

/**
 * {@link ImplicitCommand} is implementing simple {@link PreparableCommand} methods.
 * The type and reference to playback control is set after
 * {@link PreparableCommand#prepare(PlaybackType, PlaybackControl)} is called.
 *
 * @see PreparableCommand
 */
public abstract class ImplicitCommand extends AbstractCommand implements PreparableCommand {

    /**
     * Null until prepare is called; getType, state and detail pass this value on as it is.
     */
    protected PlaybackType type;

    protected PlaybackControl control;
    protected long timeout;

    public ImplicitCommand(long id, PlaybackAction action, PlaybackState target) {
        super(id, action, target);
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
        // Reads the control, so prepare has to come first.
        timeout = control.getDispatchTimeout(action);
    }

    @Override
    public void execute() {
        // Guards every executeImplicit override, so subclasses can use the control without their
        // own null check.
        if (control == null) {
            throw new IllegalStateException("Execute called on implicit command without prepare");
        }

        executeImplicit();
    }

    @Override
    public void state(PlaybackStatusBuilder builder) {
        builder.setType(type);
    }

    @Override
    public void detail(PlaybackDetailsBuilder builder) {
        builder.setType(type);
    }

    @Override
    public void prepare(PlaybackType type, PlaybackControl control) {
        this.type = type;
        this.control = control;
    }

    @Override
    public boolean equals(Object other) {
        if (super.equals(other) && other instanceof ImplicitCommand) {
            ImplicitCommand o = (ImplicitCommand) other;

            // Type and control are compared by reference, which also lets two unprepared commands,
            // both with null type and control, be equal.
            return type == o.type
                    && control == o.control
                    && getClass().equals(o.getClass());
        }

        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName());

        // The type part is left out before prepare, for example StopCommand{id[7]} before and
        // StopCommand{type[T],id[7]} after.
        if (type != null) {
            builder.append("{").append("type[").append(type).append("],id[");
        } else {
            builder.append("{id[");
        }

        if (isSynthetic()) {
            builder.append("synthetic");
        } else {
            builder.append(id);
        }

        return builder.append("]}").toString();
    }

    protected abstract void executeImplicit();
}
