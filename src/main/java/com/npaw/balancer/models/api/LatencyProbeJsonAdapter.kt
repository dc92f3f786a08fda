/*
 * Converts between JSON objects and LatencyProbe values using Moshi's streaming reader and writer.
 * fromJson matches names against the options table, records which of the three fields it saw in a
 * bit mask, and then calls either the plain constructor or a reflective defaults constructor
 * cached in constructorRef. toJson writes all three fields back in a fixed order, and one
 * longAdapter serves every field.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class LatencyProbeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LatencyProbe>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "callTimeoutMilliseconds",
        "timeBetweenCallsMilliseconds",
        "timeBetweenBurstsMilliseconds"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "callTimeoutMilliseconds"
    )

    /**
     * Volatile so that a constructor looked up by one thread is seen by others; if two threads
     * race, each looks it up and stores the same value.
     */
    @Volatile
    private var constructorRef: Constructor<LatencyProbe>? = null

    override fun fromJson(reader: JsonReader): LatencyProbe {
        reader.beginObject()

        var callTimeoutMilliseconds = 0L
        var timeBetweenCallsMilliseconds = 0L
        var timeBetweenBurstsMilliseconds = 0L
        // Bit i stays set while field i (in options order) is absent, and each branch below clears
        // its own bit.
        var mask = -1

        // selectName returns the index of the matching options entry, or -1 for any other key. If
        // a key is repeated, its last value wins, and a JSON null for any field throws.
        while (reader.hasNext()) when (reader.selectName(options)) {
            0 -> {
                callTimeoutMilliseconds =
                    longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "callTimeoutMilliseconds",
                        "callTimeoutMilliseconds",
                        reader
                    )
                mask = mask and 1.inv()
            }
            1 -> {
                timeBetweenCallsMilliseconds =
                    longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "timeBetweenCallsMilliseconds",
                        "timeBetweenCallsMilliseconds",
                        reader
                    )
                mask = mask and 2.inv()
            }
            2 -> {
                timeBetweenBurstsMilliseconds =
                    longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "timeBetweenBurstsMilliseconds",
                        "timeBetweenBurstsMilliseconds",
                        reader
                    )
                mask = mask and 4.inv()
            }
            else -> {
                // Unknown keys are skipped along with their values, which keeps the reader
                // positioned at the next name.
                reader.skipName()
                reader.skipValue()
            }
        }

        reader.endObject()

        // -8 is -1 with bits 0 to 2 cleared, so all three fields were present and no defaults are
        // needed.
        return if (mask == -8) {
            LatencyProbe(
                callTimeoutMilliseconds = callTimeoutMilliseconds,
                timeBetweenCallsMilliseconds = timeBetweenCallsMilliseconds,
                timeBetweenBurstsMilliseconds = timeBetweenBurstsMilliseconds
            )
        } else {
            // Some fields were missing, so the constructor that takes the mask and a marker lets
            // LatencyProbe apply its own default to each field whose bit is still set. For
            // example, if only callTimeoutMilliseconds is given, mask is -2, so the other two
            // fields take their defaults and the 0L values passed for them are ignored.
            val constructor = constructorRef
                ?: LatencyProbe::class.java.getDeclaredConstructor(
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }

            constructor.newInstance(
                callTimeoutMilliseconds,
                timeBetweenCallsMilliseconds,
                timeBetweenBurstsMilliseconds,
                mask,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: LatencyProbe?
    ) {
        // This adapter always writes an object, so null must be handled by wrapping it with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("callTimeoutMilliseconds")
        longAdapter.toJson(writer, value.callTimeoutMilliseconds)

        writer.name("timeBetweenCallsMilliseconds")
        longAdapter.toJson(writer, value.timeBetweenCallsMilliseconds)

        writer.name("timeBetweenBurstsMilliseconds")
        longAdapter.toJson(writer, value.timeBetweenBurstsMilliseconds)

        writer.endObject()
    }

    override fun toString(): String =
        buildString(34) { append("GeneratedJsonAdapter(LatencyProbe)") }
}
