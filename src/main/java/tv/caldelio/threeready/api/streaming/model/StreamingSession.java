package tv.caldelio.threeready.api.streaming.model;

import java.io.Serializable;

import tv.caldelio.threeready.api.user.account.model.Bookmark;

/**
 * Base interface for player streaming session.
 */
public interface StreamingSession extends Serializable {

    /**
     * Get the latest bookmark of the current session.
     * @return The latest update bookmark.
     */
    Bookmark getBookmark();

    /**
     * Set the latest update of the current bookmark of the session.
     * It's needed to keep track of the user's current playback progress.
     * @param bookmark The update bookmark of the current playback.
     */
    void updateBookmark(Bookmark bookmark);


    /**
     * Milliseconds the current position is before the beginning of the broadcast.
     * @return The pre-padding time.
     */
    long getPrePadding();
}
