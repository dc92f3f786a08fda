/*
 * Pairs a keyword type with its values; the constructor starts the list with the single value
 * given.
 */
package tv.caldelio.threeready.data.elisa.myworld.model;

import java.util.ArrayList;
import java.util.List;

public class FavoriteKeys {
    int keyWordType;
    List<Value> keyWordValues = new ArrayList<>();

    public FavoriteKeys(int keyWordType, Value keyWordValues) {
        this.keyWordType = keyWordType;
        this.keyWordValues.add(keyWordValues);
    }
}
