/*
 * Gson shape of the bookmark reply. Read the position as getTitle().getBookmark(). getTitle is
 * null when the Title key is absent, and a missing Bookmark reads as 0.
 */
package tv.caldelio.threeready.data.elisa.user.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the bookmark request: the Title object carries the stored position.
 */
public class ElisaBookmarkResponse {

    @SerializedName("Title")
    private Title title;

    public Title getTitle() {
        return title;
    }

    public static class Title {
        /**
         * Bookmark position in seconds, as the backend stores it.
         */
        @SerializedName("Bookmark")
        private long bookmark;

        public long getBookmark() {
            return bookmark;
        }
    }
}
