// Replaces part of the analytics/CDN-balancer SDK: reads a CDN's name, node host and node type from response headers.
package com.npaw.analytics.video.cdn

/**
 * One CDN's rules: request headers to send, and per variable the response headers (first present
 * wins) and transforms that give its value; the node type is derived from one variable.
 */
class CdnParse private constructor(
    private val name: String?,
    private val requestHeaders: Map<String, String>,
    private val headerTransforms: List<Triple<VARIABLE, String, (String) -> String>>,
    private val nodeTypeTransform: Pair<VARIABLE, (String) -> CdnNodeType>?,
    private val isValidCdn: (String?, String?, String?, CdnNodeType?) -> Boolean,
) {
    enum class VARIABLE { HOST, TYPE, NAME }

    enum class CdnNodeType(val value: Int) { Unknown(0), Hit(1), Miss(2) }

    private var values = emptyMap<VARIABLE, String>()
    private var nodeType: CdnNodeType? = null

    fun getRequestHeaders(): Map<String, String> = requestHeaders

    /** [headers] have lowercase names. */
    fun parse(headers: Map<String, String>) {
        val parsed = mutableMapOf<VARIABLE, String>()
        headerTransforms.forEach { (variable, header, transform) ->
            if (!parsed.containsKey(variable)) {
                headers[header.lowercase()]?.let { transform(it) }?.takeIf { it.isNotEmpty() }?.let { parsed[variable] = it }
            }
        }
        values = parsed
        nodeType = nodeTypeTransform?.let { (variable, transform) -> parsed[variable]?.let(transform) }
    }

    fun getHost(): String? = values[VARIABLE.HOST]
    fun getType(): String? = values[VARIABLE.TYPE]
    fun getName(): String? = values[VARIABLE.NAME] ?: name.takeIf { values.isNotEmpty() }
    fun getNodeType(): CdnNodeType? = nodeType

    fun isValid(): Boolean = isValidCdn(getHost(), getName(), getType(), getNodeType())

    class Builder {
        private var name: String? = null
        private val requestHeaders = LinkedHashMap<String, String>()
        private val headerTransforms = mutableListOf<Triple<VARIABLE, String, (String) -> String>>()
        private var nodeTypeTransform: Pair<VARIABLE, (String) -> CdnNodeType>? = null
        /** By default a CDN counts as found when its node host header was present. */
        private var isValidCdn: (String?, String?, String?, CdnNodeType?) -> Boolean =
            { host, _, _, _ -> host != null }

        fun setName(name: String) = apply { this.name = name }

        fun setRequestHeader(header: String, value: String) = apply { requestHeaders[header] = value }

        fun addHeaderTransform(variable: VARIABLE, header: String, transform: (String) -> String) =
            apply { headerTransforms.add(Triple(variable, header, transform)) }

        fun addVariableTransformNodeType(variable: VARIABLE, transform: (String) -> CdnNodeType) =
            apply { nodeTypeTransform = variable to transform }

        fun setIsValidCdn(check: (String?, String?, String?, CdnNodeType?) -> Boolean) = apply { isValidCdn = check }

        fun copy(): Builder = Builder().also {
            it.name = name
            it.requestHeaders.putAll(requestHeaders)
            it.headerTransforms.addAll(headerTransforms)
            it.nodeTypeTransform = nodeTypeTransform
            it.isValidCdn = isValidCdn
        }

        fun build(): CdnParse =
            CdnParse(name, requestHeaders.toMap(), headerTransforms.toList(), nodeTypeTransform, isValidCdn)
    }
}
