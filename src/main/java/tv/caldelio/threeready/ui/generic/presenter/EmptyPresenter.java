/*
 * Supplies blank, non-focusable spacer views whose size is taken from the width and height set on
 * the presenter, and binds nothing to them.
 */
package tv.caldelio.threeready.ui.generic.presenter;

import android.view.View;
import android.view.ViewGroup;

import java.util.Objects;

/**
 * Presenter which can display an empty item with custom width and height dimensions.
 */
@SuppressWarnings("unused")
public class EmptyPresenter extends BasePresenter<Presenter.ViewHolder, Object> {

    private int width;
    private int height;

    public EmptyPresenter() {
        super(null);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setFocusable(false);

        // Width and height are read only when a holder is created, so the setters must be called
        // before that; both default to 0, which gives a zero-size view.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public long getStableId(Object item) {
        // Objects.hash of one value is 31 plus its hashCode, so equal items share an id and null
        // gives 31.
        return Objects.hash(item);
    }

    @Override
    public void onBindHolder(ViewHolder viewHolder, Object item) {

    }
}
