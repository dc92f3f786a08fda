/*
 * Chooses which of three shared button presenters draws each item. Icon buttons get the icon
 * presenter, secondary buttons the secondary one, and anything else, including items that are not
 * ActionButtonModel, the default one.
 */
package tv.caldelio.threeready.ui.generic.button

import android.content.Context

import tv.caldelio.threeready.ui.generic.presenter.Presenter
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector

/**
 * Presenter selector for [ActionButtonModel] based buttons.
 */
class ButtonPresenterSelector(context: Context) : PresenterSelector() {
    private val presenters = arrayOf(
        DefaultButtonPresenter(context),
        SecondaryButtonPresenter(context),
        IconButtonPresenter(context)
    )

    /**
     * These fields index the array by position, so reordering the array changes which presenter
     * each case returns.
     */
    private val defaultPresenter: DefaultButtonPresenter = presenters[0]
    private val secondaryButtonPresenter: DefaultButtonPresenter = presenters[1]
    private val iconButtonPresenter: DefaultButtonPresenter = presenters[2]

    override fun getPresenter(item: Any): Presenter {
        if (item is ActionButtonModel) {
            val model = item
            // The icon check runs first, so a model that is both icon and secondary gets the icon
            // presenter.
            if (model.isIconButton()) {
                return iconButtonPresenter
            } else if (model.isSecondaryButton()) {
                return secondaryButtonPresenter
            }
        }

        return defaultPresenter
    }

    /**
     * The same instances that getPresenter hands out.
     */
    override fun getPresenters(): Array<DefaultButtonPresenter> {
        return presenters
    }
}
