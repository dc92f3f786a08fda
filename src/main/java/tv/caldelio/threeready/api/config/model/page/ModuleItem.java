/*
 * Parcelable entry within a module: identity, optional position, title-link flag, target page,
 * style and the action it triggers.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcelable;

public interface ModuleItem extends Parcelable {
    String getId();

    String getTitle();

    Integer getPosition();

    Boolean isTitleLink();

    String getPageId();

    String getShowWhenSubscribed();

    ModuleItemStyle getStyle();

    ModuleItemAction getModuleAction();
}
