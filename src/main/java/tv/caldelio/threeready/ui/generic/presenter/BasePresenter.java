package tv.caldelio.threeready.ui.generic.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Defines what views to be shown for a given item, as well as how to bind and unbind the items
 * to its views.
 *
 */
@SuppressWarnings("unused")
public abstract class BasePresenter<THolder extends Presenter.ViewHolder, TItem> extends Presenter {
    private static final int MAX_RECYCLER_VIEW_COUNT = 5;
    private static final String TAG = "tv.caldelio.threeready.ui.generic.presenter.BasePresenter";

    /**
     * Payload type to identify notifyItemChanged() used by ObjectAdapter.
     */
    public enum RefreshPayload {
        ITEM_REFRESH //generic
    }

    protected Context context;

    public BasePresenter(Context context) {
        // Only the application context is kept, so a presenter never holds on to an activity. A
        // null context stays null, as in EmptyPresenter.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * @return The type of the view used to bind the item to a view holder.
     */
    public int getItemViewType() {
        // The view type is tied to this presenter instance, so two instances of the same class get
        // separate types and separate recycled views.
        return hashCode();
    }

    @Override
    public abstract THolder onCreateViewHolder(ViewGroup parent);

    /**
     * @return A unique id for the given item that can be used in the ObjectAdapters.
     */
    public abstract long getStableId(TItem item);

    /**
     * Binds an item to the given presenters view.
     *
     * @param holder The ViewHolder of the view that represents the item.
     * @param item   The item that should be bound to this view.
     */
    public abstract void onBindHolder(THolder holder, TItem item);


    /**
     * Binds an item to the given presenters view.
     *
     * @param holder   The ViewHolder of the view that represents the item.
     * @param item     The item that should be bound to this view.
     * @param payloads List of payloads with changes.
     */
    public void onBindHolder(THolder holder, TItem item, List payloads) {
    }


    /**
     * Called when the item with the given ViewHolder is being unbound.
     *
     * @param holder The ViewHolder which is attached to the item view that needs to be unbind.
     */
    public void onUnbindHolder(THolder holder) {

    }

    /**
     * Called when the item with the given ViewHolder is being attached to the window.
     *
     * @param holder The ViewHolder which is attached to the item view that needs to be set.
     */
    public void onAttachedToWindow(THolder holder) {
    }

    /**
     * Called when the item with the given ViewHolder is being detached from the window.
     *
     * @param holder The ViewHolder which is attached to the item view that needs to be reset.
     */
    public void onDetachedFromWindow(THolder holder) {
    }

    /**
     * Called after view holder was created.
     *
     * @param parent       The parent view.
     * @param holder       The newly created view holder.
     * @param recyclerPool The recycler pool used to recycle views.
     */
    public void onViewHolderCreated(ViewGroup parent, THolder holder, RecyclerView.RecycledViewPool recyclerPool) {
        // The overloads chain from three arguments down to one. Overriding any level and skipping
        // super stops the calls to the narrower overloads.
        onViewHolderCreated(holder, recyclerPool);
    }

    /**
     * Called after view holder was created.
     *
     * @param holder The newly created view holder.
     * @param recyclerPool The recycler pool used to recycle views.
     */
    public void onViewHolderCreated(THolder holder, RecyclerView.RecycledViewPool recyclerPool) {
        onViewHolderCreated(holder);
    }

    /**
     * Called after view holder was created.
     *
     * @param holder The newly created view holder.
     */
    public void onViewHolderCreated(THolder holder) {
    }

    /**
     * Called when the item with the given ViewHolder is being clicked.
     *
     * @param holder The ViewHolder that has been clicked.
     * @param item   The item that belongs to the clicked view.
     */
    public void onClicked(THolder holder, TItem item) {

    }

    /**
     * Called when the item with the given ViewHolder is being long clicked.
     *
     * @param holder The ViewHolder that has been clicked.
     * @param item   The item that belongs to the clicked view.
     */
    public boolean onLongClicked(THolder holder, TItem item) {
        return false;
    }

    public int getMaxRecyclerViewCount() {
        return MAX_RECYCLER_VIEW_COUNT;
    }

    /**
     * Called when the view is made visible on the screen.
     */
    @Override
    public final void onViewAttachedToWindow(ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        // The cast is unchecked: the holder must come from this presenter's onCreateViewHolder, or
        // a ClassCastException is thrown here.
        onAttachedToWindow((THolder) viewHolder);
    }

    /**
     * Called when the view is removed from the screen.
     */
    @Override
    public final void onViewDetachedFromWindow(ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        onDetachedFromWindow((THolder) viewHolder);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object itemData) {
        // Final, so plain binds always reach onBindHolder(holder, item). The payload variant below
        // is not final and by default ignores the full bind.
        onBindHolder((THolder) viewHolder, (TItem) itemData);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object itemData, List<Object> payloads) {
        // The default payload overload does nothing, so unless a subclass overrides it, a partial
        // refresh leaves the view unchanged.
        onBindHolder((THolder) viewHolder, (TItem) itemData, payloads);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        onUnbindHolder((THolder) viewHolder);
    }

    public interface OnItemClickListener<TItem> {

        void onItemClick(View itemView, TItem item);
    }

}
