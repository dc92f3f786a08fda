package tv.caldelio.threeready.ui.chromecast;

import android.content.Context;
import android.util.AttributeSet;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import java.lang.reflect.Method;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.FeatureControl;

/***
 * Custom media button to support casting.
 */
public class CastButton extends MediaRouteButton {

    /**
     * Every constructor runs init() so the custom dialogs apply however the button is created, in
     * code or from XML.
     */
    public CastButton(Context context) {
        super(context);
        init();
    }

    public CastButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CastButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * only show the chromecast button if enabled and has google cast in feature control config
     *
     * @param enabled enable flag
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // check if cast is enabled
        FeatureControl featureControl = Components.getOrNull(FeatureControl.class);
        // The feature-control flag overrides the caller: without google cast in the config the
        // button stays GONE even when enabled is true.
        if (featureControl != null && featureControl.hasGoogleCast()) {
            // set visibility of button according to "enabled" flag
            setVisibility(enabled ? VISIBLE : GONE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Allows to access the private 'refreshRoute()'.
     */
    public void refreshRoute() {
        try {
            // Looked up by name through reflection; if the method is absent or the call fails, the
            // exception is swallowed and nothing is refreshed.
            Method method = MediaRouteButton.class.getDeclaredMethod("refreshRoute");
            method.setAccessible(true);
            method.invoke(this);
        } catch (Exception e) {
            // Nothing to handle.
        }
    }

    private void init() {
        // Replaces the default dialogs so both route chooser and controller use the custom
        // fragments.
        setDialogFactory(new MediaRouteDialogFactory() {
            @Override
            public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
                return new ElisaMediaRouteChooserDialogFragment();
            }

            @Override
            public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
                return new ElisaMediaRouteControllerDialogFragment();
            }
        });
    }
}
