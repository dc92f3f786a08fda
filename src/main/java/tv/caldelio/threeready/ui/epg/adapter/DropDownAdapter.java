/*
 * Provides a generic selectable list for drop-down menus: subclasses supply the row text and the
 * id of the text view, while this class inflates the layout given at construction, tracks one
 * selected position and reports clicks to an optional listener. Selected rows show full-strength
 * text and a check mark; unselected rows show dimmed text and no mark. setItems must be called
 * before the list is shown, since getItemCount reads the list directly.
 */
package tv.caldelio.threeready.ui.epg.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tv.caldelio.threeready.ui.R;

public abstract class DropDownAdapter<T> extends RecyclerView.Adapter<DropDownAdapter.CategoryViewHolder> {
    /**
     * -1 means no row is selected; setSelectedItemPos can preset it without redrawing.
     */
    protected int selectedItemPos = -1;
    protected int layoutId;
    private List<T> items;
    private ItemSelectedListener<T> categorySelectedListener;
    /**
     * When false, clicks still reach the listener but no row is marked selected.
     */
    boolean selectionEnabled = true;

    protected final int getCheckMarkId() {
        return R.id.check_mark;
    }

    public interface ItemSelectedListener<T> {
        void onItemSelected(int id, T selectedItem, boolean valueChanged);
    }

    protected DropDownAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    protected DropDownAdapter(int layoutId, boolean selectionEnabled) {
        this.layoutId = layoutId;
        this.selectionEnabled = selectionEnabled;
    }

    public void setCategorySelectedListener(ItemSelectedListener<T> listener) {
        categorySelectedListener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The anonymous subclass answers getTextLayoutId with this adapter's getTextId, which the
        // holder's constructor calls to find its text view.
        return new CategoryViewHolder(rowView) {
            @Override
            protected int getTextLayoutId() {
                return getTextId();
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        T item = items.get(position);
        holder.text.setText(getText(item));

        if (selectionEnabled) {
            holder.itemView.setSelected(selectedItemPos == position);
        }

        // On click the old selected row is redrawn first so it loses its selected look, then the
        // new position is stored and that row redrawn. The listener receives the position captured
        // at bind time and always valueChanged = true.
        holder.itemView.setOnClickListener(v -> {
            if (selectedItemPos > -1) {
                notifyItemChanged(selectedItemPos);
            }

            if (selectionEnabled) {
                selectedItemPos = holder.getAbsoluteAdapterPosition();
                notifyItemChanged(selectedItemPos);
            }

            if (categorySelectedListener != null) {
                categorySelectedListener.onItemSelected(position, item, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    abstract protected String getText(T item);

    abstract protected int getTextId();

    /**
     * Neither this nor setSelectedItemPos notifies the RecyclerView; no redraw happens here.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setSelectedItemPos(int selectedItemPos) {
        this.selectedItemPos = selectedItemPos;
    }

    public abstract static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView text;
        public ImageView checkMark;

        abstract protected int getTextLayoutId();

        protected CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            int normalTextColor = ContextCompat.getColor(itemView.getContext(), R.color.tools_text_color);

            text = itemView.findViewById(getTextLayoutId());
            checkMark = itemView.findViewById(R.id.check_mark);

            // State order matters because a ColorStateList uses the first matching set: a selected
            // row gets the full color, any other enabled row the same color with alpha 175 of 255,
            // about 69% opacity.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_selected},
                    new int[] { android.R.attr.state_enabled},
            };

            int[] colors = new int[] {
                    normalTextColor,
                    ColorUtils.setAlphaComponent(normalTextColor, 175),
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);
            text.setTextColor(colorStateList);

            if (checkMark != null) {
                // Wraps the layout's own check-mark image so it appears only in the selected
                // state; the empty state set matches everything else and draws nothing.
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[] {
                        android.R.attr.state_selected, 
                }, checkMark.getDrawable());
                drawable.addState(new int[] { }, null);
                checkMark.setImageDrawable(drawable);
            }
        }
    }


}
