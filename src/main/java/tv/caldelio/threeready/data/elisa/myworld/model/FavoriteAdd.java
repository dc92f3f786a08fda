/*
 * Request body that asks to add exactly one value under the given keyword type.
 */
package tv.caldelio.threeready.data.elisa.myworld.model;

import java.util.Collections;
import java.util.List;

public class FavoriteAdd {
    private List<FavoriteKeys> add;

    public FavoriteAdd(int keywordType, String value) {
        add = Collections.singletonList(new FavoriteKeys(keywordType, new Value(value)));
    }
}
