/*
 * Abstract PopupWindow that inflates its content in init and connects an adapter from getAdapter
 * to the RecyclerView whose id the subclass gives. The chosen position is kept both here and in
 * the adapter: setSelectedItem updates both, while a row tap updates it, dismisses the popup and
 * then tells the listener. init must run before show, because the content view is set there. A
 * later init rebuilds the view with a fresh adapter and keeps the selected position.
 */
package tv.caldelio.threeready.ui.epg.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tv.caldelio.threeready.ui.epg.adapter.DropDownAdapter;

/**
 * Popup window listing items for a single choice. The layout and the ids of its parts come from
 * the subclass; an id of -1 means the layout has no such part. {@link #init(List)} builds the
 * content, {@link #show(View)} opens it.
 */
public abstract class DropDownMenu<T> extends PopupWindow {

    /**
     * Elevation in dp used for the shadow unless a subclass gives its own size.
     */
    private static final int DEFAULT_SHADOW_DP = 4;

    private final Context context;
    private final int layoutId;
    private final String title;

    private View view;
    private DropDownAdapter<T> adapter;
    private DropDownAdapter.ItemSelectedListener<T> itemSelectedListener;
    /**
     * -1 while nothing is selected; it is applied to every adapter that init builds.
     */
    private int selectedPosition = -1;

    public DropDownMenu(Context context, int layoutId, String title) {
        super(context);
        this.context = context;
        this.layoutId = layoutId;
        this.title = title;
        // Focusable, with outside touches enabled, so a tap outside the popup dismisses it; the
        // transparent background leaves the layout's own shape visible.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * @return A new adapter for the rows of the list.
     */
    protected abstract DropDownAdapter<T> getAdapter();

    /**
     * @return The id of the title text view, -1 if none.
     */
    protected abstract int getTitleView();

    /**
     * @return The id of the RecyclerView holding the rows.
     */
    protected abstract int getRecyclerView();

    /**
     * @return The id of the panel holding title and list, -1 if none.
     */
    protected abstract int getBaseView();

    /**
     * @return The id of the root of the layout, -1 if none.
     */
    protected abstract int getRootView();

    /**
     * @return The id of the close button, -1 if none.
     */
    protected abstract int getCloseView();

    /**
     * @return The elevation of the popup in pixels; -1 hides the shadow.
     */
    public int getShadowSize() {
        // Example: a density of 2.0 gives 8 px.
        return (int) (DEFAULT_SHADOW_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Inflates the layout and fills the list with the given elements.
     *
     * @return The content view of the popup.
     */
    public View init(List<T> elements) {
        view = LayoutInflater.from(context).inflate(layoutId, null);

        // Both an id of -1 and a view missing from the layout are skipped, so a layout without a
        // title still works.
        if (getTitleView() != -1) {
            TextView titleView = view.findViewById(getTitleView());
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        if (getCloseView() != -1) {
            View closeView = view.findViewById(getCloseView());
            if (closeView != null) {
                closeView.setOnClickListener(v -> dismiss());
            }
        }

        // Each init gets a fresh adapter, and the stored position is applied before any row is
        // bound.
        adapter = getAdapter();
        adapter.setItems(elements);
        adapter.setSelectedItemPos(selectedPosition);
        adapter.setCategorySelectedListener(this::onItemSelected);

        // Unlike the optional parts, the list has no -1 check, so its id must exist in the layout.
        RecyclerView recyclerView = view.findViewById(getRecyclerView());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        int shadowSize = getShadowSize();
        // Any negative size, including -1, becomes no elevation.
        setElevation(shadowSize < 0 ? 0 : shadowSize);

        setContentView(view);
        return view;
    }

    /**
     * @return The content view built by {@link #init(List)}, null before.
     */
    public View getView() {
        return view;
    }

    /**
     * Called when the popup has been opened.
     */
    public void isOpening() {
    }

    /**
     * Opens the popup over the window of the given view.
     */
    public void show(View anchor) {
        // The popup is placed at the bottom of the anchor's window, and isOpening runs only after
        // it is shown.
        showAtLocation(anchor.getRootView(), Gravity.BOTTOM, 0, 0);
        isOpening();
    }

    public void setOnItemSelectedListener(DropDownAdapter.ItemSelectedListener<T> listener) {
        itemSelectedListener = listener;
    }

    /**
     * Marks the row at the given position as the selected one.
     */
    public void setSelectedItem(int position) {
        selectedPosition = position;
        if (adapter != null) {
            adapter.setSelectedItemPos(position);
            // Every row is rebound, so that both the old and the new selected row are redrawn.
            adapter.notifyDataSetChanged();
        }
    }

    private void onItemSelected(int position, T item, boolean valueChanged) {
        selectedPosition = position;
        // The popup is dismissed before the listener runs, so a listener that opens another popup
        // finds this one already closed.
        dismiss();
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(position, item, valueChanged);
        }
    }
}
