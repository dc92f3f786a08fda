package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcelable;

import java.util.HashMap;

/**
 * Describes what happens when a module item is selected; getActionType decides which getters
 * apply.
 */
public interface ModuleItemAction extends Parcelable {
    ModuleItemActionType getActionType();

    String getUri();

    /**
     * Target page id in case of {@link ModuleItemActionType#PAGE} type.
     */
    String getPageId();

    /**
     * Target subpage id in page.
     */
    String getSubpageId();

    /**
     * Application package to open for an application action.
     */
    String getPackageName();

    /**
     * The menu tab id of this action.
     */
    String getMenuTabId();

    /**
     * Module of this action.
     */
    ModuleConfig getModule();

    /**
     * The collection id of this action.
     */
    String getCollectionId();

    /**
     * The category id of the action.
     */
    String getCategoryId();

    /**
     * Android intent action
     */
    String getAction();

    /**
     * Android intent deep link
     */
    String getDeepLink();

    /**
     * Android intent extras.
     */
    HashMap<String, String> getExtras();
}
