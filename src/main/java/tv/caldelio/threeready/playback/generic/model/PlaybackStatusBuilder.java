/*
 * Chained setters for PlaybackStatus; build returns the same instance, so the builder and the
 * status are one object.
 */
package tv.caldelio.threeready.playback.generic.model;

import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.playback.generic.contract.PlaybackState;

/**
 * Builder for the playback status.
 */
public class PlaybackStatusBuilder extends PlaybackStatus {

    public PlaybackStatusBuilder setType(PlaybackType type) {
        this.type = type;
        return this;
    }

    public PlaybackStatusBuilder setState(PlaybackState state) {
        this.state = state;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof PlaybackStatusBuilder)) {
            return false;
        } else {
            PlaybackStatusBuilder that = (PlaybackStatusBuilder) obj;
            // Compares only type and state, using ==, so two builders holding the same pair are
            // equal.
            return type == that.type && state == that.state;
        }
    }

    public PlaybackStatus build() {
        return this;
    }
}
