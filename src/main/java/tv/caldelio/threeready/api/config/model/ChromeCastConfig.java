package tv.caldelio.threeready.api.config.model;

import android.os.Parcelable;

import tv.caldelio.lib.di.Component;

/**
 * Cast receiver settings. The namespaces may be null when only the default media receiver is used.
 */
public interface ChromeCastConfig extends Component, Parcelable {

    /**
     * Returns the receiver id that the so called default media receiver is using.
     * */
    String getReceiverId();

    /**
     * Returns the chromecast namespace, possibly
     * null, when there is no custom receiver being used.
     * */
    String getNamespace();

    /**
     * Returns the chromecast media namespace, possibly
     * null, when there is no custom receiver being used.
     * */
    String getMediaNamespace();
}
