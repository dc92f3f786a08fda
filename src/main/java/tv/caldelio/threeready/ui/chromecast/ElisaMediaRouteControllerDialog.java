package tv.caldelio.threeready.ui.chromecast;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteControllerDialog;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

import java.lang.reflect.Field;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.view.FontTextView;

/**
 * Customized media route controller dialog.
 * It is used to modify some library colors and sizes.
 *
 * Note: it is derived from the generic MediaRouteControllerDialog and uses reflection to access the private variables
 */
public class ElisaMediaRouteControllerDialog extends MediaRouteControllerDialog {
    private FontTextView mediaTitle;
    private FontTextView mediaSubtitle;
    private LayoutConfig layoutConfig;
    private Translator translator;
    private CastStateListener castStateListener;

    public ElisaMediaRouteControllerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom layout replaces the one built by the parent; the view lookups below and the
        // reflected fields all refer to views in this layout or its children.
        setContentView(R.layout.cast_control);

        translator = Components.get(Translator.class);
        layoutConfig = Components.get(LayoutConfig.class);

        // Set the disconnect button text.
        Button button = findViewById(R.id.mr_disconnect_button);
        button.setText(translator.get("DISCONNECT_BUTTON"));
        button.setOnClickListener(v -> {
            CastContext context = CastContext.getSharedInstance();
            if (context != null) {
                context.getSessionManager().endCurrentSession(true);
            }
            Event<ApplicationEvent, ApplicationDetail> buttonEvent = new Event<>(ApplicationEvent.ButtonClick);
            buttonEvent.addDetail(ApplicationDetail.TrackId, "button_cast_disconnect");
            Log.event(buttonEvent);
        });

        mediaTitle = findViewById(R.id.mr_media_title);
        mediaSubtitle = findViewById(R.id.mr_media_subtitle);

        // Set default colors.
        mediaTitle.setTextColor(layoutConfig.getFontColor());
        // Subtitle uses the font color at 70% opacity.
        mediaSubtitle.setTextColor(ColorUtils.applyTransparencyToColor(layoutConfig.getFontColor(), 0.7f));

        // Init the view with the current cast status.
        updateTitle();
        // Must run after setContentView, because it moves the parent's volume layout into a
        // container of the custom layout.
        updateVolumeControl();

        // Listen for any changes on from mTitleView
        // to change the state of the disconnect card.
        try {
            // The parent keeps its title view private, so it is read by reflection; any failure
            // here leaves the media title without live updates but does not stop the dialog.
            Field mTitleViewField = MediaRouteControllerDialog.class.getDeclaredField("mTitleView");
            mTitleViewField.setAccessible(true);
            TextView textView = (TextView) mTitleViewField.get(this);

            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // NO-OP
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every change the parent makes to its own title re-runs updateTitle, so the
                    // custom title and subtitle follow the media description.
                    updateTitle();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // NO-OP
                }
            });
        } catch (Exception e) {
        }

        // Modify the layout params.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Landscape uses a fixed width from resources; portrait spans the full screen width.
        if(DeviceUtils.isLandscape(getContext())) {
            lp.width = getContext().getResources().getDimensionPixelSize(R.dimen.cast_dialog_landscape_width);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        // Dims the content behind the dialog to 70%; it only has effect together with
        // FLAG_DIM_BEHIND.
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(layoutConfig.getPlaceholderColor()));
    }

    /**
     * Move the volume control into the custom volume control container.
     */
    private void updateVolumeControl() {
        try {
            // Reads the parent's private volume layout by reflection; on any failure the volume
            // control stays where the parent placed it.
            Field mVolumeControl = MediaRouteControllerDialog.class
                    .getDeclaredField("mVolumeControlLayout");

            mVolumeControl.setAccessible(true);
            LinearLayout layout = (LinearLayout) mVolumeControl.get(this);

            ((LinearLayout)layout.getParent()).removeView(layout);

            ViewGroup container = findViewById(R.id.mr_volume_control_container);
            container.addView(layout);
        } catch (Exception e) {
        }

    }

    /**
     * Show the connected device name and the media description information,
     * or a default content while the media description has no title.
     */
    protected void updateTitle() {
        try {
            // The parent's current media description is private and read by reflection; a null
            // description is treated the same as one with no title.
            Field mDescriptionField = MediaRouteControllerDialog.class.getDeclaredField("mDescription");
            mDescriptionField.setAccessible(true);
            MediaDescriptionCompat description = (MediaDescriptionCompat) mDescriptionField.get(this);

            CharSequence title = description == null ? null : description.getTitle();

            // Show sender device name.
            FontTextView senderName = findViewById(R.id.mr_name);
            LinearLayout titleBar = findViewById(R.id.mr_title_bar);

            CastContext castContext = CastContext.getSharedInstance();

            if (validateCastState(castContext, CastState.CONNECTED)) {
                // Show device name and connection status.
                senderName.setTextColor(ColorUtils.applyTransparencyToColor(layoutConfig.getFontColor(), 0.7f));
                // The device name is HTML-escaped before it is placed inside bold tags, so markup
                // in the name shows as plain text.
                senderName.setText(Html.fromHtml(translator.get("FEATURE_CAST_SENDER_CONNECTED_TO") +
                                    " <b>" + TextUtils.htmlEncode(castContext.getSessionManager().getCurrentCastSession().getCastDevice().getFriendlyName()) + "</b>"));
                titleBar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                senderName.setText("");
                // While not connected, the title bar keeps a fixed height instead of wrapping its
                // content.
                titleBar.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.cast_dialog_connecting_top_padding);
            }

            ViewGroup volumeContainer = findViewById(R.id.mr_volume_control_container);
            if (!TextUtils.isEmpty(title)) {
                // Display media information.
                mediaTitle.setText(title);
                mediaSubtitle.setVisibility(View.GONE);
                volumeContainer.setVisibility(View.VISIBLE);
            } else {
                // Show default content as there is no media information.
                if (validateCastState(castContext, CastState.CONNECTING)) {
                    // A single listener is registered while connecting and kept in the field,
                    // so it can be removed on detach.
                    if (castStateListener == null) {
                        castContext.addCastStateListener(castStateListener = state -> updateTitle());
                    }
                    mediaTitle.setText(translator.get("FEATURE_CAST_SENDER_CONNECTING"));
                    mediaSubtitle.setVisibility(View.GONE);
                } else {
                    mediaTitle.setText(translator.get("FEATURE_CAST_SENDER_CONNECTED_TITLE"));
                    mediaSubtitle.setText(translator.get("FEATURE_CAST_SENDER_CONNECTED_BODY"));
                    mediaSubtitle.setVisibility(View.VISIBLE);
                }

                // The volume control is hidden whenever there is no media title.
                volumeContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Validate the given state with the cast context.
     * @param castContext The cast context to validate
     * @param state The state to validate for.
     * @return True if the state is equal with the given value of the cast context.
     */
    private boolean validateCastState(CastContext castContext, int state) {
        // A null cast context never matches any state.
        return castContext != null && castContext.getCastState() == state;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CastContext castContext = CastContext.getSharedInstance();
        // The registered listener is removed here.
        if (castContext != null && castStateListener != null) {
            castContext.removeCastStateListener(castStateListener);
            castStateListener = null;
        }
    }
}
