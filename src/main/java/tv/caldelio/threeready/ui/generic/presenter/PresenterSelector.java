package tv.caldelio.threeready.ui.generic.presenter;

/**
 * An interface for selecting presenters based on the item that should be displayed.
 */
public abstract class PresenterSelector {

    /**
     * @param item The item for which to get a presenter
     * @return A presenter which works with the given item.
     */
    public abstract Presenter getPresenter(Object item);

    /**
     * @return The array of all presenters which can be possibly selected from this selector.
     * Returns null when the array cannot be known at construction time.
     */
    public Presenter [] getPresenters() {
        // Callers must handle null, which means the set of presenters is not known up front.
        return null;
    }

}
