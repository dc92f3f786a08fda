/*
 * Shows login as the sign-in fragment backed by the shared authorization service. When a sign-in
 * fragment is already present and no splash fragment is, the new listener is attached to that
 * fragment instead of creating another one. Otherwise the authorization service is rebuilt and a
 * new sign-in fragment replaces the content.
 */
package tv.caldelio.threeready.ui.elisa.generic;

import androidx.fragment.app.FragmentManager;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.model.OnFinishedListener;
import tv.caldelio.threeready.ui.elisa.startup.app.auth.AppAuthServiceManager;
import tv.caldelio.threeready.ui.elisa.startup.fragment.ElisaSignInFragment;
import tv.caldelio.threeready.ui.generic.MainActivity;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.startup.fragment.SplashScreenFragment;

public class ElisaNavigator extends Navigator {

    public ElisaNavigator(MainActivity activity) {
        super(activity);
    }

    @Override
    public void showLoginScreen(OnFinishedListener onFinishedListener, boolean saveState) {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            ElisaSignInFragment loginFragment = (ElisaSignInFragment) fm.findFragmentByTag(ElisaSignInFragment.class.getName());
            SplashScreenFragment splashFragment = (SplashScreenFragment) fm.findFragmentByTag(SplashScreenFragment.class.getName());
            // Reuse happens only when the splash fragment is gone; with both fragments present,
            // the code falls through and builds a new sign-in fragment.
            if (loginFragment != null && splashFragment == null) {
                loginFragment.addOnFinishedListener(onFinishedListener);
                return;
            }
        }
        // Disposes any earlier authorization service and creates a new one before the new sign-in
        // fragment can use it.
        Components.get(AppAuthServiceManager.class).reInit(getActivity());
        replaceContentFragment(ElisaSignInFragment.newInstance(onFinishedListener, saveState));
    }
}
