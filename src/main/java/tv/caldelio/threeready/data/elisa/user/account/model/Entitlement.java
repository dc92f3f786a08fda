package tv.caldelio.threeready.data.elisa.user.account.model;

/**
 * Known entitlement types for a product.
 */
public enum Entitlement {
    /**
     * Constant names are compared against backend strings, so renaming them changes what counts as
     * entitled.
     */
    Entitled,
    NotEntitled
}
