package tv.caldelio.threeready.ui.generic;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.DeviceUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

/**
 * Class which contains fields and methods common to all fragments.
 *
 */
public abstract class BaseFragment extends Fragment {

    public final String TAG = getClass().getCanonicalName();

    private final Navigator navigator = Components.get(Navigator.class);
    protected View rootView;
    /**
     * A sentinel meaning no orientation has been recorded yet; it suppresses the first change
     * event.
     */
    private final int ORIENTATION_NOT_DEFINED = -1;
    private int currentPageOrientation = ORIENTATION_NOT_DEFINED;

    public AtomicBoolean shouldRefresh = new AtomicBoolean(false);

    protected AtomicBoolean savedInstanceState = new AtomicBoolean(false);

    @Override
    public void onResume() {
        super.onResume();
        // The menu and toolbar are reapplied on each resume, because fragments share the same
        // activity toolbar and each one sets its own visibility.
        updateMenuAndToolbar();
        updateOrientation();
        navigator.getActivity().getMainMenu().setBackgroundColor(Components.get(LayoutConfig.class).getBackgroundColor());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initOrientation();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The super call is left out on purpose, so nothing of the fragment's state goes into the
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        // Do nothing.
    }

    /**
     * Updates the main menu and toolbar visibility.
     */
    protected void updateMenuAndToolbar() {
        navigator.getActivity().showMenu(getMenuState());

        Toolbar toolbar = navigator.getActivity().getToolbar();

        if (hasToolbar()) {
            toolbar.setVisibility(View.VISIBLE);

            // Update app logo.
            LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
            if (layoutConfig.getLogo() != null) {
                // Update logo image.
                ImageView logoImageView = navigator.getActivity().getAppLogo();
               ViewUtils.loadImage(layoutConfig.getLogo(), logoImageView);
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Get the menu visibility for current page.
     *
     * @return true if the menu visible, false to hide.
     */
    public boolean getMenuState() {
        return false;
    }

    /**
     * Gets whether the mini player should be displayed or not in current fragment.
     */
    public boolean hasMiniControl() {
        return true;
    }

    /**
     * Gets whether the toolbar should be displayed or not in current fragment.
     */
    protected boolean hasToolbar() {
        return false;
    }

    /**
     * Method to catch the back pressed event on current page.
     *
     * @return true to consume the event, false otherwise.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Callback when the internet connection status changed.
     */
    public void onInternetAvailable(boolean isAvailable) {
        if(isAvailable && navigator.getActivity().isOfflineMode()) {
            // Reload on a later loop iteration.
            new Handler().post(() -> {
                reloadFragment();
                navigator.showHasInternetSnackbar(true);
            });
        }
    }

    /**
     * Event dispatched when user interacted with the page. (Dispatched only if the activity enables it.)
     */
    public void onUserInteraction() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is dropped so the destroyed view hierarchy is not kept alive by the
        // fragment.
        rootView = null;
    }
    /**
     * Postpone the fragment reload to the next resume.
     */
    public void reloadFragmentOnDemand() {
        shouldRefresh.set(true);
    }

    /**
     * Reload current fragment with a new network check.
     */
    public void reloadFragment() {
        // Without a context, neither the system services nor the foreground check used below can
        // be reached.
        if(getContext() == null) {
            // Context was destroyed already.
            return;
        }

        // Force enable the connection check override.
        DeviceUtils.forceEnableNetworkError();

        // The reload is executed on the main looper, after the pending work.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The fragment may already be detached when the posted task runs, and
            // getParentFragmentManager then throws, so a failure is treated as having no manager.
            FragmentManager manager = null;
            try { // detached from fragment caused exception.
                manager = getParentFragmentManager();
            } catch (Exception e) {}

            if(manager == null) {
                return;
            }
            List<Fragment> fragmentList = manager.getFragments();
            // Reload only the topmost fragment in its manager, so a fragment buried under others
            // in the back stack is skipped and keeps its flag unchanged.
            if (this == fragmentList.get(fragmentList.size() - 1)) {
                // Mark for reload when screen turns on.
                shouldRefresh.set(true);

                // Both checks must pass to reload now; otherwise shouldRefresh stays set so the
                // reload can run on a later resume.
                PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                if (DeviceUtils.isForeground(getContext()) && pm.isInteractive()) {
                    // Detach/attach the fragment to reload it.
                    manager.beginTransaction().detach(this).commitAllowingStateLoss();
                    manager.beginTransaction().attach(this).commitAllowingStateLoss();
                }
            }
        });
    }

    /*
       Orientation Handling
     */



    /**
     * Used for initializing the currentPageOrientation and dispatch the initial orientation change
     */
    private void initOrientation() {
        currentPageOrientation = getInitialOrientation();
        Log.d(TAG, "Initial orientation: " + tv.caldelio.threeready.ui.generic.helper.DeviceUtils.getOrientationName(currentPageOrientation) + " [" + getClass().getSimpleName() + "]");
    }

    /**
     * @return The orientation on fragment start. Can be overriden if the fragment is always the same orientation
     */
    protected int getInitialOrientation() {
        return tv.caldelio.threeready.ui.generic.helper.DeviceUtils.getOrientation(getContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig.orientation);
    }

    /**
     * Uses {@link tv.caldelio.threeready.ui.generic.helper.DeviceUtils} to get the orientation and the updateOrientation(int newOrientation) to set it
     */
    private void updateOrientation() {
        updateOrientation(tv.caldelio.threeready.ui.generic.helper.DeviceUtils.getOrientation(getContext()));
    }

    /**
     * Used to update the current orientation
     * @param newOrientation
     */
    private void updateOrientation(int newOrientation) {
        Context context = getContext();
        boolean isOrientationChangedThroughSettings = false;
        if (context != null) {
            isOrientationChangedThroughSettings = tv.caldelio.threeready.ui.generic.helper.DeviceUtils.validateResources(context);
        }
        
        // A resource change reported by validateResources forces an update even when the
        // orientation value itself is unchanged.
        if (newOrientation != currentPageOrientation || isOrientationChangedThroughSettings) {
            Log.d(TAG, "Orientation changed: "
                    + tv.caldelio.threeready.ui.generic.helper.DeviceUtils.getOrientationName(currentPageOrientation)
                    + " --> "
                    + tv.caldelio.threeready.ui.generic.helper.DeviceUtils.getOrientationName(newOrientation)
                    + " [" + getClass().getSimpleName() + "]");
            // The first update after initialization starts from ORIENTATION_NOT_DEFINED only if
            // getInitialOrientation returned it, so no change event is emitted before a real
            // orientation is known.
            if (currentPageOrientation != ORIENTATION_NOT_DEFINED) {
                // Dispatch only once the orientation was initialized.
                tv.caldelio.threeready.ui.generic.helper.DeviceUtils.orientationChanged.onNext(newOrientation);
            }
            // The stored value must be set before orientationUpdated runs, so that any overrides
            // and reloads see the new orientation.
            currentPageOrientation = newOrientation;
            orientationUpdated(currentPageOrientation);
        }
    }

    /**
     * Used when is needed to know about an orientation change and implement something
     * @param newOrientation the orientation changed
     */
    protected void orientationUpdated(int newOrientation) {
        if (reloadFragmentOnOrientationChanged()) {
            reloadFragment();
        }
    }

    /**
     * Can be overriden to disable reloading the fragment after orientation changed event
     * @return true if the fragment reloads after orientation changed event
     */
    protected boolean reloadFragmentOnOrientationChanged() {
        return true;
    }


}
