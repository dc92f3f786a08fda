/*
 * Shows a row of icons for a content item. It creates an instance of the given handler class,
 * subscribes to the icon list that handler emits, and rebuilds its child image views on the main
 * thread for each emission. Each update removes the old views and disposes the previous
 * subscription, so only the latest handler's emissions reach the view. Emitted icons are sorted by
 * priority, capped at the iconLimit attribute and tinted with the configured colors, and an empty
 * list hides the container.
 */
package tv.caldelio.threeready.ui.generic.view.ordered.icons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

/**
 * Container view which displays the ordered icons of a data item.
 *
 */
@SuppressWarnings("WeakerAccess")
public class OrderedIconsContainer extends LinearLayout {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer";

    private final Context context;

    /**
     * Subscription of the latest update; it is replaced on each update and disposed by
     * hideAllIcons, so a handler's late emissions stop rebuilding the views.
     */
    private Disposable iconsDisposable;

    /**
     * Maximum number of icon views drawn per emission, read from the iconLimit style attribute,
     * with 99 when the attribute is unset.
     */
    private final int iconLimit;

    public OrderedIconsContainer(Context context) {
        this(context, null);
    }

    public OrderedIconsContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderedIconsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.OrderedIconsContainer, defStyleAttr, 0);

        // The TypedArray is recycled in finally so it is released even if reading the attribute
        // throws.
        try {
            iconLimit = a.getInteger(R.styleable.OrderedIconsContainer_iconLimit, 99);
        } finally {
            a.recycle();
        }
    }

    /**
     * Update the ordered icon views based on the icons to show on the data.
     *
     * @param iconsHandler ordered icon type handler
     * @param data         model to use to find the icons
     */
    public <THandler extends BaseOrderedIconsTypeHandler<TItem>,
            TItem extends BaseContentItem> void update(Class<THandler> iconsHandler, TItem data) {
        // Defaults to no completion callback and, through the overload taking an Action, to
        // smoothing on.
        update(iconsHandler, data, null);
    }

    public <THandler extends BaseOrderedIconsTypeHandler<TItem>,
            TItem extends BaseContentItem> void update(Class<THandler> iconsHandler, TItem data, boolean smooth) {
        update(iconsHandler, data, null, smooth);
    }

    public <THandler extends BaseOrderedIconsTypeHandler<TItem>,
            TItem extends BaseContentItem> void update(Class<THandler> iconsHandler, TItem data, Action onComplete) {
        update(iconsHandler, data, onComplete, true);
    }

    public <THandler extends BaseOrderedIconsTypeHandler<TItem>,
            TItem extends BaseContentItem> void update(Class<THandler> iconsHandler, TItem data, Action onComplete, boolean smooth) {
        // Old views go at once, so hasIcons returns false until the new subscription delivers on
        // the main thread.
        removeAllViews();
        try {
            // newInstance needs an accessible no-argument constructor; a failure is caught below
            // and logged, leaving the container empty. A new handler per update also means a new
            // subject and list.
            BaseOrderedIconsTypeHandler<TItem> baseIconsHandler = iconsHandler.newInstance();

            RxUtils.disposeSafely(iconsDisposable);
            // init runs synchronously inside getIconList and the subject keeps only its latest
            // list, so the subscriber first sees the state after the synchronous adds; adds from
            // later asynchronous checks emit again. With smooth, emissions closer than 10 ms apart
            // collapse to the last one.
            iconsDisposable = baseIconsHandler.getIconList(data)
                    .debounce(smooth ? 10 : 0, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(icons -> {
                        removeAllViews();
                        if (!icons.isEmpty()) {
                            // Sorts the handler's own list in place; List.sort is stable, so equal
                            // priorities keep the order they were added in. For example
                            // catchup(1), recorded(3), heart(2) is shown as catchup, heart,
                            // recorded.
                            icons.sort(Comparator.comparingInt(Icon::getPriority));
                            for (int i = 0; i < icons.size(); i++) {
                                // With iconLimit 2 and three sorted icons, indices 0 and 1 are
                                // drawn and index 2 stops the loop.
                                if (i >= iconLimit) {
                                    // Stop if limit is reached.
                                    break;
                                }
                                ImageView iconView = (ImageView) LayoutInflater.from(context).inflate(R.layout.ordered_icon_view, null);
                                VectorChildFinder vector = new VectorChildFinder(context, icons.get(i).getResourceId(), iconView);

                                // The vector's paths named icon and icon_bg are recolored with the
                                // configured icon and background colors.
                                final VectorDrawableCompat.VFullPath iconPath = vector.findPathByName("icon");
                                ViewUtils.changeDrawableFillColor(iconPath, Components.get(LayoutConfig.class).getIconColor());

                                final VectorDrawableCompat.VFullPath bgPath = vector.findPathByName("icon_bg");
                                ViewUtils.changeDrawableFillColor(bgPath, Components.get(LayoutConfig.class).getBackgroundColor());

                                // Left padding only from the second icon on spaces the icons apart
                                // without indenting the first.
                                if (i > 0) {
                                    iconView.setPadding(getResources().getDimensionPixelSize(R.dimen.icons_spacing), 0, 0, 0);
                                }
                                addView(iconView);
                            }
                            setVisibility(View.VISIBLE);
                        } else {
                            setVisibility(View.GONE);
                        }
                        // Runs after every emission, so it may run more than once when a handler
                        // adds icons later.
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    }, throwable -> {
                        // On error the callback still runs before the failure is logged.
                        if (onComplete != null) {
                            onComplete.run();
                        }
                        Log.e(TAG, "Failed to retrieve icon list.", throwable);
                    });
        } catch (Exception e) {
            Log.e(TAG, "Failed to update order icons", e);
        }
    }

    /**
     * Returns true if the container has icon views.
     */
    public boolean hasIcons() {
        // Counts the current child views, which reflect the last emission handled, not pending
        // ones.
        return getChildCount() > 0;
    }

    /**
     * Hides all the icons of the container.
     */
    public void hideAllIcons() {
        // Disposing after removing the views keeps a pending emission from adding them back;
        // visibility is left as it was.
        removeAllViews();
        RxUtils.disposeSafely(iconsDisposable);
    }
}
