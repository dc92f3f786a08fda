/*
 * Describes a purchased product, whose name selects a replay window setting.
 */
package tv.caldelio.threeready.api.user.account.model;

import java.io.Serializable;

/**
 * Interface for product objects.
 *
 */
public interface Product extends Serializable {
    String getId();

    String getName();

    boolean isEntitled();
}
