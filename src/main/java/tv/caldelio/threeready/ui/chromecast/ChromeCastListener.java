/*
 * Keeps the app's mini controller in step with cast playback each time the remote media client
 * reports new metadata. onMetadataUpdated walks from the cast context down to the media metadata
 * and hides the mini controller at the first missing link. It then sets the click handler, title,
 * subtitle, play or pause icon and background image before deciding whether to show it. The static
 * wasPlaying flag is shared by all instances and records that playback was seen, so a later idle
 * state hides the controller. The context is held weakly, and the update stops partway once it has
 * been collected.
 */
package tv.caldelio.threeready.ui.chromecast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.BaseFragment;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

/***
 * Listener to chromecast to update media status.
 */
public class ChromeCastListener extends RemoteMediaClient.Callback {

    /**
     * Metadata key read for the mini controller title; it is the same key string that
     * MediaMetadata uses for its title field.
     */
    private static final String CAST_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    /**
     * Navigator and LayoutConfig are looked up once when the listener is built, and those
     * references are kept for its lifetime.
     */
    private final Navigator navigator = Components.get(Navigator.class);
    private final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    private final CastContext castContext;

    /**
     * Static, so a PLAYING state seen by one listener instance lets an IDLE update in another
     * instance trigger the hide.
     */
    private static boolean wasPlaying;

    /**
     * Weakly held so the listener does not keep the context from being garbage collected; every
     * use checks get() for null first.
     */
    private final WeakReference<Context> context;

    public ChromeCastListener(Context context) {
        // The shared instance is taken only once, so the null check at the start of
        // onMetadataUpdated covers the case where none was available.
        this.castContext = CastContext.getSharedInstance();
        this.context = new WeakReference<>(context);
    }

    @Override
    public void onMetadataUpdated() {
        // check the cast context
        if (castContext == null) {
            navigator.hideMiniControl();
            return;
        }

        // check the cast session
        CastSession castSession = castContext.getSessionManager().getCurrentCastSession();

        if (castSession == null) {
            navigator.hideMiniControl();
            return;
        }

        // check remote media client
        RemoteMediaClient mediaClient = castSession.getRemoteMediaClient();

        if (mediaClient == null) {
            navigator.hideMiniControl();
            return;
        }

        // check media info
        MediaInfo mediaInfo = mediaClient.getMediaInfo();

        if (mediaInfo == null) {
            navigator.hideMiniControl();
            return;
        }

        // check media metadata
        MediaMetadata metadata = mediaInfo.getMetadata();
        if (metadata == null) {
            navigator.hideMiniControl();
            return;
        }

        // Content id and type are read now, so the click handler opens the item that was current
        // at this metadata update, not at the time of the click.
        String contentId = mediaInfo.getContentId();
        String contentType = mediaInfo.getContentType();

        // set mini controller click event
        navigator.getActivity().getMiniControl().setOnClickListener(view -> {
            SharedPreferencesHandler sharedPrefs = Components.get(SharedPreferencesHandler.class);
            // The mini-control flag is saved fire-and-forget before the player opens, and
            // onErrorComplete turns a failed write into completion so no error reaches the
            // subscriber.
            sharedPrefs.saveFromMiniControl(true).onErrorComplete().subscribe();

            // open stream
            switch (contentType) {
                case "TRAILER":
                    navigator.showTrailerPlayer(contentId);
                    break;
                case "VOD":
                    navigator.showVodPlayer(contentId);
                    break;
                case "CATCHUP":
                    navigator.showReplayPlayer(contentId);
                    break;
                case "LIVE_TV":
                    navigator.showLivePlayer(contentId);
                    break;
                case "RECORDING":
                    navigator.showRecordingPlayer(contentId);
                    break;
            }

            // The click is logged for every content type, including types the switch above does
            // not match and that open no player.
            Event<ApplicationEvent, ApplicationDetail> event = new Event<>(ApplicationEvent.ButtonClick);
            event.addDetail(ApplicationDetail.TrackId, "cast_mini_control");
            Log.event(event);
        });

        // set mini controller title
        String title = metadata.getString(CAST_TITLE);
        // Metadata without a title yields null, which leaves the title view empty.
        navigator.getActivity().getMiniControlTitle().setText(title);

        // set mini controller subtitle with device name
        navigator.getActivity().getMiniControlSubtitle().setText(Components.get(Translator.class).get("FEATURE_CAST_SENDER_HINT", new HashMap<String, String>() {{
            // Anonymous HashMap with an initializer block; the cast device's friendly name is
            // passed under receiver_name for the FEATURE_CAST_SENDER_HINT translation.
            put("receiver_name", castSession.getCastDevice().getFriendlyName());
        }}));

        // Set only for the idle player state; at the end it forces a hide even when the current
        // fragment supports the mini controller.
        boolean shouldHideMiniControl = false;

        // set mini controller button
        MediaStatus status = mediaClient.getMediaStatus();
        // Without a media status the button icon is left unchanged and shouldHideMiniControl stays
        // false.
        if (status != null) {
            switch (status.getPlayerState()) {
                case MediaStatus.PLAYER_STATE_IDLE:
                    // Example: a PLAYING update sets wasPlaying; the next IDLE update hides at
                    // once and clears the flag, and later IDLE updates only set
                    // shouldHideMiniControl.
                    if (wasPlaying) {
                        // stop pending
                        wasPlaying = false;

                        // hide mini controller
                        navigator.hideMiniControl();
                    }

                    // nothing is playing, keep the mini controller hidden
                    shouldHideMiniControl = true;
                    break;

                default:
                    int drawableId;
                    // Every state other than idle and playing, such as paused or buffering, gets
                    // the play icon.
                    if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                        // player playing, set pause button
                        drawableId = R.drawable.ic_pause;

                        // player play pending
                        wasPlaying = true;
                    } else {
                        // player not playing, set play button
                        drawableId = R.drawable.ic_play;
                    }

                    // set button
                    Context buttonContext = context.get();
                    if (buttonContext == null) {
                        // Returning here also skips the background image and the final show or
                        // hide step.
                        return;
                    }
                    // The chosen vector is applied to the mini control button, and its path named
                    // "icon" is recolored with the layout's icon color.
                    VectorChildFinder vector = new VectorChildFinder(buttonContext, drawableId, navigator.getActivity().getMiniControlButton());
                    VectorDrawableCompat.VFullPath path = vector.findPathByName("icon");
                    ViewUtils.changeDrawableFillColor(path, layoutConfig.getIconColor());
                    break;
            }
        }

        // set mini controller icon
        Uri imageUri = null;
        try {
            // A missing image list, an empty list or a null entry all leave imageUri null, and
            // that null uri is still handed to Glide below.
            imageUri = metadata.getImages().get(0).getUrl();
        } catch (Exception e) {
            // no image uri available
        }

        if (context.get() == null) {
            return;
        }

        // set mini controller background image
        Glide.with(context.get())
                .load(imageUri)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The load finishes later, so the context may have been collected by then;
                        // in that case the background is left as it was.
                        if (context.get() != null) {
                            // default background
                            ColorDrawable placeholder = new ColorDrawable(Color.BLACK);

                            // default background image
                            Drawable errorDrawable = ContextCompat.getDrawable(context.get(), R.drawable.landscape_fallback);
                            // An alpha of 175 out of 255, about 69% opaque, lets the black
                            // background show through and darkens the fallback image.
                            errorDrawable.setAlpha(175);

                            // set background and backgroundImage
                            navigator.getActivity().getMiniControlBackground().setBackground(placeholder);
                            navigator.getActivity().getMiniControlBackground().setImageDrawable(errorDrawable);
                        }

                        // Returning false lets Glide go on notifying the target as usual instead
                        // of treating the failure as handled.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false leaves delivery of the drawable to the CustomTarget
                        // below.
                        return false;
                    }
                })
                .into(new CustomTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                        // default background
                        ColorDrawable placeholder = new ColorDrawable(Color.BLACK);
                        // The same 175 alpha darkens the loaded image over the black background,
                        // so it matches the fallback look.
                        resource.setAlpha(175);

                        navigator.getActivity().getMiniControlBackground().setBackground(placeholder);
                        navigator.getActivity().getMiniControlBackground().setImageDrawable(resource);
                    }

                    // Left empty, so the background keeps showing the last image after a clear.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });

        // show/hide mini controller
        BaseFragment fragment = navigator.getContentFragment();

        // The controller is shown only when startup has finished, a content fragment exists and
        // wants the mini controller, and the player is not idle.
        if (navigator.getActivity().isStartupFinished() && fragment != null && fragment.hasMiniControl() && !shouldHideMiniControl) {
            navigator.showMiniControl();
        } else {
            navigator.hideMiniControl();
        }
    }
}
