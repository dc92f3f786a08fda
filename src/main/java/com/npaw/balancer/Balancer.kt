/*
 * Routes an app's media HTTP traffic through a balancing layer. An OkHttp interceptor spots
 * manifest requests and fetches per-manifest Settings from a remote decision API through Retrofit.
 * It then hands eligible video, audio, subtitle or manifest requests, when their host is an active
 * CDN host or whitelisted, to ProviderLoader. Settings live in a StateFlow that intercept reads
 * once per request; reloads run on a supervised coroutine scope, or block the OkHttp thread for
 * signed manifests. Each successful reload updates core common variables, diagnostics,
 * StatsCollector, ProviderLoader and every provider factory. A per-manifest timestamp map
 * throttles repeat decision calls, and destroy() turns interception off before tearing components
 * down.
 */
package com.npaw.balancer

import android.content.Context
import android.os.SystemClock
import com.npaw.balancer.analytics.BalancerAdapter
import com.npaw.balancer.diagnostics.BalancerDiagnostics
import com.npaw.balancer.models.api.ApiInterface
import com.npaw.balancer.models.api.DynamicRules
import com.npaw.balancer.models.api.Settings
import com.npaw.balancer.models.api.SwitchingMethod
import com.npaw.balancer.models.stats.BalancerStats
import com.npaw.balancer.providers.CdnProviderFactory
import com.npaw.balancer.providers.P2pProviderFactory
import com.npaw.balancer.providers.ProviderFactory
import com.npaw.balancer.providers.ProviderLoader
import com.npaw.balancer.stats.BalancerOkHttpEventListener
import com.npaw.balancer.stats.BalancerStatsProvider
import com.npaw.balancer.stats.StatsCollector
import com.npaw.balancer.utils.extensions.Log.balancer
import com.npaw.balancer.utils.extensions.MOSHI
import com.npaw.balancer.utils.extensions.createBalancerApiOkHttpClient
import com.npaw.balancer.utils.extensions.isAudio
import com.npaw.balancer.utils.extensions.isManifest
import com.npaw.balancer.utils.extensions.isManifestSpecialDelimiters
import com.npaw.balancer.utils.extensions.isSubtitles
import com.npaw.balancer.utils.extensions.isVideo
import com.npaw.balancer.utils.network.CompositeEventListener
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.NpawCore
import com.npaw.shared.diagnostics.DiagnosticOptions
import com.npaw.shared.extensions.Log
import java.util.regex.PatternSyntaxException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Several default parameters read earlier ones (options.isDev, okHttpClient, statsCollector,
 * balancerApiOkHttpClient, npawEndpoint), and Kotlin evaluates defaults left to right, so
 * reordering the parameters changes what they can see. providerFactories is built once here and
 * shared by the HTTP clients, diagnostics, ProviderLoader and the reload path.
 */
class Balancer(
    val accountCode: String,
    override val options: BalancerOptions,
    val context: Context,
    defaultDiagnosticOptions: DiagnosticOptions,
    okHttpClient: OkHttpClient = OkHttpClient(),
    coreAnalytics: NpawCore,
    eventConsumer: EventConsumer,
    httpMethod: HttpMethod,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    internal val statsCollector: StatsCollector = StatsCollector(),
    private val npawEndpoint: String = if (options.isDev) "https://test.balancer.example/" else "https://balancer.example/",
    private val balancerApiOkHttpClient: OkHttpClient = okHttpClient.createBalancerApiOkHttpClient(),
    private val providerFactories: List<ProviderFactory> = buildProviderFactories(
        accountCode,
        options,
        context,
        statsCollector,
        coreAnalytics,
        balancerApiOkHttpClient,
        npawEndpoint
    ),
) : BalancerStatsProvider {

    /**
     * Keeps the app's base client together with a derived client that sends every request through
     * this Balancer. The derived client is rebuilt whenever the base client is replaced.
     */
    inner class OkHttpClientProvider(initialClient: OkHttpClient) {
        /**
         * This is what Balancer.client returns; only the okHttpClient setter may replace it, which
         * keeps the two in step.
         */
        var balancerClient = initialClient.buildBalancerClient()
            private set
        var okHttpClient = initialClient
            set(value) {
                // The derived client is built from the new value before the field is stored, so it
                // never wraps a stale base client.
                balancerClient = value.buildBalancerClient()
                field = value
            }

        /**
         * Adds an interceptor that defers to Balancer.intercept. It also chains the client's
         * existing event listener factory with a stats listener fed by providerFactories, so the
         * client's own listener keeps working.
         */
        private fun OkHttpClient.buildBalancerClient(): OkHttpClient {
            return newBuilder()
                .addInterceptor(Interceptor { chain -> this@Balancer.intercept(chain) })
                .eventListenerFactory(
                    CompositeEventListener.Factory(
                        listOf(
                            this.eventListenerFactory,
                            BalancerOkHttpEventListener.Factory(providerFactories)
                        )
                    )
                )
                .build()
        }
    }

    /**
     * Once true, intercept passes every request straight through and destroy() returns early.
     */
    private var destroyed = false
    private val okHttpClientProvider: OkHttpClientProvider = OkHttpClientProvider(okHttpClient)

    override val version: String = "7.2.38"

    /**
     * Read through the provider each time, so after setCustomOkHttpClient this returns the rebuilt
     * client; references taken earlier still point at the old one.
     */
    val client: OkHttpClient
        get() = okHttpClientProvider.balancerClient

    val diagnostics = BalancerDiagnostics(this, defaultDiagnosticOptions, eventConsumer, providerFactories)

    private val balancerAdapter = BalancerAdapter(this, eventConsumer, httpMethod, coreAnalytics, diagnostics, statsCollector)

    internal var core: NpawCore = coreAnalytics

    /**
     * SupervisorJob keeps one failed settings fetch from cancelling the periodic reload loop or
     * later launches; the handler only logs the failure.
     */
    private val apiScope = CoroutineScope(
        SupervisorJob() + defaultDispatcher + CoroutineExceptionHandler { _, throwable ->
            Log.balancer.error("Balancer API error: $throwable")
        }
    )

    /**
     * Maps a manifest URL to the elapsedRealtime of its last successful decision call, used to
     * skip repeat calls inside the reload interval. The map is replaced, not mutated, during
     * cleanup, and holds at most maxManifestsInMap entries.
     */
    private var manifestCallTimestamps = mutableMapOf<String, Long>()

    private val maxManifestsInMap = 10

    internal val api = Retrofit.Builder()
        .client(balancerApiOkHttpClient)
        .baseUrl(npawEndpoint)
        .addConverterFactory(MoshiConverterFactory.create(MOSHI))
        .build()
        .create(ApiInterface::class.java)

    /**
     * Starts with default Settings until the first fetch succeeds; intercept reads its value once
     * per request.
     */
    private val manifestSettingsState = MutableStateFlow(Settings())
    override val currentSettings: Settings get() = manifestSettingsState.value
    override val stats: BalancerStats get() = statsCollector.stats
    private val providerLoader = ProviderLoader(
        accountCode,
        options,
        context,
        providerFactories,
        statsCollector,
        diagnostics,
        coreAnalytics,
        okHttpClientProvider,
        defaultDispatcher,
        ioDispatcher
    )

    /**
     * Set by each reload to the manifest being requested; the periodic loop re-fetches whatever
     * URL is stored here.
     */
    internal var currentManifestUrlString: String? = null
    private var previousManifestUrlString: String? = null

    /**
     * Runs after every property above is initialised (Kotlin initialises in declaration order), so
     * the reload code already sees manifestCallTimestamps, providerLoader and the URL fields;
     * moving this block higher would break that.
     */
    init {
        if (options.forceDecisionCall) {
            // Issues one decision call before any manifest is seen, using "/" as the manifest URL;
            // this also stores "/" as the current URL.
            reloadManifestApiSettings("/", SystemClock.elapsedRealtime())
        }
        if (options.updateTime > 0) {
            // Re-fetches the current manifest's settings every updateTime seconds until apiScope
            // is cancelled by destroy(). Nothing is fetched while no manifest URL has been seen.
            apiScope.launch {
                while (isActive) {
                    currentManifestUrlString?.let {
                        reloadManifestApiSettings(it, SystemClock.elapsedRealtime())
                    }
                    delay(options.updateTime.toDuration(DurationUnit.SECONDS))
                }
            }
        }
    }

    /**
     * Builds the decision API query parameters from options and runs fetchSettings on
     * ioDispatcher, returning the Settings it yields. Failures propagate to the caller.
     */
    private suspend fun fetchManifestApiSettings(manifestUrl: String): Settings = coroutineScope {
        Log.balancer.debug("Fetching API Settings (profile=${options.profileName}) for $manifestUrl")

        val options = listOfNotNull(
            this@Balancer.options.bucketName?.let { "originCode" to it },
            "live" to this@Balancer.options.isLive.toString(),
            this@Balancer.options.userAgent?.let { "userAgent" to it },
            this@Balancer.options.protocol?.let { "protocol" to it },
            this@Balancer.options.token?.let { "token" to it },
            this@Balancer.options.nva?.let { "nva" to it.toString() },
            this@Balancer.options.nvb?.let { "nvb" to it.toString() },
            this@Balancer.options.dynamicRules?.let { "dynamicRules" to MOSHI.adapter(DynamicRules::class.java).toJson(it) },
            "extraData" to "true",
            "npawPluginInfo" to "true",
            "v" to "7.2.38",
        ).toMap()

        withContext(ioDispatcher) {
            fetchSettings(
                manifestUrl,
                options
            )
        }.also {
            Log.balancer.debug("Fetched API Settings (profile=${this@Balancer.options.profileName}): $it")
        }
    }

    /**
     * Asynchronous reload used by the init block, the periodic loop and the unsigned manifest
     * path. It returns to the caller at once, and the fetch runs on apiScope.
     */
    private fun reloadManifestApiSettings(manifestUrl: String, startTime: Long) {
        previousManifestUrlString = currentManifestUrlString
        val previousManifestUrl = previousManifestUrlString
        currentManifestUrlString = manifestUrl
        // First gate: skip when the same manifest is requested again while the current Settings
        // are still inside their decision wait time. Periodic updates (updateTime > 0) turn this
        // gate off.
        if (manifestUrl == previousManifestUrl &&
            currentSettings.withinDecisionCallWaitTime && options.updateTime == 0L
        ) {
            Log.balancer.info { "Ignoring API Settings reload for $currentManifestUrlString due to same API Settings fetched ${currentSettings.durationSinceInitMilliseconds.toDouble().div(1000)} seconds ago, with a wait time until next API Settings of ${currentSettings.decisionCallWaitTime.toDouble().div(1000)} seconds" }
            return
        }
        apiScope.launch {
            // Second gate, read inside the coroutine: a manifest whose last successful call is
            // younger than this interval is skipped. For example, with an interval of 5000 ms, a
            // last call at 10000 and startTime 12000, the gap is 2000, so no call is made.
            val reloadIntervalMs =
                currentSettings.decisionReloadIntervalPerManifestMilliseconds
            val lastSuccessfulCallTime = manifestCallTimestamps[manifestUrl]

            if (lastSuccessfulCallTime != null) {
                val timeSinceLastSuccessfulCall = startTime - lastSuccessfulCallTime

                if (timeSinceLastSuccessfulCall < reloadIntervalMs) {
                    Log.balancer.debug("[Decision] Skipping API call (decision) for $manifestUrl as it was successfully called ${timeSinceLastSuccessfulCall}ms ago (minimum reload interval: ${reloadIntervalMs}ms)")
                    return@launch
                }
            }
            // Marks the decision as pending and clears the previous profile, bucket and switching
            // values, so nothing reported during the fetch carries stale values.
            core.registerCommonVariable(PRODUCT_KEY, DECISION_FINISHED, false)
            this@Balancer.core.unregisterCommonVariable(PRODUCT_KEY, PROFILE_NAME)
            this@Balancer.core.unregisterCommonVariable(PRODUCT_KEY, BUCKET_NAME)
            this@Balancer.core.unregisterCommonVariable(PRODUCT_KEY, AS_ENABLED)

            // If this throws, the coroutine ends here: the handler logs the error,
            // DECISION_FINISHED stays false and no timestamp is recorded, so the next request for
            // this manifest retries.
            val newSettings = fetchManifestApiSettings(manifestUrl)

            manifestSettingsState.value = newSettings
            diagnostics.registerManifestApiSettings(newSettings)

            if (newSettings.debug == true) {
                com.npaw.core.util.extensions.Log.level = com.npaw.core.util.extensions.Log.Level.VERBOSE
            }

            options.profileName?.let {
                core.registerCommonVariable(PRODUCT_KEY, PROFILE_NAME, it)
            }
            options.bucketName?.let {
                core.registerCommonVariable(PRODUCT_KEY, BUCKET_NAME, it)
            }
            // Active switching counts as enabled only when a switching method is set and at least
            // one CDN provider was announced.
            core.registerCommonVariable(
                PRODUCT_KEY,
                AS_ENABLED,
                newSettings.activeSwitching != SwitchingMethod.NONE && newSettings.providersCdnList.size > 0
            )
            core.registerCommonVariable(
                PRODUCT_KEY,
                DECISION_FINISHED,
                true
            )
            // Clean up map
            val currentTime = SystemClock.elapsedRealtime()
            // Entries older than one reload interval can no longer block a call, so they are
            // dropped first.
            val cleanupTime = currentTime - reloadIntervalMs
            val beforeCleanup = manifestCallTimestamps.keys.toSet()

            manifestCallTimestamps =
                manifestCallTimestamps.filterValues { timestamp -> timestamp > cleanupTime }
                    .toMutableMap()
            // Evicts the oldest entries until there is room for this one. For example, with 10
            // fresh entries the oldest is removed, leaving 9, and adding this URL brings the map
            // back to 10.
            while (manifestCallTimestamps.size >= maxManifestsInMap) {
                manifestCallTimestamps.minByOrNull { it.value }?.let { entry ->
                    manifestCallTimestamps.remove(entry.key)
                }
            }
            // The timestamp is taken after the fetch succeeds, so the interval counts from
            // completion, not from the request.
            manifestCallTimestamps[manifestUrl] = currentTime

            val afterCleanup = manifestCallTimestamps.keys.toSet()
            val removedEntries = beforeCleanup - afterCleanup

            removedEntries.forEach { removedManifest ->
                Log.balancer.verbose("[Decision] Removed ${removedManifest} from reload limit map due to expiration or size limit (decision)")
            }
            Log.balancer.verbose("[Decision] Added / updated ${manifestUrl} to reload limit map")
            statsCollector.responseUUID = newSettings.UUID
            statsCollector.activeSwitching = newSettings.activeSwitching
            // cdnPriority is null when no CDN provider was announced.
            statsCollector.cdnPriority = newSettings.providersCdnList.firstOrNull()?.name
            statsCollector.announcedCdns = newSettings.providersCdnList.size
            // startTime was captured on the caller's thread, so this duration includes time spent
            // queued on the scope as well as the fetch.
            val elapsedMillis = SystemClock.elapsedRealtime() - startTime
            statsCollector.onSucessfullApiResponse(elapsedMillis)
            // ProviderLoader receives the new Settings before the provider factories do.
            providerLoader.onManifestAPISettings(newSettings)
            providerFactories.forEach {
                it.onManifestApiSettings(newSettings, manifestUrl)
            }

            Log.balancer.debug("[Decision] Reloaded API Settings for $manifestUrl: $newSettings")
        }
    }

    /**
     * Same steps as reloadManifestApiSettings, but runBlocking makes the intercepting OkHttp
     * thread wait until the new Settings are stored. The manifest request therefore sees them.
     * Exceptions escape to the catch in intercept.
     */
    private fun reloadSignedManifestApiSettings(manifestUrl: String, startTime: Long) {
        runBlocking {
            previousManifestUrlString = currentManifestUrlString
            currentManifestUrlString = manifestUrl
            if (currentManifestUrlString == previousManifestUrlString &&
                currentSettings.withinDecisionCallWaitTime && options.updateTime == 0L
            ) {
                Log.balancer.info { "Ignoring API Settings reload for $currentManifestUrlString due to same API Settings fetched ${currentSettings.durationSinceInitMilliseconds.toDouble().div(1000)} seconds ago, with a wait time until next API Settings of ${currentSettings.decisionCallWaitTime.toDouble().div(1000)} seconds" }
                // Early exits use return@runBlocking, which leaves the blocking section without
                // touching Settings.
                return@runBlocking
            }
            val reloadIntervalMs =
                currentSettings.decisionReloadIntervalPerManifestMilliseconds
            val lastSuccessfulCallTime = manifestCallTimestamps[manifestUrl]

            if (lastSuccessfulCallTime != null) {
                val timeSinceLastSuccessfulCall = startTime - lastSuccessfulCallTime

                if (timeSinceLastSuccessfulCall < reloadIntervalMs) {
                    Log.balancer.debug("[Decision][SignedManifest] Skipping API call (decision) for $manifestUrl as it was successfully called ${timeSinceLastSuccessfulCall}ms ago (minimum reload interval: ${reloadIntervalMs}ms)")
                    return@runBlocking
                }
            }

            core.registerCommonVariable(PRODUCT_KEY, DECISION_FINISHED, false)
            this@Balancer.core.unregisterCommonVariable(PRODUCT_KEY, PROFILE_NAME)
            this@Balancer.core.unregisterCommonVariable(PRODUCT_KEY, BUCKET_NAME)
            this@Balancer.core.unregisterCommonVariable(PRODUCT_KEY, AS_ENABLED)

            val newSettings = fetchManifestApiSettings(manifestUrl)

            manifestSettingsState.value = newSettings
            diagnostics.registerManifestApiSettings(newSettings)

            if (newSettings.debug == true) {
                com.npaw.core.util.extensions.Log.level = com.npaw.core.util.extensions.Log.Level.VERBOSE
            }

            options.profileName?.let {
                core.registerCommonVariable(PRODUCT_KEY, PROFILE_NAME, it)
            }
            options.bucketName?.let {
                core.registerCommonVariable(PRODUCT_KEY, BUCKET_NAME, it)
            }
            // Here active switching depends only on the switching method, with no check on the
            // number of announced CDNs.
            core.registerCommonVariable(
                PRODUCT_KEY,
                AS_ENABLED,
                newSettings.activeSwitching != SwitchingMethod.NONE
            )
            core.registerCommonVariable(
                PRODUCT_KEY,
                DECISION_FINISHED,
                true
            )
            // Clean up map
            val currentTime = SystemClock.elapsedRealtime()
            val cleanupTime = currentTime - reloadIntervalMs
            val beforeCleanup = manifestCallTimestamps.keys.toSet()

            manifestCallTimestamps =
                manifestCallTimestamps.filterValues { timestamp -> timestamp > cleanupTime }
                    .toMutableMap()
            while (manifestCallTimestamps.size >= maxManifestsInMap) {
                manifestCallTimestamps.minByOrNull { it.value }?.let { entry ->
                    manifestCallTimestamps.remove(entry.key)
                }
            }
            manifestCallTimestamps[manifestUrl] = currentTime

            val afterCleanup = manifestCallTimestamps.keys.toSet()
            val removedEntries = beforeCleanup - afterCleanup

            removedEntries.forEach { removedManifest ->
                Log.balancer.verbose("[Decision][SignedManifest] Removed ${removedManifest} from reload limit map due to expiration or size limit (decision)")
            }
            Log.balancer.verbose("[Decision][SignedManifest] Added / updated ${manifestUrl} to reload limit map")

            statsCollector.responseUUID = newSettings.UUID
            statsCollector.activeSwitching = newSettings.activeSwitching
            statsCollector.cdnPriority = newSettings.providersCdnList.firstOrNull()?.name
            statsCollector.announcedCdns = newSettings.providersCdnList.size
            val elapsedMillis = SystemClock.elapsedRealtime() - startTime
            statsCollector.onSucessfullApiResponse(elapsedMillis)
            providerLoader.onManifestAPISettings(newSettings)
            providerFactories.forEach {
                it.onManifestApiSettings(newSettings, manifestUrl)
            }

            Log.balancer.debug("[Decision][SignedManifest] Reloaded API Settings for $manifestUrl: $newSettings")
        }
    }

    /**
     * Entry point of the interceptor added by OkHttpClientProvider. Manifests trigger a settings
     * reload first; then only eligible media URLs whose host passes the whitelist checks go to
     * ProviderLoader, and all others proceed unchanged.
     */
    internal fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (destroyed) return chain.proceed(request)
        val requestUrl = request.url
        if ((options.allowSpecialDelimitersInUrl && requestUrl.isManifestSpecialDelimiters) ||
            requestUrl.isManifest) {
            // Signed manifests reload synchronously, and then fall through to the normal
            // eligibility and host checks below.
            if (options.signManifestUsingApi) {
                try {
                    reloadSignedManifestApiSettings(
                        requestUrl.toString(),
                        SystemClock.elapsedRealtime()
                    )
                } catch (e: Throwable) {
                    Log.balancer.warn("Could not reload singed manifest.")
                }
            } else if (!options.balanceManifests) {
                // Without manifest balancing, the reload runs in the background, and the manifest
                // goes straight to the network and is returned here, never reaching
                // ProviderLoader.
                reloadManifestApiSettings(requestUrl.toString(), SystemClock.elapsedRealtime())

                val response = chain.proceed(request)
                try {
                    // peekBody copies the body without consuming it, so the player can still read
                    // the returned response. A parse failure only logs a warning.
                    val responseBodyString = response.peekBody(Long.MAX_VALUE).string()
                    statsCollector.onNewManifest(responseBodyString)
                } catch (e: Throwable) {
                    Log.balancer.warn("Could not parse manifest content : $e")
                }
                return response
            } else {
                reloadManifestApiSettings(requestUrl.toString(), SystemClock.elapsedRealtime())
            }
        }
        // Video is always eligible; audio and subtitles only when their option is on; with
        // balanceManifests every URL counts as eligible here. For example, an audio segment with
        // balanceAudio and balanceManifests both false passes through untouched.
        val isRequestUrlIntercepted =
            requestUrl.isVideo || ((requestUrl.isAudio && options.balanceAudio) ||
                    (requestUrl.isSubtitles && options.balanceSubtitles)) ||
                    options.balanceManifests
        if (!isRequestUrlIntercepted) return chain.proceed(request)

        // One snapshot is used for the host check and for ProviderLoader, so both see the same
        // Settings even if a reload lands mid-request.
        val currentSettings = manifestSettingsState.value
        val whitelistedDomains = (options.domainWhitelist?.filterNotNull() ?: emptyList())
        val currentSet = currentSettings.activeCdnHostSet + whitelistedDomains
        val whitelistedRegexPatterns = options.domainWhitelistRegex?.filterNotNull() ?: emptyList()
        // Only evaluated when the host is not already in the known host set
        val isWhitelistedByRegex by lazy {
            whitelistedRegexPatterns.any { pattern ->
                try {
                    // matches requires the pattern to cover the whole host, not a substring.
                    // Patterns are compiled on each evaluation, and an invalid pattern counts as
                    // no match.
                    Regex(pattern).matches(requestUrl.host)
                } catch (_: PatternSyntaxException) {
                    Log.balancer.verbose("Ignoring invalid regex pattern: $pattern")
                    false
                }
            }
        }

        // The && short-circuits, so the lazy regex check runs only for hosts missing from the
        // active CDN hosts plus the whitelist.
        if (!currentSet.contains(requestUrl.host) && !isWhitelistedByRegex) {
            Log.balancer.warn("Bypassed $requestUrl because its host is not one of the currently active CDN hosts: ${currentSettings.activeCdnHostSet}, nor one of the whitelisted domains $whitelistedDomains, nor matches the whitelist regex patterns $whitelistedRegexPatterns")
            return chain.proceed(request)
        }

        Log.balancer.debug("Intercepted - $requestUrl")
        diagnostics.registerRequestIntercept()

        return providerLoader.intercept(chain, currentSettings)
    }

    /**
     * Replaces the base client and rebuilds the intercepting client returned by client.
     */
    fun setCustomOkHttpClient(okHttpClient: OkHttpClient) {
        okHttpClientProvider.okHttpClient = okHttpClient
    }

    /**
     * Setting destroyed first makes intercept pass traffic through at once, and a second call does
     * nothing.
     */
    fun destroy() {
        if (destroyed) return
        Log.balancer.warn("CDN Balancer instance destroyed through destroy()")
        destroyed = true
        // Teardown runs on apiScope, and the scope (including the periodic reload loop) is
        // cancelled only when it completes, so cancellation cannot cut the teardown short.
        apiScope.launch {
            balancerAdapter.destroy()
            providerLoader.destroy()
            providerFactories.forEach { it.destroy() }
            statsCollector.shutdown()
        }.invokeOnCompletion {
            try {
                apiScope.cancel("CDN Balancer instance destroyed through destroy()")
            } catch (e: Exception) {
                Log.balancer.error("CDN Balancer instance error on destroy(): $e")
            }
        }
        // Called right after launching the teardown and not awaited, so it may run before the
        // teardown has finished.
        diagnostics.report()
    }

    companion object {
        /**
         * Default value for the constructor's providerFactories. The CDN factory is always added,
         * last; the P2P factory is added first, and only when its plugin class can be loaded by
         * reflection.
         */
        private fun buildProviderFactories(
            accountCode: String,
            options: BalancerOptions,
            context: Context,
            statsCollector: StatsCollector,
            core: NpawCore,
            balancerApiOkHttpClient: OkHttpClient,
            npawEndpoint: String
        ): List<ProviderFactory> {
            return buildList {
                try {
                    Class.forName("com.npaw.p2p.P2PPluginInfo")
                    add(P2pProviderFactory(accountCode, options, context, statsCollector, core))
                    Log.balancer.debug("Adding P2P provider factory")
                } catch (e: ClassNotFoundException) {
                    Log.balancer.debug("Skipping P2P provider factory creation because of missing P2P addon dependency")
                }
                Log.balancer.debug("Adding CDN provider factory")
                add(
                    CdnProviderFactory(
                        accountCode,
                        options,
                        core,
                        balancerApiOkHttpClient,
                        npawEndpoint
                    )
                )
            }
        }

        /**
         * Key and variable names registered on the core analytics object by the reload paths.
         */
        const val PRODUCT_KEY = "balancer"
        const val PROFILE_NAME = "profileName"
        const val BUCKET_NAME = "bucketName"
        const val AS_ENABLED = "activeSwitching"
        const val DECISION_FINISHED = "decisionFinished"
        const val LAST_USED_CDN = "lastUsedCDN"

    }
}
