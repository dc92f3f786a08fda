package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles ordered icon actions from a data item
 *
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseOrderedIconsTypeHandler<T> {

    /**
     * Replays the latest list to each new subscriber, so the container still receives icons that
     * were added before it subscribed.
     */
    private final BehaviorSubject<List<Icon>> iconListBehaviorSubject = BehaviorSubject.create();

    private final List<Icon> iconList = new ArrayList<>();

    /**
     * Sets the icon list based on the defined condition.
     *
     * @param priority   priority of the icon
     * @param resourceId resource id of the icon
     * @param condition  condition to add the resource to the icon list
     */
    void add(int priority, int resourceId, boolean condition) {
        // Duplicates are detected by resource id alone, so a second add of the same drawable is
        // ignored even with a different priority.
        if (condition) {
            boolean doNotAdd = false;
            for (Icon icon : iconList) {
                if (icon.getResourceId() == resourceId) {
                    doNotAdd = true;
                    break;
                }
            }
            if (!doNotAdd) {
                iconList.add(new Icon(priority, resourceId));
            }
        }
        // Emits even when nothing was added, so every add call produces an update; the same
        // mutable list instance is sent each time.
        iconListBehaviorSubject.onNext(iconList);
    }

    /**
     * @param t data to use for generate icon actions
     */
    abstract void init(T t);

    /**
     * Gets ordered IconList
     *
     * @param t data to use for generate icon actions
     * @return Observable IconList
     */
    Observable<List<Icon>> getIconList(T t) {
        // Clearing before init lets one handler be reused for new data without keeping icons from
        // the previous item.
        iconList.clear();
        init(t);
        return iconListBehaviorSubject;
    }
}
