/*
 * Gson model of a root entry: Name is read with a capital N, while id matches its field name.
 */
package tv.caldelio.threeready.data.elisa.myworld.model;

import com.google.gson.annotations.SerializedName;

public class MyWorldRootResponse {
    @SerializedName("Name")
    private String name;

    private String id;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
