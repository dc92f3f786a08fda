package tv.caldelio.threeready.ui.generic.presenter;

import android.content.Context;
import android.view.View;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.ui.modular.presenter.card.generic.BaseCardPresenter;

/**
 * Base presenter extension which supports modular data.
 */
public abstract class BaseModularCardPresenter<THolder extends BaseModularCardPresenter.ViewHolder, TItem> extends BaseCardPresenter<THolder, TItem> {

    protected BaseModularCardPresenter(Context context) {
        super(context);
    }

    /**
     * Final so that every module-less bind goes through the three-argument overload with a null
     * module; subclasses override that overload instead.
     */
    @Override
    public final void onBindHolder(THolder holder, TItem item) {
        onBindHolder(null, holder, item);
    }

    @Override
    public final void onClicked(THolder holder, TItem item) {
        // Final so that every module-less click is routed through the three-argument overload,
        // where the click is logged with a null module.
        onClicked(null, holder, item);
    }

    /**
     * Called when an item is clicked.
     *
     * @param module Config of the module from which the item is clicked.
     * @param holder ViewHolder of the clicked item.
     * @param item   Item clicked.
     */
    public void onClicked(ModuleConfig module, THolder holder, TItem item) {
        // Subclasses overriding this must call super, or the card click is no longer logged.
        logCardClick(module, item);
    }

    /**
     * Item id and title are added only for BaseContentItem items, and stripe details only when a
     * module is given. With neither, the event is logged with no details.
     */
    protected void logCardClick(ModuleConfig module, TItem item) {
        Event event = new Event<>(ApplicationEvent.CardClick);
        if (item instanceof BaseContentItem) {
            event.addDetail(ApplicationDetail.ItemId, ((BaseContentItem) item).getId());
            event.addDetail(ApplicationDetail.ItemTitle, ((BaseContentItem) item).getTitle());
        }
        if (module != null) {
            event.addDetail(ApplicationDetail.Stripe, module.getTitle());
            event.addDetail(ApplicationDetail.StripeId, module.getId());
        }
        Log.event(event);
    }

    /**
     * Called when a ViewHolder is being unbound.
     * Called before the data is removed from the ViewHolder's view.
     *
     * @param module Config of the module to which this holder belongs to.
     * @param holder The ViewHolder.
     */
    public void onUnbindHolder(ModuleConfig module, THolder holder) {
        // The module is dropped here, so the single-argument unbind still runs for module-aware
        // callers.
        super.onUnbindHolder(holder);
    }

    /**
     * Called when a ViewHolder is being bound.
     * Called before setting the data on the ViewHolder's view.
     *
     * @param module Config of the module to which this holder belongs to.
     * @param holder The ViewHolder.
     * @param item   The item representing the data that should be displayed.
     */
    public void onBindHolder(ModuleConfig module, THolder holder, TItem item) {
    }

    public static class ViewHolder extends BaseCardPresenter.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }
}
