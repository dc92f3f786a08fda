package tv.caldelio.lib.di

/**
 * Marker interface to notify the component injection framework
 * that the interface can be used to fetch any assignable implementation
 * from [Components.registerInstance].
 */
interface Component
