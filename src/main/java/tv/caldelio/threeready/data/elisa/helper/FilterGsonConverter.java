/*
 * Deserializes a JSON value into a String array for Gson. An array becomes one string per element
 * via getAsString, and any other value, such as a lone string or an object, becomes an empty array
 * instead of failing.
 */
package tv.caldelio.threeready.data.elisa.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Converter class for Gson library.
 */
public class FilterGsonConverter implements JsonDeserializer<String[]> {
    public FilterGsonConverter(){
    }

    @Override
    public String[] deserialize(JsonElement elem, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if(elem.isJsonArray()){
            JsonArray array = elem.getAsJsonArray();
            int size = array.size();
            String[] result = new String[array.size()];
            for(int i=0; i < size; ++i){
                // Elements that are themselves objects or arrays make getAsString throw.
                result[i] = array.get(i).getAsString();
            }
            return result;
        }
        return new String[0];
    }
}
