/*
 * Full-screen popup over the player that offers the next episode taken from a
 * BingeWatchingInformation. init builds the picture, the titles and two buttons. For the DEFAULT
 * notification type it runs a countdown unless buffering, and the countdown starts the next
 * episode when it finishes. Other types show a title or limit message with no countdown. Starting
 * the next episode asks the Navigator to open the VOD player, but only while the current content
 * fragment is a ContentPlayerFragment. A picture-in-picture subscription hides the content view in
 * PiP mode and shows it otherwise.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.model.BingeWatchingInformation;
import tv.caldelio.threeready.api.generic.model.BingeWatchingNotificationType;
import tv.caldelio.threeready.api.image.GlideOption;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.details.fragment.VodSeriesDetailFragment;
import tv.caldelio.threeready.ui.generic.BaseFragment;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.button.ButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.fragment.ContentPlayerFragment;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.PIPUtils;
import tv.caldelio.threeready.ui.generic.view.FontTextView;

public class BingeWatchingPopup extends PopupWindow {

    private static final String EXTRA_EPISODE_ITEM = "EXTRA_EPISODE_ITEM";
    private final Translator translator = Components.get(Translator.class);
    private final Navigator navigator = Components.get(Navigator.class);

    /**
     * Seconds used for the next-episode button's auto-progress, independent of secondsLeft.
     */
    private static final long COUNTER_TIME = 15L;
    private final Context context;
    /**
     * Remaining countdown seconds. It sets the timer length in init and is decremented on each
     * tick.
     */
    private long secondsLeft;
    private final VodItem vodItem;
    private final boolean buffering;
    private final BingeWatchingInformation bingeWatchingInformation;
    /**
     * One-second tick, in milliseconds.
     */
    private static final long COUNTER_TICK_PERIOD = TimeUnit.SECONDS.toMillis(1);

    private CountDownTimer countDownTimer;
    /**
     * DuringBingeWatching while the countdown may run. CancelledBingeWatching after a finish,
     * after a tick sees cancellation, or from the start for non-DEFAULT types.
     */
    private BingeWatchingState bingeWatchingState;
    private View view = null;
    private Disposable pipDisposable = null;

    public BingeWatchingPopup(Context context, BingeWatchingInformation bingeWatchingInformation, long secondsLeft, boolean buffering) {
        super(context);
        this.context = context;
        this.bingeWatchingInformation = bingeWatchingInformation;
        this.vodItem = bingeWatchingInformation.getVodItem();
        this.secondsLeft = secondsLeft;
        this.buffering = buffering;

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setElevation(2f);
        init();
    }

    private void init() {
        // Hides the action bar of the activity held by the Navigator before the popup content is
        // built.
        DeviceUtils.hideActionBar(Components.get(Navigator.class).getActivity());
        view = LayoutInflater.from(context).inflate(R.layout.binge_watching_view, null);

        // Set episode picture
        ImageView im = view.findViewById(R.id.binge_watching_next_episode_image);

        // Loads the episode picture from the VodItem, using the landscape placeholder when the
        // source is null or loading fails.
        Glide.with(context)
                .load(vodItem)
                .set(GlideOption.IMAGE_TYPE_OPTION, GlideOption.ImageType.Picture)
                .fallback(R.drawable.landscape_fallback)
                .error(R.drawable.landscape_fallback)
                .into(im);

        // Set season episode title
        FontTextView seasonEpisodeTitle = view.findViewById(R.id.binge_watching_next_episode_title);
        // Fixes the title width to half the screen width, for example 960 px on a screen 1920 px
        // wide.
        seasonEpisodeTitle.setWidth(tv.caldelio.threeready.api.generic.helper.DeviceUtils.getScreenWidth(context) / 2);
        seasonEpisodeTitle.setText(vodItem.getSeriesTitle());

        FontTextView subTitleTextView = view.findViewById(R.id.binge_watching_next_episode_subtitle);

        // Timer length comes from secondsLeft; for example 10 gives 10000 ms with a tick every
        // 1000 ms, and then onFinish starts the next episode.
        countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(secondsLeft), COUNTER_TICK_PERIOD) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick after cancellation stops the timer. Otherwise it counts secondsLeft down
                // and shows the title with season and episode.
                if (bingeWatchingState.equals(BingeWatchingState.CancelledBingeWatching)) {
                    countDownTimer.cancel();
                } else {
                    --secondsLeft;
                    subTitleTextView.setText(vodItem.getTitleWithSeasonEpisode(translator, vodItem.getTitle(), " "));
                    subTitleTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                // Marks the state cancelled before starting the next episode.
                bingeWatchingState = BingeWatchingState.CancelledBingeWatching;
                startNextEpisode();
            }
        };

        // Update the buttons
        ArrayObjectAdapter objectAdapter = new ArrayObjectAdapter();
        // Only DEFAULT gets a countdown and an auto-progressing next button.
        if (BingeWatchingNotificationType.DEFAULT.equals(bingeWatchingInformation.getBingeWatchingNotificationType())) {

            // Start the binge watching countdown.
            if (!this.buffering) {
                countDownTimer.start();
            } else {
                // While buffering the timer stays unstarted, so the subtitle is set here rather
                // than by onTick.
                subTitleTextView.setText(vodItem.getTitleWithSeasonEpisode(translator, vodItem.getTitle(), " "));
                subTitleTextView.setVisibility(View.VISIBLE);
            }
            setBingeWatchingState(BingeWatchingState.DuringBingeWatching);

            objectAdapter.add(new ActionButtonModel.Builder()
                    .text(translator.get("COMPLETE_EPISODE_BUTTON"))
                    .trackId("COMPLETE_EPISODE_BUTTON")
                    .isSecondaryButton(true)
                    .clickListener(() -> {
                        // Stops the countdown and closes the popup without switching episodes.
                        countDownTimer.cancel();
                        dismiss();
                    })
                    .build());

            objectAdapter.add(new ActionButtonModel.Builder()
                    .text(translator.get("NEXT_EPISODE_BUTTON"))
                    .trackId("NEXT_EPISODE_BUTTON")
                    .clickListener(() -> {
                        // Cancels the countdown first so that onFinish cannot start the episode a
                        // second time.
                        countDownTimer.cancel();
                        startNextEpisode();
                    })
                    .setAutoProgressDuration(TimeUnit.SECONDS.toMillis(COUNTER_TIME))
                    .build());
        } else {
            // Set the presentation/binge watching limit message.
            String subTitle = "";
            // DISABLED shows the episode title. PRESENCE replaces the title with the limit title
            // and hint. Any other type leaves the subtitle empty.
            if (BingeWatchingNotificationType.DISABLED.equals(bingeWatchingInformation.getBingeWatchingNotificationType())) {
                subTitle = vodItem.getTitleWithSeasonEpisode(translator, vodItem.getTitle(), " ");
            } else if (BingeWatchingNotificationType.PRESENCE.equals(bingeWatchingInformation.getBingeWatchingNotificationType())) {
                seasonEpisodeTitle.setText(translator.get("BINGE_WATCHING_LIMIT_TITLE"));
                subTitle = translator.get("BINGE_WATCHING_LIMIT_HINT");
            }
            subTitleTextView.setText(subTitle);
            subTitleTextView.setVisibility(View.VISIBLE);

            // No countdown runs in this branch, so the state starts cancelled.
            setBingeWatchingState(BingeWatchingState.CancelledBingeWatching);

            objectAdapter.add(new ActionButtonModel.Builder()
                    .text(translator.get("COMPLETE_EPISODE_BUTTON"))
                    .trackId("COMPLETE_EPISODE_BUTTON")
                    .isSecondaryButton(true)
                    .clickListener(this::dismiss)
                    .build());

            objectAdapter.add(new ActionButtonModel.Builder()
                    .text(translator.get("NEXT_EPISODE_BUTTON"))
                    .trackId("NEXT_EPISODE_BUTTON")
                    .clickListener(this::startNextEpisode)
                    .build());
        }

        ButtonPresenterSelector buttonPresenterSelector = new ButtonPresenterSelector(context);
        ItemBridgeAdapter buttonBridgeAdapter = new ItemBridgeAdapter(objectAdapter, buttonPresenterSelector);

        RecyclerView recyclerView = view.findViewById(R.id.binge_watching_buttons);
        recyclerView.setAdapter(buttonBridgeAdapter);

        // Fills the whole window so the layout covers the screen.
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(view);

        // Registered last, so a subscription exists in both branches; the cancelled state set
        // earlier ran unregisterPiPListener while nothing was subscribed yet.
        registerPiPListener();
    }

    private void startNextEpisode() {
        // When another fragment is on top, nothing happens and the popup stays open.
        if (navigator.getContentFragment() instanceof ContentPlayerFragment) {
            // Opens the player on the next episode's first playable variant, then closes the
            // popup.
            navigator.showVodPlayer(vodItem, vodItem.getFirstPlayableVariant());
            dismiss();
        }
    }

    private void showNextEpisodeDetailPage() {
        //update the top layer fragment during binge watching with content details fragment arguments
        BaseFragment nextEpisodeFragment = navigator.getFragmentByTag(VodSeriesDetailFragment.class.getCanonicalName());
        // Sets a bundle holding the next episode as the arguments of the VodSeriesDetailFragment
        // found by its canonical class name; does nothing when that fragment is absent.
        if (nextEpisodeFragment != null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable(EXTRA_EPISODE_ITEM, vodItem);
            nextEpisodeFragment.setArguments(arguments);
        }
    }

    /**
     * Returns whether the type is DEFAULT and only then tries startNextEpisode, which can still do
     * nothing outside the player.
     */
    public boolean startNextEpisodeOnEndReach() {
        boolean canBingeWatch = BingeWatchingNotificationType.DEFAULT.equals(bingeWatchingInformation
                .getBingeWatchingNotificationType());

        if (canBingeWatch) {
            startNextEpisode();
        }
        return canBingeWatch;
    }

    /**
     * In the DEFAULT case with buffering true, init has built this timer but not started it.
     */
    public CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public BingeWatchingState getBingeWatchingState() {
        return bingeWatchingState;
    }


    /**
     * Switching to CancelledBingeWatching also disposes the PiP subscription.
     */
    public void setBingeWatchingState(BingeWatchingState bingeWatchingState) {
        this.bingeWatchingState = bingeWatchingState;
        if (bingeWatchingState == BingeWatchingState.CancelledBingeWatching) {
            unregisterPiPListener();
        }
    }

    private void registerPiPListener() {
        if (pipDisposable != null) {
            unregisterPiPListener();
        }

        pipDisposable = PIPUtils.Outside.Companion.getPipModeChangedSubject()
                .subscribe(mode -> {
                    // In PiP mode the content view becomes invisible but keeps its layout space;
                    // any other mode shows it.
                    boolean isPipMode = mode == PIPUtils.Outside.PlayerMode.PIP;
                    view.setVisibility(isPipMode ? View.INVISIBLE : View.VISIBLE);
                });
    }

    private void unregisterPiPListener() {
        if (pipDisposable != null) {
            pipDisposable.dispose();
        }
    }

    public enum BingeWatchingState {
        DuringBingeWatching,
        CancelledBingeWatching
    }
}
