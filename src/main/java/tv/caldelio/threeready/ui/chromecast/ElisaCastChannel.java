/*
 * Receives messages on the custom cast namespace taken from the chromecast configuration and
 * stores the variant-track updates through the shared preferences handler.
 */
package tv.caldelio.threeready.ui.chromecast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ChromeCastConfig;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;

/***
 * Custom cast channel to get current variant tracks of media
 */
public class ElisaCastChannel implements Cast.MessageReceivedCallback {

    public static final String GET_VARIANT_TRACKS = "getVariantTracks";
    private static final String TYPE_UPDATE = "\"type\":\"update\"";

    public String getNamespace() {
        return Components.get(ChromeCastConfig.class).getNamespace();
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        // These are plain substring checks, not JSON parsing: the message needs the exact text
        // "type":"update" with no spaces, plus getVariantTracks anywhere in it.
        if (message.contains(TYPE_UPDATE) && message.contains(GET_VARIANT_TRACKS)) {
            SharedPreferencesHandler sharedPrefs = Components.get(SharedPreferencesHandler.class);
            sharedPrefs.saveCastUpdate(message).onErrorComplete().subscribe();
        }
    }
}
