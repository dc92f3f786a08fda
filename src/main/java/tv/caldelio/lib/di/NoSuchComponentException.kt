/*
 * Unchecked exception Components.get throws when the requested class has no registered instance.
 */
package tv.caldelio.lib.di

class NoSuchComponentException(message: String) : RuntimeException(message)
