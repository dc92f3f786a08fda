package tv.caldelio.threeready.api.logger

/**
 * Extension to retrieve the TAG name of a class.
 */
val Any.TAG: String
    get() {
        // Uses the runtime class, so a subclass gets its own name; anonymous classes give an empty
        // string.
        return this::class.java.simpleName
    }

/**
 * Function form of [TAG], as Kotlin callers write it.
 */
@JvmName("tagOf")
fun Any.getTAG(): String = TAG
