/*
 * Concrete DropDownMenu with a fixed layout that has a list and a root but no title, base or close
 * parts, filled by a simple adapter. init adds a fixed width and a rounded background to the base
 * build. show anchors the popup below the view instead of at the bottom of the window.
 */
package tv.caldelio.threeready.ui.epg.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.DimenRes;

import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.adapter.DropDownAdapter;
import tv.caldelio.threeready.ui.generic.adapter.SimpleDropDownAdapter;

/**
 * Drop-down list opened right below the view it belongs to, with the width of the given
 * dimension (used on tablets).
 */
public class PopupDropDownMenu<T> extends DropDownMenu<T> {

    private final Context context;
    private final int widthRes;

    public PopupDropDownMenu(Context context, @DimenRes int widthRes) {
        // Passes a null title; with getTitleView at -1, it is never shown.
        super(context, R.layout.popup_drop_down_menu, null);
        this.context = context;
        this.widthRes = widthRes;
    }

    @Override
    protected DropDownAdapter<T> getAdapter() {
        return new SimpleDropDownAdapter<>();
    }

    @Override
    protected int getTitleView() {
        return -1;
    }

    @Override
    protected int getRecyclerView() {
        return R.id.dropdown_recycler_view;
    }

    @Override
    protected int getBaseView() {
        return -1;
    }

    @Override
    protected int getRootView() {
        return R.id.dropdown_root;
    }

    @Override
    protected int getCloseView() {
        return -1;
    }

    @Override
    public View init(List<T> elements) {
        View view = super.init(elements);
        // Only the width is set here, from the dimension given at construction.
        setWidth(context.getResources().getDimensionPixelSize(widthRes));

        // Rounded panel in the configured drop-down colour.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(context.getResources().getDimension(R.dimen.rounded_button_radius_elisa));
        // The colour is read from the configuration on each init, so a rebuilt menu takes the
        // current value.
        background.setColor(Components.get(LayoutConfig.class).getDropdownBackgroundColor());
        // The background goes on the root view of the content, while the popup's own background
        // stays transparent.
        view.findViewById(getRootView()).setBackground(background);
        return view;
    }

    /**
     * Opens the list below the given view, aligned to its start.
     */
    @Override
    public void show(View anchor) {
        // showAsDropDown puts the popup's top-left corner at the anchor's bottom-left corner.
        showAsDropDown(anchor);
        isOpening();
    }
}
