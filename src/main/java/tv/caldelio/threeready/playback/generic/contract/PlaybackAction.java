package tv.caldelio.threeready.playback.generic.contract;

/**
 * Playback actions are used to relate playback commands to each other.
 *
 * Each action must define how it relates to other actions by
 * overriding the relate-method.
 */
public enum PlaybackAction {

    /** Playback start. */
    Start {
        @Override
        public PlaybackRelation relate(PlaybackAction action) {
            // A new start cancels any other command, whatever its action.
            return PlaybackRelation.CancelOther;
        }
    },

    /** Playback audio track select. */
    SelectAudio {
        @Override
        public PlaybackRelation relate(PlaybackAction action) {
            // Track selections cancel only a pending selection of the same track kind.
            if (action == SelectAudio) {
                return PlaybackRelation.CancelOther;
            }
            return PlaybackRelation.None;
        }
    },

    /** Playback subtitle track select. */
    SelectSubtitle {
        @Override
        public PlaybackRelation relate(PlaybackAction action) {
            if (action == SelectSubtitle) {
                return PlaybackRelation.CancelOther;
            }
            return PlaybackRelation.None;
        }
    },

    /** Playback video track select. */
    SelectVideo {
        @Override
        public PlaybackRelation relate(PlaybackAction action) {
            if (action == SelectVideo) {
                return PlaybackRelation.CancelOther;
            }
            return PlaybackRelation.None;
        }
    },

    /** Playback pause. */
    Pause {
        @Override
        public PlaybackRelation relate(PlaybackAction action) {
            // A pause and a resume cancel each other. Repeated pauses keep only one.
            switch (action) {
                case Pause:
                    return PlaybackRelation.CancelOther;
                case Resume:
                    return PlaybackRelation.CancelBoth;
                default:
                    return PlaybackRelation.None;
            }
        }
    },

    /** Playback resume. */
    Resume {
        @Override
        public PlaybackRelation relate(PlaybackAction action) {
            switch (action) {
                case Pause:
                    return PlaybackRelation.CancelBoth;
                case Resume:
                    return PlaybackRelation.CancelOther;
                default:
                    return PlaybackRelation.None;
            }
        }
    },

    /** Playback jump. */
    Jump {
        @Override
        public PlaybackRelation relate(PlaybackAction action) {
            // Relations are not symmetric. A jump cancels a pause, but a pause returns None for a
            // jump. Consecutive jumps are cumulated.
            switch (action) {
                case Pause:
                    return PlaybackRelation.CancelOther;
                case Jump:
                    return PlaybackRelation.Cumulate;
                default:
                    return PlaybackRelation.None;
            }
        }
    },

    /** Playback stop. */
    Stop {
        @Override
        public PlaybackRelation relate(PlaybackAction action) {
            // A stop cancels every other command, including a release.
            return PlaybackRelation.CancelOther;
        }
    },

    /** Playback release. */
    Release {
        @Override
        public PlaybackRelation relate(PlaybackAction action) {
            // A release cancels everything except a stop, so a pending stop still runs.
            if (action == Stop) {
                return PlaybackRelation.None;
            } else {
                return PlaybackRelation.CancelOther;
            }
        }
    },

    /** Playback blank. */
    Blank {
        @Override
        public PlaybackRelation relate(PlaybackAction action) {
            // Only repeated blank commands conflict. A blank cancels the other blank.
            if (action == Blank) {
                return PlaybackRelation.CancelOther;
            }
            return PlaybackRelation.None;
        }
    }

    ;

    /**
     * Returns the relation to an incoming command.
     * @param action The action to be related to.
     * @return The relation of incoming action to this action.
     */
    public abstract PlaybackRelation relate(PlaybackAction action);
}
