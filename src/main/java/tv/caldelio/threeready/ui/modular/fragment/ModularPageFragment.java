/*
 * Base for fragments that host a modular page view: it paints the root view with the configured
 * layout background color, or a resource color when no layout config is registered, and clears the
 * page on destroy.
 */
package tv.caldelio.threeready.ui.modular.fragment;

import android.os.Bundle;
import android.view.View;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.BaseFragment;
import tv.caldelio.threeready.ui.modular.view.ModularPageView;

public abstract class ModularPageFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getOrNull returns null when no layout config is registered, so the fallback color is
        // used.
        LayoutConfig layoutConfig = Components.getOrNull(LayoutConfig.class);
        if (layoutConfig != null) {
            view.setBackgroundColor(layoutConfig.getBackgroundColor());
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.action_bar_bg));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view may be null when no views were inflated.
        if (getModularPageView() != null) {
            getModularPageView().clearPage();
        }
    }

    /**
     * @return The modular page view from the layout.
     */
    protected abstract ModularPageView getModularPageView();
}
