package tv.caldelio.threeready.api.generic.helper;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.model.Broadcast;

/**
 * Utility class for various string operation.
 *
 */
public class StringUtils {

    public static final String EMPTY = "";
    public static final String PIPE = "|";
    public static final String ESCAPE = "\\";
    public static final String SPACE = " ";
    public static final String TRIPLE_SPACE = SPACE + SPACE + SPACE;
    public static final String COMMA = ",";
    private static final String PRICE_FORMAT = "%.2f";

    /**
     * Capitalize the first letter of the given string.
     * @param text String for first letter to be capitalized.
     * @return The given string with first capitalized character.
     */
    public static String capitalizeFirstLetter(String text) {
        // A null or empty input is returned unchanged, so callers get back exactly what they
        // passed.
        if (text == null || text.length() == 0) {
            return text;
        }
        // toUpperCase() with no argument uses the default locale, so the result for letters like
        // 'i' depends on the device language.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Returns the extension of the given file name.
     *
     * @param fileName      The file name from which extension should be extracted.
     * @param defaultValue  Fallback value if the filename doe not contain the extension.
     * @return              The extension found in the file name.
     */
    public static String getExtension(String fileName, String defaultValue) {
        // Only the last dot counts, so "movie.tar.gz" gives "gz"; a name ending in a dot gives an
        // empty extension rather than the default. A null file name throws.
        int index = fileName.lastIndexOf('.');
        if (index < 0) {
            return defaultValue;
        }
        return fileName.substring(index + 1);
    }

    /**
     * Provides the language name for a given ISO language tag, with its first letter capitalized.
     * @param languageTag An ISO language tag.
     * @return The language name with a capitalized first letter.
     */
    public static String getCapitalizedLanguageName(String languageTag) {
        return StringUtils.capitalizeFirstLetter(LocaleUtils.getLanguageFromIso(languageTag));
    }

    /**
     * Method to convert input price which is a double to string formatted value.
     *
     * @param price The price to format.
     * @return The price formatted with two decimals.
     */
    public static String formatPrice(double price) {
        // Uses the default locale, so the decimal separator follows the device, e.g. 3.5 becomes
        // "3.50" or "3,50".
        return String.format(Locale.getDefault(), PRICE_FORMAT, price);
    }

    /**
     * Wraps the input String in an HTML strike tag.
     * @param text The String that we should apply to the HTML strike tag
     * @return The string that has an opening strike tag at the beginning and a closing tag at the end of it
     */
    public static String addHTMLStrikeTag(String text) {
        return "<strike>" + text + "</strike>";
    }

    /**
     * Join array elements with a given delimiter.
     *
     * @param delimiter The delimiter character.
     * @param wrapper   Optional wrapper for joined elements.
     * @param array     The array to be joined.
     * @return          The joined array of strings.
     */
    public static String join(CharSequence delimiter, String wrapper, Object[] array) {
        boolean firstTime = true;
        StringBuilder sb = new StringBuilder();

        // The delimiter goes only between elements, so an empty array gives an empty string and a
        // single element gets no delimiter. Null elements are appended as "null".
        for (Object i : array) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(delimiter);
            }
            if (wrapper != null) {
                sb.append(wrapper).append(i).append(wrapper);
            } else {
                sb.append(i);
            }
        }

        return sb.toString();
    }

    /**
     *  Format the jump button label. Depending on the seconds to jump it will build a string that contains the minutes.
     *  For example:
     *  330s => 5 min 30 s
     *  120s => 2 min
     *  15s => 15 s
     *  @param jumpValue The seconds to jump
     *  @param translator  Translator instance
     */
    public static String formatJumpString(int jumpValue, Translator translator) {
        String formattedString;
        // Splits the whole seconds into minutes and the rest, e.g. 330 gives 5 minutes and 330 -
        // 300 = 30 seconds.
        long minutes = TimeUnit.SECONDS.toMinutes(jumpValue);
        long seconds = jumpValue - TimeUnit.MINUTES.toSeconds(minutes);
        String translatedMinutes = translator.get("SCREEN_PLAYER_SKIP_MINUTES");
        String translatedSeconds = translator.get("SCREEN_PLAYER_SKIP_SECONDS");

        if (minutes > 0 && seconds > 0) {
            formattedString = String.format(Locale.getDefault(), "%d %s %d %s", minutes, translatedMinutes, seconds, translatedSeconds);
        } else if (minutes > 0) {
            formattedString = String.format(Locale.getDefault(), "%d %s", minutes, translatedMinutes);
        } else if (seconds > 0) {
            formattedString = String.format(Locale.getDefault(), "%d %s", seconds, translatedSeconds);
        } else {
            // Zero or negative jump values fall through every branch and yield an empty label.
            formattedString = "";
        }

        return formattedString;
    }

    /**
     * Formats the broadcast details row.
     *
     * @param broadcast broadcast for which the details row needs to be formatted
     * @return - the formatted row, or null if the broadcast has no start or end time
     */
    public static String formatBroadcastInfoRow(Broadcast broadcast, String customInfo, String details) {
        // A zero start or end is treated as unknown timing, and no row is built.
        if (broadcast.getStart() == 0 || broadcast.getEnd() == 0) {
            return null;
        }

        // customInfo is always part of the row, even when it is empty.
        String detailsRow = customInfo;
        Translator translator = Components.get(Translator.class);

        if (broadcast.getSeriesTitle() != null) {
            // details must not be null, since its length is read on every path that has a series
            // title or reaches the else-if.
            if (details.length() == 0) {
                String titleSecondaryString = broadcast.getTitleWithSeasonEpisode(translator, broadcast.getTitle(), SPACE);
                detailsRow = String.format("%s%s%s", titleSecondaryString,
                        TimeUtils.DIVIDER, detailsRow);
            } else {
                // With a series title and details, the row is title, DIVIDER, customInfo, DIVIDER,
                // details.
                String titleSecondaryString = broadcast.getTitleWithSeasonEpisode(translator, broadcast.getTitle(), SPACE);
                detailsRow = String.format("%s%s%s%s%s", titleSecondaryString,
                        TimeUtils.DIVIDER, detailsRow,
                        TimeUtils.DIVIDER, details);
            }
        } else if (details.length() != 0) {
            detailsRow = String.format("%s%s%s", detailsRow, TimeUtils.DIVIDER, details);
        }

        return detailsRow;
    }


    /**
     * @param s String to be tested.
     * @return true if the string is null, empty or only contains whitespaces.
     */
    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        int stringLength = s.length();

        // Whitespace is judged with Character.isWhitespace, so the non-breaking space counts as
        // content, not blank.
        if (stringLength == 0) {
            return true;
        }
        for (int i = 0; i < stringLength; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Convert string from CamelCase to snake_case.
     *
     * @param string The string that should be converted to snake_case.
     * @return Converted string.
     */
    public static String camelCaseToSnakeCase(String string) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            // No underscore goes before the first character, so "MyValue" becomes "my_value"
            // rather than "_my_value".
            if (Character.isUpperCase(c) && i != 0) {
                result.append("_");
            }
            result.append(Character.toLowerCase(c));
        }
        return result.toString();
    }

    /**
     * Replaces the current url span with a ClickableSpan.
     * @param spanned A spanned text that contains URLSpan objects.
     * @param clickableSpan The click span to add to the text.
     */
    public static void setUrlSpanClickListener(Spannable spanned, ClickableSpan clickableSpan) {
        // Every URLSpan gets the given ClickableSpan or a span forwarding to it, so one click
        // handler serves all links in the text.
        URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        // Walks the spans from last to first while removing and adding spans on the same text.
        for (int i = urlSpans.length - 1; i >= 0; i--) {
            URLSpan urlSpan = urlSpans[i];
            int start = spanned.getSpanStart(urlSpan);
            int end = spanned.getSpanEnd(urlSpan);
            spanned.removeSpan(urlSpan);
            ClickableSpan span = i == 0 ? clickableSpan : new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    clickableSpan.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    clickableSpan.updateDrawState(ds);
                }
            };
            spanned.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Apply a bold style to the text.
     * @param stringBuilder The string builder that needs the style.
     * @param text The hole text that contains the bold style text.
     * @param textToBold The text which needs to be bold.
     */
    public static void applyBoldToText(SpannableStringBuilder stringBuilder, String text, String textToBold) {
        // Only the first occurrence is bolded. If textToBold is not in text, start is -1 and
        // setSpan throws.
        int start = text.indexOf(textToBold);
        stringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                start,
                start + textToBold.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
}
