/*
 * Drives the sign-in screen by building OpenID Connect auth, token and logout endpoints from one
 * configured base route, then choosing between a forced logout, a token refresh, reuse of an
 * authorized state or a fresh login in the embedded web view. Once authorized, a session wrapper
 * is registered and finishAuthentication runs a sequential chain of account, bookmark, DRM, cache
 * and product steps before fetching user info. Success marks the user signed in, schedules the
 * token refresh worker, opens home and notifies finished listeners, while any chain error logs
 * out. The web view's logout callback always restarts the login flow, so logout and login form a
 * loop driven by AppAuthWebView callbacks.
 */
package tv.caldelio.threeready.ui.elisa.startup.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.openid.appauth.AuthState;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.config.model.AuthConfig;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.Routes;
import tv.caldelio.threeready.api.drm.DrmHandler;
import tv.caldelio.threeready.api.generic.helper.LocaleUtils;
import tv.caldelio.threeready.api.generic.helper.LoggedConsumer;
import tv.caldelio.threeready.api.generic.model.ElisaAuthSession;
import tv.caldelio.threeready.api.generic.model.ElisaUserInfo;
import tv.caldelio.threeready.api.generic.model.OnFinishedListener;
import tv.caldelio.threeready.api.generic.receiver.internet.InternetStateReceiver;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.kpi.ElisaNpawWrapper;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.modular.ModuleDataSourceResolver;
import tv.caldelio.threeready.api.tv.TvHandler;
import tv.caldelio.threeready.api.user.account.ReplayWindowInfo;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Product;
import tv.caldelio.threeready.playback.generic.contract.FailureReason;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.elisa.startup.app.auth.AppAuthServiceManager;
import tv.caldelio.threeready.ui.elisa.startup.app.auth.AppAuthWebView;
import tv.caldelio.threeready.ui.elisa.startup.app.auth.AppAuthWebViewData;
import tv.caldelio.threeready.ui.elisa.startup.app.auth.AppAuthWebViewListener;
import tv.caldelio.threeready.ui.elisa.startup.app.auth.ElisaRefreshTokenWorker;
import tv.caldelio.threeready.ui.generic.BaseFragment;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.settings.RetryAuthUtils;

/**
 * Fragment which handles the authorization and token refresh for Elisa.
 */
public class ElisaSignInFragment extends BaseFragment implements AppAuthWebViewListener {

    /**
     * Key into the Routes auth map whose value is the base URI that every OpenID Connect endpoint
     * path in this class is appended to.
     */
    private static final String OPENID_CONFIG = "openid_config";

    /**
     * Holds the finishAuthentication subscription; onDestroy clears it, which disposes it so the
     * user-info callbacks no longer fire on a destroyed fragment.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Notified in insertion order only after user info is fetched successfully; emptied in
     * onDestroy.
     */
    private final List<OnFinishedListener> mOnFinishedListeners = new ArrayList<>();

    private final Navigator mNavigator = Components.get(Navigator.class);

    private WebView mWebView;
    private View mOverlay;
    private ImageView mStartUpLogoView;

    /**
     * When true, onViewCreated logs out before anything else, ignoring any saved auth state.
     */
    private boolean mForceLogout;
    private AppAuthWebView mAppAuthWebView;
    /**
     * Kept apart from mDisposables so each new device-limit retry disposes the previous
     * retry-subject subscription instead of stacking extra subscribers.
     */
    private Disposable mRetryAuthDisposable;

    /**
     * A null listener is skipped; more listeners can be added later through addOnFinishedListener.
     */
    public static ElisaSignInFragment newInstance(OnFinishedListener onFinishedListener, boolean force) {
        ElisaSignInFragment fragment = new ElisaSignInFragment();
        fragment.mForceLogout = force;
        if (onFinishedListener != null) {
            fragment.mOnFinishedListeners.add(onFinishedListener);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_elisa_sign_in_screen, container, false);

        mWebView = rootView.findViewById(R.id.login_web_view);
        mOverlay = rootView.findViewById(R.id.login_overlay);
        mStartUpLogoView = rootView.findViewById(R.id.startup_logo);

        // The overlay doubles as the loading layout, toggled by showLoadingLayout and
        // hideLoadingLayout.
        mOverlay.setBackgroundColor(Components.get(LayoutConfig.class).getBackgroundColor());

        // Adjust resize to prevent hiding the view with the keyboard
        if (getActivity() != null) {
            // onDestroyView switches the window back to ADJUST_PAN, so this mode only holds while
            // the view exists.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Set default orientation
        DeviceUtils.requestDefaultOrientation(getActivity());

        mNavigator.hideMiniControl();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The background image is loaded only when the config supplies one; otherwise the logo
        // view keeps its layout default.
        LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
        String welcome = layoutConfig.getWelcomeBackground();
        if (welcome != null) {
            ViewUtils.loadImage(layoutConfig.getWelcomeBackground(), mStartUpLogoView);
        }

        // appendEncodedPath adds the path without escaping its slashes, so it becomes three
        // segments under the base route, and ui_locales asks the login page to use the app
        // language.
        String authUrl = Uri.parse(Components.get(Routes.class).getAuth().get(OPENID_CONFIG)).buildUpon()
                .appendEncodedPath("protocol/openid-connect/auth")
                .appendQueryParameter("ui_locales", LocaleUtils.getApplicationLanguage())
                .build().toString();

        String tokenUrl = Uri.parse(Components.get(Routes.class).getAuth().get(OPENID_CONFIG)).buildUpon()
                .appendEncodedPath("protocol/openid-connect/token")
                .build().toString();

        String logoutUrl = Uri.parse(Components.get(Routes.class).getAuth().get(OPENID_CONFIG)).buildUpon()
                .appendEncodedPath("protocol/openid-connect/logout")
                .build().toString();

        AppAuthWebViewData data = new AppAuthWebViewData();
        data.setClientId(Components.get(AuthConfig.class).getClientId());
        data.setAuthorizationEndpointUri(authUrl);
        data.setTokenEndpointUri(tokenUrl);
        data.setEndSessionEndpointUri(logoutUrl);

        // The wrapper reports back through this fragment's listener methods, such as
        // onUserAuthorize, onLogoutFinish and the loading layout toggles.
        mAppAuthWebView = new AppAuthWebView(this, mWebView, data);

        Components.get(InternetStateReceiver.class).forceInternetCheck();

        // Branch order matters: forced logout wins, then a refresh needing an expired token, a
        // refresh token and a prior authorization response, then reuse of an authorized state, and
        // otherwise the login page. For example, an expired state with a refresh token goes to
        // refresh, and a failed refresh falls back to the login page.
        AuthState authState = Components.get(AppAuthServiceManager.class).getAuthState(getContext());
        if (mForceLogout) {
            logout();
            Log.event(ApplicationEvent.Logout);
        } else if (authState != null && authState.getNeedsTokenRefresh() && authState.getRefreshToken() != null && authState.getLastAuthorizationResponse() != null) {
            Log.d(TAG, "Refreshing token...");
            Components.get(AppAuthServiceManager.class).performRefreshTokenRequest(getContext(), authState, isSuccessful -> {
                if (isSuccessful) {
                    // Reads the state back from the manager rather than reusing the local
                    // authState, so the refreshed tokens are the ones registered.
                    onUserAuthorize(Components.get(AppAuthServiceManager.class).getAuthState(getContext()));
                } else {
                    mAppAuthWebView.performLoginRequest();
                }
            });
        } else if (authState != null && authState.isAuthorized()) {
            onUserAuthorize(authState);
        } else {
            mAppAuthWebView.performLoginRequest();
        }
    }

    public void addOnFinishedListener(OnFinishedListener onFinishedListener) {
        mOnFinishedListeners.add(onFinishedListener);
    }

    /**
     * Stored preferences are cleared fire-and-forget; performLogoutRequest goes last, and its
     * onLogoutFinish callback then shows the login page again.
     */
    protected void logout() {
        // Uses the same unique work name that onNext enqueues, so this cancels the scheduled token
        // refresh.
        WorkManager.getInstance(getContext()).cancelUniqueWork("ElisaRefreshTokenWorker");
        Components.get(SharedPreferencesHandler.class).setStartupCompleted(false).subscribe();
        Components.get(SharedPreferencesHandler.class).saveUserEmail(null).subscribe();
        Components.get(SharedPreferencesHandler.class).saveSubscription(null).subscribe();
        Components.get(SharedPreferencesHandler.class).saveLastWatchedChannel(null).subscribe();
        mNavigator.getActivity().setSignedIn(false);
        Components.get(ElisaNpawWrapper.class).onLogout();

        mAppAuthWebView.performLogoutRequest();
    }

    /**
     * Module caches are invalidated first so later steps fetch fresh data; concatWith runs each
     * step only after the previous one completes, and the first error skips the rest and goes to
     * onError.
     */
    private void finishAuthentication() {
        Components.get(ModuleDataSourceResolver.class).invalidateCaches();
        UserAccountHandler userAccountHandler = Components.get(UserAccountHandler.class);

        // Only the user-info request uses this URL; ignoreElements below drops every value of the
        // earlier steps so the chain ends with this single result.
        String userInfoUrl = Uri.parse(Components.get(Routes.class).getAuth().get(OPENID_CONFIG)).buildUpon()
                .appendEncodedPath("protocol/openid-connect/userinfo")
                .build().toString();

        // Try to refresh the current session
        userAccountHandler.refreshSession(true)
                .toObservable()
                .concatWith(userAccountHandler.syncBookmarks())
                .concatWith(userAccountHandler.clearBookmarkCache())
                .concatWith(userAccountHandler.clearFavoriteCache())
                .concatWith(Components.get(SharedPreferencesHandler.class).saveCpeId(null))
                .concatWith(Components.get(DrmHandler.class).registerDevice()   // DRM registration
                        .doOnError(error -> Completable.fromCallable(() -> {
                            // doOnError only observes the error: the alert runs in a separate
                            // main-thread Completable, and the error still travels on to onError,
                            // which also logs out. The device limit is recognized by finding the
                            // numeric failure code as text in the message.
                            if (error.getMessage() != null && error.getMessage().contains(String.valueOf(FailureReason.DeviceLimitReached.code))) {
                                Log.d(TAG, "Device Management: Device limit has been reached while finishing authentication.");
                                Components.get(Navigator.class).showDeviceLimitReachedAlert();
                                // Subscribes to the retry subject so a later emission reruns the
                                // whole authentication chain.
                                retryAuthOnDeviceRemoved();
                            } else {
                                Log.e(TAG, "Device registration failed: Error: " + error.getMessage());
                                Components.get(Navigator.class).showUnknownDeviceAlert();
                            }
                            return true;
                        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe()))
                .concatWith(Components.get(TvHandler.class).clearTvCache())
                .concatWith(Components.get(ModuleDataSourceResolver.class).getProductsCached()
                        .firstOrError()
                        .doOnSuccess(products -> {
                            // The user counts as nPVR-enabled if any entitled product name starts
                            // with the configured prefix. For example, with prefix "npvr", an
                            // entitled "npvr_basic" sets true, while an unentitled "npvr_plus" and
                            // an entitled "sports" leave false.
                            boolean isNpvrEnabledForUser = false;
                            for (Product product : products) {
                                String npvrProductPref = Components.get(AppConfig.class).getProductSettings().get("npvr_prefix");
                                if (product.getName().startsWith(npvrProductPref) && product.isEntitled()) {
                                    isNpvrEnabledForUser = true;
                                    break;
                                }
                            }
                            Components.get(SharedPreferencesHandler.class).setNpvrEnabledForUser(isNpvrEnabledForUser).subscribe();
                        }))
                // Get the user information
                .ignoreElements()
                .andThen(userAccountHandler.getUserInfo(userInfoUrl).toObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggedConsumer<ElisaUserInfo>() {
                    // Added so onDestroy can dispose the chain while it is still running.
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(ElisaUserInfo elisaUserInfo) {
                        // Runs on the main thread because of observeOn, which the navigation and
                        // activity calls below need.
                        Log.d(TAG, "Successfully got user info [" + elisaUserInfo + "]");
                        mNavigator.getActivity().setSignedIn(true);

                        Components.get(SharedPreferencesHandler.class).saveUserEmail(elisaUserInfo.getEmail()).subscribe();
                        Components.get(SharedPreferencesHandler.class).saveSubscription(elisaUserInfo.getSubscription()).subscribe();
                        Components.registerInstance(new ReplayWindowInfo());

                        OneTimeWorkRequest elisaRefreshTokenWorker = ElisaRefreshTokenWorker.createWorkRequest();
                        // REPLACE swaps out any worker already queued under this name, so repeated
                        // sign-ins keep a single refresh job.
                        WorkManager.getInstance(getContext()).enqueueUniqueWork("ElisaRefreshTokenWorker", ExistingWorkPolicy.REPLACE, elisaRefreshTokenWorker);

                        mNavigator.showHome();

                        // Listeners are called after showHome, so they see the home navigation
                        // already requested.
                        for (OnFinishedListener listener : mOnFinishedListeners) {
                            listener.onFinished();
                        }

                        Components.get(ElisaNpawWrapper.class).updateUsername(elisaUserInfo.getSubscription());

                        Log.event(new Event(ApplicationEvent.Login));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Reached by any failed chain step, including DRM registration errors, and
                        // leads back through logout to the login page.
                        Log.i(TAG, "Failed to finalize authorization, showing login screen", throwable);
                        logout();
                    }
                });
    }

    /**
     * Only the latest retry subscription is kept, because each call first disposes the previous
     * one.
     */
    private void retryAuthOnDeviceRemoved() {
        if (mRetryAuthDisposable != null) { // Cancel previous registration retry
            mRetryAuthDisposable.dispose();
        }

        // Finish the authentication again each time the retry subject emits
        RetryAuthUtils.Companion.getRetrySubject()
                .subscribe(new LoggedConsumer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        mRetryAuthDisposable = d;
                    }

                    @Override
                    public void onNext(Boolean ignored) {
                        // The emitted value is not used; any emission reruns finishAuthentication
                        // from the session refresh onward.
                        finishAuthentication();
                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        // Back first walks the login web view's history and closes the whole task only when there
        // is none; returning true always consumes the press.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // Close the activity instead.
            mNavigator.getActivity().finishAffinity();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the ADJUST_RESIZE set in onCreateView for the screens that follow.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onDestroy() {
        // Listeners go first so nothing is notified after destruction; the retry subscription is
        // disposed separately because mDisposables does not hold it.
        mOnFinishedListeners.clear();
        // Clear all subscriptions
        mDisposables.clear();
        if (mRetryAuthDisposable != null && !mRetryAuthDisposable.isDisposed()) {
            mRetryAuthDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onUserAuthorize(AuthState authState) {
        // The logo stays visible while finishAuthentication loads, covering the web view.
        mStartUpLogoView.setVisibility(View.VISIBLE);

        // The session is registered before finishAuthentication starts, so the chain runs with the
        // current tokens in place.
        Components.registerInstance(new Session(authState));

        finishAuthentication();
    }

    @Override
    public void showConnectionErrorLayout() {
        // Connection errors are only logged here; no layout is changed.
        Log.e(TAG, "showConnectionErrorLayout");
    }

    @Override
    public void hideConnectionErrorLayout() {
        Log.d(TAG, "hideConnectionErrorLayout");
    }

    @Override
    public void showLoadingLayout() {
        mOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingLayout() {
        mOverlay.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean hasMiniControl() {
        return false;
    }

    @Override
    public void onLogoutFinish() {
        // Closes the logout loop by always returning the user to the login page.
        mAppAuthWebView.performLoginRequest();
    }

    /**
     * Reads tokens from the wrapped AuthState on each call, so it returns whatever that state
     * holds at the time of the call.
     */
    private record Session(AuthState authState) implements ElisaAuthSession {

        @Override
        public String getToken() {
            return authState.getAccessToken();
        }

        @Override
        public String getRefreshToken() {
            return authState.getRefreshToken();
        }
    }
}
