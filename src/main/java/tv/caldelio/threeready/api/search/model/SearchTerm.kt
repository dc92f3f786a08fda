package tv.caldelio.threeready.api.search.model

import java.io.Serializable

/**
 * Object which contains the information about a user search term.
 *
 * @param text the search text term
 * @param timestamp the time when the term was added
 */
class SearchTerm(val timestamp: Long? = null, val text: String? = null) : Serializable {
    /**
     * Null text reads as an empty string, so callers never handle null.
     */
    val textStr get(): String = text ?: ""

    /**
     * Null timestamp gives an empty string; otherwise the decimal milliseconds text.
     */
    val timestampStr get(): String = timestamp?.toString() ?: ""

}
