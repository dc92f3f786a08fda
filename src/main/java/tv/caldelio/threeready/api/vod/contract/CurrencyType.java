/*
 * Currency kinds a price can be stated in: credit or euro.
 */
package tv.caldelio.threeready.api.vod.contract;

public enum CurrencyType {
    Credit,
    Euro
}
