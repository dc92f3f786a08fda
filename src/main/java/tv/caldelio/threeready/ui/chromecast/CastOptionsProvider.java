/*
 * Gives the Cast framework its options. The receiver application id comes from the registered
 * chromecast configuration, and the constant below is used when no such configuration is
 * registered.
 */
package tv.caldelio.threeready.ui.chromecast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ChromeCastConfig;

/***
 * chromecast options provider
 */
public class CastOptionsProvider implements OptionsProvider {

    public static final String CHROMECAST_APP_ID = "YOUR_RECEIVER_APP_ID";

    @Override
    public CastOptions getCastOptions(Context context) {
        // get receiver id from "chromecast" config
        ChromeCastConfig chromeCastConfig = Components.getOrNull(ChromeCastConfig.class);
        // Components.getOrNull returns null until a ChromeCastConfig is registered, so the
        // constant id is the fallback; otherwise the configured receiver id is passed to the
        // builder as it is.
        String receiverId = chromeCastConfig == null ? CHROMECAST_APP_ID : chromeCastConfig.getReceiverId();

        return new CastOptions.Builder()
                .setReceiverApplicationId(receiverId)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
