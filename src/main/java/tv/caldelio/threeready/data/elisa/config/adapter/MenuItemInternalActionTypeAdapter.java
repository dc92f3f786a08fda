/*
 * Maps a menu item's internal action string from the config to a MenuItemInternalActionType.
 * Matching ignores case. Any unknown value gives null, and there is no default. Serializing
 * throws, so the adapter is only for parsing.
 */
package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.page.MenuItemInternalActionType;

/**
 * Gson converter for {@link MenuItemInternalActionType}.
 */
public class MenuItemInternalActionTypeAdapter extends TypeAdapter<MenuItemInternalActionType> {

    private static final String MANAGE_STREAMS = "manage_streams";
    /**
     * The config key "recording_storage" does not share the name of the RECORDINGS constant it
     * maps to. Unlike the other keys, it is public, so code outside this adapter can refer to the
     * same string.
     */
    public static final String RECORDINGS = "recording_storage";
    private static final String AUTOPLAY = "autoplay";
    private static final String PIN = "pin_settings";
    private static final String MANAGE_DEVICES = "manage_devices";
    private static final String ACCOUNT_INFO = "account_info";


    @Override
    public void write(JsonWriter out, MenuItemInternalActionType value) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public MenuItemInternalActionType read(JsonReader in) throws IOException {
        String itemType = in.nextString();
        if (itemType == null) {
            return null;
        }

        // Lower-casing means "PIN_SETTINGS" and "pin_settings" both become PIN.
        switch (itemType.toLowerCase()) {
            case MANAGE_STREAMS:
                return MenuItemInternalActionType.MANAGE_STREAMS;
            case RECORDINGS:
                return MenuItemInternalActionType.RECORDINGS;
            case AUTOPLAY:
                return MenuItemInternalActionType.AUTOPLAY;
            case PIN:
                return MenuItemInternalActionType.PIN;
            case MANAGE_DEVICES:
                return MenuItemInternalActionType.MANAGE_DEVICES;
            case ACCOUNT_INFO:
                return MenuItemInternalActionType.ACCOUNT_INFO;
        }

        // An unmatched string such as "settings" returns null, so a field set from it stays
        // without an internal action.
        return null;
    }
}
