/*
 * Adds price, descriptive text, product code, tag and a subscribed flag to a base content item.
 */
package tv.caldelio.threeready.api.user.account.model;

import tv.caldelio.threeready.api.generic.model.BaseContentItem;

/**
 * Interface for parsed subscription object elements.
 *
 */
public interface SubscriptionOption extends BaseContentItem {

    Float getPrice();

    String getShortDescription();

    String getProductCode();

    String getTag();

    boolean isSubscribed();
}
