/*
 * Drop-down list adapter with a fixed item layout that shows each item as String.valueOf text in
 * the title view. On bind it marks the row at the selected position as selected and gives it a
 * highlight background, then hands over to the base bind.
 */
package tv.caldelio.threeready.ui.generic.adapter;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.adapter.DropDownAdapter;

/**
 * Simple drop down adapter.
 */
public class SimpleDropDownAdapter<T> extends DropDownAdapter<T> {


    public SimpleDropDownAdapter() {
        super(R.layout.drop_down_item);
    }

    @Override
    protected String getText(T item) {
        // String.valueOf turns a null item into the text "null" instead of throwing.
        return String.valueOf(item);
    }

    @Override
    protected int getTextId() {
        return R.id.title;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        View itemView = holder.itemView;

        Context ctx = itemView.getContext();

        // Every row is reset here, so a recycled row loses an old highlight.
        itemView.setSelected(selectedItemPos == position);

        // Set drop-down item background color.

        itemView.setBackgroundColor(ContextCompat.getColor(ctx,
                itemView.isSelected() ? R.color.dropdown_list_item_highlight : R.color.dropdown_background));

        super.onBindViewHolder(holder, position);
    }
}
