/*
 * Maps the action string of a module item in the config to a ModuleItemActionType. Matching
 * ignores case, and PAGE is returned for anything it does not recognise. The adapter only parses,
 * because write throws UnsupportedOperationException.
 */
package tv.caldelio.threeready.data.elisa.config.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import tv.caldelio.threeready.api.config.model.page.ModuleItemActionType;

/**
 * Gson converter for {@link ModuleItemActionType}
 */
public class ModuleItemActionTypeAdapter extends TypeAdapter<ModuleItemActionType> {

    private static final String PAGE = "PAGE";
    private static final String SUBPAGE = "SUBPAGE";
    private static final String COLLECTION = "COLLECTION";
    private static final String MENU_TAB = "MENU_TAB";
    private static final String VIEW_ALL = "VIEW_ALL";
    private static final String CATEGORY = "CATEGORY";
    private static final String INTENT = "INTENT";
    private static final String MODULE = "MODULE";
    private static final String VIEW_ALL_LINK = "VIEW_ALL_LINK";
    private static final String APPLICATION = "APPLICATION";
    private static final String DEEP_LINK = "DEEP_LINK";

    @Override
    public void write(JsonWriter out, ModuleItemActionType value) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public ModuleItemActionType read(JsonReader in) throws IOException {
        String itemType = in.nextString();
        if (itemType == null) {
            return ModuleItemActionType.PAGE;
        }

        // Values are upper-cased before the match, so "view_all" gives VIEW_ALL and "deep_link"
        // gives DEEP_LINK. A switch on strings compares whole values, so "VIEW_ALL_LINK" picks
        // VIEW_ALL_LINK and never VIEW_ALL, and the order of the cases has no effect. A new action
        // type needs both a constant above and a case here.
        switch (itemType.toUpperCase()) {
            case PAGE:
                return ModuleItemActionType.PAGE;
            case SUBPAGE:
                return ModuleItemActionType.SUBPAGE;
            case COLLECTION:
                return ModuleItemActionType.COLLECTION;
            case MENU_TAB:
                return ModuleItemActionType.MENU_TAB;
            case VIEW_ALL:
                return ModuleItemActionType.VIEW_ALL;
            case CATEGORY:
                return ModuleItemActionType.CATEGORY;
            case VIEW_ALL_LINK:
                return ModuleItemActionType.VIEW_ALL_LINK;
            case MODULE:
                return ModuleItemActionType.MODULE;
            case INTENT:
                return ModuleItemActionType.INTENT;
            case APPLICATION:
                return ModuleItemActionType.APPLICATION;
            case DEEP_LINK:
                return ModuleItemActionType.DEEP_LINK;
        }

        // An unknown action such as "PLAY" becomes PAGE, the same as an explicit "PAGE", so bad
        // config values do not leave the item without an action.
        return ModuleItemActionType.PAGE;
    }
}
