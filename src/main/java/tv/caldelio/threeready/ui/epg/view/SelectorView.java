package tv.caldelio.threeready.ui.epg.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.ui.epg.adapter.DropDownAdapter;

/**
 * Text view showing the selected item of a list; a tap opens the {@link DropDownMenu} with the
 * list, and picking a row there selects it.
 */
public abstract class SelectorView<T> extends AppCompatTextView {

    private DropDownMenu<T> menu;
    private List<T> itemList;
    private DropDownAdapter.ItemSelectedListener<T> onItemSelected;
    private String trackId;

    public SelectorView(Context context) {
        this(context, null);
    }

    public SelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> openMenu());
    }

    /**
     * @return The text shown for the given item.
     */
    protected abstract String getTextFromItem(T item);

    /**
     * Sets the menu to open and the items it lists; a row picked there is selected by the user.
     */
    public void setList(DropDownMenu<T> menu, List<T> elements) {
        this.menu = menu;
        this.itemList = elements;
        if (menu != null) {
            // The menu's own valueChanged flag is dropped, so select reports every pick as from
            // the user, even a repeat of the current item.
            menu.setOnItemSelectedListener((position, item, valueChanged) -> select(item, true));
        }
    }

    public List<T> getItemList() {
        return itemList;
    }

    /**
     * @param listener Told about every selection, with whether the user made it; null for none.
     */
    public void setOnItemSelected(DropDownAdapter.ItemSelectedListener<T> listener) {
        onItemSelected = listener;
    }

    /**
     * @param trackId The track id logged when the user opens the menu.
     */
    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    /**
     * Shows the given item as the selected one and tells the listener. Items not in the list are
     * ignored.
     *
     * @param fromUser Whether the user picked the item.
     */
    public void select(T item, boolean fromUser) {
        // indexOf uses equals, so when the list holds duplicates the first equal item wins. A null
        // list or an absent item changes nothing and calls no listener.
        int position = itemList == null ? -1 : itemList.indexOf(item);
        if (position < 0) {
            return;
        }
        // The text is set before the listener runs, so the listener sees the new label.
        setText(getTextFromItem(item));
        if (menu != null) {
            menu.setSelectedItem(position);
        }
        if (onItemSelected != null) {
            onItemSelected.onItemSelected(position, item, fromUser);
        }
    }

    private void openMenu() {
        // A menu that init has not built yet, or one already showing, is not opened.
        if (menu == null || menu.getView() == null || menu.isShowing()) {
            return;
        }
        if (trackId != null) {
            // Logged only when a track id is set and the menu is actually about to open.
            Event<ApplicationEvent, ApplicationDetail> event = new Event<>(ApplicationEvent.ButtonClick);
            event.addDetail(ApplicationDetail.TrackId, trackId);
            Log.event(event);
        }
        menu.show(this);
    }
}
