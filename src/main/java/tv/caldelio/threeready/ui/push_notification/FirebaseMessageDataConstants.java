/*
 * Holds the data-payload keys that push messages use to carry an asset ID and an asset type, plus
 * the asset type values that can arrive under the type key.
 */
package tv.caldelio.threeready.ui.push_notification;

/**
 * Message data keys and values constants for firebase push notifications.
 */
public class FirebaseMessageDataConstants {
    public static final String P_ASSET_ID = "assetId";
    public static final String P_ASSET_TYPE = "assetType";

    public static final String V_TYPE_PROGRAM = "program";
    public static final String V_TYPE_SERIES = "series";
    public static final String V_TYPE_MOVIE = "movie";
    public static final String V_TYPE_TV_SERIES = "tvSeries";
    public static final String V_TYPE_RECORDING = "recording";
}
