/*
 * Gson envelope exposing the object under the response's "data" key, typed by T.
 */
package tv.caldelio.threeready.data.elisa.retrofit.model;

import com.google.gson.annotations.SerializedName;

public class ResponseElisa<T> {
    @SerializedName("data")
    private T data;


    public T getData() {
        return data;
    }
}
