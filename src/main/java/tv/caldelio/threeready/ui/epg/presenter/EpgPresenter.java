/*
 * Builds a single EPGView holder for the Guide module and tracks the holder bound last. Binding
 * calls rebind on the view and unbinding calls unbind. dispatchTouchEvent decides at ACTION_DOWN
 * whether the gesture started inside the bound guide and keeps that decision for the rest of the
 * gesture. It forwards the events of such gestures to the view, and returning false leaves an
 * event to the page.
 */
package tv.caldelio.threeready.ui.epg.presenter;

import android.content.Context;
import android.util.Range;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.view.EPGView;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.ModulePresenter;

/**
 * Presents the Guide dynamic module: one EPGView filling the modular page. The guide loads its
 * own channels and broadcasts, so the module shows no cards. The page hands its touches to the
 * presenter first, and the guide takes every gesture that starts on it, so the page never scrolls
 * away under a vertical drag in the grid.
 */
public class EpgPresenter extends ModulePresenter<EpgPresenter.ViewHolder> {

    private ViewHolder boundHolder;
    private boolean gestureOnGuide;
    private final int[] location = new int[2];

    public EpgPresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The view gets the activity's context; the presenter only keeps the application context.
        EPGView epgView = new EPGView(parent.getContext());
        epgView.setId(R.id.epg_view);
        epgView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(epgView);
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig config) {
        return null;
    }

    @Override
    protected Range<Integer> firstPageRequestRange(ModuleConfig module) {
        return null;
    }

    @Override
    public void onBindHolder(ViewHolder holder, ModuleConfig module) {
        modules.put(module, holder);
        // Only the holder bound last receives touches.
        boundHolder = holder;
        holder.epgView.rebind();
    }

    @Override
    public void onUnbindHolder(ViewHolder holder) {
        super.onUnbindHolder(holder);
        holder.epgView.unbind();
        // Unbinding an older holder leaves the current holder and its running gesture untouched.
        if (boundHolder == holder) {
            boundHolder = null;
            // Clearing the flag keeps later events of the gesture from going to a view that is no
            // longer bound.
            gestureOnGuide = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without an attached guide, no event is consumed.
        if (boundHolder == null || !boundHolder.epgView.isAttachedToWindow()) {
            return false;
        }

        EPGView epgView = boundHolder.epgView;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            epgView.getLocationInWindow(location);
            // Example: with the guide at (0, 200) and 1080 by 1500 px, a touch at raw (500, 300)
            // gives (500, 100), which is inside; raw y 150 gives -50, which is outside.
            float x = ev.getRawX() - location[0];
            float y = ev.getRawY() - location[1];
            gestureOnGuide = x >= 0 && y >= 0 && x < epgView.getWidth() && y < epgView.getHeight();
        }

        // Moves and ups of a gesture that began outside the guide stay with the page, even when
        // they cross into the guide.
        if (!gestureOnGuide) {
            return false;
        }
        // The guide's own result is returned, so when the guide declines an event the page gets
        // it.
        return epgView.dispatchTouchEvent(ev);
    }

    public static class ViewHolder extends ModulePresenter.ViewHolder {
        final EPGView epgView;

        public ViewHolder(EPGView view) {
            super(view);
            epgView = view;
        }
    }
}
