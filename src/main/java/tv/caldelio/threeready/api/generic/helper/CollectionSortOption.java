package tv.caldelio.threeready.api.generic.helper;

/**
 * Sorting options for the user collection.
 *
 */
public enum CollectionSortOption {
    /**
     * A leading "~" marks a descending sort, in the form the backend expects.
     */
    COLLECTION_SORTING_RECENT("~Ordinal"),
    COLLECTION_SORTING_YEAR("~ProductionDate"),
    COLLECTION_SORTING_ALPHABETICAL("Name");

    private final String value;

    CollectionSortOption(String sortValue) {
        value = sortValue;
    }

    /** The string value of the option. */
    public String getValue() {
        return value;
    }
}
