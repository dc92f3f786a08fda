/*
 * Defines the hooks for item views: create a holder once, bind items into it (possibly with change
 * payloads), unbind before reuse, and follow window attach and detach. Only creation, full binding
 * and unbinding must be implemented. The payload bind falls back to a full bind, and the attach
 * and detach hooks do nothing unless overridden.
 */
package tv.caldelio.threeready.ui.generic.presenter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Creates the views for items and binds items to them. A {@link PresenterSelector} picks the
 * presenter for an item; {@link BasePresenter} narrows these calls to typed holders and items.
 */
public abstract class Presenter {

    /**
     * Holds the view a presenter created; subclasses keep references to its child views.
     */
    public static class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    /**
     * Creates a new view (wrapped in a holder) for the items of this presenter.
     */
    public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

    /**
     * Binds an item to the view of the given holder.
     */
    public abstract void onBindViewHolder(ViewHolder viewHolder, Object item);

    /**
     * Binds an item with change payloads; by default a full bind.
     */
    public void onBindViewHolder(ViewHolder viewHolder, Object item, List<Object> payloads) {
        // Payloads are ignored here, so a subclass that doesn't override this redraws the whole
        // item on a partial update.
        onBindViewHolder(viewHolder, item);
    }

    /**
     * Releases what the last bind set on the view of the given holder.
     */
    public abstract void onUnbindViewHolder(ViewHolder viewHolder);

    /**
     * Called when the view of the given holder is attached to the window.
     */
    public void onViewAttachedToWindow(ViewHolder viewHolder) {
    }

    /**
     * Called when the view of the given holder is detached from the window.
     */
    public void onViewDetachedFromWindow(ViewHolder viewHolder) {
    }
}
