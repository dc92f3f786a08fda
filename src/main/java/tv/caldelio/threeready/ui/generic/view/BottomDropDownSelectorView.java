/*
 * String-valued selector that, when it is given a menu, also fills that menu with the same
 * elements through the menu's init, and shows each string exactly as it is.
 */
package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import tv.caldelio.threeready.ui.epg.view.DropDownMenu;
import tv.caldelio.threeready.ui.epg.view.SelectorView;

/**
 * Dropdown selector view.
 */
public class BottomDropDownSelectorView extends SelectorView<String> {
    public BottomDropDownSelectorView(Context context) {
        super(context);
    }

    public BottomDropDownSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomDropDownSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setList(DropDownMenu<String> menu, List<String> elements) {
        super.setList(menu, elements);
        // A null menu is still passed to the superclass but is not initialized.
        if (menu != null) {
            menu.init(elements);
        }
    }

    @Override
    protected String getTextFromItem(String item) {
        return item;
    }
}
