/*
 * Day-list variant of SelectorView. Every constructor sets the same track id for the open-menu
 * log, and setList also builds the menu's content from the days, so the menu can open right away.
 */
package tv.caldelio.threeready.ui.epg.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import tv.caldelio.threeready.ui.epg.model.EpgDaySelectorModel;

/**
 * Day selector of the guide: shows the chosen day's name and opens the list of days.
 */
public class EpgDaySelectorView extends SelectorView<EpgDaySelectorModel> {

    public EpgDaySelectorView(Context context) {
        super(context);
        setTrackId("dropdown_day_selector");
    }

    public EpgDaySelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTrackId("dropdown_day_selector");
    }

    public EpgDaySelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTrackId("dropdown_day_selector");
    }

    @Override
    public void setList(DropDownMenu<EpgDaySelectorModel> menu, List<EpgDaySelectorModel> days) {
        super.setList(menu, days);
        if (menu != null) {
            // Building the content here matters because SelectorView does not open a menu whose
            // view is still null.
            menu.init(days);
        }
    }

    @Override
    protected String getTextFromItem(EpgDaySelectorModel item) {
        return item.getDayName();
    }
}
