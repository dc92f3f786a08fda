/*
 * Joins names with ", " after prefix, for example "Cast: A, B", then passes the builder to
 * StringUtils.applyBoldToText.
 */
package tv.caldelio.threeready.api.generic.helper

import android.text.SpannableStringBuilder

object StringUtilsKotlin {
    fun applyBoldPrefixToList(names: List<String>, prefix: String): SpannableStringBuilder {
        return SpannableStringBuilder(names.joinToString(prefix = prefix)).apply {
            // The joined text is built a second time, identical to the builder's contents.
            StringUtils.applyBoldToText(
                this, names.joinToString(prefix = prefix), prefix
            )
        }
    }
}
