/*
 * Maps item classes to presenters or to nested selectors, and for each item picks the entry of the
 * most specific registered class the item is an instance of. When that entry is a nested selector,
 * the choice is handed on to it. getPresenters flattens all entries into one array without
 * duplicates, and getMaxCardWidth scans that array for card presenters.
 */
package tv.caldelio.threeready.ui.generic.presenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.caldelio.threeready.ui.modular.presenter.card.generic.BaseCardPresenter;

/**
 * Presenter selector choosing the presenter (or a nested selector) by the class or interface of
 * the item. When several registered types match an item, the most specific one wins, so a
 * presenter for a sub-interface (e.g. Recording) takes precedence over its parent (Broadcast)
 * whatever the registration order.
 */
public class ClassPresenterSelector extends PresenterSelector {

    // Values are either a Presenter or a PresenterSelector.
    private final Map<Class<?>, Object> classMap = new LinkedHashMap<>();

    /**
     * Registering a class again replaces its value but keeps its first position in the
     * insertion-ordered map, which matters for ties in getPresenter.
     */
    public ClassPresenterSelector addClassPresenter(Class<?> cls, Presenter presenter) {
        classMap.put(cls, presenter);
        return this;
    }

    public ClassPresenterSelector addClassPresenterSelector(Class<?> cls, PresenterSelector presenterSelector) {
        classMap.put(cls, presenterSelector);
        return this;
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (item == null) {
            return null;
        }
        Class<?> best = null;
        for (Class<?> cls : classMap.keySet()) {
            // A later match replaces the current best only when it is a subtype of it, so between
            // unrelated matches, such as two unrelated interfaces, the one registered first stays.
            // Example: with Broadcast registered before Recording, a Recording item first picks
            // Broadcast, then switches to Recording because Broadcast is assignable from
            // Recording.
            if (cls.isInstance(item) && (best == null || best.isAssignableFrom(cls))) {
                best = cls;
            }
        }
        if (best == null) {
            return null;
        }
        Object value = classMap.get(best);
        // The nested selector decides for the same item, so it too may return null.
        if (value instanceof PresenterSelector) {
            return ((PresenterSelector) value).getPresenter(item);
        }
        return (Presenter) value;
    }

    /**
     * @return Every registered presenter, including those of nested selectors, each once.
     */
    @Override
    public Presenter[] getPresenters() {
        List<Presenter> presenters = new ArrayList<>();
        for (Object value : classMap.values()) {
            if (value instanceof PresenterSelector) {
                Presenter[] nested = ((PresenterSelector) value).getPresenters();
                if (nested != null) {
                    for (Presenter presenter : nested) {
                        // List.contains compares with equals, so a presenter shared by several
                        // classes or selectors appears once, at its first position.
                        if (!presenters.contains(presenter)) {
                            presenters.add(presenter);
                        }
                    }
                }
            } else if (!presenters.contains(value)) {
                presenters.add((Presenter) value);
            }
        }
        return presenters.toArray(new Presenter[0]);
    }

    /**
     * @return The widest card width among the card presenters of this selector, 0 if none.
     */
    public float getMaxCardWidth() {
        float maxWidth = 0;
        for (Presenter presenter : getPresenters()) {
            if (presenter instanceof BaseCardPresenter) {
                maxWidth = Math.max(maxWidth, ((BaseCardPresenter) presenter).getCardWidth());
            }
        }
        return maxWidth;
    }
}
