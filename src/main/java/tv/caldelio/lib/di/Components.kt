package tv.caldelio.lib.di

import java.util.concurrent.ConcurrentHashMap

/**
 * Static component singleton factory to register and retrieve program scope singletons.
 *
 * In order for an object to be injectable by the component framework it must declare
 * extending the [Component] interface.
 */
object Components {

    /**
     * Stores the registered components in an internal map.
     */
    private val components: MutableMap<Class<out Component>, Component> = ConcurrentHashMap()

    /**
     * Registers the given component by storing all types that
     * can be assigned to the given component for injection.
     *
     * @param component The component to register for injection.
     */
    @JvmStatic
    fun registerInstance(component: Component) {
        // Registration starts from the concrete class, so every Component sub-interface in its
        // hierarchy maps to this same instance; a later registration over the same key replaces
        // the earlier one.
        this@Components.registerComponents(component.javaClass, component)
    }

    /**
     * Register all the interface implementations recursively which are
     * implementing the [Component] interface.
     * Stores all the interfaces into the [components] map with the instance as value.
     *
     * @param cls The starting class to use for the recursion.
     * @param component The instance to be returned by the interface types.
     */
    private fun registerComponents(cls: Class<out Component>?, component: Component) {
        // Find all the interfaces which are inherited components.
        var cls = cls
        // Walks up the superclass chain so interfaces declared on base classes are also
        // registered; stops at Any, which declares none.
        while (cls != null
            && cls != Any::class.java
        ) {
            // Register all interfaces which are assignable to Component.
            val interfaces = cls.interfaces
            for (i in interfaces) {
                // If the parent interface could be registered.
                if (i == Component::class.java) {
                    // Stores the type that directly lists Component, so the concrete class itself
                    // is also a key when it implements Component directly.
                    components[cls] = component

                } else if (Component::class.java.isAssignableFrom(i)) {
                    // Register parent interfaces.
                    registerComponents(i as Class<out Component>, component)
                }
            }
            // The superclass of an interface is null, which ends the loop for the recursive calls
            // on interfaces.
            cls = cls.superclass as Class<out Component>?
        }
    }

    /**
     * Retrieve the component instance by the interface class.
     *
     * @param componentClass The component injection interface class.
     * @return The implementation of the component.
     * @throws NoSuchComponentException When component has not yet been registered
     * through the [registerInstance] method.
     */
    @JvmStatic
    @Throws(NoSuchComponentException::class)
    operator fun <TComponent: Component> get(componentClass: Class<TComponent>): TComponent {
        // Lookup is by exact key only, so asking for a type that was never walked during
        // registration throws even if the instance would be assignable to it.
        val component = components[componentClass]
            ?: throw NoSuchComponentException("No component registered for $componentClass")
        // Cast is unchecked because the map is keyed by the requested class, so the stored value
        // was registered under that type.
        return component as TComponent
    }

    /**
     * Get a registered component instance or null if not yet available.
     *
     * @param componentClass The component injection interface class.
     * @return The implementation of the component, or null if not registered yet.
     */
    @JvmStatic
    fun <TComponent: Component> getOrNull(componentClass: Class<TComponent>): TComponent? {
        // Returns null rather than throwing, for callers that may run before registration.
        return components[componentClass] as TComponent?
    }

    /**
     * Retrieve the component instance by the reified interface type.
     *
     * @throws NoSuchComponentException When component has not yet been registered.
     */
    @JvmStatic
    @Throws(NoSuchComponentException::class)
    inline fun <reified TComponent: Component> get(): TComponent {
        // Reified type lets Kotlin callers omit the class argument; delegates to the class-based
        // lookup.
        return get(TComponent::class.java)
    }

    /**
     * Get a registered component instance by the reified interface type or null if not yet available.
     */
    @JvmStatic
    inline fun <reified TComponent: Component> getOrNull(): TComponent? {
        return getOrNull(TComponent::class.java)
    }
}
