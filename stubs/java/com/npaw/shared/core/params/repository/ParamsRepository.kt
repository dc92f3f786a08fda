// Replaces part of the analytics/CDN-balancer SDK: builds request params from @Param getters.
package com.npaw.shared.core.params.repository

import com.npaw.shared.core.params.Param
import java.lang.reflect.Method

/**
 * Collects the @Param getters of [sources] and of this object itself. getParams returns the extra params with the listed keys
 * set from the getters: a getter that gives a value overrides an extra param of the same key.
 */
open class ParamsRepository(private val sources: List<Any>) {

    private val getters: Map<String, List<Pair<Any, Method>>> by lazy {
        (listOf<Any>(this) + sources).flatMap { source ->
            source.javaClass.methods.mapNotNull { method ->
                method.getAnnotation(Param::class.java)
                    ?.takeIf { method.parameterCount == 0 }
                    ?.let { Triple(it, source, method) }
            }
        }.sortedByDescending { it.first.priority }
            .groupBy({ it.first.key }, { it.second to it.third })
    }

    /** First non-empty value among the getters of [key], by priority. */
    fun getParam(key: String): String? = getters[key]?.firstNotNullOfOrNull { (source, method) ->
        try {
            method.invoke(source)?.toString()?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }

    open fun getParams(keys: List<String>, extraParams: Map<String, String?>): Map<String, String?> {
        val params = LinkedHashMap(extraParams)
        keys.forEach { key -> getParam(key)?.let { params[key] = it } }
        return params
    }
}
