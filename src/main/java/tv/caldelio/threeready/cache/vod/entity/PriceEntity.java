/*
 * Holds a price as a mutable amount and currency, set through the setters and read through the
 * Price interface. A new instance has amount 0.0 and a null currency until it is set.
 */
package tv.caldelio.threeready.cache.vod.entity;

import tv.caldelio.threeready.api.vod.contract.CurrencyType;
import tv.caldelio.threeready.api.vod.model.Price;

/**
 * Price implementation with an amount and a currency type.
 */
public class PriceEntity implements Price {
    private CurrencyType currencyType;
    private double currencyAmount;

    @Override
    public double getCurrencyAmount() {
        return currencyAmount;
    }

    @Override
    public CurrencyType getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyAmount(double currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public void setCurrencyType(CurrencyType currencyType) {
        this.currencyType = currencyType;
    }
}
