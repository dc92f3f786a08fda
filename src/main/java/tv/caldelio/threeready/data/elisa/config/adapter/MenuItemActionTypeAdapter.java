/*
 * Maps a menu item's action string from the config to a MenuItemActionType. Matching ignores case.
 * The adapter can only read, because write throws UnsupportedOperationException.
 */
package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.page.MenuItemActionType;

/**
 * Gson converter for {@link MenuItemActionType}
 */
public class MenuItemActionTypeAdapter extends TypeAdapter<MenuItemActionType> {

    private static final String LOGOUT = "LOGOUT";
    private static final String CUSTOM = "CUSTOM";
    /**
     * The config value is the plural "LANGUAGES", but it maps to the singular LANGUAGE constant.
     */
    private static final String LANGUAGE = "LANGUAGES";
    private static final String ABOUT = "ABOUT";

    @Override
    public void write(JsonWriter out, MenuItemActionType value) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItemActionType read(JsonReader in) throws IOException {
        String itemType = in.nextString();
        if (itemType == null) {
            return MenuItemActionType.CUSTOM;
        }

        // Upper-casing lets "logout" or "Logout" match LOGOUT, and "languages" match LANGUAGE.
        switch (itemType.toUpperCase()) {
            case LOGOUT:
                return MenuItemActionType.LOGOUT;
            case LANGUAGE:
                return MenuItemActionType.LANGUAGE;
            case ABOUT:
                return MenuItemActionType.ABOUT;
            case CUSTOM:
                return MenuItemActionType.CUSTOM;
        }

        // An unrecognised action yields null, not CUSTOM, so callers must handle a null type.
        return null;
    }
}
