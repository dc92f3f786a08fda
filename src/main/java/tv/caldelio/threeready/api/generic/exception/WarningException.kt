/*
 * IOException subclass with only a message, so Java callers must handle it.
 */
package tv.caldelio.threeready.api.generic.exception

import java.io.IOException

class WarningException(message: String) : IOException(message)
