// Replaces the Gson "flatten" library's adapter factory (not served by any registry): fields marked
// with @Flatten are read from, and written back to, the JSON at their "::" path instead of their name.
package org.itishka.gsonflatten;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * For every class with {@link Flatten} fields (its own or inherited), wraps Gson's own adapter for
 * the class: the other fields go through that adapter as usual, each flattened field is taken from
 * (and put back at) its path. A path that is missing in the JSON leaves the field as constructed.
 * A field's {@link JsonAdapter} is used for its value; a field whose adapter can only deserialize
 * is not written back.
 */
public class FlattenTypeAdapterFactory implements TypeAdapterFactory {
    private static final String SEPARATOR = "::";

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<?> raw = type.getRawType();
        if (raw.isPrimitive() || raw.isArray() || raw.isInterface()
                || raw.getName().startsWith("java.") || raw.getName().startsWith("android.")) {
            return null;
        }
        List<FlatField> fields = new ArrayList<>();
        for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Flatten flatten = field.getAnnotation(Flatten.class);
                if (flatten != null && !Modifier.isStatic(field.getModifiers())) {
                    fields.add(new FlatField(gson, field, flatten.value().split(SEPARATOR)));
                }
            }
        }
        if (fields.isEmpty()) {
            return null;
        }
        return new FlattenAdapter<>(gson.getDelegateAdapter(this, type), gson.getAdapter(JsonElement.class), fields,
                gson.serializeNulls());
    }

    private static final class FlattenAdapter<T> extends TypeAdapter<T> {
        private final TypeAdapter<T> delegate;
        private final TypeAdapter<JsonElement> elements;
        private final List<FlatField> fields;
        private final boolean serializeNulls;

        FlattenAdapter(TypeAdapter<T> delegate, TypeAdapter<JsonElement> elements, List<FlatField> fields,
                boolean serializeNulls) {
            this.delegate = delegate;
            this.elements = elements;
            this.fields = fields;
            this.serializeNulls = serializeNulls;
        }

        @Override
        public T read(JsonReader in) throws IOException {
            JsonElement tree = elements.read(in);
            if (!tree.isJsonObject()) {
                return delegate.fromJsonTree(tree);
            }
            JsonObject source = tree.getAsJsonObject();
            // The flattened fields' own names are kept from the class's adapter, which would
            // otherwise read them as well.
            JsonObject rest = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
                if (!isFlattenedName(entry.getKey())) {
                    rest.add(entry.getKey(), entry.getValue());
                }
            }
            T result = delegate.fromJsonTree(rest);
            if (result != null) {
                for (FlatField field : fields) {
                    JsonElement value = find(source, field.path);
                    if (value != null) {
                        field.set(result, field.read(value));
                    }
                }
            }
            return result;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            JsonElement tree = delegate.toJsonTree(value);
            if (tree.isJsonObject()) {
                JsonObject target = tree.getAsJsonObject();
                for (FlatField field : fields) {
                    for (String name : field.names) {
                        target.remove(name);
                    }
                }
                for (FlatField field : fields) {
                    JsonElement element = field.write(field.get(value));
                    // Gson's setting, not the writer's: values nested in a tree are written with nulls on.
                    if (element != null && (!element.isJsonNull() || serializeNulls)) {
                        put(target, field.path, element);
                    }
                }
            }
            elements.write(out, tree);
        }

        private boolean isFlattenedName(String name) {
            for (FlatField field : fields) {
                if (field.names.contains(name)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The element at the path, or null when a step is missing. */
    private static JsonElement find(JsonElement current, String[] path) {
        for (String step : path) {
            current = child(current, step);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    private static JsonElement child(JsonElement container, String step) {
        if (container.isJsonObject()) {
            return container.getAsJsonObject().get(step);
        }
        if (container.isJsonArray() && isIndex(step)) {
            JsonArray array = container.getAsJsonArray();
            int index = Integer.parseInt(step);
            return index < array.size() ? array.get(index) : null;
        }
        return null;
    }

    /** Puts the element at the path, making the objects and arrays on the way that are missing. */
    private static void put(JsonObject root, String[] path, JsonElement element) {
        JsonElement current = root;
        for (int i = 0; i < path.length - 1; i++) {
            JsonElement next = child(current, path[i]);
            if (next == null || !(next.isJsonObject() || next.isJsonArray() && isIndex(path[i + 1]))) {
                next = isIndex(path[i + 1]) ? new JsonArray() : new JsonObject();
                setChild(current, path[i], next);
            }
            current = next;
        }
        setChild(current, path[path.length - 1], element);
    }

    private static void setChild(JsonElement container, String step, JsonElement element) {
        if (container.isJsonObject()) {
            container.getAsJsonObject().add(step, element);
            return;
        }
        JsonArray array = container.getAsJsonArray();
        int index = Integer.parseInt(step);
        while (array.size() <= index) {
            array.add(JsonNull.INSTANCE);
        }
        array.set(index, element);
    }

    private static boolean isIndex(String step) {
        if (step.isEmpty()) {
            return false;
        }
        for (int i = 0; i < step.length(); i++) {
            if (!Character.isDigit(step.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** One flattened field: its path, the names the class's adapter knows it by, and its value adapter. */
    private static final class FlatField implements JsonDeserializationContext, JsonSerializationContext {
        final Field field;
        final String[] path;
        final Set<String> names = new HashSet<>();
        private final Gson gson;
        private final Type type;
        private TypeAdapter<Object> adapter;
        private JsonDeserializer<?> deserializer;
        private JsonSerializer<Object> serializer;
        private boolean nullSafe = true;

        @SuppressWarnings("unchecked")
        FlatField(Gson gson, Field field, String[] path) {
            this.gson = gson;
            this.field = field;
            this.path = path;
            this.type = field.getGenericType();
            field.setAccessible(true);

            SerializedName serializedName = field.getAnnotation(SerializedName.class);
            if (serializedName != null) {
                names.add(serializedName.value());
                names.addAll(Arrays.asList(serializedName.alternate()));
            } else {
                names.add(gson.fieldNamingStrategy().translateName(field));
            }

            TypeToken<Object> token = (TypeToken<Object>) TypeToken.get(type);
            JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
            Object custom = annotation == null ? null : instantiate(annotation.value());
            if (annotation != null) {
                nullSafe = annotation.nullSafe();
            }
            if (custom instanceof TypeAdapter) {
                adapter = (TypeAdapter<Object>) custom;
            } else if (custom instanceof TypeAdapterFactory) {
                adapter = ((TypeAdapterFactory) custom).create(gson, token);
            } else if (custom instanceof JsonSerializer || custom instanceof JsonDeserializer) {
                if (custom instanceof JsonDeserializer) {
                    deserializer = (JsonDeserializer<?>) custom;
                }
                if (custom instanceof JsonSerializer) {
                    serializer = (JsonSerializer<Object>) custom;
                }
            }
            if (adapter != null && nullSafe) {
                adapter = adapter.nullSafe();
            }
            if (custom == null || (adapter == null && deserializer == null)) {
                adapter = gson.getAdapter(token);
            }
        }

        Object read(JsonElement element) {
            if (deserializer != null) {
                if (element.isJsonNull() && nullSafe) {
                    return null;
                }
                return deserializer.deserialize(element, type, this);
            }
            return adapter.fromJsonTree(element);
        }

        /** The value as JSON, or null when the field can't be written back. */
        JsonElement write(Object value) {
            if (serializer != null) {
                return value == null && nullSafe ? JsonNull.INSTANCE : serializer.serialize(value, type, this);
            }
            // For a field whose @JsonAdapter class is only a JsonDeserializer, this null leaves
            // the field out of the output in this stub; Gson's own @JsonAdapter handling on an
            // ordinary field instead writes such a field with the next adapter Gson has for its
            // type.
            return adapter == null ? null : adapter.toJsonTree(value);
        }

        Object get(Object target) {
            try {
                return field.get(target);
            } catch (IllegalAccessException e) {
                throw new JsonIOException("Can't read " + field, e);
            }
        }

        void set(Object target, Object value) {
            if (value == null && field.getType().isPrimitive()) {
                return;
            }
            try {
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw new JsonIOException("Can't set " + field, e);
            }
        }

        private static Object instantiate(Class<?> adapterClass) {
            try {
                Constructor<?> constructor = adapterClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new JsonIOException("Can't create " + adapterClass, e);
            }
        }

        @Override
        public <R> R deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
            return gson.fromJson(json, typeOfT);
        }

        @Override
        public JsonElement serialize(Object src) {
            return gson.toJsonTree(src);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc) {
            return gson.toJsonTree(src, typeOfSrc);
        }
    }
}
