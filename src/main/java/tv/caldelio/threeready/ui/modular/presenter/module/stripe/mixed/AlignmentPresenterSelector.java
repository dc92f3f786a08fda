package tv.caldelio.threeready.ui.modular.presenter.module.stripe.mixed;

import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.ui.generic.presenter.EmptyPresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.presenter.card.generic.BaseCardPresenter;

/**
 * Presenter selector to show different presenter based on the card alignment.
 *
 */
public class AlignmentPresenterSelector extends PresenterSelector {

    private BaseCardPresenter portraitPresenter;
    private BaseCardPresenter landscapePresenter;

    /**
     * Creates the presenter selector to handle different alignment.
     *
     * @param landscapePresenter Presenter to show the horizontal card item.
     * @param portraitPresenter Presenter to show the vertical card item.
     */
    public AlignmentPresenterSelector(BaseCardPresenter landscapePresenter,
                                      BaseCardPresenter portraitPresenter) {
        this.landscapePresenter = landscapePresenter;
        this.portraitPresenter = portraitPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        // Both presenters are listed, landscape first, so the adapter knows every view type either
        // branch of getPresenter can return.
        return new Presenter[] {
                landscapePresenter,
                portraitPresenter
        };
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Only ContentItem carries an orientation; any other object gets a fresh EmptyPresenter
        // instead of null, so the caller always receives a presenter.
        if (item instanceof ContentItem) {
            // Portrait items take the portrait presenter; every other ContentItem falls back to
            // the landscape one.
            if (((ContentItem) item).isPortrait()) {
                return portraitPresenter;
            }
            return landscapePresenter;
        }
        return new EmptyPresenter();
    }
}
