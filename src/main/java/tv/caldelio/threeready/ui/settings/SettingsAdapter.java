/*
 * Shows settings rows in a RecyclerView, one row per list entry. A row's view type is its layout
 * resource id, so onCreateViewHolder inflates that id directly and maps it back to a holder class.
 * Binding and clearing are left to the holder subclasses. After the first list, setItems diffs the
 * old list against the new one so only changed rows are notified.
 */
package tv.caldelio.threeready.ui.settings;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.ui.generic.view.FontTextView;
import tv.caldelio.threeready.ui.settings.contract.SettingsRowViewType;
import tv.caldelio.threeready.ui.settings.model.CaptionViewHolder;
import tv.caldelio.threeready.ui.settings.model.DefaultViewHolder;
import tv.caldelio.threeready.ui.settings.model.EmptySpaceViewHolder;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {
    private static final String TAG = "tv.caldelio.threeready.ui.settings.SettingsAdapter";

    private final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);

    private List<SettingsRowObject> items;

    /**
     * Out-of-range positions and a missing list fall back to the default row layout instead of
     * throwing.
     */
    @Override
    public int getItemViewType(int position) {
        if (items == null || (position < 0 || position >= items.size())) {
            return SettingsRowViewType.DEFAULT.getLayoutId();
        }
        return items.get(position).getViewType().getLayoutId();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout resource id from getItemViewType, so it can be inflated as is.
        // attachToRoot is false because RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        switch (SettingsRowViewType.Companion.fromKey(viewType)) {
            case EMPTY_SPACE:
                return new EmptySpaceViewHolder(v);
            case CAPTION:
                return new CaptionViewHolder(v);
            default:
                // Any type without its own holder, DEFAULT included, gets DefaultViewHolder; only
                // types other than DEFAULT are logged.
                SettingsRowViewType type = SettingsRowViewType.Companion.fromKey(viewType);
                if (type != SettingsRowViewType.DEFAULT) {
                    Log.e(TAG, "View type = [" + type.name() + " not implemented. DefaultViewHolder will be used.");

                }
                return new DefaultViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder vh, int position) {
        vh.bind(items.get(position), layoutConfig);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // clear runs both on recycle and on detach, so subclasses can release per-row state before
        // the holder is bound again.
        holder.clear();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.clear();
    }

    /**
     * A null list is logged and ignored, and the current rows stay.
     */
    public void setItems(List<SettingsRowObject> items) {
        if (items == null) {
            Log.e(TAG, "Cannot updated an adapter with null items.");
            return;
        }

        if (this.items != null) {
            // The diff is computed against the old list, and the field is swapped before
            // dispatching because the notify calls may make RecyclerView read the new items at
            // once. The first list is stored with no notification.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new SettingsRowObjectDiffUtilCallback(this.items, items));
            this.items = items;
            result.dispatchUpdatesTo(this);
        } else {
            this.items = items;
        }

    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        protected FontTextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(SettingsRowObject obj, LayoutConfig layoutConfig) {

        }

        public void clear() {

        }
    }
}
