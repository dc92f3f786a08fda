/*
 * Request body asking to remove one value under the given keyword type; mirrors the add body.
 */
package tv.caldelio.threeready.data.elisa.myworld.model;

import java.util.Collections;
import java.util.List;

public class FavoriteRemove {
    private List<FavoriteKeys> remove;

    public FavoriteRemove(int keywordType, String value) {
        remove = Collections.singletonList(new FavoriteKeys(keywordType, new Value(value)));
    }
}
