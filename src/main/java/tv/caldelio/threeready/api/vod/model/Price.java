/*
 * An amount in one currency; a rent offer picks its price by matching the currency type.
 */
package tv.caldelio.threeready.api.vod.model;

import java.io.Serializable;

import tv.caldelio.threeready.api.vod.contract.CurrencyType;

public interface Price extends Serializable {
    double getCurrencyAmount();
    CurrencyType getCurrencyType();
}
