/*
 * A mutable flag for one dot; it starts unselected, since a boolean field defaults to false.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery;

/**
 * State of one pagination dot of a gallery: whether its page is the one shown.
 */
public class PaginationElement {

    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
