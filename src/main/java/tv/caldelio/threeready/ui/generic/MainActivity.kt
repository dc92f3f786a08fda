/*
 * Acts as the main screen shell: onCreate binds the toolbar, menu, snackbar, cast button and mini
 * control views, and later callbacks (onLayoutConfigLoaded, onFontConfigsLoaded,
 * onApiConfigLoaded) style them, wire cast sessions and create the playback manager and
 * ElisaNpawWrapper. Navigation goes through a Navigator that subclasses may replace, and through a
 * StartupFlow that onStart starts, onStop stops and restartFlow rebuilds. onResume restarts that
 * flow when the stored UI update time is older than the configured interval. Internet changes
 * reach a listener that is added in onStart and removed in onStop; wasOffline and
 * offlineModeDialog decide whether it shows a snackbar, an offline dialog or a connection failure
 * for playback. Push notification extras become detail page navigation once startup has completed.
 */
package tv.caldelio.threeready.ui.generic

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager

import com.devs.vectorchildfinder.VectorChildFinder
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.firebase.crashlytics.internal.common.CommonUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.atomic.AtomicBoolean

import tv.caldelio.lib.di.Components
import tv.caldelio.lib.di.Components.get
import tv.caldelio.lib.di.Components.getOrNull
import tv.caldelio.lib.di.Components.registerInstance
import tv.caldelio.threeready.api.config.model.ApiConfig
import tv.caldelio.threeready.api.config.model.ContentConfig
import tv.caldelio.threeready.api.config.model.LayoutConfig
import tv.caldelio.threeready.api.config.model.local.FontType
import tv.caldelio.threeready.api.config.model.local.MiscellaneousSettings
import tv.caldelio.threeready.api.generic.helper.ColorUtils
import tv.caldelio.threeready.api.generic.helper.DeviceUtils
import tv.caldelio.threeready.api.generic.helper.RxUtils
import tv.caldelio.threeready.api.generic.receiver.internet.InternetStateReceiver
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler
import tv.caldelio.threeready.api.kpi.ElisaNpawWrapper
import tv.caldelio.threeready.api.logger.Event
import tv.caldelio.threeready.api.logger.Log
import tv.caldelio.threeready.api.logger.TAG
import tv.caldelio.threeready.api.logger.events.ApplicationDetail
import tv.caldelio.threeready.api.logger.events.ApplicationEvent
import tv.caldelio.threeready.api.notification.ChangeNotifier
import tv.caldelio.threeready.playback.generic.PlaybackManager
import tv.caldelio.threeready.playback.generic.contract.FailureReason
import tv.caldelio.threeready.playback.generic.contract.PlaybackAction
import tv.caldelio.threeready.playback.generic.results.VagueFailure
import tv.caldelio.threeready.ui.ConfigUpdateWorker
import tv.caldelio.threeready.ui.R
import tv.caldelio.threeready.ui.chromecast.CastButton
import tv.caldelio.threeready.ui.chromecast.ChromeCastListener
import tv.caldelio.threeready.ui.chromecast.ElisaCastChannel
import tv.caldelio.threeready.ui.generic.dialog.AlertDialog
import tv.caldelio.threeready.ui.generic.fragment.ContentPlayerFragment
import tv.caldelio.threeready.ui.generic.helper.ChromecastUtils
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils as UiDeviceUtils
import tv.caldelio.threeready.ui.generic.helper.NetworkConnectivityUtils
import tv.caldelio.threeready.ui.generic.helper.SnackBarIndicator
import tv.caldelio.threeready.ui.generic.helper.ViewUtils
import tv.caldelio.threeready.ui.generic.plugin.ReportPlugin
import tv.caldelio.threeready.ui.generic.view.FontTextView
import tv.caldelio.threeready.ui.generic.view.menu.view.MainMenu
import tv.caldelio.threeready.ui.internet.SoftInternetChecker
import tv.caldelio.threeready.ui.push_notification.NotificationUtils
import tv.caldelio.threeready.ui.settings.SettingsAccountDropdown
import tv.caldelio.threeready.ui.startup.StartupFlow

/**
 * Main application activity, just decides on which fragment to show.
 */
abstract class MainActivity : AppCompatActivity() {
    /**
     * Resolved from the component registry when the activity object is constructed, before
     * onCreate, so an InternetStateReceiver must already be registered by then; the activity adds
     * and removes its own listener in onStart and onStop.
     */
    private val internetStateReceiver = get(InternetStateReceiver::class.java)

    /**
     * Replaced by restartFlow, so the instance that the lifecycle starts and stops is always the
     * current one.
     */
    private lateinit var startupFlow: StartupFlow
    /**
     * Intent whose extras openFromPushNotification reads; it stays null until onNewIntent stores
     * one or openFromPushNotification falls back to the launch intent.
     */
    private var pushNotificationIntent: Intent? = null

    /**
     * Created in initPlaybackManager, which runs from onLayoutConfigLoaded, so it is null until
     * the layout config has been applied; every use is a safe call.
     */
    private var playbackManager: PlaybackManager? = null

    /**
     * Set by initNavigator during onCreate; all uses are safe calls, so if an override leaves it
     * null the navigation calls do nothing.
     */
    @JvmField
    protected var navigator: Navigator? = null

    /**
     * Handler for handling if an user goes offline.
     */
    val offlineErrorHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set to true by the first offline event, and cleared only by an online event that arrives
     * while the app is in the foreground.
     */
    private val wasOffline = AtomicBoolean()

    /**
     * Flag indicates offline mode
     */
    fun isOfflineMode() = wasOffline.get()

    /**
     * Bound in onCreate; setUpCastButton reapplies its visibility on every onResume, and
     * onLayoutConfigLoaded refreshes its route.
     */
    private lateinit var castButton: CastButton
    /**
     * Kept so that the previous dropdown can be dismissed before a new one opens.
     */
    private var accountDropdown: SettingsAccountDropdown? = null

    lateinit var mainMenu: MainMenu
    private lateinit var mainRoot: FrameLayout
    /**
     * Bound in onCreate and exposed to subclasses; it is never inflated here.
     */
    @JvmField
    protected var videoSurfaceStub: ViewStub? = null
    /**
     * Target view for showSnackbar and dismissSnackBar.
     */
    private lateinit var bottomSnackBarIndicator: FontTextView

    /**
     * The app bar with search and user button.
     */
    lateinit var toolbar: Toolbar
    lateinit var appLogo: ImageView
    var playerBackground: View? = null
    private lateinit var userIcon: ImageView
    private lateinit var searchIcon: ImageView

    lateinit var miniControl: FrameLayout
    lateinit var miniControlBackground: ImageView
    lateinit var miniControlTitle: FontTextView
    lateinit var miniControlSubtitle: FontTextView
    lateinit var miniControlButton: ImageView
    /**
     * Non-null while the offline alert is active. This makes successive offline events be ignored,
     * and it makes the next foreground online event dismiss the alert and run a backend check.
     */
    private var offlineModeDialog: AlertDialog? = null

    /**
     * Kept so that connectCastChannel can unregister it before it registers a replacement.
     */
    private var chromeCastListener: ChromeCastListener? = null
    /**
     * Kept so that repeated onLayoutConfigLoaded calls replace the listener instead of stacking
     * new ones, and so that onDestroy can remove it.
     */
    private var castStateListener: CastStateListener? = null
    /**
     * Subscription for the UI update time read started in onResume; it is disposed at the start of
     * each onResume and in onDestroy.
     */
    private var timestampDisposable: Disposable? = null
    /**
     * Taken from ApiConfig in onApiConfigLoaded and added to millisecond timestamps in onResume;
     * the initial value 0 disables the restart check.
     */
    private var uiUpdateInterval: Long = 0L
    /**
     * Changed only through setSignedIn; the onResume restart check runs only while it is true.
     */
    private var signedIn = false

    /**
     * On Android 13 and later, it launches the system POST_NOTIFICATIONS request only when the
     * permission is neither granted nor in the rationale state. It is called from onCreate, where
     * registering an activity result launcher is still allowed.
     */
    private fun askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) {
                // FCM SDK (and your app) can post notifications.
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            } else {
                // Directly ask for the permission
                registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->  }.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Update the UI when the layout config is loaded.
     */
    fun onLayoutConfigLoaded(context: Context) {
        // Must run after onCreate, because it reads lateinit views bound there. Each call also
        // creates and registers a new ElisaNpawWrapper and a new playback manager at its end.
        val layoutConfig = get(LayoutConfig::class.java)

        // playerBackground can be null, so the root background is set only when that view exists;
        // mainRoot is colored separately below.
        playerBackground?.rootView?.setBackgroundColor(layoutConfig.backgroundColor)
        window?.statusBarColor = layoutConfig.backgroundColor
        window?.navigationBarColor = layoutConfig.backgroundColor

        // Apply the right colors for the icons in the toolbar.
        ViewUtils.changeDrawableFillColor(
            VectorChildFinder(context, R.drawable.ico_search, searchIcon).findPathByName("search"),
            layoutConfig.iconColor
        )
        // Load app image icon
        val profileUrl = R.drawable.ico_profile.toString()
        ViewUtils.loadImage(profileUrl, userIcon)

        // All cast wiring is skipped when no cast context is available; the mini control text
        // colors below are still applied.
        ChromecastUtils.getCastContext(context)?.let { castContext ->
            // Connect to cast channel
            connectCastChannel(castContext)
            castButton.refreshRoute()

            // Removes the listener from an earlier call before adding a new one, so only one
            // CastStateListener stays registered on this context.
            castStateListener?.let { castContext.removeCastStateListener(it) }
            castStateListener = CastStateListener { state ->
                if (state == CastState.CONNECTED)
                    // On CONNECTED, the channel and the media client callback are rebuilt for the
                    // new session. Any other state clears the stored cast update, swallowing
                    // errors, and hides the mini control.
                    connectCastChannel(castContext)
                else {
                    // Destroy cast channel
                    get(SharedPreferencesHandler::class.java).saveCastUpdate(null)
                        .onErrorComplete()
                        .subscribe()

                    // Hide mini control
                    hideMiniControl()

                }
            }.also { castContext.addCastStateListener(it) }

            // Toggles the session that is current at click time, not the one present when the
            // listener was set; a missing session or media client only logs an error.
            miniControlButton.setOnClickListener { _ ->
                val currentCastSession = castContext.sessionManager.currentCastSession
                if (currentCastSession == null) {
                    Log.e(TAG, "Failed to perform play/pause. currentCastSession is null.")
                    return@setOnClickListener
                }

                val remoteMediaClient = currentCastSession.remoteMediaClient
                if (remoteMediaClient == null) {
                    Log.e(TAG, "Failed to perform play/pause. remoteMediaClient is null.")
                    return@setOnClickListener
                }

                // Pause/Play
                val mediaStatus = remoteMediaClient.mediaStatus
                // A null media status, or any state other than PLAYING such as paused, buffering
                // or idle, leads to play().
                if (mediaStatus?.playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                    remoteMediaClient.pause()
                } else {
                    remoteMediaClient.play()
                }

                // Report
                Log.event(Event(ApplicationEvent.ButtonClick).apply {
                    // Logged with the same ButtonClick event as the search icon; the track id
                    // tells the two apart.
                    addDetail(ApplicationDetail.TrackId, "button_mini_control")
                })
            }
        }

        miniControlTitle.setTextColor(layoutConfig.fontColor)
        // The subtitle uses the font color, with 0.7f passed as the transparency factor.
        miniControlSubtitle.setTextColor(ColorUtils.applyTransparencyToColor(layoutConfig.fontColor, 0.7f))
        mainRoot.setBackgroundColor(get(LayoutConfig::class.java).backgroundColor)

        // The ElisaNpawWrapper and the playback manager are created only here, after the colors
        // and cast wiring have been applied.
        initNpawWrapper()
        initPlaybackManager()
    }

    /**
     * Handle configuration changes.
     * Switches between TV and tablet layout during configuration change.
     * Changes the orientation to avoid activity recreation.
     * Android will automatically choose the right layout based on screen size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // In picture-in-picture the change is only logged, so a PiP resize does not trigger the
        // tablet check or an orientation reset.
        if (isInPictureInPictureMode) {
            android.util.Log.d(TAG, "PiP mode active. No need to update configuration.")
        } else {
            handleConfigurationChange(newConfig)
        }
    }

    private fun handleConfigurationChange(newConfig: Configuration) {
        // Acts only when screenSizeChange reports a change for the new smallest width. The
        // orientation is recomputed only if the current request is USER or PORTRAIT, and any other
        // requested orientation is left as it was.
        if (UiDeviceUtils.screenSizeChange(newConfig.smallestScreenWidthDp)) {
            UiDeviceUtils.enforceIsTabletCheck(this)
            if (requestedOrientation == SCREEN_ORIENTATION_USER ||
                requestedOrientation == SCREEN_ORIENTATION_PORTRAIT
            ) {
                requestedOrientation = UiDeviceUtils.getRequestedOrientationForDevice(this)
            }
        }
    }

    /**
     * Called when font configs are loaded to apply the fonts of the mini control.
     */
    fun onFontConfigsLoaded() {
        miniControlTitle.setFontType(FontType.EXTRA_BOLD)
        miniControlSubtitle.setFontType(FontType.REGULAR)
    }

    /**
     * Called when API configs are loaded to get the UI update time
     */
    fun onApiConfigLoaded() {
        //Create backgroung worker to check periodicly the config delta api
        val workRequest = ConfigUpdateWorker.createWorkRequest(get(ApiConfig::class.java).configUpdateInterval)
        // REPLACE cancels any pending work under the same unique name before it enqueues the new
        // request, so repeated calls keep one update chain that uses the latest interval.
        WorkManager.getInstance(this)
                .enqueueUniqueWork(ConfigUpdateWorker.TAG, ExistingWorkPolicy.REPLACE, workRequest)
        // From now on onResume can restart the flow, as long as the user is signed in and this
        // value is not 0.
        uiUpdateInterval = get(ApiConfig::class.java).uiUpdateInterval
    }

    fun setSignedIn(isSignedIn: Boolean) {
        signedIn = isSignedIn
    }

    /**
     * Connects to cast channel with current session manager and message received callback.
     */
    private fun connectCastChannel(castContext: CastContext): Unit {
        Log.d(TAG, "Creating cast channel")

        // A new channel is created on every call and is registered for its own namespace on the
        // current session.
        val channel = ElisaCastChannel()
        // Any exception from the cast calls is logged and not rethrown, so a cast failure does not
        // interrupt onLayoutConfigLoaded or the state listener.
        try {
            val currentCastSession = castContext.sessionManager.currentCastSession
            if (currentCastSession != null) {
                currentCastSession.setMessageReceivedCallbacks(channel.namespace, channel)
                val remoteMediaClient = currentCastSession.remoteMediaClient
                if (remoteMediaClient != null) {
                    // Unregistering the previous listener first means that repeated calls on the
                    // same client leave a single ChromeCastListener registered.
                    chromeCastListener?.let { remoteMediaClient.unregisterCallback(it) }
                    val listener = ChromeCastListener(this.applicationContext)
                    chromeCastListener = listener
                    remoteMediaClient.registerCallback(listener)
                } else {
                    Log.e(TAG, "Cannot register ChromeCastListener. RemoteMediaClient is null.")
                }
            } else {
                Log.w(TAG, "Cannot create cast channel. CurrentCastSession is null.")
            }
        } catch (exception: Exception) {
            // Catch the exception as chromecast lib is coming from Google
            Log.e(TAG, "Failed to create cast channel", exception)
        }
    }

    /**
     * Create and init to the playback manager.
     */
    private fun initPlaybackManager() {
        // The plugin gets the manager and is registered as its callback, then the manager's
        // onCreate runs, and only after that is the manager published in the registry.
        val reportPlugin = ReportPlugin()
        playbackManager = createPlaybackManager(reportPlugin).also { playbackManager ->
            reportPlugin.setPlaybackManager(playbackManager)
            playbackManager.registerCallback(reportPlugin)
            playbackManager.onCreate()
            registerInstance(playbackManager)
        }
    }

    /**
     * Instantiate an application specific playback manager.
     * @param reportPlugin The report plugin to register on the playback manager.
     */
    protected abstract fun createPlaybackManager(reportPlugin: ReportPlugin): PlaybackManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // The device orientation is requested first, then the layout is inflated, and every view
        // property is bound before super.onCreate runs.
        requestedOrientation = UiDeviceUtils.getRequestedOrientationForDevice(this)
        setContentView(R.layout.main)

        mainRoot = findViewById(R.id.main_root)
        videoSurfaceStub = findViewById(R.id.video_surface)
        mainMenu = findViewById(R.id.main_menu_view)
        bottomSnackBarIndicator = findViewById(R.id.bottom_snackbar_indicator)
        toolbar = findViewById(R.id.toolbar)
        appLogo = findViewById(R.id.app_logo)
        playerBackground = findViewById(R.id.player_background)

        // Receiver for changes in network
        internetStateReceiver.onCreate()

        castButton = findViewById(R.id.cast)
        setUpCastButton(castButton)

        miniControl = findViewById(R.id.mini_control)
        miniControlBackground = findViewById(R.id.mini_control_background)
        miniControlTitle = findViewById(R.id.mini_control_title)
        miniControlSubtitle = findViewById(R.id.mini_control_subtitle)
        miniControlButton = findViewById(R.id.mini_control_button)

        // The Navigator is created before the StartupFlow and before super.onCreate; subclasses
        // can override initNavigator to supply their own.
        initNavigator()

        // Built here but started only in onStart.
        startupFlow = StartupFlow()

        // User
        userIcon = findViewById<ImageView>(R.id.user).apply {
            setOnClickListener {
                accountDropdown?.dismiss()
                // Any open dropdown is dismissed first, so only one is shown; the new one is
                // centered on the user icon.
                accountDropdown = SettingsAccountDropdown(this@MainActivity).also {
                    it.showAtLocation(userIcon, Gravity.CENTER, 0, 0)
                }
            }
        }

        // Search
        searchIcon = findViewById<ImageView>(R.id.search).apply {
            setOnClickListener {
                // Opens search with a null argument, then logs the click.
                navigator?.showSearch(null)
                // Report start search.
                Log.event(Event(ApplicationEvent.ButtonClick).apply {
                    addDetail(ApplicationDetail.TrackId, "button_search")
                })
            }
        }

        // When a saved state exists but no ContentConfig is registered, super.onCreate receives
        // null, so the framework restores no fragments from the bundle.
        if (savedInstanceState != null && getOrNull(ContentConfig::class.java) == null) {
            super.onCreate(null)
        } else {
            super.onCreate(savedInstanceState)
        }

        // This listener is unregistered in onDestroy; the notification permission prompt comes
        // last.
        NetworkConnectivityUtils.registerNetworkConnectivityListener(this)
        askNotificationPermission()
    }

    private fun initNpawWrapper() {
        // The !! throws a NullPointerException when MiscellaneousSettings has no npawAccountCode,
        // so that value must be present before onLayoutConfigLoaded runs.
        registerInstance(
            ElisaNpawWrapper(
                get(MiscellaneousSettings::class.java).npawAccountCode!!,
                this
            )
        )
    }

    /**
     * Handle processing push notifications.
     * Can open different content pages based on the push notification data.
     * If not the startup is not finished yet the page opening might be delayed.
     */
    fun openFromPushNotification() {
        // Falls back to the launch intent only when neither onNewIntent nor an earlier call has
        // stored an intent.
        if (pushNotificationIntent == null) {
            pushNotificationIntent = intent
        }

        // Nothing happens when the intent has no extras. Because run is inline, the returns inside
        // it leave openFromPushNotification itself.
        pushNotificationIntent?.extras?.run {
            val assetId = getString("assetId")
            val assetType = getString("assetType")

            // blockingGet waits on the calling thread for the stored flag. Before startup
            // completes, the method returns without marking the intent, so a later call can still
            // handle it.
            if (!Components.get(SharedPreferencesHandler::class.java).startupCompleted.blockingGet()) {
                return
            }

            // An intent that is already marked as processed is skipped, so the same push does not
            // navigate twice.
            if (NotificationUtils.isNotificationProcessed(pushNotificationIntent)) {
                Log.d(TAG, "Ignore message in openFromPushNotification: Already processed")
                return
            }

            // Both extras must be present; otherwise home is shown and the intent is not marked as
            // processed.
            if (assetId != null && assetType != null) {
                // For example, the assetId "a~dotb" becomes the id "a.b".
                val id = assetId.replace("~dot", ".")
                // An unknown assetType opens home, but the intent is still marked as processed.
                when (assetType) {
                    "movie" -> navigator?.showVodMovieDetailPage(id)
                    "program" -> navigator?.showProgramDetailPage(id)
                    "recording" -> navigator?.showRecordingDetailPage(id)
                    "series" -> navigator?.showVodSeriesDetailPage(id)
                    "tvSeries" -> navigator?.showTvSeriesDetailPage(id)
                    else -> navigator?.showHome()
                }
                NotificationUtils.setNotificationProcessed(pushNotificationIntent, true)
                // The marked intent becomes the activity's intent, so getIntent carries the
                // processed flag from now on.
                intent = pushNotificationIntent
            } else {
                navigator?.showHome()
            }
        }
    }

    fun setUpCastButton(castButton: MediaRouteButton) {
        // Visibility follows the enabled state, and only an enabled button is wired to the cast
        // framework.
        if (castButton.isEnabled) {
            castButton.visibility = View.VISIBLE
            CastButtonFactory.setUpMediaRouteButton(applicationContext, castButton)
        } else {
            castButton.visibility = View.GONE
        }
    }

    /**
     * Initialize the navigation.
     */
    protected open fun initNavigator() {
        // Registered in the component registry so that other components can look the navigator up.
        navigator = Navigator(this).also {
            registerInstance(it)
        }
    }

    /**
     * Restart the startup flow.
     */
    fun restartFlow() {
        // The old flow is stopped before a new flow is created and started.
        mainMenu.clear()
        startupFlow.onStop()
        startupFlow = StartupFlow()
        startupFlow.onStart()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Acts only on gaining focus: the action bar is hidden while a ContentPlayerFragment is
        // the content fragment, and it is shown for any other fragment or for none.
        if (hasFocus) {
            val currentFragment = navigator?.contentFragment
            if (currentFragment is ContentPlayerFragment<*>) {
                UiDeviceUtils.hideActionBar(this)
            } else {
                UiDeviceUtils.showActionBar(this)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        internetStateReceiver.addStateChangedListener(internetStateChangedListener)

        // On a rooted device only the not-available dialog is shown: the startup flow is not
        // started and AppStart is not logged. The internet listener and the soft checker start in
        // both cases.
        if (CommonUtils.isRooted()) {
            navigator?.showAppNotAvailableDialog()
        } else {
            startupFlow.onStart()
            Log.event(ApplicationEvent.AppStart)
        }
        SoftInternetChecker.start()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so that openFromPushNotification reads the new extras instead of the launch
        // intent's.
        pushNotificationIntent = intent
        openFromPushNotification()
    }

    override fun onStop() {
        super.onStop()
        startupFlow.onStop()
        SoftInternetChecker.stop()

        // The listener added in onStart is removed here and added again on the next start.
        internetStateReceiver.removeStateChangedListener(internetStateChangedListener)
        Log.event(ApplicationEvent.AppStop)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tears down what onCreate and onLayoutConfigLoaded set up; the cast state listener is
        // removed only if a cast context can still be obtained.
        playbackManager?.onDestroy()
        getOrNull(ElisaNpawWrapper::class.java)?.destroy()
        ChangeNotifier.onDestroy()
        navigator?.cancelBackendCheck()
        navigator?.cancelKontoCheck()
        RxUtils.disposeSafely(timestampDisposable)
        castStateListener?.let { ChromecastUtils.getCastContext(this)?.removeCastStateListener(it) }

        NetworkConnectivityUtils.unregisterNetworkConnectivityListener(this)
    }

    override fun onResume() {
        super.onResume()
        setUpCastButton(castButton)
        // Any read left over from a previous resume is cancelled before a new one starts.
        RxUtils.disposeSafely(timestampDisposable)

        // Handle ui update
        if (uiUpdateInterval != 0L && signedIn) {
            // The stored time is read on the io scheduler and handled on the main thread.
            val sharedPreferencesHandler = get(SharedPreferencesHandler::class.java)
            sharedPreferencesHandler.lastUiUpdateTime
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<Long> {
                        override fun onSubscribe(disposable: Disposable) {
                            // Stored so that the next onResume or onDestroy can cancel this read.
                            timestampDisposable = disposable
                        }
                        override fun onSuccess(timestamp: Long) {
                            val currentTimeMs = System.currentTimeMillis()
                            // Example: last update at 1000000, interval 600000 and now 1700000
                            // gives 1600000 <= 1700000, so the flow restarts; at now 1500000 it
                            // does not. An exactly equal sum also restarts.
                            if (timestamp + uiUpdateInterval <= currentTimeMs) {

                                //If timestamp is older by the ui_update_interval then do a restart and update the timestamp
                                //to avoid back to back reset in case of back nav
                                restartFlow()

                                //Set the current timestamp
                                sharedPreferencesHandler.setLastUiUpdateTime(currentTimeMs).subscribe()
                            }
                        }
                        override fun onError(e: Throwable) {
                            // A failed read only logs an error, and no restart happens.
                            Log.e(TAG, "Could not retrieve last ui update time.", e)
                        }
                    })
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Let the current content fragment handle the back press first.
        val currentFragment = navigator?.contentFragment
        // The content fragment handles the back press first, and a true result consumes it.
        if (currentFragment != null && currentFragment.onBackPressed()) {
            return
        }

        // With at most one back stack entry, or no navigator (counted as 0), the activity
        // finishes.
        if ((navigator?.backStackCount ?: 0) <= 1) {
            finish()
        } else {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    override fun onUserInteraction() {
        // Forwarded to the content fragment before the framework handles it.
        navigator?.contentFragment?.onUserInteraction()
        super.onUserInteraction()
    }

    fun showMenu(show: Boolean) {
        mainMenu.visibility = if (show) View.VISIBLE else View.GONE
        // The snackbar is placed relative to the menu, so its position is recalculated each time
        // the menu is shown or hidden.
        SnackBarIndicator.recalculatePosition(mainMenu)
    }

    fun showMiniControl() {
        miniControl.visibility = View.VISIBLE
    }

    fun hideMiniControl() {
        miniControl.visibility = View.GONE
    }

    /**
     * Reads the current flow, so after restartFlow it reports the new flow's state.
     */
    fun isStartupFinished() = startupFlow.isStartupFinished

    /**
     * Listens to internet connection changes and updates the offline dialog,
     * the snackbars and the playback accordingly.
     */
    private val internetStateChangedListener = object : InternetStateReceiver.OnStateChangedListener {
        // state is true when online. The content fragment is told about the change only while the
        // app is in the foreground.
        override fun onStateChanged(state: Boolean, isSoftCheck: Boolean, closePageOnNoInternetDismiss: Boolean) {
            val baseContentFragment = navigator?.contentFragment
            if (baseContentFragment != null && DeviceUtils.isForeground(applicationContext)) {
                baseContentFragment.onInternetAvailable(state)
            }

            if (state) {
                // Because of &&, getAndSet runs only in the foreground, so a background online
                // event leaves wasOffline true and recovery waits for a later online event.
                if (DeviceUtils.isForeground(applicationContext) && wasOffline.getAndSet(false)) {
                    // With an offline dialog showing, it is dismissed and a backend check runs;
                    // without one, a player fragment is resumed. In both cases
                    // showHasInternetSnackbar is called with false.
                    if (offlineModeDialog != null) {
                        resetOfflineDialog()
                        navigator?.backendCheck()
                    } else if (baseContentFragment is ContentPlayerFragment<*>) {
                        baseContentFragment.onResume()
                    }
                    navigator?.showHasInternetSnackbar(false)
                }
            } else {
                // The first offline event sets wasOffline and falls through, and later ones are
                // ignored only while the dialog exists. A player fragment gets a ConnectionFailure
                // for Start; other foreground screens get a snackbar on a soft check or the dialog
                // on a hard one.
                if (wasOffline.getAndSet(true) && offlineModeDialog != null) {
                    // Ignore  successive offline events
                } else if (baseContentFragment is ContentPlayerFragment<*>) {
                    playbackManager?.offerCommandResult(
                        VagueFailure(
                            null,
                            FailureReason.ConnectionFailure,
                            PlaybackAction.Start
                        )
                    )
                } else if (offlineModeDialog == null && DeviceUtils.isForeground(applicationContext)) {
                    if (isSoftCheck) {
                        navigator?.showNoInternetSnackbar()
                    } else {
                        setOfflineDialog(true, closePageOnNoInternetDismiss)
                    }
                }
            }
        }

        override fun onInternetChecked(
            isAvailable: Boolean,
            isSoftCheck: Boolean,
            closePageOnNoInternetDismiss: Boolean
        ) {
            // Only a positive check asks the navigator to show the backend and authorization error
            // dialogs.
            if (isAvailable) {
                navigator?.showBackendErrorDialog()
                navigator?.showAuthorizationErrorDialog()
            }
        }
    }

    /**
     * Closes the offline dialog if it's showing.
     */
    fun resetOfflineDialog() {
        // An IllegalStateException from dismiss is ignored, so the reference is cleared either
        // way.
        try {
            offlineModeDialog?.dismiss()
        } catch (exception: IllegalStateException) { }
        offlineModeDialog = null
    }

    /**
     * This is an UI notification to show the user that the app is in offline mode.
     * Show a dialog that the application is currently offline.
     */
    fun setOfflineDialog(canDismiss: Boolean, closePageOnDismiss: Boolean): AlertDialog? {
        // resetOfflineError sets offlineModeDialog to null, so a new alert is requested on every
        // call; the result is null when there is no navigator.
        resetOfflineError()
        if (offlineModeDialog == null) {
            offlineModeDialog = navigator?.showNoInternetAlert(canDismiss, closePageOnDismiss)
        }
        return offlineModeDialog
    }

    /**
     * Shows a snackbar with the given message at the bottom of the screen.
     */
    @JvmOverloads
    fun showSnackbar(message: String, colorRes: Int, autoDismissWithTimeout: Boolean, executeWhenDisplayed: Runnable? = null) {
        // subscribeOn runs the call on the main thread and onErrorComplete swallows any error, so
        // callers get no exception.
        Completable.fromCallable {
            SnackBarIndicator.show(
                bottomSnackBarIndicator,
                message,
                colorRes,
                ViewUtils.dpToPx(this, resources.getDimension(R.dimen.snackbar_height)),
                mainMenu,
                autoDismissWithTimeout,
                executeWhenDisplayed
            )
            true
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .onErrorComplete().subscribe()
    }

    fun dismissSnackBar() {
        // Runs on the main thread the same way as showSnackbar, with errors swallowed.
        Completable.fromCallable {
            SnackBarIndicator.dismiss(bottomSnackBarIndicator)
            true
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .onErrorComplete().subscribe()
    }

    /**
     * Show the solid or transparent toolbar based on the users scroll state.
     */
    fun updateScrolledToTop(isScrolledToTop: Boolean) {
        // Being scrolled to the top maps to show=false, and updateToolbarState then passes !show
        // to the animation.
        updateToolbarState(!isScrolledToTop)
    }

    private fun updateToolbarState(show: Boolean) {
        // If the color can't be read from the config file fall back on the default tools background color.
        val layoutConfig = getOrNull(LayoutConfig::class.java)
        // Uses the tools_background_color resource when no LayoutConfig is registered yet.
        val toolsColor = layoutConfig?.backgroundColor
                ?: resources.getColor(R.color.tools_background_color, null)
        ViewUtils.animateBackgroundColor(
                toolbar, Color.TRANSPARENT, toolsColor, !show, 200)
    }

    /**
     * Removes all pending offline error messages and closes the offline dialog.
     */
    fun resetOfflineError() {
        // Passing null removes every callback and message pending on offlineErrorHandler before
        // the dialog is closed.
        offlineErrorHandler.removeCallbacksAndMessages(null)
        resetOfflineDialog()
    }
}
