/*
 * Lists the subscription states a product check can report.
 */
package tv.caldelio.threeready.api.user.account.contract;

public enum ProductState {
    Subscribed,
    Subscribing,
    NotSubscribed
}
