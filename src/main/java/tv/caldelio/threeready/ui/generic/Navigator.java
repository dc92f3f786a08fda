package tv.caldelio.threeready.ui.generic;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import tv.caldelio.lib.di.Component;
import tv.caldelio.lib.di.Components;
import tv.caldelio.lib.di.NoSuchComponentException;
import tv.caldelio.threeready.api.config.model.page.MenuItemConfig;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.drm.model.ElisaRegisteredDrmDevicesInfo;
import tv.caldelio.threeready.api.generic.exception.BackendException;
import tv.caldelio.threeready.api.generic.helper.DeviceUtils;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.generic.model.NavigatorApi;
import tv.caldelio.threeready.api.generic.model.OnFinishedListener;
import tv.caldelio.threeready.api.generic.receiver.internet.InternetStateReceiver;
import tv.caldelio.threeready.api.healthCheck.BackendHealthChecker;
import tv.caldelio.threeready.api.healthCheck.KontoHealthChecker;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.LogExtensionsKt;
import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.api.user.account.model.SubscriptionOption;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;
import tv.caldelio.threeready.playback.generic.PlaybackManager;
import tv.caldelio.threeready.playback.generic.options.BroadcastPlayOption;
import tv.caldelio.threeready.playback.generic.options.PlayOption;
import tv.caldelio.threeready.playback.generic.options.VodPlayOption;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.details.fragment.BuyOptionPageFragment;
import tv.caldelio.threeready.ui.details.fragment.DescriptionPageFragment;
import tv.caldelio.threeready.ui.details.fragment.ProgramEpisodeDetailFragment;
import tv.caldelio.threeready.ui.details.fragment.ProgramSeriesDetailFragment;
import tv.caldelio.threeready.ui.details.fragment.ProgramSingleDetailFragment;
import tv.caldelio.threeready.ui.details.fragment.RecordingSeriesDetailFragment;
import tv.caldelio.threeready.ui.details.fragment.RecordingSingleDetailFragment;
import tv.caldelio.threeready.ui.details.fragment.RentOptionPageFragment;
import tv.caldelio.threeready.ui.details.fragment.ServiceSelectionPageFragment;
import tv.caldelio.threeready.ui.details.fragment.SubscriptionPageFragment;
import tv.caldelio.threeready.ui.details.fragment.VodSeriesDetailFragment;
import tv.caldelio.threeready.ui.details.fragment.VodSingleDetailFragment;
import tv.caldelio.threeready.ui.generic.dialog.AlertDialog;
import tv.caldelio.threeready.ui.generic.dialog.BaseButtonDialog;
import tv.caldelio.threeready.ui.generic.dialog.BaseDialogFragment;
import tv.caldelio.threeready.ui.generic.dialog.BasePinDialog;
import tv.caldelio.threeready.ui.generic.dialog.BingeWatchingTimeLimitDialog;
import tv.caldelio.threeready.ui.generic.dialog.ChangePinDialog;
import tv.caldelio.threeready.ui.generic.dialog.DeleteRecordingsDialog;
import tv.caldelio.threeready.ui.generic.dialog.DeviceLimitReachedDialog;
import tv.caldelio.threeready.ui.generic.dialog.ErrorDialog;
import tv.caldelio.threeready.ui.generic.dialog.GenericErrorDialog;
import tv.caldelio.threeready.ui.generic.dialog.LoginAlertDialog;
import tv.caldelio.threeready.ui.generic.dialog.LogoutAlertDialog;
import tv.caldelio.threeready.ui.generic.dialog.NoButtonsDialog;
import tv.caldelio.threeready.ui.generic.dialog.NoInternetAlertDialog;
import tv.caldelio.threeready.ui.generic.dialog.PinDialog;
import tv.caldelio.threeready.ui.generic.dialog.QuestionDialog;
import tv.caldelio.threeready.ui.generic.dialog.RemoveAllDevicesDialog;
import tv.caldelio.threeready.ui.generic.dialog.SignOutDeviceDialog;
import tv.caldelio.threeready.ui.generic.dialog.SignOutFailedDialog;
import tv.caldelio.threeready.ui.generic.dialog.SignedOutDialog;
import tv.caldelio.threeready.ui.generic.dialog.StreamLimitReachedDialog;
import tv.caldelio.threeready.ui.generic.dialog.StreamTakeOverFailedDialog;
import tv.caldelio.threeready.ui.generic.dialog.StreamWasTakenOverDialog;
import tv.caldelio.threeready.ui.generic.dialog.TakeOverStreamDialog;
import tv.caldelio.threeready.ui.generic.dialog.UnknownDeviceDialog;
import tv.caldelio.threeready.ui.generic.fragment.ContentPlayerFragment;
import tv.caldelio.threeready.ui.generic.helper.ChromecastUtils;
import tv.caldelio.threeready.ui.generic.helper.PIPUtils;
import tv.caldelio.threeready.ui.generic.helper.SnackBarIndicator;
import tv.caldelio.threeready.ui.home.HomeFragment;
import tv.caldelio.threeready.ui.internet.SoftInternetChecker;
import tv.caldelio.threeready.ui.modular.fragment.ModularNavigationFragment;
import tv.caldelio.threeready.ui.modular.fragment.ModularSubMenuNavigationFragment;
import tv.caldelio.threeready.ui.modular.fragment.ModularSubPageFragment;
import tv.caldelio.threeready.ui.myworld.SelfServiceFragment;
import tv.caldelio.threeready.ui.playoptions.PlayOptionScreen;
import tv.caldelio.threeready.ui.pvr.RecordingsFragment;
import tv.caldelio.threeready.ui.search.SearchFragment;
import tv.caldelio.threeready.ui.settings.fragments.SettingsMainFragment;
import tv.caldelio.threeready.ui.startup.fragment.SplashScreenFragment;
import tv.caldelio.threeready.ui.tv.fragment.LivePlayerFragment;
import tv.caldelio.threeready.ui.tv.fragment.RecordingPlayerFragment;
import tv.caldelio.threeready.ui.tv.fragment.ReplayPlayerFragment;
import tv.caldelio.threeready.ui.vod.fragment.TrailerPlayerFragment;
import tv.caldelio.threeready.ui.vod.fragment.VodPlayerFragment;

/**
 * The site map for the application and knows how to switch between different screens.
 */
public class Navigator implements NavigatorApi, Component {
    private final String TAG = LogExtensionsKt.getTAG(this);

    protected static final String TAG_DIALOG_FRAGMENTS = "dialog_fragments";

    private static final String PAGE_NAME_SEARCH = "Search";
    private static final String PAGE_NAME_SETTINGS = "SettingsPage";

    private final MainActivity activity;
    private final FragmentManager fragmentManager;
    private final BackendHealthChecker backendHealthChecker = Components.get(BackendHealthChecker.class);

    private boolean isBackendError = false;
    private AlertDialog backendErrorDialog;

    private final KontoHealthChecker kontoHealthChecker = Components.get(KontoHealthChecker.class);

    private boolean isKontoError = false;
    private AlertDialog kontoErrorDialog;

    Trace splashToHome = FirebasePerformance.getInstance().newTrace("splash_to_home");

    public Navigator(MainActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();

        backendHealthChecker.setOnStateChangedListener(healthCheck -> {
            backendHealthChecker.onStateChanged(healthCheck);

            boolean isOnline = healthCheck.isSuccessful();
            BaseFragment contentFragment = getContentFragment();
            if (contentFragment != null && DeviceUtils.isForeground(activity.getApplicationContext())) {
                contentFragment.onInternetAvailable(isOnline);
            }

            // Show/Dismiss backend error.
            if (DeviceUtils.isForeground(activity.getApplicationContext())) {
                if (isOnline) {
                    // On recovery, a screen is reloaded only if an error dialog was created,
                    // because it may have failed to load; otherwise only a player is resumed, so
                    // that playback picks up again.
                    isBackendError = false; // Reset the backend error.
                    if (backendErrorDialog != null) {
                        backendErrorDialog.dismiss();
                        backendErrorDialog = null;

                        // Reload the failed screen.
                        if (contentFragment != null) {
                            contentFragment.reloadFragment();
                        }
                    } else if (contentFragment != null && contentFragment instanceof ContentPlayerFragment) {
                        contentFragment.onResume();
                    }
                } else if (backendErrorDialog == null) {
                    Components.get(InternetStateReceiver.class).forceInternetCheck();
                    isBackendError = true;
                    // makeBackendErrorDialog returns null in offline mode, so in that case another
                    // failure builds the dialog again; the dialog is only built here, and
                    // showBackendErrorDialog shows it later.
                    backendErrorDialog = makeBackendErrorDialog(
                            healthCheck.getErrorCode(),
                            this.backendHealthChecker::forceCheck
                    );
                }
            }
        });

        kontoHealthChecker.setOnStateChangedListener(healthCheck -> {
            kontoHealthChecker.onStateChanged(healthCheck);
            boolean isOnline = healthCheck.isSuccessful();
            BaseFragment contentFragment = getContentFragment();
            if (contentFragment != null && DeviceUtils.isForeground(activity.getApplicationContext())) {
                contentFragment.onInternetAvailable(isOnline);
            }

            // Show/Dismiss Konto endpoint error.
            if (DeviceUtils.isForeground(activity.getApplicationContext())) {
                if (isOnline) {
                    isKontoError = false; // Reset the Konto error.
                    if (kontoErrorDialog != null) {
                        kontoErrorDialog.dismiss();
                        kontoErrorDialog = null;

                        // Reload the failed screen.
                        if (contentFragment != null) {
                            contentFragment.reloadFragment();
                        }
                    } else if (contentFragment != null && contentFragment instanceof ContentPlayerFragment) {
                        contentFragment.onResume();
                    }
                } else if (kontoErrorDialog == null) {
                    Components.get(InternetStateReceiver.class).forceInternetCheck();
                    isKontoError = true;
                    // Same flow as the backend checker, but with its own flag and dialog, so
                    // backend and Konto failures are tracked independently.
                    kontoErrorDialog = makeKontoErrorDialog(
                            healthCheck.getErrorCode(),
                            this.kontoHealthChecker::forceCheck
                    );
                }
            }
        });
    }


    /**
     * Navigate to the previous fragment in back stack. Discard the actual one which is on top.
     */
    public void popBackStack() {
        Log.d(TAG, "PopBackStack. BackStack count : " + fragmentManager.getBackStackEntryCount());
        if (DeviceUtils.isForeground(getActivity())) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Get the number of entries in the back stack
     */
    public int getBackStackCount() {
        return fragmentManager.getBackStackEntryCount();
    }

    /**
     * Get the presented content fragment.
     */
    public BaseFragment getContentFragment() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    /**
     * Get the presented content fragment's name.
     */
    @Override
    public String getContentFragmentName() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
        if (fragment instanceof BaseFragment) {
            return fragment.getClass().getName();
        }
        return null;
    }

    /**
     * Get the fragment with the given tag.
     */
    public BaseFragment getFragmentByTag(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    /**
     * Replace the currently selected fragment with the specified.
     */
    public void replaceContentFragment(BaseFragment fragment) {
        replaceContentFragment(fragment, true);
    }

    /**
     * Replace the currently selected fragment with the specified,
     * update the back stack by the addToBackStack flag :
     * if true, adds transaction to the back stack, and false otherwise.
     */
    protected void replaceContentFragment(BaseFragment fragment, boolean addToBackStack) {
        replaceContentFragment(fragment, addToBackStack, 0, 0, 0, 0, false, false);
    }


    /**
     * Replace the currently selected fragment with the specified and check the internet connection at first.
     */
    public void replaceContentFragment(BaseFragment fragment, boolean needInternetCheck, boolean isInternetCheckInProgressCancelable) {
        replaceContentFragment(fragment, true, 0, 0, 0, 0, needInternetCheck, isInternetCheckInProgressCancelable);
    }

    /**
     * Replace the currently selected fragment with the specified,
     * update the back stack by the addToBackStack flag :
     * if true, adds transaction to the back stack, and false otherwise.
     */
    protected void replaceContentFragment(BaseFragment fragment, boolean addToBackStack, int enterAnimation, int exitAnimation, int popEnterAnim, int popExitAnim, boolean needInternetCheck, boolean isInternetCheckInProgressCancelable) {
        Log.d(TAG,
                "Replace content fragment. " +
                        "Fragment : " + fragment +
                        ", addToBackStack : " + addToBackStack
        );

        // A backend check is started on each navigation, but only while no backend error dialog is
        // pending, so repeated navigation during an outage does not start more checks.
        if (backendErrorDialog == null) {
            try {
                backendCheck();
            } catch (NoSuchComponentException e) {
                Log.w(TAG, "Backend health check is ignored due to a component is not initiated yet.");
            }
        }

        if (needInternetCheck) {
            // When the check says the device is offline, the navigation is dropped silently; the
            // caller gets no callback.
            Components.get(InternetStateReceiver.class).forceInternetCheck((isOnline, isSpeedTest) -> {
                if (isOnline) {
                    replaceContentFragment(fragment, addToBackStack, enterAnimation, exitAnimation, popEnterAnim, popExitAnim);
                }
            }, isInternetCheckInProgressCancelable);
        } else {
            replaceContentFragment(fragment, addToBackStack, enterAnimation, exitAnimation, popEnterAnim, popExitAnim);
        }
    }

    /**
     * Replace the currently selected fragment with the specified fragment.
     */
    private void replaceContentFragment(BaseFragment fragment, boolean addToBackStack, int enterAnimation, int exitAnimation, int popEnterAnim, int popExitAnim) {
        // A fragment instance that is already added is ignored, so the same instance is never put
        // in the container twice.
        if (fragment.isAdded()) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Custom animations are applied only when both the enter and exit resource ids are
        // positive; 0 means no animation.
        if (enterAnimation > 0 && exitAnimation > 0) {
            ft.setCustomAnimations(
                    enterAnimation,
                    exitAnimation,
                    popEnterAnim,
                    popExitAnim);
        }
        ft.replace(R.id.content_frame, fragment, fragment.TAG);

        if (addToBackStack) {
            ft.addToBackStack(fragment.TAG);
        }

        // A commit that allows state loss lets navigation run even after the state has been saved,
        // at the risk of losing the change if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Clear backstack except last element ie {@link HomeFragment}
     */
    public void backToDefaultFragment() {
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            Log.e(TAG, "FragmentManager is already destroyed!");
            return;
        }

        if (getBackStackCount() > 1) {
            // Flag 0 pops down to the newest back stack entry named after HomeFragment but keeps
            // it; this only works if Home was pushed with its class name as the back stack name.
            fragmentManager.popBackStack(HomeFragment.class.getName(), 0);
        }
    }

    /**
     * Go back to the fragment before the specified one.
     */
    public void backToFragmentBefore(String tag) {
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            Log.e(TAG, "FragmentManager is already destroyed!");
            return;
        }

        if (DeviceUtils.isForeground(getActivity()) && getBackStackCount() > 1) {
            // Flag 1 (POP_BACK_STACK_INCLUSIVE) also pops the entry with this tag, so the screen
            // shown is the one before it.
            fragmentManager.popBackStack(tag, 1);
        } else {
            Log.d(TAG, "backToFragmentBefore conditions not met");
        }
    }

    /**
     * Clean the backstack
     */
    private void clearBackStack() {
        int count = getBackStackCount();
        // The count is taken once before the loop; popBackStack is asynchronous and does nothing
        // in the background, so when not in the foreground the stack is not cleared.
        for (int i = 0; i < count; i++) {
            popBackStack();
        }
    }

    /**
     * Check the backend health.
     */
    public void backendCheck() {
        Log.d(TAG, "backendCheck");
        backendHealthChecker.forceCheck();
    }

    /**
     * Cancel the actual backend check.
     */
    public void cancelBackendCheck() {
        backendHealthChecker.cancelCheck();
    }

    public void cancelKontoCheck() {
        kontoHealthChecker.cancelCheck();
    }

    /**
     * Navigate to the Home screen
     */
    public void showHome() {
        // This stops the trace started in showSplashScreen, which measures the time from splash to
        // home.
        splashToHome.stop();
        // The stack is cleared first so that Home is left as the only back stack entry.
        clearBackStack();
        replaceContentFragment(HomeFragment.newInstance());
    }

    /**
     * Navigate to the Detail screen
     */
    public void showProgramDetailPage(String broadcastId) {
        if (TextUtils.isEmpty(broadcastId)) {
            Log.w(TAG, "Cannot open detail page without valid broadcast id.");
            return;
        }

        replaceContentFragment(ProgramSingleDetailFragment.newInstance(broadcastId));
    }

    /**
     * Navigate to the Detail screen
     */
    public void showProgramDetailPage(Broadcast broadcast, boolean addToBackStack) {
        if (broadcast == null) {
            Log.w(TAG, "Cannot open detail page without valid broadcast item.");
            return;
        }

        replaceContentFragment(ProgramSingleDetailFragment.newInstance(broadcast, addToBackStack));
    }

    /**
     * Navigate to the Recording Detail screen
     */
    public void showRecordingDetailPage(String recordingId) {
        if (TextUtils.isEmpty(recordingId)) {
            Log.w(TAG, "Cannot open recording detail page without valid recording id.");
            return;
        }
        replaceContentFragment(RecordingSingleDetailFragment.newInstance(recordingId));
    }

    /**
     * Navigate to the Recording Detail screen
     */
    public void showRecordingDetailPage(Recording recording) {
        if (recording == null) {
            Log.w(TAG, "Cannot open recording detail page without valid recording item.");
            return;
        }
        replaceContentFragment(RecordingSingleDetailFragment.newInstance(recording));
    }

    /**
     * Open the movie detail page by id.
     */
    public void showVodMovieDetailPage(String vodId) {
        if (TextUtils.isEmpty(vodId)) {
            Log.w(TAG, "Cannot open movie detail page without valid vod id.");
            return;
        }
        replaceContentFragment(VodSingleDetailFragment.newInstance(vodId));
    }

    /**
     * Open the movie detail page by vod item reference.
     */
    public void showVodMovieDetailPage(VodItem vodItem) {
        if (vodItem == null) {
            Log.w(TAG, "Cannot open movie detail page without valid vod item.");
            return;
        }
        replaceContentFragment(VodSingleDetailFragment.newInstance(vodItem));
    }

    /**
     * Open the tv series detail page by id.
     */
    public void showTvSeriesDetailPage(String seriesId) {
        if (TextUtils.isEmpty(seriesId)) {
            Log.w(TAG, "Cannot open program series page without valid series id");
            return;
        }
        replaceContentFragment(ProgramSeriesDetailFragment.getInstance(seriesId));
    }

    /**
     * Navigate to the tv episode details screen.
     *
     * @param episode to show
     */
    public void showTvEpisodeDetailPage(Broadcast episode) {
        if (episode == null) {
            Log.w(TAG, "Cannot open tv episode page without valid episode item");
            return;
        }

        replaceContentFragment(ProgramEpisodeDetailFragment.getInstance(episode, true, false));
    }

    /**
     * Navigate to the tv series details screen.
     *
     * @param episode   part of the series
     * @param smooth    transition to the series
     * @param focusLost transition to the series
     */
    public void showTvSeriesDetailPageForEpisode(Broadcast episode,
                                                 boolean smooth,
                                                 boolean focusLost) {
        if (episode == null) {
            Log.w(TAG, "Cannot open tv series page without valid episode item");
            return;
        }

        replaceContentFragment(ProgramSeriesDetailFragment.getInstance(episode, smooth, focusLost));
    }

    /**
     * Open the tv series detail page by data.
     */
    public void showTvSeriesDetailPage(CompleteTvSeries<Broadcast> series) {
        if (series == null) {
            Log.w(TAG, "Cannot open program series page without valid series item");
            return;
        }
        replaceContentFragment(ProgramSeriesDetailFragment.getInstance(series));
    }

    /**
     * Open the tv recording series detail page by id.
     */
    public void showRecordingSeriesDetailPage(String seriesId) {
        if (TextUtils.isEmpty(seriesId)) {
            Log.w(TAG, "Cannot open recording series page without valid series id");
            return;
        }
        replaceContentFragment(RecordingSeriesDetailFragment.newInstance(seriesId));
    }

    /**
     * Open the tv recording series detail page by data.
     */
    public void showRecordingSeriesDetailPage(CompleteTvSeries<Recording> series) {
        if (series == null) {
            Log.w(TAG, "Cannot open recording series page without valid series item");
            return;
        }
        replaceContentFragment(RecordingSeriesDetailFragment.newInstance(series));
    }

    /**
     * Open the vod series detail page by id.
     */
    public void showVodSeriesDetailPage(String seriesId) {
        if (TextUtils.isEmpty(seriesId)) {
            Log.w(TAG, "Cannot open vod series page without valid series id");
            return;
        }

        replaceContentFragment(VodSeriesDetailFragment.getInstance(seriesId));
    }

    /**
     * Navigate to the vod series details screen.
     *
     * @param episode part of the series
     */
    public void showVodSeriesDetailPageForEpisode(VodItem episode) {
        if (episode == null) {
            Log.w(TAG, "Cannot open vod series page without valid episode item");
            return;
        }

        replaceContentFragment(VodSeriesDetailFragment.getInstance(episode));
    }

    /**
     * Navigate to the player screen with the specific item.
     * Shows the right player based on the play option type.
     */
    public void showPlayer(PlayOption playOption) {
        switch (playOption.getType()) {
            case LIVE:
                BroadcastPlayOption liveOption = (BroadcastPlayOption) playOption;
                // Live playback reopens by channel id, so the specific broadcast in the option is
                // not passed on.
                showLivePlayer(liveOption.getBroadcast().getChannelId());
                break;

            case REPLAY_TIME_SHIFT_RESUME:
            case REPLAY_TIME_SHIFT:
                // The time-shift cases set the cast time-shift flag and then fall through to the
                // shared replay player path.
                ChromecastUtils.Companion.setTimeShift(true);
                // no break here.
            case REPLAY:
            case REPLAY_RESUME:
                showReplayPlayer(((BroadcastPlayOption) playOption).getBroadcast());
                break;

            case RECORDING:
            case RECORDING_RESUME:
                showRecordingPlayer(((BroadcastPlayOption) playOption).getBroadcast());
                break;

            case RENTED:
            case BOUGHT:
            case INCLUDED:
                VodPlayOption vodOption = (VodPlayOption) playOption;
                showVodPlayer(vodOption.getVodItem(), vodOption.getVariant());
                break;
        }

        dismissSnackbar();
    }

    /**
     * Play the live stream of a specified channel.
     *
     * @param channel The channel to play.
     */
    public void showLivePlayer(TvChannel channel) {
        replaceContentFragment(LivePlayerFragment.newInstance(channel), true, false);
        dismissSnackbar();
    }

    /**
     * Play the live stream of a specified channel.
     *
     * @param channelId The id of the channel to play.
     */
    public void showLivePlayer(String channelId) {
        showLivePlayer(channelId, false);
    }

    /**
     * Play the live stream of a specified channel.
     *
     * @param channelId The id of the channel to play.
     */
    public void showLivePlayer(String channelId, boolean isStartOver) {
        replaceContentFragment(LivePlayerFragment.newInstance(channelId, isStartOver), true, false);
        dismissSnackbar();
    }

    /**
     * Play the recording video of the specified broadcast.
     *
     * @param recording The recording to play.
     */
    public void showRecordingPlayer(Broadcast recording) {
        if (recording == null) {
            Log.w(TAG, "Cannot show recording player without valid recording item.");
            return;
        }

        replaceContentFragment(RecordingPlayerFragment.newInstance(recording), true, false);
        dismissSnackbar();
    }

    /**
     * Play the recording video of the specified broadcast.
     *
     * @param recordingId The id of the recording to be played.
     */
    public void showRecordingPlayer(String recordingId) {
        if (recordingId == null) {
            Log.w(TAG, "Cannot show recording player without valid recording item.");
            return;
        }

        replaceContentFragment(RecordingPlayerFragment.newInstance(recordingId), true, false);
        dismissSnackbar();
    }

    /**
     * Play the replay video of the specified broadcast.
     *
     * @param broadcast The broadcast to play.
     */
    public void showReplayPlayer(Broadcast broadcast) {
        if (broadcast == null) {
            Log.w(TAG, "Cannot show replay player without valid broadcast.");
            return;
        }

        replaceContentFragment(ReplayPlayerFragment.newInstance(broadcast), true, false);
        dismissSnackbar();
    }

    /**
     * Play the video of the specified broadcast.
     *
     * @param broadcastId The id of the broadcast id.
     */
    public void showReplayPlayer(String broadcastId) {
        if (broadcastId == null) {
            Log.w(TAG, "Cannot show replay player without valid broadcast.");
            return;
        }

        replaceContentFragment(ReplayPlayerFragment.newInstance(broadcastId), true, false);
        dismissSnackbar();
    }

    /**
     * Play the trailer of the specified vod item and variant.
     *
     * @param vod     The vod to be played.
     * @param variant The variant of the vod to be played.
     */
    public void showTrailerPlayer(VodItem vod, VodVariant variant) {
        if (vod == null || variant == null) {
            Log.w(TAG, "Cannot show trailer player without valid vod items.");
            return;
        }
        replaceContentFragment(TrailerPlayerFragment.newInstance(vod, variant), true, false);
        dismissSnackbar();
    }

    /**
     * Play the trailer of the specified vod item and variant.
     *
     * @param vodId The id of the vod to be played.
     */
    public void showTrailerPlayer(String vodId) {
        if (vodId == null) {
            Log.w(TAG, "Cannot show trailer player without valid vod items.");
            return;
        }
        replaceContentFragment(TrailerPlayerFragment.newInstance(vodId), true, false);
        dismissSnackbar();
    }

    /**
     * Play a vod video.
     *
     * @param vod     The vod to be played.
     * @param variant The variant of the vod to be played.
     */
    public void showVodPlayer(VodItem vod, VodVariant variant) {
        if (vod == null || variant == null) {
            Log.w(TAG, "Cannot show vod player without valid vod items.");
            return;
        }
        replaceContentFragment(VodPlayerFragment.newInstance(vod, variant), true, false);
        dismissSnackbar();
    }

    /**
     * Play a vod video.
     *
     * @param vodId The vod id to be played.
     */
    public void showVodPlayer(String vodId) {
        if (vodId == null) {
            Log.w(TAG, "Cannot show vod player without valid vod items.");
            return;
        }
        replaceContentFragment(VodPlayerFragment.newInstance(vodId), true, false);
        dismissSnackbar();
    }

    /**
     * Navigate to the dynamic page.
     *
     * @param config The page to show.
     */
    public void showNavigationFragment(PageConfig config) {
        if (config == null) {
            Log.w(TAG, "Cannot show dynamic page without valid page config");
            return;
        }

        replaceContentFragment(ModularNavigationFragment.newInstance(config));
    }

    /**
     * Navigate to the sub page fragment.
     *
     * @param subPageConfig The sub page configuration.
     */
    public void showSubPageFragment(PageConfig subPageConfig) {
        showSubPageFragment(subPageConfig, "", 0);
    }

    /**
     * Navigate to the sub page fragment.
     *
     * @param config    The sub page configuration.
     * @param pageName  The name of the page to track for analytics.
     * @param parentPosition Index of the parent item clicked to open the sub page.
     */
    public void showSubPageFragment(PageConfig config, String pageName, int parentPosition) {
        if (config == null) {
            Log.w(TAG, "Cannot show dynamic page without valid page config");
            return;
        }

        String pageId = config.getId();

        // If page id not defined in the config yet,
        // used the pageName for screen analytics.
        if (TextUtils.isEmpty(pageId)) {
            Log.pageView(pageName);
            pageId = pageName;
        }

        BaseFragment fragment;
        // These two page ids have their own screens; every other id opens the generic modular sub
        // page.
        if (pageId.equals("RECORDINGS")) {
            fragment = RecordingsFragment.newInstance(config, pageName, parentPosition);
        } else if (pageId.equals("MY_WORLD_SELFSERVICE_PAGE")) {
            fragment = SelfServiceFragment.newInstance(config, pageName, parentPosition);
        } else {
            fragment = ModularSubPageFragment.newInstance(config, pageName, parentPosition);
        }

        replaceContentFragment(fragment);
    }

    /**
     * Navigate to the dynamic page.
     *
     * @param config The page to show.
     */
    public void showNavigationFragment(MenuItemConfig config) {
        if (config == null) {
            Log.w(TAG, "Cannot show dynamic page without valid menu item config");
            return;
        }

        replaceContentFragment(ModularNavigationFragment.newInstance(config));
    }

    /**
     * Open the sub-menu fragment using the configurations.
     *
     * @param config        The main menu configuration.
     * @param subMenuConfig The sub menu configuration.
     */
    public void showSubmenuFragment(MenuItemConfig config, MenuItemConfig subMenuConfig) {
        if (config == null) {
            Log.w(TAG, "Cannot show dynamic page without valid menu item config");
            return;
        }

        replaceContentFragment(ModularSubMenuNavigationFragment.newInstance(config, subMenuConfig));
    }

    /**
     * Open the search screen with the specified query.
     */
    public void showSearch(String searchTerm) {
        SearchFragment searchFragment = SearchFragment.newInstance(searchTerm);
        BaseFragment actualFragment = getContentFragment();
        // A new search from the search screen replaces it without a new back stack entry, so back
        // does not walk through each earlier query.
        replaceContentFragment(searchFragment, actualFragment == null || !actualFragment.TAG.equalsIgnoreCase(searchFragment.TAG));
        Log.pageView(PAGE_NAME_SEARCH);
    }

    /**
     * Open the description page for the given content item.
     *
     * @param item The content item for which we want to view the description.
     */
    public void showDescriptionPage(ContentItem item) {
        showDialog(DescriptionPageFragment.newInstance(item));
    }

    /**
     * @return The main activity instance.
     */
    public MainActivity getActivity() {
        return activity;
    }

    /**
     * Show the splash screenw with logo and loading.
     */
    public void showSplashScreen() {
        splashToHome.start();
        // The splash screen is kept off the back stack so that back never returns to it.
        replaceContentFragment(SplashScreenFragment.newInstance(), false);
    }

    /**
     * @return True if the application is in offline mode.
     */
    @Override
    public boolean isOfflineMode() {
        return activity.isOfflineMode();
    }

    /**
     * To remove an existing fragment from FragmentManager
     */
    public void removeFragment(Fragment fragment) {
        // Removal only happens when more than one entry is on the stack, so the last screen is
        // never removed.
        if (DeviceUtils.isForeground(getActivity()) && getBackStackCount() > 1) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Notify the user that a general error occurred.
     */
    public void showGenericError() {
        showGenericError((Integer) null, null);
    }

    /**
     * Notify the user that a general error occurred.
     *
     * @param listener Listener to execute before dialog close.
     */
    public void showGenericError(GenericErrorDialog.RetryListener listener) {
        showGenericError((Integer) null, listener);
    }

    /**
     * Notify the user that a general error occurred.
     *
     * @param ex The error that occurred.
     */
    public void showGenericError(Throwable ex) {
        showGenericError(ex, null);
    }

    /**
     * Notify the user that a general error occurred.
     *
     * @param ex       The error that occurred.
     * @param listener Listener to execute before dialog close.
     */
    public void showGenericError(Throwable ex, GenericErrorDialog.RetryListener listener) {
        if (ex instanceof BackendException) {
            // Only backend exceptions carry an error code shown in the dialog; other errors show
            // the dialog with an empty code.
            showGenericError(Integer.valueOf(((BackendException) ex).getErrorCode()), listener);
        } else {
            showGenericError((Integer) null, listener);
        }
    }

    /**
     * Show generic error dialog with the details of the error code if such is available.
     *
     * @param errorCode The error code to show.
     * @param listener  Listener to execute before dialog close.
     */
    private void showGenericError(Integer errorCode, GenericErrorDialog.RetryListener listener) {
        // Do not show error dialog in offline mode.
        if (!getActivity().isOfflineMode()) {
            showDialog(
                    GenericErrorDialog.newInstance(
                            "ERR_GENERIC_TITLE",
                            "ERR_GENERIC_BODY",
                            errorCode != null ? String.valueOf(errorCode) : "",
                            listener,
                            true,
                            true,
                            null
                    )
            );
        }
    }

    /**
     * @return Error dialog which will be shown in case of backend error.
     */
    private GenericErrorDialog makeBackendErrorDialog(Integer errorCode, GenericErrorDialog.RetryListener listener) {
        // Do not show error dialog in offline mode.
        if (!getActivity().isOfflineMode()) {
            Drawable icon = ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.ic_backend_down, null);
            return GenericErrorDialog.newInstance(
                    "ERR_BACKEND_SERVICE_DOWN_TITLE",
                    "ERR_BACKEND_SERVICE_DOWN_BODY",
                    errorCode != null ? String.valueOf(errorCode) : "",
                    listener,
                    true,
                    false,
                    icon
            );
        }
        return null;
    }

    /**
     * Display the failed backend error dialog.
     */
    public void showBackendErrorDialog() {
        // The flag is cleared before showing so the same pending error is not shown twice; the
        // forced check that follows lets the health listener dismiss the dialog once the backend
        // is back.
        if (isBackendError) {
            isBackendError = false;
            showDialog(backendErrorDialog);
            backendHealthChecker.triggerCheck(true);
        }
    }

    /**
     * @return error dialog which will be shown in case of Konto endpoint error.
     */
    private GenericErrorDialog makeKontoErrorDialog(Integer errorCode, GenericErrorDialog.RetryListener listener) {
        // Do not show error dialog in offline mode.
        if (!getActivity().isOfflineMode()) {
            Drawable icon = ResourcesCompat.getDrawable(getActivity().getApplicationContext().getResources(), R.drawable.ic_authorization_down, null);
            return GenericErrorDialog.newInstance(
                    "ERR_AUTORIZATION_SERVICE_DOWN_TITLE",
                    "ERR_AUTORIZATION_SERVICE_DOWN_BODY",
                    errorCode != null ? String.valueOf(errorCode) : "",
                    listener,
                    true,
                    false,
                    icon
            );
        }
        return null;
    }

    /**
     * Display failed Konto endpoint error dialog.
     */
    public void showAuthorizationErrorDialog() {
        if (isKontoError) {
            isKontoError = false;
            showDialog(kontoErrorDialog);
            kontoHealthChecker.triggerCheck(true);
        }
    }


    /**
     * Display a dialog to notify the user
     * that the application cannot be used anymore
     */
    public void showTimeBombDialog() {
        // Added to the activity rather than to the content fragment, so the next screen (sign-in,
        // home) does not remove it.
        clearDialog(true);
        fragmentManager.beginTransaction().add(NoButtonsDialog.newInstance("ALERT_TIMEBOMB_TITLE",
                "ALERT_TIMEBOMB_BODY"), TAG_DIALOG_FRAGMENTS).commitAllowingStateLoss();
    }

    /**
     * Display a dialog to notify the user
     * that application is in maintenance mode
     */
    public void showMaintenanceModeDialog(String message) {
        // Added to the activity like the time bomb dialog, so the sign-in screen shown next does
        // not remove it.
        clearDialog(true);
        fragmentManager.beginTransaction().add(NoButtonsDialog.newInstance("ALERT_MAINTENANCE_TITLE",
                "ALERT_MAINTENANCE_BODY", message), TAG_DIALOG_FRAGMENTS).commitAllowingStateLoss();
    }

    /**
     * Notify the user that the application is not available on the device.
     */
    public void showAppNotAvailableDialog() {
        showDialog(NoButtonsDialog.newInstance("The app is unavailable"));
    }

    /**
     * Display a dialog to notify the user
     * that authorization failed while logging in.
     */
    public void showLoginError() {
        showDialog(LoginAlertDialog.newInstance());
    }

    public void showLogoutAlert() {
        showDialog(LogoutAlertDialog.newInstance());
    }

    /**
     * Display the binge watching time limit dialog.
     *
     * @param positiveListener Call on positive button click.
     * @param negativeListener Call on negative button click.
     */
    public void showBingeWatchingTimeLimitDialog(BaseButtonDialog.ButtonClickListener positiveListener, BaseButtonDialog.ButtonClickListener negativeListener) {
        // The binge-watching dialog is given 60000 ms, one minute.
        showDialog(BingeWatchingTimeLimitDialog.newInstance(positiveListener, negativeListener, 60000L));
    }

    /**
     * Display a dialog to ask a question from the user.
     *
     * @param title    The title of the dialog.
     * @param body     The body of the dialog.
     * @param listener The listener which will be notified when confirmed click occurred.
     */
    public void showQuestionDialog(String title, String body, BaseButtonDialog.ButtonClickListener listener) {
        showDialog(QuestionDialog.newInstance(title, body, listener));
    }

    /**
     * Display a dialog to ask a question from the user.
     *
     * @param title    The title of the dialog.
     * @param body     The body of the dialog.
     * @param listener The listener which will be notified when confirmed click occurred.
     */
    public void showDeleteRecordingsDialog(String title, String body, BaseButtonDialog.ButtonClickListener listener) {
        showDialog(DeleteRecordingsDialog.newInstance(title, body, listener));
    }

    /**
     * Display a dialog that notifies the user that the requested service is not available.
     */
    public void showNoProductDialog() {
        AlertDialog errorDialog = ErrorDialog.newInstance(
                "NOTIFICATION_NO_PRODUCTS_TITLE",
                "NOTIFICATION_NO_PRODUCTS_BODY",
                null,
                "CANCEL_BUTTON",
                "button_cancel"
        );
        errorDialog.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onDismiss(BaseDialogFragment fragment) {
                // Closing the no-product dialog also leaves the current screen.
                popBackStack();
            }
        });
        showDialog(errorDialog);
    }

    /**
     * Display a dialog to notify the user there is no internet connection available.
     *
     * @param isDismissCancelable      If the dialog can be closed with the back button.
     * @param isInternetAvailableCheck Flag which will notify if the dialog
     *                                 has been requested by the user(startup no internet error hidden dialog) or internet error.
     */
    public AlertDialog showNoInternetAlert(boolean isDismissCancelable, boolean isInternetAvailableCheck) {
        SoftInternetChecker.Companion.updateCheckingSpeed();
        NoInternetAlertDialog noInternetAlertDialog = NoInternetAlertDialog.newInstance(
                getActivity().getApplicationContext(),
                isDismissCancelable,
                isInternetAvailableCheck
        );
        // The backend error dialog reference is cleared so the next failed health check builds a
        // new one instead of treating the old one as still shown.
        backendErrorDialog = null;
        showDialog(noInternetAlertDialog);
        dismissSnackbar();

        return noInternetAlertDialog;
    }

    /**
     * Displays 'No internet available' SnackBar message.
     */
    public void showNoInternetSnackbar() {
        if (!canDisplaySnackbar()) {
            return;
        }

        BaseFragment actualFragment = getContentFragment();
        if (actualFragment instanceof SearchFragment) {
            DeviceUtils.hideKeyboard(getActivity());
        }

        activity.showSnackbar(
                Components.get(Translator.class).get("ERR_NO_INTERNET_NOTIFICATION"),
                activity.getResources().getColor(R.color.failed_red),
                false,
                SoftInternetChecker.Companion::updateCheckingSpeed
        );
    }

    /**
     * Displays 'Connection restored' SnackBar message.
     */
    public boolean showHasInternetSnackbar(boolean force) {
        // The restored message is shown only if the current snackbar is the translated no-internet
        // text, unless forced; the method always returns true.
        if (SnackBarIndicator.Companion.getCurrentMessage().equals(Components.get(Translator.class).get("ERR_NO_INTERNET_NOTIFICATION"))
                || force) {
            activity.showSnackbar(Components.get(Translator.class).get("ERR_CONNECTION_RESTORED_NOTIFICATION"),
                    activity.getResources().getColor(R.color.success_green),
                    true);
        }
        return true;
    }

    /**
     * Removes actual SnackBar.
     */
    public void dismissSnackbar() {
        activity.dismissSnackBar();
    }

    /**
     * Check if snackBar message can be displayed.
     * The message is disabled while the player, splash or a dialog screen is visible.
     *
     * @return True if actual screen enabled snackBar message.
     */
    private boolean canDisplaySnackbar() {
        BaseFragment actualFragment = getContentFragment();
        // Snackbars are suppressed over players, the splash screen and any visible dialog.
        return !(actualFragment instanceof ContentPlayerFragment
                || actualFragment instanceof SplashScreenFragment
                || getVisibleDialog() != null);
    }

    /**
     * Open sign out device dialog
     * @param deviceId device id to remove.
     * @param listener to close dialog
     */
    public AlertDialog showSignOutDeviceAlert(String deviceId, BaseDialogFragment.DialogListener listener) {
        SignOutDeviceDialog signOutDeviceDialog = SignOutDeviceDialog.Companion.newInstance(deviceId, listener);
        showDialog(signOutDeviceDialog);
        return signOutDeviceDialog;
    }

    /**
     * Open sign out failed dialog
     * @param deviceId device id which failed to remove.
     * @param listener to close dialog
     */
    public AlertDialog showSignedOutFailedAlert(String deviceId, BaseDialogFragment.DialogListener listener) {
        SignOutFailedDialog signedOutFailedDialog = SignOutFailedDialog.Companion.newInstance(deviceId, listener);
        showDialog(signedOutFailedDialog);
        return signedOutFailedDialog;
    }

    /**
     * Open device limit reached dialog
     */
    public AlertDialog showDeviceLimitReachedAlert() {
        DeviceLimitReachedDialog deviceLimitReachedDialog = DeviceLimitReachedDialog.Companion.newInstance();
        showDialog(deviceLimitReachedDialog);
        return deviceLimitReachedDialog;
    }

    /**
     * Open remove all devices dialog
     */
    public AlertDialog showRemoveAllDevicesAlert() {
        RemoveAllDevicesDialog removeAllDevicesDialog = RemoveAllDevicesDialog.Companion.newInstance();
        showDialog(removeAllDevicesDialog);
        return removeAllDevicesDialog;
    }

    /**
     * Open signed out dialog
     */
    public AlertDialog showSignedOutAlert() {
        // Reset orientation before going Home
        tv.caldelio.threeready.ui.generic.helper.DeviceUtils.requestDefaultOrientation(activity);

        showHome();
        final SignedOutDialog signedOutDialog = SignedOutDialog.Companion.newInstance();
        // The dialog is posted with a delay because showHome has just queued a back stack clear
        // and a fragment replace; showing it at once would attach it to the content fragment that
        // is about to be replaced and would be lost with it.
        runDelayed(() -> showDialog(signedOutDialog));
        return signedOutDialog;
    }

    /**
     * Open take over stream dialog
     */
    public AlertDialog showTakeOverStreamAlert(String deviceName, BaseDialogFragment.DialogListener listener) {
        TakeOverStreamDialog takeOverStreamDialog = TakeOverStreamDialog.Companion.newInstance(deviceName, listener);
        showDialog(takeOverStreamDialog);
        return takeOverStreamDialog;
    }

    /**
     * Open take over stream failed dialog
     */
    public AlertDialog showTakeOverStreamFailedAlert(String deviceName, BaseDialogFragment.DialogListener listener) {
        StreamTakeOverFailedDialog takeOverFailedDialog = StreamTakeOverFailedDialog.Companion.newInstance(deviceName, listener);
        showDialog(takeOverFailedDialog);
        return takeOverFailedDialog;
    }

    /**
     * Open stream was take over dialog
     */
    public AlertDialog showStreamWasTakenOverAlert(String deviceName) {
        // A takeover dialog that is already visible is not stacked again.
        if (getVisibleDialog() instanceof StreamWasTakenOverDialog) {
            return null;
        }

        // Try to stop video if we are in optimized pip mod
        if (PIPUtils.Outside.Companion.isInPipMode()) {
            Components.get(PlaybackManager.class).stop();

            // Show drop alert after pip mod closure
            PIPUtils.Outside.Companion.setShowStreamWasTakenOverWhileInPiP(true);
            return null;
        }

        final StreamWasTakenOverDialog streamWasTakenOverDialog = StreamWasTakenOverDialog.Companion.newInstance(deviceName);
        runDelayed(() -> showDialog(streamWasTakenOverDialog));
        return streamWasTakenOverDialog;
    }


    /**
     * Open stream limit reached dialog
     */
    public AlertDialog showStreamLimitReachedAlert(ElisaRegisteredDrmDevicesInfo deviceInfo) {
        // A limit dialog that is already visible is not shown again; null is returned in that
        // case.
        if (getVisibleDialog() instanceof StreamLimitReachedDialog) {
            return null;
        }

        final StreamLimitReachedDialog streamLimitReachedDialog = StreamLimitReachedDialog.Companion.newInstance(deviceInfo);
        runDelayed(() -> showDialog(streamLimitReachedDialog));
        return streamLimitReachedDialog;
    }

    /**
     * Open unknown device dialog
     */
    public AlertDialog showUnknownDeviceAlert() {
        final UnknownDeviceDialog unknownDeviceDialog = UnknownDeviceDialog.Companion.newInstance();
        runDelayed(() -> showDialog(unknownDeviceDialog));
        return unknownDeviceDialog;
    }

    /**
     * Execute runnable after predefined amount of time.
     *
     * @param runnable Executable of unit, used to post delayed.
     */
    private void runDelayed(Runnable runnable) {
        // Every delayed dialog waits the same 300 ms, so a dialog requested right after a screen
        // change is shown only once that change has settled; the Handler is bound to the calling
        // thread's looper, so callers must be on a looper thread (normally the main one).
        new Handler().postDelayed(runnable, 300);
    }

    /**
     * Display a dialog if it isn't null.
     */
    public void showDialog(BaseDialogFragment dialog) {
        if (dialog == null) {
            return;
        }

        // Adding a fragment after the state is saved would be lost on restore, so the dialog is
        // dropped instead of being queued.
        if (!DeviceUtils.isForeground(getActivity()) || fragmentManager.isStateSaved()) {
            return;
        }

        BaseDialogFragment actualDialog = getVisibleDialog();
        // A lower-priority dialog never replaces a higher-priority one that is still visible; an
        // equal or higher priority replaces it.
        if (actualDialog != null && dialog.getPriority() < actualDialog.getPriority()) {
            return;
        }

        // Any existing dialog is dismissed even if it is not cancelable, so at most one dialog
        // uses the shared tag at a time.
        clearDialog(true);
        if (getContentFragment() != null) {
            clearDialog(getContentFragment().getChildFragmentManager(), true);
        }

        // Attach the dialog to the content fragment when there is one.
        if (getContentFragment() != null) {
            // Dialogs attached to the content fragment's child manager are removed along with that
            // fragment when the screen is replaced.
            getContentFragment().getChildFragmentManager().beginTransaction().add(dialog, TAG_DIALOG_FRAGMENTS).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().add(dialog, TAG_DIALOG_FRAGMENTS).commitAllowingStateLoss();
        }
    }

    /**
     * @return The visible dialog fragment.
     */
    public BaseDialogFragment getDialogFragment() {
        // This only searches the activity-level manager, so a dialog added to the content
        // fragment's child manager is not found here; the cast assumes every fragment under this
        // tag is a BaseDialogFragment.
        BaseDialogFragment dialog = (BaseDialogFragment) fragmentManager.findFragmentByTag(TAG_DIALOG_FRAGMENTS);
        if (dialog != null && dialog.isAdded() && !dialog.isDismissed()) {
            return dialog;
        }
        return null;
    }

    /**
     * @return The visible dialog fragment, in the content fragment's child manager or the
     * activity-level manager.
     */
    public BaseDialogFragment getVisibleDialog() {
        // The content fragment's child manager is searched first, then the activity-level
        // manager; the cast assumes every fragment under this tag is a BaseDialogFragment.
        BaseFragment contentFragment = getContentFragment();
        BaseDialogFragment dialog = contentFragment != null
                ? (BaseDialogFragment) contentFragment.getChildFragmentManager().findFragmentByTag(TAG_DIALOG_FRAGMENTS)
                : null;
        if (dialog != null && dialog.isAdded() && !dialog.isDismissed()) {
            return dialog;
        }
        return getDialogFragment();
    }

    /**
     * Dismiss the dialog fragment's.
     *
     * @param force If the dialogs shall be force cleaned.
     */
    public void clearDialog(boolean force) {
        clearDialog(fragmentManager, force);
    }

    /**
     * Dismiss the dialog fragment found in the given manager.
     */
    private void clearDialog(FragmentManager manager, boolean force) {
        BaseDialogFragment baseGeneralDialog = (BaseDialogFragment) manager.findFragmentByTag(TAG_DIALOG_FRAGMENTS);
        if (baseGeneralDialog != null) {
            // Without force, only cancelable dialogs are dismissed.
            if (baseGeneralDialog.isCancelable() || force) {
                baseGeneralDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Show the rent option page for the given vod item.
     *
     * @param vodItem         The vod item to show the rent option for.
     * @param playAfterPurchase True if it should play video after purchase
     */
    public void showRentOptionPage(VodItem vodItem, boolean playAfterPurchase) {
        if (vodItem == null) {
            Log.w(TAG, "Cannot open rent option without valid vod item.");
            return;
        }
        replaceContentFragment(RentOptionPageFragment.newInstance(vodItem, playAfterPurchase));
    }

    /**
     * Show the purchase option page for the given vod item.
     *
     * @param vodItem  The vod item to show the purchase option for.
     * @param isPurchaseFlow True if it is from purchase flow otherwise false in case of detail page
     */
    public void showBuyOptionPage(VodItem vodItem, boolean isPurchaseFlow) {
        if (vodItem == null) {
            Log.w(TAG, "Cannot open buy option without valid vod item.");
            return;
        }
        replaceContentFragment(BuyOptionPageFragment.newInstance(vodItem, isPurchaseFlow));
    }

    /**
     * Show the subscription page action.
     *
     * @param subscription The subscription to show the details for.
     * @param isPurchaseFlow True if it is from purchase flow otherwise false in case of detail page
     */
    public void showSubscriptionPage(SubscriptionOption subscription, boolean isPurchaseFlow) {
        replaceContentFragment(SubscriptionPageFragment.newInstance(subscription, isPurchaseFlow));
    }

    /**
     * Show the Service Selection screen for a VOD.
     *
     * @param vod The vod to access.
     */
    public void showServiceSelectionPage(VodItem vod) {
        replaceContentFragment(ServiceSelectionPageFragment.newInstance(vod));
    }

    /**
     * Show the Service Selection screen for a TvChannel.
     *
     * @param channel            The tv channel to access.
     * @param timeMachineEnabled If the time machine feature is unlocked.
     */
    public void showServiceSelectionPage(TvChannel channel, boolean timeMachineEnabled) {
        replaceContentFragment(ServiceSelectionPageFragment.newInstance(channel, timeMachineEnabled));
    }

    /**
     * Show the Service Selection screen for a Broadcast.
     *
     * @param broadcast          The broadcast to access.
     * @param timeMachineEnabled If the time machine feature is unlocked.
     */
    public void showServiceSelectionPage(Broadcast broadcast, boolean timeMachineEnabled) {
        Log.d(TAG, "Show service selection page for broadcast. Package TimeMachinePlus " + timeMachineEnabled);
        replaceContentFragment(ServiceSelectionPageFragment.newInstance(broadcast, timeMachineEnabled));
    }

    /**
     * Navigate to the settings screen.
     */
    public void showSettings() {
        replaceContentFragment(SettingsMainFragment.newInstance());
        Log.pageView(PAGE_NAME_SETTINGS);
    }

    /**
     * Navigate to a sub settings page.
     *
     * @param fragmentClass The fragment class of the sub page.
     */
    public void showSettingsPage(Class fragmentClass) {
        try {
            replaceContentFragment(
                    (BaseFragment) fragmentClass.newInstance(),
                    true,
                    R.anim.slide_in,
                    R.anim.slide_out,
                    R.anim.pop_slide_in,
                    R.anim.pop_slide_out,
                    false,
                    true
            );
        } catch (IllegalAccessException | InstantiationException e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Show the pin code dialog.
     *
     * @param successCallback Listener invoked on success.
     */
    public void showPinDialog(BasePinDialog.OnPinSuccessCallback successCallback) {
        showDialog(PinDialog.newInstance(successCallback));
    }

    /**
     * Show the change purchase pin code dialog.
     *
     * @param successCallback Listener invoked on success.
     * @param title           The description of the change pin code.
     */
    public void showChangePurchasePinDialog(BasePinDialog.OnPinSuccessCallback successCallback, String title) {
        showDialog(ChangePinDialog.newInstance(successCallback, title));
    }

    /**
     * Show the play options screen
     *
     * @param broadcast The broadcast dta used to access different options.
     */
    public void showPlayOptionScreen(Broadcast broadcast) {
        showDialog(PlayOptionScreen.newInstance(broadcast));
    }

    @Override
    public void showLoginScreen(OnFinishedListener callback, boolean isAdditionalAccount) {
    }

    /**
     * Show the mini controller for cast playback.
     */
    public void showMiniControl() {
        activity.showMiniControl();
    }

    /**
     * Hide the mini controller for cast playback.
     */
    public void hideMiniControl() {
        activity.hideMiniControl();
    }
}
