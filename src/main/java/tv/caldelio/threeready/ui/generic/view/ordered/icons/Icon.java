package tv.caldelio.threeready.ui.generic.view.ordered.icons;

/**
 * Icon class to store the order and id of an icon.
 *
 */
@SuppressWarnings("WeakerAccess, CanBeFinal")
class Icon {

    /**
     * Lower values are shown first; ties keep insertion order, since the sort is stable.
     */
    private int priority;

    /**
     * Also serves as the identity used to reject duplicates in the handler.
     */
    private int resourceId;

    /**
     * Initializes the icon parameters.
     *
     * @param priority   priority of the icon
     * @param resourceId resource id of the icon
     */
    Icon(int priority, int resourceId) {
        this.priority = priority;
        this.resourceId = resourceId;
    }

    /**
     * Getter for the priority.
     */
    int getPriority() {
        return priority;
    }

    /**
     * Getter for resource id.
     */
    int getResourceId() {
        return resourceId;
    }
}
