package tv.caldelio.threeready.api.user.account.contract;

import androidx.annotation.IntDef;

/**
 * Interface for defining different favourite types.
 * Typically one favourite list is used, but we need to do the
 * separation on GUI in the movies and the series list.
 */
@IntDef({
        // Values are stored as plain ints, so persisted favorites keep these exact numbers as keys
        // in the favorites map.
        FavoriteType.NONE,
        FavoriteType.MOVIES,
        FavoriteType.BROADCASTS_AND_SERIES,
})
public @interface FavoriteType {
    // No assigned type.
    int NONE = 0;

    // Added from movies related pages.
    int MOVIES = 1;

    // Added from season screens or broadcast screen.
    int BROADCASTS_AND_SERIES = 2;
}
