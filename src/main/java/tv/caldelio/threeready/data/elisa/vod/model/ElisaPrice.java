/*
 * Value holder for a price: an amount paired with its currency type, both set once in the
 * constructor and returned unchanged by the Price getters.
 */
package tv.caldelio.threeready.data.elisa.vod.model;

import tv.caldelio.threeready.api.vod.contract.CurrencyType;
import tv.caldelio.threeready.api.vod.model.Price;

/**
 * Implementation of a price.
 */
public class ElisaPrice implements Price {

    private double amount;
    private CurrencyType currencyType;

    public ElisaPrice(double amount, CurrencyType currencyType) {
        this.amount = amount;
        this.currencyType = currencyType;
    }

    @Override
    public double getCurrencyAmount() {
        return amount;
    }

    @Override
    public CurrencyType getCurrencyType() {
        return currencyType;
    }
}
