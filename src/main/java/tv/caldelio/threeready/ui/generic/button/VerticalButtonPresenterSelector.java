/*
 * Chooses the presenter for each button item in a vertical list: an ActionButtonModel flagged as
 * secondary gets the secondary presenter, and any other item gets the default one. Both presenters
 * are built once from the same Context and shared by getPresenter and getPresenters.
 */
package tv.caldelio.threeready.ui.generic.button;

import android.content.Context;

import tv.caldelio.threeready.ui.generic.presenter.Presenter;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;

/**
 * Vertical button alignment selector.
 *
 */
public class VerticalButtonPresenterSelector extends PresenterSelector {

    private final VerticalDefaultButtonPresenter defaultPresenter;
    private final VerticalSecondaryButtonPresenter secondaryButtonPresenter;

    /**
     * Fixed order: index 0 is the default presenter and index 1 the secondary one. These are the
     * same instances that getPresenter returns.
     */
    private final Presenter[] presenters = new Presenter[2];

    public VerticalButtonPresenterSelector(Context context) {
        defaultPresenter = new VerticalDefaultButtonPresenter(context);
        secondaryButtonPresenter = new VerticalSecondaryButtonPresenter(context);
        presenters[0] = defaultPresenter;
        presenters[1] = secondaryButtonPresenter;
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (item instanceof ActionButtonModel && ((ActionButtonModel) item).isSecondaryButton()) {
            return secondaryButtonPresenter;
        }
        return defaultPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        return presenters;
    }
}
