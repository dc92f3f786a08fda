/*
 * Shows a full-screen dialog listing the ways to play one broadcast. onCreateView reads the
 * broadcast from the arguments and starts a zipped fetch of its normal bookmark and its time-shift
 * replay bookmark. When both arrive, onBookmarkChanged builds the play options, keeps the
 * time-shift option and the replay or recording option in fields, and sets a new
 * PlayOptionsAdapter on the list. Clicking an event uses those fields, or live playback, and then
 * dismisses. onViewCreated sets up the list, close button and title, plus a faded background on
 * tablets, and relies on the main-thread bookmark callback running after recyclerView has been
 * assigned.
 */
package tv.caldelio.threeready.ui.playoptions;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.devs.vectorchildfinder.VectorChildFinder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.image.GlideOption;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvEvent;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.playback.generic.options.BroadcastPlayOption;
import tv.caldelio.threeready.playback.generic.options.PlayOption;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.decorator.VerticalOffsetDecoration;
import tv.caldelio.threeready.ui.generic.dialog.BaseDialogFragment;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;

/**
 * Show play options for a specific broadcast: Live TV or Recorded, if available.
 */
public class PlayOptionScreen extends BaseDialogFragment {
    private static final String TAG = PlayOptionScreen.class.getName();
    private static final String EXTRA_BROADCAST = "EXTRA_BROADCAST";

    private Broadcast broadcast;
    private View view;

    private RecyclerView recyclerView;
    private Disposable loadBookmarkDisposable;

    private PlayOption bookmarkPlayOption;
    private PlayOption bookmarkTSReplayPlayOption;

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        // The dialog also gets MATCH_PARENT window sizes in onStart.
        return new Dialog(getActivity(), R.style.FullDialogTheme);
    }

    /**
     * Create a new instance of a play option fragment for a given broadcast.
     *
     * @param broadcast The broadcast for which to show the options, kept in the arguments so a
     *                  screen the system recreates has it too.
     */
    public static PlayOptionScreen newInstance(Broadcast broadcast) {
        PlayOptionScreen screen = new PlayOptionScreen();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_BROADCAST, broadcast);
        screen.setArguments(arguments);
        return screen;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read here, before anything else uses it; the click handler, the Glide load and the log
        // message all rely on this field, and getArguments() must be non-null, as newInstance
        // ensures.
        broadcast = getArguments().getParcelable(EXTRA_BROADCAST);
        // zipWith emits a pair only once both sources have emitted, and each later pair needs one
        // new value from each source; if either source completes without a value,
        // onBookmarkChanged never runs.
        Observable<Pair<Bookmark, Bookmark>> bookmarkObservable = Components.get(UserAccountHandler.class).getBroadcastBookmark(broadcast, null)
                .zipWith(Components.get(UserAccountHandler.class).getReplayBroadcastBookmark(broadcast), Pair::new);

        // onCreateView can run again when the view is recreated for the same fragment, so any
        // earlier fetch is disposed before a new one starts.
        RxUtils.disposeSafely(loadBookmarkDisposable);
        loadBookmarkDisposable = bookmarkObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bookmarkPair -> {
                    onBookmarkChanged(bookmarkPair.first, bookmarkPair.second);
                }, throwable -> {
                    Log.e(TAG, "Failed to retrieve bookmarks for broadcast [" + broadcast.getId() + "]", throwable);
                });

        // Kept in a field for onStart, onStop and the Glide callbacks; cleared in onDestroyView.
        view = inflater.inflate(R.layout.play_options_dialog, container, false);
        view.setBackgroundColor(Components.get(LayoutConfig.class).getBackgroundColor());
        return view;
    }

    /**
     * For each group, the last matching option wins, and types outside both groups leave the
     * fields alone. For example, [REPLAY_TIME_SHIFT, RECORDING_RESUME] stores the first as
     * bookmarkTSReplayPlayOption and the second as bookmarkPlayOption. A group with no match keeps
     * its previous value, which is null on the first call.
     */
    private void onBookmarkChanged(Bookmark broadcastBookmark, Bookmark tsReplayBookmark) {
        List<PlayOption> playOptions = BroadcastPlayOption.generatePlayOptions(broadcast, broadcastBookmark, tsReplayBookmark);
        for (PlayOption playOption : playOptions) {
            switch (playOption.getType()) {
                case REPLAY_TIME_SHIFT_RESUME:
                case REPLAY_TIME_SHIFT:
                    bookmarkTSReplayPlayOption = playOption;
                    break;
                case REPLAY_RESUME:
                case RECORDING:
                case RECORDING_RESUME:
                case REPLAY:
                    bookmarkPlayOption = playOption;
                    break;
            }
        }

        // A new adapter is built on every bookmark update; its order-button callback closes the
        // dialog.
        PlayOptionsAdapter playOptionsAdapter = new PlayOptionsAdapter(this.broadcast, broadcastBookmark, tsReplayBookmark,
                onItemClickListener, this::dismissOnOrderButtonClicked);
        recyclerView.setAdapter(playOptionsAdapter);
    }

    /**
     * The clicked event is selected on the broadcast first. For the current event, the stored
     * time-shift option is used if there is one, otherwise the channel's live player; any other
     * event uses bookmarkPlayOption as onBookmarkChanged last set it.
     */
    private final BasePresenter.OnItemClickListener<TvEvent> onItemClickListener = (view, tvEvent) -> {
        broadcast.selectEvent(tvEvent.getId());

        if (tvEvent.isNow()) {
            if (bookmarkTSReplayPlayOption != null) {
                // Rebuilt with the same type but from the broadcast after selectEvent, so the
                // option carries the event just chosen.
                bookmarkTSReplayPlayOption = new BroadcastPlayOption(bookmarkTSReplayPlayOption.getType(), broadcast);
                navigator.showPlayer(bookmarkTSReplayPlayOption);
            } else {
                navigator.showLivePlayer(tvEvent.getChannelId());
            }
        } else {
            navigator.showPlayer(bookmarkPlayOption);
        }

        // Every path dismisses after navigating.
        dismiss();
    };

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // On tablets the view fits system windows only while started, and onStop turns this off
        // again; requestApplyInsets re-dispatches insets so the change takes effect.
        if (DeviceUtils.isTablet(view.getContext())) {
            view.setFitsSystemWindows(true);
            view.requestApplyInsets();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DeviceUtils.isTablet(view.getContext())) {
            view.setFitsSystemWindows(false);
            view.requestApplyInsets();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onBookmarkChanged and orientationUpdated depend on this assignment.
        recyclerView = view.findViewById(R.id.play_options_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new VerticalOffsetDecoration(getContext().getResources().getDimensionPixelSize(R.dimen.play_options_space)));
        TextView playOptionTitle = view.findViewById(R.id.play_options_title);

        Translator translator = Components.get(Translator.class);

        ImageView closeView = view.findViewById(R.id.play_options_close);
        // The close icon's vector path named icon is recoloured with the layout's icon colour.
        VectorChildFinder closeImage = new VectorChildFinder(getContext(), R.drawable.ico_close, closeView);
        ViewUtils.changeDrawableFillColor(closeImage.findPathByName("icon"), Components.get(LayoutConfig.class).getIconColor());
        // The dialog is dismissed before a ButtonClick event tagged button_close is logged.
        closeView.setOnClickListener(v -> {
            dismiss();
            Event<ApplicationEvent, ApplicationDetail> event = new Event<>(ApplicationEvent.ButtonClick);
            event.addDetail(ApplicationDetail.TrackId, "button_close");
            Log.event(event);
        });

        playOptionTitle.setText(translator.get("SCREEN_PLAY_OPTIONS_HEADER"));

        // On tablets only, the broadcast's background image is loaded. Both listener methods
        // return false, so Glide still does its normal handling; on failure the fallback drawable
        // becomes the view's background.
        if (DeviceUtils.isTablet(getContext())) {
            Glide.with(getContext())
                    .load(broadcast)
                    .set(GlideOption.IMAGE_TYPE_OPTION, GlideOption.ImageType.Background)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
                            Context context = getContext();
                            // The fragment may have detached by the time the load fails, which
                            // makes getContext() null.
                            if (context == null) {
                                Log.w(TAG, "Load failed & Context is already null");
                                return false;
                            }

                            view.setBackground(ContextCompat.getDrawable(context, R.drawable.gallery_fallback));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
                            return false;
                        }
                    }).into(
                    new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // An alpha of 64 out of 255 draws the image at about a quarter of its
                            // opacity. A negative top margin equal to the status bar height pulls
                            // it up under the status bar, which works only if the image view's
                            // parent is a CoordinatorLayout.
                            resource.setAlpha(64);
                            ImageView backgroundView = view.findViewById(R.id.play_options_background);
                            CoordinatorLayout.LayoutParams sizeParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                            sizeParams.setMargins(0, -DeviceUtils.getStatusBarHeight(view.getContext()), 0, 0);
                            backgroundView.setLayoutParams(sizeParams);
                            backgroundView.setImageDrawable(resource);
                        }
                    });
        }
        
        // Sizes the list for the current orientation now that recyclerView exists.
        orientationUpdated(DeviceUtils.getOrientation(getContext()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is cleared and the bookmark fetch disposed, so no late callback touches the
        // destroyed view hierarchy.
        view = null;
        RxUtils.disposeSafely(loadBookmarkDisposable);
    }

    @Override
    protected void orientationUpdated(int orientation) {
        super.orientationUpdated(orientation);

        // Width example: on a tablet with play_options_width 600px and an extra margin of 40px,
        // the list gets 560px. On a phone, option_width is -1, which is MATCH_PARENT, and that is
        // kept.
        int resource_dimen = orientation == Configuration.ORIENTATION_PORTRAIT ?
                R.dimen.play_options_extra_margin_portrait :
                R.dimen.play_options_extra_margin_landscape;

        Context context = getContext();
        // May run before onViewCreated has set recyclerView or after the fragment detaches; it
        // does nothing then.
        if (context == null || recyclerView == null) {
            return;
        }

        boolean istabled = DeviceUtils.isTablet(context);
        int option_width = istabled ? context.getResources().getDimensionPixelOffset(R.dimen.play_options_width) : -1;
        int extra_margin = context.getResources().getDimensionPixelOffset(resource_dimen);

        // The cast requires the RecyclerView's parent to supply margin layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        layoutParams.width = option_width > 0 ? option_width - extra_margin : -1;
        recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Passed to the adapter, which calls it when its order button is clicked.
     */
    private void dismissOnOrderButtonClicked() {
        dismiss();
    }
}
