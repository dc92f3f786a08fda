/*
 * Shared base for track selection commands, allowed only while the control is playing or paused,
 * with Playing as the target state. One constructor fills the language, role and channels used by
 * audio and subtitle selection, and the other fills the auto flag, quality and bitrate used by
 * video selection; the fields not set keep their defaults. Equality requires the same concrete
 * class, the ImplicitCommand checks, and equal values in all six track fields.
 */
package tv.caldelio.threeready.playback.generic.commands;

import java.util.Objects;

import tv.caldelio.threeready.playback.generic.contract.PlaybackAction;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;
import tv.caldelio.threeready.playback.generic.model.PlaybackEntireState;

public abstract class SelectTrackCommand extends ImplicitCommand {

    protected String language = null;
    protected String role = null;
    protected int channels = 0;

    protected boolean isAuto = false;
    protected int quality = 0;
    protected int bitrate = 0;

    /**
     * Used for audio and subtitle selection; isAuto, quality and bitrate stay false, 0 and 0.
     */
    public SelectTrackCommand(long id, String language, String role, int channels, PlaybackAction action) {
        super(id, action, PlaybackState.Playing);

        this.language = language;
        this.role = role;
        this.channels = channels;
    }

    /**
     * Used for video selection; language and role stay null and channels stays 0.
     */
    public SelectTrackCommand(long id, boolean isAuto, int quality, int bitrate, PlaybackAction action) {
        super(id, action, PlaybackState.Playing);

        this.isAuto = isAuto;
        this.quality = quality;
        this.bitrate = bitrate;
    }

    @Override
    public boolean verify(PlaybackEntireState state) {
        return PlaybackState.Playing.equals(control.getCurrentState())
                || PlaybackState.Paused.equals(control.getCurrentState());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;

        // The exact class is checked before the cast further down, so an audio command is never
        // equal to a subtitle command even when their fields match.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        if (!super.equals(other)) {
            return false;
        }

        SelectTrackCommand that = (SelectTrackCommand) other;

        if (channels != that.channels) return false;
        // Objects.equals is used because either language or role may be null, depending on which
        // constructor was used.
        if (!Objects.equals(language, that.language)) return false;
        if (!Objects.equals(role, that.role)) return false;
        if (isAuto != that.isAuto) return false;
        if (quality != that.quality) return false;
        return bitrate == that.bitrate;
    }

    @Override
    public int hashCode() {
        // Only the track fields are hashed, and equal commands always have equal track fields, so
        // equal commands get equal hashes; true and false for isAuto add 0 and 1.
        int result = language != null ? language.hashCode() : 0;
        result = 31 * result + (role != null ? role.hashCode() : 0);
        result = 31 * result + channels;
        result = 31 * result + (isAuto ? 0 : 1);
        result = 31 * result + quality;
        result = 31 * result + bitrate;
        return result;
    }

    @Override
    public String toString() {
        // The field dump comes first and the parent text follows, for example
        // SelectTrackCommand{language='en',...} SelectAudioCommand{type[T],id[3]}.
        return "SelectTrackCommand{" +
                "language='" + language + '\'' +
                ", role='" + role + '\'' +
                ", channels=" + channels +
                ", isAuto=" + isAuto +
                ", quality=" + quality +
                ", bitrate=" + bitrate +
                "} " + super.toString();
    }
}
