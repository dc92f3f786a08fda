/*
 * Extends the bridge adapter so that BaseModularCardPresenter presenters receive the stored
 * ModuleConfig on full binds and on clicks, while every other presenter takes the base path.
 * Partial binds with payloads and long clicks are not overridden, so they reach modular presenters
 * without the module.
 */
package tv.caldelio.threeready.ui.generic.adapter;

import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.ui.generic.presenter.BaseModularCardPresenter;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;

/**
 * Implementation of the ItemBridgeAdapter which is compatible with the
 * BaseModularCardPresenter which requires a module parameter on the bind/click methods.
 */
public class ModularItemBridgeAdapter extends ItemBridgeAdapter {

    /**
     * Stays null when the single-presenter constructor is used, and modular presenters then
     * receive null.
     */
    private ModuleConfig moduleConfig;

    public ModularItemBridgeAdapter(ModuleConfig moduleConfig, ArrayObjectAdapter adapter, PresenterSelector presenterSelector) {
        super(adapter, presenterSelector);
        this.moduleConfig = moduleConfig;
    }

    public ModularItemBridgeAdapter(ModuleConfig moduleConfig, ArrayObjectAdapter adapter, PresenterSelector presenterSelector, RecyclerView.RecycledViewPool recycledViewPool) {
        super(adapter, presenterSelector, recycledViewPool);

        this.moduleConfig = moduleConfig;
    }

    /**
     * Leaves moduleConfig unset.
     */
    public ModularItemBridgeAdapter(ArrayObjectAdapter adapter, Presenter presenter, boolean circular) {
        super(adapter, presenter, circular);
    }

    @Override
    protected void onBindViewHolder(BasePresenter<Presenter.ViewHolder,Object> presenter, Presenter.ViewHolder vh, Object item) {
        // The holder is cast to the modular ViewHolder type, so a modular presenter must create
        // holders of that type.
        if (presenter instanceof BaseModularCardPresenter) {
            BaseModularCardPresenter.ViewHolder modularViewHolder = (BaseModularCardPresenter.ViewHolder) vh;
            ((BaseModularCardPresenter)presenter).onBindHolder(this.moduleConfig, modularViewHolder, item);
        } else {
            super.onBindViewHolder(presenter, vh, item);
        }
    }

    @Override
    protected void onViewHolderClicked(BasePresenter<Presenter.ViewHolder, Object> presenter, Presenter.ViewHolder vh, Object item) {
        // Only plain clicks carry the module; long clicks go through the base adapter's private
        // path.
        if (presenter instanceof BaseModularCardPresenter) {
            BaseModularCardPresenter.ViewHolder modularViewHolder = (BaseModularCardPresenter.ViewHolder) vh;
            ((BaseModularCardPresenter)presenter).onClicked(this.moduleConfig, modularViewHolder, item);
        } else {
            super.onViewHolderClicked(presenter, vh, item);
        }
    }
}
