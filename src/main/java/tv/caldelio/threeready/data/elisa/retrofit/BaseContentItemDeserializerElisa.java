/*
 * Gson deserializer that picks a concrete content class from the JSON "type" field, then hands the
 * same JSON back to the context to parse as that class. Channel maps to ElisaChannel, program and
 * season to BroadcastElisa, movie and episode to VodItemElisa, and series to VodSeriesElisa. Any
 * other value fails the whole parse with a JsonParseException.
 */
package tv.caldelio.threeready.data.elisa.retrofit;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.data.elisa.tv.model.BroadcastElisa;
import tv.caldelio.threeready.data.elisa.tv.model.ElisaChannel;
import tv.caldelio.threeready.data.elisa.vod.model.VodItemElisa;
import tv.caldelio.threeready.data.elisa.vod.model.VodSeriesElisa;

/**
 * Elisa specific implementation of the {@link JsonDeserializer} interface used to
 * deserialize the {@link tv.caldelio.threeready.api.generic.model.BaseContentItem} API objects by their type.
 */

public class BaseContentItemDeserializerElisa implements JsonDeserializer<BaseContentItem> {

    /**
     * Type values are compared with equals, so matching is exact and case-sensitive; "Movie" would
     * not match MOVIE.
     */
    private static final String CHANNEL = "channel";
    private static final String PROGRAM = "program";
    private static final String SEASON = "season";
    private static final String SERIES = "series";
    private static final String MOVIE = "movie";
    private static final String EPISODE = "episode";

    @Override
    public BaseContentItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        BaseContentItem item;

        JsonObject jsonObject = json.getAsJsonObject();
        // A JSON element that is not an object makes getAsJsonObject throw. A missing "type"
        // member makes get return null, so getAsString throws a NullPointerException rather than a
        // JsonParseException.
        String type = jsonObject.get("type").getAsString();
        if (CHANNEL.equals(type)) {
            // -------------------------------------------
            // ------------- Channel objects -------------
            // -------------------------------------------

            item = context.deserialize(json, ElisaChannel.class);

        } else if (PROGRAM.equals(type)
                || SEASON.equals(type)) {
            // -------------------------------------------
            // ------------- Broadcast objects -------------
            // -------------------------------------------

            item = context.deserialize(json, BroadcastElisa.class);

        } else if (MOVIE.equals(type)
                || EPISODE.equals(type)) {
            // -------------------------------------------
            // ---------------- VOD objects --------------
            // -------------------------------------------

            item = context.deserialize(json, VodItemElisa.class);

        } else if (SERIES.equals(type)) {
            // -------------------------------------------
            // ------------- Series objects --------------
            // -------------------------------------------

            item = context.deserialize(json, VodSeriesElisa.class);

        } else  {
            // An unknown type stops the parse. For example, "clip" gives "Unknown BaseContentItem
            // type[clip]".
            throw new JsonParseException("Unknown BaseContentItem type[" + type +  "]");
        }

        return item;
    }
}
