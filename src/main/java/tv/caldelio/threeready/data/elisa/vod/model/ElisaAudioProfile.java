/*
 * Wraps one audio language code as an AudioProfile, and supplies a Gson deserializer that turns a
 * JSON array of language codes into a list of such profiles, one per code, in array order.
 */
package tv.caldelio.threeready.data.elisa.vod.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import tv.caldelio.threeready.api.vod.model.AudioProfile;

public class ElisaAudioProfile implements AudioProfile {

    private String language;

    public ElisaAudioProfile(String language) {
        this.language = language;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    public static class ListJsonAdapter implements JsonDeserializer<List<AudioProfile>> {

        @Override
        public List<AudioProfile> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Deserialize as a plain list of language codes.
            List<String> audioLanguages = context.deserialize(json, ArrayList.class);
            List<AudioProfile> audioProfiles = new ArrayList<>();

            // A JSON null deserializes to null here, so an empty list is returned instead of null.
            if (audioLanguages == null) {
                return audioProfiles;
            }

            for (String language : audioLanguages) {
                // Each code is stored exactly as given, with no checking or normalising.
                audioProfiles.add(new ElisaAudioProfile(language));
            }

            return audioProfiles;
        }
    }
}
