// Replaces part of the analytics/CDN-balancer SDK: log level setting and map helpers.
package com.npaw.core.util.extensions

object Log {
    enum class Level { VERBOSE, DEBUG, INFO, WARNING, ERROR, SILENT }

    /** Messages below this level are dropped. */
    @JvmStatic
    @Volatile
    var level: Level = Level.ERROR
}

/** Copies the entries of [other] whose key is not yet present. */
fun <K, V> MutableMap<K, V>.putAllIfAbsent(other: Map<K, V>) {
    other.forEach { (key, value) -> if (!containsKey(key)) put(key, value) }
}
