/*
 * Fills the app-wide Components registry when the process starts, then installs a global RxJava
 * error handler. onCreate lets the Android base class set up first, then registers one instance of
 * each shared service. Most services receive the application context, and several data handlers
 * are wired to a network proxy, plus a local cache for TV and user account. The logger is
 * initialized partway through, right after the event handler and its two reporters are registered.
 * The RxJava handler is installed last, so errors RxJava cannot deliver while these constructors
 * run still get RxJava's default treatment.
 */
package tv.caldelio.threeready.app;

import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.model.AppVersion;
import tv.caldelio.threeready.api.generic.receiver.internet.PingInternetStateReceiver;
import tv.caldelio.threeready.api.healthCheck.BackendHealthChecker;
import tv.caldelio.threeready.api.healthCheck.KontoHealthChecker;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.cache.tv.TvCacheImpl;
import tv.caldelio.threeready.cache.user.UserAccountCacheImpl;
import tv.caldelio.threeready.data.elisa.config.ConfigProxyElisa;
import tv.caldelio.threeready.data.elisa.config.model.local.FontStyleistElisa;
import tv.caldelio.threeready.data.elisa.health_check.HealthCheckProxyElisa;
import tv.caldelio.threeready.data.elisa.logger.DebugInstantReporter;
import tv.caldelio.threeready.data.elisa.logger.FirebaseReporter;
import tv.caldelio.threeready.data.elisa.pvr.PvrProxyElisa;
import tv.caldelio.threeready.data.elisa.retrofit.RetrofitAdapterElisa;
import tv.caldelio.threeready.data.elisa.search.SearchProxyElisa;
import tv.caldelio.threeready.data.elisa.streaming.StreamingProxyElisa;
import tv.caldelio.threeready.data.elisa.tv.TvProxyElisa;
import tv.caldelio.threeready.data.elisa.user.account.UserAccountProxyImpl;
import tv.caldelio.threeready.data.elisa.vod.VodProxyElisa;
import tv.caldelio.threeready.handler.HealthCheckHandlerImpl;
import tv.caldelio.threeready.handler.PvrHandlerImpl;
import tv.caldelio.threeready.handler.SearchHandlerImpl;
import tv.caldelio.threeready.handler.StreamingHandlerImpl;
import tv.caldelio.threeready.handler.VodHandlerImpl;
import tv.caldelio.threeready.handler.config.ConfigHandlerImp;
import tv.caldelio.threeready.handler.logger.EventHandlerImpl;
import tv.caldelio.threeready.handler.modular.ModuleDataSourceResolverImp;
import tv.caldelio.threeready.handler.sharedpref.SharedPreferencesHandlerImpl;
import tv.caldelio.threeready.handler.tv.TvHandlerImpl;
import tv.caldelio.threeready.handler.user.UserAccountHandlerImpl;
import tv.caldelio.threeready.playback.elisa.drm.ElisaDrmDeviceInformation;
import tv.caldelio.threeready.playback.elisa.drm.handler.DrmHandlerImpl;
import tv.caldelio.threeready.ui.elisa.startup.StartupStepCreatorElisa;
import tv.caldelio.threeready.ui.elisa.startup.app.auth.AppAuthServiceManager;
import tv.caldelio.threeready.ui.generic.KpiMeasurements;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;

/**
 * Base application class to handle the current application specific logic. (analytics etc...)
 *
 */
public class App extends BuildTypeApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        registerComponents();
        initRxJava();
    }

    private void registerComponents() {
        // AppVersion is implemented as a lambda, so each lookup returns the version name compiled
        // into BuildConfig.
        Components.registerInstance((AppVersion) () -> BuildConfig.VERSION_NAME);
        FirebaseReporter firebaseReporter = new FirebaseReporter<>(this);
        DebugInstantReporter debugReporter = new DebugInstantReporter();
        // List.of gives a fixed, unmodifiable list, so the set and order of reporters are settled
        // here and neither can be null.
        Components.registerInstance(new EventHandlerImpl(this, List.of(firebaseReporter, debugReporter)));
        initLogger();
        Components.registerInstance(new PingInternetStateReceiver(this));
        Components.registerInstance(new BackendHealthChecker());
        Components.registerInstance(new KontoHealthChecker());
        // The tablet check runs once here, so the DRM device information keeps the same value for
        // the life of the process.
        Components.registerInstance(new ElisaDrmDeviceInformation(this, DeviceUtils.isTablet(this)));
        Components.registerInstance(new RetrofitAdapterElisa(this));

        // The TV and user-account handlers each take a cache and a proxy; the handlers below take
        // only a proxy or only the context.
        Components.registerInstance(new TvHandlerImpl(
                new TvCacheImpl(this),
                new TvProxyElisa(this))
        );

        Components.registerInstance(new VodHandlerImpl(new VodProxyElisa(this)));
        Components.registerInstance(new SearchHandlerImpl(new SearchProxyElisa(this)));
        Components.registerInstance(new ConfigHandlerImp(new ConfigProxyElisa(this)));
        Components.registerInstance(new UserAccountHandlerImpl(
                new UserAccountCacheImpl(this),
                new UserAccountProxyImpl(App.this))
        );
        Components.registerInstance(new StreamingHandlerImpl(new StreamingProxyElisa(this)));
        Components.registerInstance(new SharedPreferencesHandlerImpl(this));
        Components.registerInstance(new DrmHandlerImpl(this));
        Components.registerInstance(new PvrHandlerImpl(new PvrProxyElisa(this)));
        Components.registerInstance(new HealthCheckHandlerImpl(new HealthCheckProxyElisa()));
        Components.registerInstance(new FontStyleistElisa());
        Components.registerInstance(new Translator());
        Components.registerInstance(new ModuleDataSourceResolverImp());
        Components.registerInstance(new StartupStepCreatorElisa());
        Components.registerInstance(new AppAuthServiceManager());
        Components.registerInstance(new KpiMeasurements());
    }

    /**
     * Protected so a subclass can replace the logger setup; it is called from inside
     * registerComponents, not directly from onCreate.
     */
    protected void initLogger() {
        Log.init(this, Log.Level.Verbose, Log.Level.Error);
    }

    /**
     * Installs the global RxJava error handler, which ignores IO and interrupt errors
     * and rethrows any other error.
     */
    private void initRxJava() {
        // Called for errors RxJava cannot route to a subscriber, for example after it was
        // disposed; an UndeliverableException is unwrapped first so the checks below see the real
        // cause.
        RxJavaPlugins.setErrorHandler(ex -> {
            if (ex instanceof UndeliverableException) {
                ex = ex.getCause();
            }

            // The instanceof check also matches subclasses, so any IO failure that arrives after a
            // stream was cancelled is dropped silently.
            if (ex instanceof IOException) {
                return;
            }

            // Thread interruptions, which can follow disposal of work running on a scheduler
            // thread, are dropped as well.
            if (ex instanceof InterruptedException) {
                return;
            }

            // Anything else is rethrown wrapped, with the original as its cause; RxJava then
            // passes it to the thread's uncaught exception handler, which normally ends the
            // process.
            throw new Exception(ex);
        });
    }
}
