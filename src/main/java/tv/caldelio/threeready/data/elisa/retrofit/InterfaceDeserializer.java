package tv.caldelio.threeready.data.elisa.retrofit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Elisa specific implementation of the {@link JsonDeserializer} interface used to
 * add support of deserializing interfaces.
 * Returns model object which implements the requested interface.
 */
public class InterfaceDeserializer<T> implements JsonDeserializer<T> {

    /**
     * Concrete type used in place of the requested interface.
     */
    private final Type deserializedType;

    public InterfaceDeserializer(Type type) {
        this.deserializedType = type;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Must not be the interface type this adapter is registered for, or deserialization
        // recurses without end.
        return context.deserialize(json, deserializedType);
    }
}
