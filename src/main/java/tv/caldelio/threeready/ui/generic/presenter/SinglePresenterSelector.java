/*
 * Selector that returns one fixed presenter for every item, so all items share one view type.
 */
package tv.caldelio.threeready.ui.generic.presenter;

/**
 * Presenter selector which returns always the same presenter.
 */
public final class SinglePresenterSelector extends PresenterSelector {

    private final Presenter presenter;

    public SinglePresenterSelector(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Presenter getPresenter(Object item) {
        return presenter;
    }

    @Override
    public Presenter [] getPresenters() {
        // A new one-element array is built on each call, holding the same presenter.
        return new Presenter [] {
                presenter
        };
    }
}
