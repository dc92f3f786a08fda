/*
 * Static holder of at most one pending code. Each setter overwrites its own field and clears the
 * other, and isChannelCode compares only against the channel field. The state is process-wide;
 * only the opposite setter ever clears a field.
 */
package tv.caldelio.threeready.ui.epg.utils;

/**
 * Remembers which code the current subscription flow was opened for: a channel code (from a
 * channel or broadcast) or a product code (from a VOD item). After a successful subscription the
 * caller asks whether the subscribed code was the channel code, to refresh channels instead of
 * reloading every page.
 */
public class SubscriptionUtils {

    private static String productCode;
    private static String channelCode;

    private SubscriptionUtils() {
    }

    /**
     * Starts a product flow; the channel code of an earlier flow is dropped.
     */
    public static void setProductCode(String code) {
        productCode = code;
        channelCode = null;
    }

    /**
     * Starts a channel flow; the product code of an earlier flow is dropped.
     */
    public static void setChannelCode(String code) {
        channelCode = code;
        productCode = null;
    }

    /**
     * @return true when the given code is the channel code of the current flow.
     */
    public static boolean isChannelCode(String code) {
        // A null argument never matches, and after setProductCode every code answers false.
        return channelCode != null && channelCode.equals(code);
    }
}
