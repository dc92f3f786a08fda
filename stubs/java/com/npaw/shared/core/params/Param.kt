// Replaces part of the analytics/CDN-balancer SDK: marks a getter as the source of a request param.
package com.npaw.shared.core.params

/** The getter's value is sent under [key]; among getters of one key the highest [priority] wins. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
annotation class Param(val key: String, val priority: Int = 0)
