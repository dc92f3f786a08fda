/*
 * Shared string constants used as track ids for logging button and card actions. Interface fields
 * are implicitly public static final, so callers read them as TrackIds.BUTTON_WATCH or through any
 * class that implements the interface.
 */
package tv.caldelio.threeready.api.logger.events;

/**
 * Interface which contains general Track Ids shared by most of the app logs.
 */
public interface TrackIds {

    String BUTTON_BUY = "button_buy";
    /**
     * Unlike BUTTON_BUY, this value ends with an underscore, so it never equals BUTTON_BUY and
     * reads as the start of a longer id; BUTTON_RENT_QUALITY follows the same pattern.
     */
    String BUTTON_BUY_QUALITY = "button_buy_";
    String BUTTON_RENT = "button_rent";
    String BUTTON_RENT_QUALITY = "button_rent_";
    String BUTTON_MORE_INFO = "button_more_info";
    String BUTTON_MORE_EPISODES = "button_more_episodes";
    String BUTTON_WATCH = "button_watch";
    String BUTTON_CANCEL_RECORDING = "button_cancel_recording";
    String BUTTON_STOP_RECORDING = "button_stop_recording";
    String BUTTON_DELETE_RECORDING = "button_delete_recording";
    String BUTTON_RECORD = "button_record";
    String BUTTON_TRAILER = "button_trailer";
    String BUTTON_MORE = "button_more";
    String BUTTON_ORDER = "button_order";
    String BUTTON_UNSUBSCRIBE = "button_unsubscribe";
    String BUTTON_SUBSCRIBE = "button_subscribe";
    String BUTTON_MANAGE_RECORDINGS = "button_manage_recordings";
    String BUTTON_RESET_PIN = "button_reset_pin";
    String BUTTON_CLOSE = "button_close";
    String BUTTON_ADD_TO_WORLD = "button_add_to_world";
    String BUTTON_REMOVE_FROM_WORLD = "button_remove_from_watchlist";
    String BUTTON_LOG_IN = "button_log_in";
    String BUTTON_SIGN_UP = "button_sign_up";
    String DONT_SHOW_AGAIN_BUTTON = "do_not_show_again_button";

}
