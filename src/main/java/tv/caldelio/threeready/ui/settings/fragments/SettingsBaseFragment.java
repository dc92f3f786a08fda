/*
 * Provides a shared frame for settings screens: a settings shell layout holding a subclass layout,
 * plus an action bar showing the subclass title. The configured background color goes on the root
 * and on the activity's main menu. Subclasses supply only getTitle and getLayout.
 */
package tv.caldelio.threeready.ui.settings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.view.ActionBarView;
import tv.caldelio.threeready.ui.modular.fragment.ModularNavigationFragment;

public abstract class SettingsBaseFragment extends ModularNavigationFragment {
    /**
     * The subclass content view inside settings_container, distinct from the root view passed to
     * onViewCreated.
     */
    View view;

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is reused across view recreations unless a refresh was requested. getAndSet
        // resets the flag, so one request rebuilds once. When rootView is null, the flag is not
        // read, because || stops early.
        if (rootView == null || shouldRefresh.getAndSet(false)) {
            rootView = inflater.inflate(R.layout.settings, container, false);

            ((ViewGroup) rootView.findViewById(R.id.settings_container))
                    .addView(view = inflater.inflate(getLayout(), container, false));
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBarView actionBarView = view.findViewById(R.id.action_bar_view);
        actionBarView.setContainerBackground(layoutConfig.getBackgroundColor());
        actionBarView.hideExitIcon();
        actionBarView.hideCastIcon();
        actionBarView.setText(getTitle());
        actionBarView.showText();
        actionBarView.toggleState(true);
        Components.get(Navigator.class)
                .getActivity()
                .getMainMenu()
                .setBackgroundColor(layoutConfig.getBackgroundColor());
        rootView.setBackgroundColor(layoutConfig.getBackgroundColor());
    }

    @Override
    public void onResume() {
        super.onResume();

        // view is null until onCreateView has inflated content. Each time the screen resumes, the
        // width is forced to match_parent and the menu color is applied again.
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);

            Components.get(Navigator.class)
                    .getActivity()
                    .getMainMenu()
                    .setBackgroundColor(layoutConfig.getBackgroundColor());
        }
    }

    abstract String getTitle();

    abstract int getLayout();
}
