package tv.caldelio.threeready.api.logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import tv.caldelio.threeready.api.generic.helper.TimeBuilder;
import tv.caldelio.threeready.api.generic.helper.TimeUtils;

/**
 * The {@link Event} is used to hold events for reporting.
 * - it can have any number of details.
 * - it has domain events and detail names.
 * - it has timestamp which is the moment when the event happened.
 * - it has name which is very similar to domain but it can contain any value. Defined by the caller.
 *
 */
public class Event<E extends Enum<E> & Event.Kind, D extends Event.Detail<E>> implements Serializable {

    private final String name;
    private final String domain;
    private final long timestamp;
    /**
     * Holds the map passed in by the caller without copying it, so outside changes to that map
     * show up here.
     */
    private final Map<String, Object> details;

    public Event(E event) {
        this(event, System.currentTimeMillis());
    }

    /**
     * Name and domain both come from the enum constant, for example a Level gives the domain
     * "Logging".
     */
    public Event(E event, long timestamp) {
        this(event.name(), event.domain(), timestamp, new HashMap<>());
    }

    public Event(String name, String domain, long timestamp) {
        this(name, domain, timestamp, new HashMap<>());
    }

    public Event(String name, String domain, long timestamp, HashMap<String, Object> details) {
        this.name = name;
        this.domain = domain;
        this.timestamp = timestamp;
        this.details = details;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, Object> getDetails() {
        return details;
    }

    /**
     * Null or empty values are dropped rather than stored, so a detail key exists only when it has
     * content.
     */
    public Event<E, D> addDetail(D detail, String value) {
        if (value != null && !value.isEmpty()) {
            details.put(detail.name(), value);
        }
        return this;
    }

    /**
     * Numeric and boolean values are stored as strings through the String overload; their text is
     * never empty, so they are always kept.
     */
    public Event<E, D> addDetail(D detail, long value) {
        return addDetail(detail, String.valueOf(value));
    }

    public Event<E, D> addDetail(D detail, double value) {
        return addDetail(detail, String.valueOf(value));
    }

    public Event<E, D> addDetail(D detail, boolean value) {
        return addDetail(detail, String.valueOf(value));
    }

    @Override
    public String toString() {
        // Gives a short form that shows only the count of details, keeping possibly large traces
        // out of the text.
        return toString(false);
    }

    public String toString(boolean withDetails) {
        final TimeBuilder builder = TimeUtils.builder().set(timestamp);

        return "Event(domain: "
                + domain
                + ", name: "
                + name
                + ", timestamp: "
                + builder
                + ", details: "
                + (withDetails ? details : details.size())
                + ")";
    }

    public interface Detail<T extends Enum<T> & Kind> extends Serializable {
        String name();
    }

    public interface Kind extends Serializable {
        String domain();

        String name();
    }
}
