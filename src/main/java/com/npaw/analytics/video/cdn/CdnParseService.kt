/*
 * Finds out which CDN serves a video, and the node host and cache status, by sending HTTP requests
 * to the content URL and matching the response headers against a list of CdnParse rules. execute
 * calls init only when the next resource differs from the last parsed one. init resets all
 * results, merges video options over analytics options, builds the ordered parser list and
 * launches one coroutine on the IO dispatcher with a 5 second timeout. That coroutine can follow
 * DASH or HLS manifests through getManifest and parseManifest to a final media URL, then calls
 * parseCdn, which sends HEAD, then GET if allowed, and hands headers to parseCdnHeaders. Results
 * are written from that background coroutine into shared fields, read through the @Param getters,
 * and isDone signals when the current job has ended.
 */
package com.npaw.analytics.video.cdn

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.npaw.analytics.utils.Log.getAnalytics
import com.npaw.analytics.video.VideoAdapter
import com.npaw.analytics.video.VideoOptions
import com.npaw.analytics.video.cdn.manifest.DashParseManifest
import com.npaw.analytics.video.cdn.manifest.HlsParseManifest
import com.npaw.core.options.AnalyticsOptions
import com.npaw.shared.core.params.Param
import com.npaw.shared.extensions.Log
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Uses a HEAD request to get the node_host and node_type from the http headers of the resource response
 *
 * [VideoOptions.parseCdnNodeAllowedGetMethodOnRetry] is true if it is able to send a new request using get method to parse
 * the cdn info
 * [VideoOptions.parseCdnNodeHeaderList]  is a list of headers that should be used to identify the cdn node
 * [VideoOptions.parseCdnNameHeaderList] is a list of headers that should be used to identify the cdn name
 * [VideoOptions.customCdnParseList] custom [CdnParse] for specific use cases
 *
 */
class CdnParseService(
    private val videoAdapter: VideoAdapter,
    private val analyticsOptions: AnalyticsOptions,
    httpClient: OkHttpClient = OkHttpClient()
) {

    /**
     * Holds the built-in parser templates as builders. Entries in parseCdnNodeList must match
     * these keys exactly, and init copies each builder before building it.
     */
    companion object {
        private const val CDN_NAME_LEVEL3_NAME = "LEVEL3"
        private const val CDN_NAME_TELEFONICA_NAME = "TELEFO"
        private const val CDN_NAME_CLOUDFRONT_NAME = "CLOUDFRT"
        private const val CDN_NAME_AKAMAI_NAME = "AKAMAI"
        private const val CDN_NAME_HIGHWINDS_NAME = "HIGHNEGR"
        private const val CDN_NAME_FASTLY_NAME = "FASTLY"
        private const val CDN_NAME_AMAZON_NAME = "AMAZON"
        private const val CDN_NAME_EDGECAST_NAME = "EDGECAST"
        private const val CDN_NAME_NOS_NAME = "NOSOTT"

        /**
         * Each entry names the response headers that feed HOST and TYPE, and may add request
         * headers. Its TYPE string is mapped to a node type by genericNodeType.
         */
        private val cdnMap: Map<String, CdnParse.Builder> =
            mapOf(
                "Level3" to CdnParse.Builder()
                    .setName(CDN_NAME_LEVEL3_NAME)
                    .setRequestHeader("X-WR-DIAG", "host")
                    .addHeaderTransform(
                        CdnParse.VARIABLE.HOST,
                        "X-WR-DIAG",
                        { it },
                    )
                    .addHeaderTransform(
                        CdnParse.VARIABLE.TYPE,
                        "X-WR-DIAG",
                        { it },
                    )
                    .addVariableTransformNodeType(
                        CdnParse.VARIABLE.TYPE,
                        { it.genericNodeType() },
                    ),
                "Telefonica" to CdnParse.Builder()
                    .setName(CDN_NAME_TELEFONICA_NAME)
                    .setRequestHeader("X-TCDN", "host")
                    .addHeaderTransform(
                        CdnParse.VARIABLE.HOST,
                        "X-TCDN",
                        { it },
                    )
                    .addHeaderTransform(
                        CdnParse.VARIABLE.TYPE,
                        "X-TCDN",
                        { it },
                    )
                    .addVariableTransformNodeType(
                        CdnParse.VARIABLE.TYPE,
                        { it.genericNodeType() },
                    ),
                "Cloudfront" to CdnParse.Builder()
                    .setName(CDN_NAME_CLOUDFRONT_NAME)
                    .addHeaderTransform(
                        CdnParse.VARIABLE.HOST,
                        "X-Amz-Cf-Id",
                        { it },
                    )
                    .addHeaderTransform(
                        CdnParse.VARIABLE.TYPE,
                        "X-Cache",
                        { it },
                    )
                    .addVariableTransformNodeType(
                        CdnParse.VARIABLE.TYPE,
                        { it.genericNodeType() },
                    ),
                "Akamai" to CdnParse.Builder()
                    .setName(CDN_NAME_AKAMAI_NAME)
                    .addHeaderTransform(
                        CdnParse.VARIABLE.TYPE,
                        "X-Cache",
                        { it },
                    )
                    .addHeaderTransform(
                        CdnParse.VARIABLE.HOST,
                        "X-Cache",
                        { it },
                    )
                    .addHeaderTransform(
                        CdnParse.VARIABLE.HOST,
                        "Akamai-Mon-Iucid-Del",
                        { it },
                    )
                    .addHeaderTransform(
                        CdnParse.VARIABLE.TYPE,
                        "Akamai-Cache-Status",
                        { it },
                    )
                    .setRequestHeader("Pragma", "akamai-x-cache-on, akamai-x-cache-remote-on, akamai-x-check-cacheable, akamai-x-get-cache-key, akamai-x-get-extracted-values, akamai-x-get-ssl-client-session-id, akamai-x-get-true-cache-key, akamai-x-serial-no, akamai-x-get-request-id, akamai-x-get-nonces,akamai-x-get-client-ip, akamai-x-feo-trace")
                    .addVariableTransformNodeType(
                        CdnParse.VARIABLE.TYPE,
                        { it.genericNodeType() },
                    ),
                "Highwindws" to CdnParse.Builder()
                    .setName(CDN_NAME_HIGHWINDS_NAME)
                    .addHeaderTransform(
                        CdnParse.VARIABLE.HOST,
                        "X-HW",
                        { it },
                    )
                    .addHeaderTransform(
                        CdnParse.VARIABLE.TYPE,
                        "X-HW",
                        { it },
                    )
                    .addVariableTransformNodeType(
                        CdnParse.VARIABLE.TYPE,
                        { it.genericNodeType() },
                    ),
                "Fastly" to CdnParse.Builder()
                    .setName(CDN_NAME_FASTLY_NAME)
                    .setRequestHeader("X-WR-DIAG", "host")
                    .addHeaderTransform(
                        CdnParse.VARIABLE.HOST,
                        "X-Served-By",
                        { it },
                    )
                    .addHeaderTransform(
                        CdnParse.VARIABLE.TYPE,
                        "X-Cache",
                        { it },
                    )
                    .addVariableTransformNodeType(
                        CdnParse.VARIABLE.TYPE,
                        { it.genericNodeType() },
                    ),
                "Amazon" to CdnParse.Builder()
                    .setName(CDN_NAME_AMAZON_NAME)
                    .addHeaderTransform(
                        CdnParse.VARIABLE.HOST,
                        "X-AMZ-CF-POP",
                        { it },
                    )
                    .addHeaderTransform(
                        CdnParse.VARIABLE.TYPE,
                        "X-Cache",
                        { it },
                    )
                    .addVariableTransformNodeType(
                        CdnParse.VARIABLE.TYPE,
                        { it.genericNodeType() },
                    ),
                "Edgecast" to CdnParse.Builder()
                    .setName(CDN_NAME_EDGECAST_NAME)
                    .addHeaderTransform(
                        CdnParse.VARIABLE.HOST,
                        "Server",
                        { it },
                    )
                    .addHeaderTransform(
                        CdnParse.VARIABLE.TYPE,
                        "X-Cache",
                        { it },
                    )
                    .addVariableTransformNodeType(
                        CdnParse.VARIABLE.TYPE,
                        { it.genericNodeType() },
                    ),
                "NosOtt" to CdnParse.Builder()
                    .setName(CDN_NAME_NOS_NAME)
                    .addHeaderTransform(
                        CdnParse.VARIABLE.HOST,
                        "X-NOS-Server",
                        { it }
                    )
                    .addHeaderTransform(
                        CdnParse.VARIABLE.TYPE,
                        "X-Cache",
                        { it }
                    )
                    .addVariableTransformNodeType(
                        CdnParse.VARIABLE.TYPE,
                        { it.genericNodeType() }
                    )
            )

        /**
         * Maps a cache status string to a node type by case-insensitive substring match. "hit" is
         * checked first, so "TCP_HIT" gives Hit, "Miss from cloudfront" gives Miss, a value
         * holding both such as "HIT, MISS" gives Hit, and an empty string gives Unknown.
         */
        fun String.genericNodeType(): CdnParse.CdnNodeType {
            return when {
                this.lowercase().contains("hit") -> {
                    CdnParse.CdnNodeType.Hit
                }
                this.lowercase().contains("miss") -> {
                    CdnParse.CdnNodeType.Miss
                }
                else -> {
                    CdnParse.CdnNodeType.Unknown
                }
            }
        }
    }

    /**
     * OkHttp's newBuilder keeps the passed client's configuration and shares its connection pool
     * and dispatcher.
     */
    private val httpClient = httpClient.newBuilder().build()
    /**
     * Set by init from the options. When false, parseCdn records the URL and returns before any
     * request, so a manifest-only run still reports parsedResource.
     */
    internal var cdnEnabled: Boolean = false
    /**
     * Volatile because the completion handler writes it on an IO thread while callers read it
     * elsewhere. reset sets it false, and it becomes true when the current job ends, or at once
     * when no parsing is enabled.
     */
    @Volatile
    var isDone: Boolean = false
    private var transportFormatString: String? = null

    private var cdnName: String? = null

    @Param(key = "cdn", priority = 10)
    fun getCdnName(): String? = cdnName

    private var nodeHost: String? = null

    @Param(key = "nodeHost", priority = 10)
    fun getNodeHost(): String? = nodeHost

    private var nodeTypeString: String? = null

    @Param(key = "nodeTypeString", priority = 10)
    fun getNodeTypeString(): String? = nodeTypeString

    private var cdnNodeType: CdnParse.CdnNodeType? = null

    /**
     * Exposes the enum's value as a string rather than the enum itself.
     */
    @Param(key = "nodeType", priority = 10)
    fun getNodeType(): String? = cdnNodeType?.value?.toString()

    /**
     * Set only at the end of a manifest chain, from the DASH parser first, then the HLS parser.
     */
    var transportFormat: VideoOptions.TransportFormat? = null
        private set

    @Param(key = "transportFormat", priority = 10)
    fun getTransportFormatString(): String? = transportFormat?.value

    /**
     * The currently launched parse coroutine. The completion handler compares against it by
     * identity, so only the latest job can set isDone.
     */
    private var job: Job? = null

    private var parseManifestAuth: Map<String, String>? = null
    /**
     * Defaults to true in reset and is overwritten in init. It decides whether a failed HEAD is
     * retried with GET.
     */
    private var parseCdnNodeAllowedGetMethodOnRetry: Boolean = true
    /**
     * The resource read when the job starts. execute compares against it to skip re-parsing, and
     * failed manifest or derived-URL requests fall back to it.
     */
    internal var initialResource: String? = null
    /**
     * The last URL handed to parseCdn, which may be a media URL found inside a manifest.
     * getResource prefers it over initialResource.
     */
    private var realResource: String? = null

    /**
     * Order matters: parseCdnHeaders takes results only from the first parser that reports itself
     * valid.
     */
    private var cdnParseList: MutableList<CdnParse> = mutableListOf()

    /**
     * Catches uncaught failures of launched coroutines, so a crashed job still marks the service
     * as done.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> isDone = true }
    private val customScope = CoroutineScope(Dispatchers.IO + exceptionHandler)
    /**
     * Keeps init from running twice at once on different threads.
     */
    private val isInitRunning = AtomicBoolean(false)

    /**
     * Precedence is explicit urlToParse from video options, then analytics options, then the
     * player adapter, then the content resource in the same order. Returns null when all are null.
     */
    internal fun getNextResource(): String? {
        return videoAdapter.options.urlToParse ?: analyticsOptions.urlToParse
        ?: videoAdapter.playerAdapter.urlToParse
        ?: videoAdapter.options.contentResource ?: analyticsOptions.contentResource
        ?: videoAdapter.playerAdapter.resource
    }

    /**
     * Returns the URL actually probed when one exists, else the resource the job started from.
     */
    @Param(key = "parsedResource", priority = 10)
    fun getResource(): String? = realResource ?: initialResource

    /**
     *  Runs a new parsing only if the next resource differs from [initialResource]
     */
    fun execute() {
        // A repeated call with an unchanged resource does nothing. A changed resource cancels and
        // replaces the running job through init.
        if (initialResource != getNextResource()) {
            init()
        }
    }

    /**
     * Rebuilds the parser list from the options and launches the parsing with a 5 second timeout
     */
    private fun init() {
        // If another thread is already inside init, this call returns without doing anything. The
        // flag is cleared at the end of init, after the launch, not when the job finishes.
        if (!isInitRunning.compareAndSet(false, true)) return
        // Cancels the previous job and clears every result before the new options are read.
        reset()

        // For this and each option below, the video adapter's value wins over the analytics value,
        // and a fixed default applies when both are null.
        val parseManifest = videoAdapter.options.isParseManifest
            ?: analyticsOptions.isParseManifest ?: false

        parseManifestAuth =
            videoAdapter.options.parseManifestAuth ?: analyticsOptions.parseManifestAuth

        cdnEnabled = videoAdapter.options.isParseCdnNode
            ?: analyticsOptions.isParseCdnNode ?: false

        // The default list is copied so the analytics defaults are not shared with this run.
        val parseCdnNodeList = videoAdapter.options.parseCdnNodeList
            ?: analyticsOptions.parseCdnNodeList ?: analyticsOptions.defaultCdnNodeList.toMutableList()

        parseCdnNodeAllowedGetMethodOnRetry =
            videoAdapter.options.parseCdnNodeAllowedGetMethodOnRetry
                ?: analyticsOptions.parseCdnNodeAllowedGetMethodOnRetry ?: true

        // Unless both option sources set a list, the name header defaults to "x-cdn-forward". That
        // keeps this list non-empty and the generic parser below in use.
        val parseCdnNameHeaderList =
            videoAdapter.options.parseCdnNameHeaderList
                ?: analyticsOptions.parseCdnNameHeaderList ?: listOf("x-cdn-forward")

        val parseCdnNodeHeaderList = videoAdapter.options.parseCdnNodeHeaderList
            ?: analyticsOptions.parseCdnNodeHeaderList ?: listOf()

        val customCdnParseList =
            videoAdapter.options.customCdnParseList ?: analyticsOptions.customCdnParseList

        // Builds the generic parser only when there is at least one header or custom parser to
        // use.
        if (!(parseCdnNameHeaderList.isEmpty() && parseCdnNodeHeaderList.isEmpty() && customCdnParseList.isNullOrEmpty())) {
            // Example: with parseCdnNodeHeaderList ["x-node"] and the default name list, a
            // response carrying only x-cdn-forward fills NAME, and the parser counts as valid
            // without a host.
            val initTransforms = CdnParse.Builder()

            parseCdnNodeHeaderList.forEach {
                initTransforms.addHeaderTransform(CdnParse.VARIABLE.HOST, it) { value -> value }
            }

            parseCdnNameHeaderList.forEach {
                initTransforms.addHeaderTransform(CdnParse.VARIABLE.NAME, it) { value -> value }
            }

            // Valid when a host or a name was found. The other two arguments are ignored.
            initTransforms.setIsValidCdn { host, cdnName, _, _ ->
                host != null || cdnName != null
            }
            // Added first, so when valid it wins over the custom and built-in parsers.
            cdnParseList.add(initTransforms.build())
            customCdnParseList?.forEach {
                // Custom builders are copied before building, so the caller's builders are not
                // built here.
                cdnParseList.add(it.copy().build())
            }
        }
        // Names missing from cdnMap are skipped, as is any built-in whose build returns null.
        // Built-ins are appended in the order of parseCdnNodeList.
        parseCdnNodeList.forEach {
            cdnMap[it]?.copy()?.let{ cdnParseBuilder ->
                cdnParseBuilder.build()?.let { cdnParseBuilt -> cdnParseList.add(cdnParseBuilt) }
            }
        }

        // With both manifest parsing and CDN parsing off, no job is launched and initialResource
        // stays null.
        if (!parseManifest && !cdnEnabled) {
            isDone = true
        } else {
            // The resource is read inside the coroutine, and the whole manifest and CDN chain must
            // finish within 5000 ms.
            job = customScope.launch {
                withTimeout(5000L) {
                    val resource = getNextResource()
                    initialResource = resource
                    // With no resource, the block ends normally and the completion handler marks
                    // the service done with empty results.
                    if (resource == null) return@withTimeout
                    // The manifest path still reaches parseCdn on the final URL, or on a fallback
                    // URL.
                    if (parseManifest) {
                        getManifest(resource)
                    } else {
                        parseCdn(resource)
                    }
                }
            }.also { job ->
                this.job = job
                // Runs on the job's own completion, after a normal end, a failure or a
                // cancellation.
                job.invokeOnCompletion {
                    if (it != null) {
                        // Only this class's TimeoutException, thrown by the active checks,
                        // produces the warning. Any other non-null cause ends without a log.
                        if (it is TimeoutException) {
                            Log.getAnalytics().warn(
                                "CdnParseService has exceeded the maximum execution time " +
                                        "(5s) and it has been " +
                                        "aborted. InitResource: $initialResource result: $cdnName " +
                                        "host: $nodeHost type: $nodeTypeString nodeType: $cdnNodeType " +
                                        "parsedUrl: ${getResource()} transport: " +
                                        "${getTransportFormatString()}"
                            )
                        }
                    } else {
                        // Logs the final results at verbose level after a normal finish.
                        Log.getAnalytics().verbose("CdnParseService done. InitResource: $initialResource " +
                                "result: $cdnName host: $nodeHost type: $nodeTypeString " +
                                "nodeType: $cdnNodeType parsedUrl: ${getResource()} transport: " +
                                "${getTransportFormatString()}"
                        )
                    }
                    // This runs on success, failure and cancellation alike, so isDone becomes true
                    // once the current launched job ends; a job replaced by a later init leaves it
                    // untouched. The exceptionHandler also sets it for uncaught failures.
                    if (this.job === job) isDone = true
                }
            }
        }
        // Cleared right after the launch, so a later execute can start a new init while this job
        // is still running.
        isInitRunning.set(false)
    }

    private fun reset() {
        // Cancelling the previous job makes its next isActive check throw. Its completion handler
        // leaves isDone alone once a newer job has replaced it.
        job?.cancel()
        isDone = false
        cdnParseList.clear()
        // Restores the default before init reads the options again.
        parseCdnNodeAllowedGetMethodOnRetry = true
        initialResource = null
        realResource = null
        transportFormat = null
        cdnNodeType = null
        nodeTypeString = null
        nodeHost = null
        cdnName = null
    }

    /**
     *  Throws [TimeoutException] if the coroutine is no longer active
     */
    internal suspend fun getManifest(url: String) {
        // Once withTimeout or a cancel from reset has ended the coroutine, this check stops the
        // chain before another request.
        if (!currentCoroutineContext().isActive) throw TimeoutException()
        // Only the manifest auth headers are sent here. The CdnParse request headers are used only
        // by parseCdn.
        val customHeader = emptyMap<String, String>().toMutableMap()
        parseManifestAuth?.let {
            customHeader.putAll(it)
        }

        var response: Response? = null
        try {
            val request = Request.Builder().url(url).apply {
                customHeader.map {
                    addHeader(it.key, it.value)
                }
            }.get().build()

            val call = httpClient.newCall(request)
            // Runs the call synchronously through the Firebase Performance wrapper, blocking an IO
            // dispatcher thread until the response arrives.
            response = FirebasePerfOkHttpClient.execute(call)
            if (response.isSuccessful) {
                // A null or empty body probes the original url directly. Otherwise the manifest is
                // parsed against the final request URL, which reflects any redirects OkHttp
                // followed.
                response.body?.string()
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        parseManifest(response.request.url.toString(), it)
                    } ?: parseCdn(url)
            } else {
                // A non-2xx manifest response falls back to initialResource, even when the failed
                // url was a nested manifest.
                Log.getAnalytics().warn(
                    "CDNParseService could not parse manifest. Request failed with response code: " +
                            response.code + ".\n" +
                            "Continue parsing CDN info using initial resource."
                )
                initialResource?.let { parseCdn(it) }
            }
        } catch (e: Exception) {
            // Also catches TimeoutException thrown by nested calls. The fallback parseCdn then
            // throws again at its own active check if the coroutine is no longer active.
            Log.getAnalytics().warn(
                "CDNParseService could not parse manifest. Exception: " + e + ".\n" +
                        "Continue parsing CDN info using initial resource."
            )
            initialResource?.let { parseCdn(it) }
        } finally {
            try {
                // Errors while closing are swallowed so they cannot replace the result or the
                // original exception.
                response?.close()
            } catch (e: java.lang.Exception) {
                // ignore this error.
            }
        }
    }

    /**
     *  Throws [TimeoutException] if the coroutine is no longer active
     */
    private suspend fun parseManifest(resource: String, response: String) {
        if (!currentCoroutineContext().isActive) throw TimeoutException()
        // DASH is tried first. A non-empty next-manifest URL recurses into getManifest, and an
        // empty one counts as none. Because getManifest returns Unit, the run blocks execute only
        // when no further manifest exists.
        val dashManifest = DashParseManifest().apply { parse(resource, response) }
        dashManifest.getNextManifest()?.let {
            if (it.isNotEmpty()) {
                getManifest(it)
            } else {
                null
            }
        } ?: run {
            // Example: an HLS master playlist yields a variant playlist URL, which getManifest
            // fetches and parses in turn. This repeats until no next manifest remains, limited
            // only by the 5 second timeout.
            val hlsManifest = HlsParseManifest().apply { parse(resource, response) }
            hlsManifest.getNextManifest()?.let {
                if (it.isNotEmpty()) {
                    getManifest(it)
                } else {
                    null
                }
            } ?: run {
                // Set only here, once the chain has reached a playlist with no further manifest.
                transportFormat =
                    dashManifest.getTransportFormat() ?: hlsManifest.getTransportFormat()
                // Prefers a media URL found by DASH, then HLS, and otherwise probes the manifest
                // URL itself.
                val url = dashManifest.getResource() ?: hlsManifest.getResource() ?: resource
                parseCdn(url)
            }
        }
    }

    /**
     *  Throws [TimeoutException] if the coroutine is no longer active
     */
    private suspend fun parseCdn(url: String, getMethod: Boolean = false) {
        var response: Response? = null
        try {
            if (!currentCoroutineContext().isActive) throw TimeoutException()
            // Recorded before the cdnEnabled check, so parsedResource reflects the probed URL in
            // either mode.
            realResource = url
            if (!cdnEnabled) return
            val customHeader = emptyMap<String, String>().toMutableMap()
            // Merges request headers from every parser. putAll overwrites duplicate keys, so a
            // later parser's value wins.
            cdnParseList.forEach {
                customHeader.putAll(it.getRequestHeaders())
            }
            try {
                val request = Request.Builder().url(url).apply {
                    customHeader.map {
                        addHeader(it.key, it.value)
                    }
                }.run {
                    // HEAD is used first so no body is downloaded. GET is used only on a retry.
                    if (getMethod) {
                        get()
                    } else {
                        head()
                    }
                }.build()
                val call = httpClient.newCall(request)
                response = FirebasePerfOkHttpClient.execute(call)
                if (response.isSuccessful) {
                    parseCdnHeaders(response.headers.toMultimap())
                } else {
                    // Example: HEAD returns 405 with retries allowed, so GET is sent to the same
                    // URL. If GET also fails, the branch below decides whether to fall back.
                    if (!getMethod && parseCdnNodeAllowedGetMethodOnRetry) {
                        Log.getAnalytics().warn(
                            "CDNParseService could not parse cdn info. Request failed with response code: " +
                                    response.code + ". Retrying using GET method."
                        )
                        parseCdn(url, true)
                    } else {
                        // Stops when the failed URL already is initialResource, to avoid looping.
                        // Otherwise the initial resource is probed once more, which may again try
                        // HEAD and then GET.
                        if (url == initialResource) {
                            Log.getAnalytics().warn(
                                "CDNParseService could not parse cdn info. Request failed with response code: " +
                                        response.code + "."
                            )
                        } else {
                            Log.getAnalytics().warn(
                                "CDNParseService could not parse cdn info. Request failed with response code: " +
                                        response.code + ". Retrying with initial resource."
                            )
                            initialResource?.let { parseCdn(it) }
                        }
                    }
                }
            } catch (e: Exception) {
                // Same fallback rule as above for network errors. The internal TimeoutException is
                // also caught here.
                if (url == this.initialResource) {
                    Log.getAnalytics().warn("CDNParseService could not parse cdn info. Exception: $e.")
                } else {
                    Log.getAnalytics().warn(
                        "CDNParseService could not parse cdn info. Exception: $e. Retrying with initial resource."
                    )
                    this.initialResource?.let { parseCdn(it) }
                }
            }
        } finally {
            try {
                response?.close()
            } catch (e: java.lang.Exception) {
                // ignore this error.
            }
        }
    }

    /**
     *  Lowercases the header names and keeps the first value of each header
     */
    private fun transformHeaders(headers: Map<String, List<String>>): Map<String, String> {
        // Example: {"X-Cache": ["Hit from cloudfront"], "Server": []} becomes {"x-cache": "Hit
        // from cloudfront", "server": ""}. If two names lowercase to the same key, the later one
        // is kept.
        return headers.mapKeys { it.key.lowercase() }
            .mapValues { it.value.firstOrNull() ?: "" }
    }

    /**
     *  Throws [TimeoutException] if the coroutine is no longer active
     */
    private suspend fun parseCdnHeaders(response: Map<String, List<String>>) {
        if (!currentCoroutineContext().isActive) throw TimeoutException()
        val headers = transformHeaders(response)
        // Every parser sees the same lowercased headers before the first valid parser is chosen.
        cdnParseList.forEach {
            it.parse(headers)
        }
        // When no parser is valid, all four results become null.
        val validCdnParse = cdnParseList.firstOrNull { it.isValid() }
        cdnNodeType = validCdnParse?.getNodeType()
        nodeTypeString = validCdnParse?.getType()
        nodeHost = validCdnParse?.getHost()
        cdnName = validCdnParse?.getName()
    }

    /**
     * Only empties the parser list. The job and the stored results are left as they are.
     */
    fun destroy() {
        cdnParseList.clear()
    }

    /**
     * Thrown by the active checks, and the only cause the completion handler logs as a timeout.
     */
    internal class TimeoutException : Exception()
}
