// Replaces the Gson "flatten" annotation library (not served by any registry): marks a field whose
// value sits deeper in the JSON, at a "::"-separated path of object keys and array indexes.
package org.itishka.gsonflatten;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Path of the field's value, e.g. {@code "Titles::Title::0::Name"}: key "Titles", then key "Title",
 * then the array's first element, then its key "Name". Read and written by
 * {@link FlattenTypeAdapterFactory}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Flatten {
    String value();
}
