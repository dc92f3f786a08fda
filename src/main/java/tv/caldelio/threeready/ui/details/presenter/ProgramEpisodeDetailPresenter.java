/*
 * Renders the detail page for one broadcast of a TV series and rebuilds its action buttons when
 * bookmarks, login or playback progress change. onBindHolder stores the holder in a field and
 * passes the series and its current broadcast to updateEpisode. updateEpisode refreshes subtitle,
 * markers, icons, info row, description, progress, buttons and provider logo, then calls
 * listenRecordingChanges. updateProgressIndicator loads the live and replay bookmarks together off
 * the main thread, stores them on the holder and calls updateButtons again. updateButtons reads
 * those bookmarks to choose the watch, time-shift and live buttons, and may save an adjusted
 * bookmark. Subscriptions kept in the presenter's disposable fields are released in
 * onUnbindHolder.
 */
package tv.caldelio.threeready.ui.details.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ContentMarkers;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.helper.LoggedConsumer;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.image.GlideOption;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.CompleteTvSeries;
import tv.caldelio.threeready.api.tv.model.TvEvent;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.playback.generic.options.BroadcastPlayOption;
import tv.caldelio.threeready.playback.generic.options.PlayOption;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel.Builder;
import tv.caldelio.threeready.ui.generic.button.RentAndSubscriptionButtonsBuilder;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.LocaleTimeUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.generic.view.FontTextView;
import tv.caldelio.threeready.ui.generic.view.MoreEllipseTextView;
import tv.caldelio.threeready.ui.generic.view.ProgressIndicatorView;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.TvEpisodeOrderedIconsTypeHandler;
import tv.caldelio.threeready.ui.helper.WatchActionUtils;
import tv.caldelio.threeready.ui.playoptions.PlayOptionsManager;
import tv.caldelio.threeready.ui.pvr.RecordingButtonManager;

/**
 * Detail page presenter which show the information for a specific episode.
 *
 */
public class ProgramEpisodeDetailPresenter extends BaseSeriesDetailPresenter<ProgramEpisodeDetailPresenter.ViewHolder, CompleteTvSeries<Broadcast>> {
    /**
     * Log tag used when loading bookmarks fails.
     */
    protected static final String TAG = "tv.caldelio.threeready.ui.details.presenter.ProgramEpisodeDetailPresenter";

    /**
     * Subscription of the newest bookmark load. It is disposed before each new load, so only the
     * latest result writes into the holder, and it is disposed again on unbind.
     */
    protected Disposable loadBookmarkDisposable;

    /**
     * Collects the subscriptions handed to RecordingButtonManager for the record button. It is
     * cleared rather than disposed on unbind, so the same container can be reused at the next
     * bind.
     */
    protected CompositeDisposable recordingButtonDisposables = new CompositeDisposable();

    /**
     * Resolved once when the presenter is created and used to read the live and replay bookmarks;
     * prepareBookmark looks the handler up again through Components when saving.
     */
    protected UserAccountHandler userAccountHandler = Components.get(UserAccountHandler.class);

    /**
     * Set by getWatchText when the broadcast is airing and cannot be replayed, which means the
     * main watch button already plays live. updateButtons reads it after calling getWatchText, to
     * drop the progress on the watch button and to skip the separate live button. It keeps its
     * last value when a broadcast has no play options.
     */
    private boolean isWatchLiveButtonPrimaryAction;
    /**
     * True only while a freshly loaded bookmark pair is being applied through updateButtons.
     * prepareBookmark checks it so that applying a load never starts yet another load.
     */
    private boolean isApplyingLoadedBookmark = false;
    /**
     * Drawable of the watch live button.
     */
    private Drawable watchLiveDrawable = null;

    /**
     * Event id recorded at the first progress callback. Later callbacks reselect it only when the
     * broadcast still reports that same event id.
     */
    private String selectedEventId = null;
    /**
     * Event id of the broadcast last shown by updateEpisode. showPlayOptions selects it before
     * counting events, and it is also passed on to the recording button.
     */
    private String eventId;
    /**
     * Last bound holder. updateEpisode renders into this field, so it relies on onBindHolder
     * having run first.
     */
    private ViewHolder holder;

    public ProgramEpisodeDetailPresenter(Context context) {
        super(context);
    }

    /**
     * Gives the base class the button row and the description, in that order, as the lowest views
     * of the page.
     */
    @Override
    protected List<View> getMostBottomViews(ProgramEpisodeDetailPresenter.ViewHolder holder) {
        List<View> views = new ArrayList<>();
        views.add(holder.buttonContainer);
        views.add(holder.descriptionView);
        return views;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflates the layout once per holder. A throwaway ImageView is used only to recolor the
        // vector path named icon in the watch-live drawable. The tinted drawable is kept for the
        // live buttons built in updateButtons, and each new holder overwrites it.
        View view = LayoutInflater.from(context).inflate(R.layout.broadcast_details_overview, parent, false);

        ImageView iconView = new ImageView(context);
        VectorChildFinder vector = new VectorChildFinder(context, R.drawable.ico_watch_live, iconView);
        VectorDrawableCompat.VFullPath icon = vector.findPathByName("icon");
        ViewUtils.changeDrawableFillColor(icon, layoutConfig.getIconColor());
        watchLiveDrawable = iconView.getDrawable();
        return new ViewHolder(view);
    }


    /**
     * The holder is stored before updateEpisode runs, because updateEpisode renders into the field
     * rather than into a parameter.
     */
    @Override
    public void onBindHolder(ViewHolder holder, CompleteTvSeries<Broadcast> episode) {
        super.onBindHolder(holder, episode);
        this.holder = holder;

        updateEpisode(episode, episode.getCurrentEpisode());
    }

    /**
     * Show/update the page content for a specific broadcast event that is part of a tv series.
     *
     * @param series          Tv series to which the broadcast belongs.
     * @param selectedEpisode Selected broadcast to show on details page.
     */
    public void updateEpisode(CompleteTvSeries<Broadcast> series, Broadcast selectedEpisode) {
        // A null series or broadcast leaves the page exactly as it was.
        if (series == null || selectedEpisode == null) {
            return;
        }

        // Stored before any update, so that showPlayOptions and the record button use this
        // broadcast's event.
        this.eventId = selectedEpisode.getEventId();
        updateSubtitle(holder, selectedEpisode);
        updateContentMarkers(holder, selectedEpisode);
        updateOrderedIcons(holder, selectedEpisode);
        updateImdbRating(holder, selectedEpisode.getSeriesId());
        updateInfoRow(holder, series, selectedEpisode);
        updateDescription(holder, series, selectedEpisode);
        // Starts the asynchronous bookmark load. The updateButtons call that follows still sees
        // the holder's previous bookmarks, and the row is built again once the load delivers.
        updateProgressIndicator(holder, selectedEpisode);
        updateButtons(holder, selectedEpisode);
        updateProviderLogo(holder, selectedEpisode);
        listenRecordingChanges(holder, selectedEpisode);
    }

    /**
     * Update the subtitle of the screen.
     *
     * @param holder Holder which represents the screen.
     * @param broadcast The broadcast for which we need to display info.
     */
    protected void updateSubtitle(ViewHolder holder, Broadcast broadcast) {
        if (broadcast == null) {
            return;
        }

        // Uses the title prefixed with season and episode, joined by a space. A blank result hides
        // the subtitle line.
        String seasonEpisodeTitle = broadcast.getTitleWithSeasonEpisode(translator, broadcast.getTitle(), " ");
        holder.getSubtitleView().setMaxLines(1);
        holder.getSubtitleView().setText(seasonEpisodeTitle);
        holder.getSubtitleView().setVisibility(StringUtils.isBlank(seasonEpisodeTitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * Show the play options for the given broadcast.
     * @param broadcast The broadcast for which we want the play options. Can be past or present.
     */
    private void showPlayOptions(Broadcast broadcast, List<PlayOption> options) {
        // Reselects the page's event before counting events, because the broadcast may have had
        // another event selected since. With more than one event the user picks on the option
        // screen. With zero or one event, the first play option starts directly, after selecting
        // that single event. Null or empty options with at most one event do nothing.
        if (eventId != null) {
            broadcast.selectEvent(eventId);
        }

        List<TvEvent> events = PlayOptionsManager.getEvents(broadcast);
        if ((events.size()) > 1) {
            navigator.showPlayOptionScreen(broadcast);
            return;
        }

        if (options != null && !options.isEmpty()) {
            if (!events.isEmpty()) {
                broadcast.selectEvent(events.get(0).getId());
            }
            navigator.showPlayer(options.get(0));
        }
    }

    /**
     * The series form delegates to the broadcast form, using the series' current broadcast.
     */
    @Override
    protected void updateButtons(ViewHolder holder, CompleteTvSeries<Broadcast> episode) {
        updateButtons(holder, episode.getCurrentEpisode());
    }

    protected void updateButtons(ViewHolder holder, Broadcast broadcast) {
        // The whole action row is rebuilt from scratch on every call, so it can be rerun after
        // bookmarks, login or progress change. Tablets put the controls into the button adapter;
        // other devices use the dedicated views on the holder.
        if (holder == null || broadcast == null) {
            return;
        }
        // Apply and save the bookmark positions for the broadcast.
        prepareBookmark(holder, broadcast);

        ArrayObjectAdapter buttonAdapter = new ArrayObjectAdapter();
        // Without a subscription, only the subscribe buttons are shown and the method returns
        // before any play, record or live control exists. The two callbacks open the service
        // selection page with the flag false or true.
        if (!broadcast.isSubscribed()) {
            RentAndSubscriptionButtonsBuilder.generateSubscribeButton(buttonAdapter, broadcast, translator,
                    () -> navigator.showServiceSelectionPage(broadcast, false),
                    () -> navigator.showServiceSelectionPage(broadcast, true));
            updateActionButtons(holder, buttonAdapter);
            updateOrderedIcons(holder, broadcast);
            updateBottomMargin(holder);
            return;
        }

        // Show play buttons
        Builder watchButtonBuilder = null;
        Builder watchTimeShiftBuilder = null;
        Builder liveBuilder = null;
        // Play options are generated from both bookmarks, so the row changes when a bookmark load
        // arrives.
        List<PlayOption> broadcastOptions = BroadcastPlayOption.generatePlayOptions(broadcast, holder.bookmark, holder.bookmarkReplay);
        if (!broadcastOptions.isEmpty()) {
            watchButtonBuilder = generateWatchButton(broadcast, broadcastOptions);

            // A time-shift button exists only when there is a replay bookmark, a LIVE option and a
            // time-shift option. When it exists, it takes the primary slot.
            watchTimeShiftBuilder = generateWatchTimeShiftButton(holder, broadcast, broadcastOptions);

            liveBuilder = generateWatchLiveButton(broadcast, broadcastOptions);

            Bookmark lastBookmark = holder.bookmark;
            Bookmark lastBookmarkReplay = holder.bookmarkReplay;
            if (watchTimeShiftBuilder == null) {
                // Without time-shift, the plain watch button is primary. getWatchText has to run
                // before the flag is read below, because it decides whether this button already
                // plays live.
                boolean canResume = WatchActionUtils.Companion.canResumeFromBookmark(holder.bookmark, broadcast.getStart(), broadcast.getEnd(), broadcast.isNow());
                watchButtonBuilder.text(getWatchText(broadcastOptions, broadcast, canResume));
                if (!isWatchLiveButtonPrimaryAction) {
                    // Progress is drawn only when the primary button replays rather than plays
                    // live.
                    Float progress = getProgressForActionButton(canResume, lastBookmark);
                    watchButtonBuilder.setProgress(progress);
                }
                buttonAdapter.add(watchButtonBuilder.build());
            } else {
                // In the time-shift case, resuming is judged from both bookmarks, and the progress
                // likewise takes both, with the replay bookmark first.
                boolean canResume = WatchActionUtils.Companion.canResumeFromBookmarkInTimeshift(holder.bookmark, holder.bookmarkReplay, broadcast.getStart(), broadcast.getEnd(), broadcast.isNow());
                watchTimeShiftBuilder.text(getWatchText(broadcastOptions, broadcast, canResume));
                Float progress = getProgressForActionButton(canResume, lastBookmarkReplay, lastBookmark);
                watchTimeShiftBuilder.setProgress(progress);
                buttonAdapter.add(watchTimeShiftBuilder.build());
                watchButtonBuilder.text(translator.get("SCREEN_DETAIL_WATCH_LIVE_BUTTON"));
                watchButtonBuilder.isSecondaryButton(true);
            }
        }

        // Added after the play button, so any subscription buttons it produces follow the play
        // button in the row.
        RentAndSubscriptionButtonsBuilder.generateSubscribeButton(buttonAdapter, broadcast, translator,
                () -> navigator.showServiceSelectionPage(broadcast, false),
                () -> navigator.showServiceSelectionPage(broadcast, true));

        // The dedicated record view is hidden first, so it stays hidden when no record button
        // applies. Tablets add the model to the row. Other devices copy its text, drawables and
        // click onto the view and log the click with the model's track id.
        ActionButtonModel recordButtonRef = RecordingButtonManager.getRecordingButton(broadcast, eventId, false, recordingButtonDisposables, context);
        if (holder.recordButton != null) {
            holder.recordButton.setVisibility(View.GONE);
        }
        if (recordButtonRef != null) {
            if (DeviceUtils.isTablet(context)) {
                buttonAdapter.add(recordButtonRef);
            } else if (holder.recordButton != null) {
                showRecordingButton(holder.recordButton, recordButtonRef);
                holder.recordButton.setText(recordButtonRef.getText());
                holder.recordButton.setVisibility(View.VISIBLE);
                holder.recordButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, recordButtonRef.getLeftDrawable(), null, recordButtonRef.getRightDrawable());
                holder.recordButton.setOnClickListener(v -> {
                    recordButtonRef.getClickListener().onButtonClick();
                    Event event = new Event<>(ApplicationEvent.ButtonClick);
                    event.addDetail(ApplicationDetail.TrackId, recordButtonRef.getTrackId());
                    Log.event(event);
                });
            }
        }

        // Show watch live button if the watch button is not shown for live play.
        if (holder.watchLiveButton != null) {
            holder.watchLiveButton.setVisibility(View.GONE);
        }
        // The separate live button needs a watch button, a LIVE option while airing, and a primary
        // button that is not already live. Example: an airing broadcast that can be replayed gets
        // play or resume text plus a live icon button; one that cannot be replayed gets Watch live
        // as primary text and no extra button.
        if (watchButtonBuilder != null && !isWatchLiveButtonPrimaryAction && liveBuilder != null) {
            if (DeviceUtils.isTablet(context)) {
                liveBuilder.text(translator.get("SCREEN_DETAIL_WATCH_LIVE_BUTTON"));
                liveBuilder.leftDrawable(watchLiveDrawable);
                liveBuilder.isIconButton(true);
                buttonAdapter.add(liveBuilder.build());
            } else if (holder.watchLiveButton != null) {
                holder.watchLiveButton.setVisibility(View.VISIBLE);
                holder.watchLiveButton.setText(translator.get("SCREEN_DETAIL_WATCH_LIVE_BUTTON"));
                holder.watchLiveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, watchLiveDrawable, null, null);
                holder.watchLiveButton.setOnClickListener(v -> showLivePlayer(broadcast));
            }
        }

        // Off in this class. When a subclass enables it, the previous favorite subscription is
        // replaced first, and each emission redraws the row from the adapter that emission
        // delivers.
        if (showFavoriteIconAction()) {
            // Update the favorite button.
            RxUtils.disposeSafely(favoriteDisposable);
            updateFavorite(holder.favoriteButton, buttonAdapter, 2, broadcast.getSeriesId(),
                    () -> onLogin(holder, broadcast))
                    .subscribe(new LoggedConsumer<ArrayObjectAdapter>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            favoriteDisposable = d;
                        }

                        @Override
                        public void onNext(ArrayObjectAdapter favoriteAdapter) {
                            updateActionButtons(holder, favoriteAdapter);
                            updateBottomMargin(holder);
                        }
                    });
        }

        // Show more episodes button if the selected broadcast is an episode.
        if (broadcast.isEpisode() && showMoreEpisodesAction()) {
            // Tablets get an icon button in the row, while other devices reveal the dedicated
            // view. Both open the series detail page by series id.
            if (DeviceUtils.isTablet(context)) {
                buttonAdapter.add(new Builder()
                        .trackId("button_more_episodes")
                        .leftDrawable(moreEpisodesDrawable)
                        .isIconButton(true)
                        .clickListener(() -> navigator.showTvSeriesDetailPage(broadcast.getSeriesId()))
                        .build());
            } else if (holder.moreInfoButton != null) {
                holder.moreInfoButton.setVisibility(View.VISIBLE);
                holder.moreInfoButton.setText(translator.get("SCREEN_DETAIL_MORE_EPISODES_BUTTON"));
                holder.moreInfoButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, moreEpisodesDrawable, null, null);
                holder.moreInfoButton.setOnClickListener(v -> {
                    navigator.showTvSeriesDetailPage(broadcast.getSeriesId());
                    Event event = new Event<>(ApplicationEvent.ButtonClick);
                    event.addDetail(ApplicationDetail.TrackId, "button_add_to_world");
                    Log.event(event);
                });
            }
        }

        // Pushes the finished row, then refreshes the icons and the bottom margin, which depend on
        // which views are now visible.
        updateActionButtons(holder, buttonAdapter);
        updateOrderedIcons(holder, broadcast);
        updateBottomMargin(holder);
    }

    /**
     * If the broadcast is airing but the bookmark comes from time-shift or catch-up playback,
     * nothing is saved. The bookmarks are reloaded instead (unless they were just loaded), which
     * rebuilds the buttons again once they arrive.
     */
    private void prepareBookmark(ViewHolder holder, Broadcast broadcast) {
        // Only an airing broadcast whose main bookmark has type ReplayTimeShift or ReplayTv takes
        // this branch. A null main bookmark falls through to the save path.
        if (broadcast.isNow() &&
            // Broadcast is now but the user was already watching is timeshifted.
            ((holder.bookmark != null && holder.bookmark.getPlaybackType() == PlaybackType.ReplayTimeShift) ||
            // Broadcast is now but the user was already watching catch-up.
            (holder.bookmark != null && holder.bookmark.getPlaybackType() == PlaybackType.ReplayTv))) {
            // Checking the flag breaks the cycle load, updateButtons, prepareBookmark, load.
            if (!isApplyingLoadedBookmark) {
                updateProgressIndicator(holder, broadcast);
            }
            return;
        }

        // Otherwise, one position taken from both bookmarks is applied against the broadcast start
        // and end, then saved. It goes to the replay bookmark when the main one came from live
        // playback, and to the main bookmark in every other case.
        long bookmarkPosition = WatchActionUtils.Companion.getPosition(holder.bookmark, holder.bookmarkReplay);
        if (holder.bookmark != null && holder.bookmark.getPlaybackType() == PlaybackType.LiveTv) {
            WatchActionUtils.Companion.applyToBookmark(holder.bookmarkReplay, bookmarkPosition, broadcast.getStart(), broadcast.getEnd());
            Components.get(UserAccountHandler.class).saveBookmark(holder.bookmarkReplay, true);
        } else {
            WatchActionUtils.Companion.applyToBookmark(holder.bookmark, bookmarkPosition, broadcast.getStart(), broadcast.getEnd());
            Components.get(UserAccountHandler.class).saveBookmark(holder.bookmark, true);
        }
    }

    /**
     * The default watch button hands every play option to showPlayOptions.
     */
    private Builder generateWatchButton(Broadcast broadcast, List<PlayOption> controller) {
        return new Builder()
                .text(translator.get("SCREEN_DETAIL_PLAY_BUTTON"))
                .trackId("button_watch")
                .clickListener(() -> showPlayOptions(broadcast, controller));
    }

    /**
     * Returns null unless there is a replay bookmark, a LIVE option and a REPLAY_TIME_SHIFT or
     * REPLAY_TIME_SHIFT_RESUME option. The click then offers only the time-shift options.
     */
    private Builder generateWatchTimeShiftButton(ViewHolder holder, Broadcast broadcast, List<PlayOption> controller) {
        if (holder.bookmarkReplay == null) {
            return null;
        }

        boolean hasLiveOption = false;
        List<PlayOption> timeShiftPlayOptions = new ArrayList<>();
        for (PlayOption playOption : controller) {
            if (playOption.getType() == PlayOption.Type.LIVE) {
                hasLiveOption = true;
            }

            if (playOption.getType() == PlayOption.Type.REPLAY_TIME_SHIFT
                    || playOption.getType() == PlayOption.Type.REPLAY_TIME_SHIFT_RESUME) {
                timeShiftPlayOptions.add(playOption);
            }
        }

        if (!hasLiveOption || timeShiftPlayOptions.isEmpty()) {
            return null;
        }

        return new Builder()
                .text(translator.get("SCREEN_DETAIL_PLAY_BUTTON"))
                .trackId("button_watch")
                .clickListener(() -> showPlayOptions(broadcast, timeShiftPlayOptions));
    }

    private Builder generateWatchLiveButton(Broadcast broadcast, List<PlayOption> controller) {
        // Offered only while airing, with strict bounds: with start 1000 and end 2000, a time of
        // 1500 gives a button, while 1000 or 2000 give none. The LIVE option is only checked for
        // presence; clicking tunes the channel rather than playing that option.
        long currentTime = System.currentTimeMillis();
        if (broadcast.getStart() >= currentTime || currentTime >= broadcast.getEnd()) {
            return null;
        }

        PlayOption liveOption = null;
        for (PlayOption playOption : controller) {
            if (playOption.getType() == PlayOption.Type.LIVE) {
                liveOption = playOption;
                break;
            }
        }

        if (liveOption == null) {
            return null;
        }

        return new Builder()
                .text(translator.get("SCREEN_DETAIL_PLAY_BUTTON"))
                .trackId("button_watch")
                .clickListener(() -> showLivePlayer(broadcast));
    }

    /**
     * Opens live playback of the broadcast's channel and logs a button click under track id
     * button_watch.
     */
    private void showLivePlayer(Broadcast broadcast) {
        navigator.showLivePlayer(broadcast.getChannelId());
        Event event = new Event<>(ApplicationEvent.ButtonClick);
        event.addDetail(ApplicationDetail.TrackId, "button_watch");
        Log.event(event);
    }

    private String getWatchText(List<PlayOption> controller, Broadcast broadcast, boolean canResume) {
        // Reset on each call, so the flag reflects only the broadcast being rendered now.
        isWatchLiveButtonPrimaryAction = false;

        // An airing broadcast without replay can only be watched live, so the label is the live
        // text alone, without the episode suffix.
        if (broadcast.isNow() && !broadcast.canReplay()) {
            isWatchLiveButtonPrimaryAction = true;
            return translator.get("SCREEN_DETAIL_WATCH_LIVE_BUTTON");
        }

        String text = translator.get("SCREEN_DETAIL_PLAY_BUTTON");
        // Resume wording needs both a resumable bookmark and a resume-type option; either one
        // alone keeps the play wording.
        if (canResume) {
            for (PlayOption option : controller) {
                if (option.getType() == PlayOption.Type.REPLAY_RESUME
                        || option.getType() == PlayOption.Type.REPLAY_TIME_SHIFT_RESUME
                        || option.getType() == PlayOption.Type.RECORDING_RESUME) {
                    text = translator.get("SCREEN_DETAIL_RESUME_BUTTON");
                    break;
                }
            }
        }

        // Appends the season and episode marker, with an empty title and an empty separator.
        return text + " " + broadcast.getTitleWithSeasonEpisode(translator, "", "");
    }

    private void onLogin(ViewHolder holder, Broadcast selectedEpisode) {
        // After login, the fragments on the back stack are reloaded and this row is rebuilt for
        // the same broadcast.
        ViewUtils.reloadAllFragmentsFromBackStack();
        updateButtons(holder, selectedEpisode);
    }

    @Override
    protected void updateDescription(ViewHolder holder, CompleteTvSeries<Broadcast> episode) {
        // Do nothing due to the description is displayed based on the selected broadcast.
    }

    /**
     * Binds the description of the selected broadcast rather than that of the series. A null
     * broadcast keeps the old text.
     */
    protected void updateDescription(ViewHolder holder, CompleteTvSeries<Broadcast> episode, Broadcast selectedEpisode) {
        if (selectedEpisode != null) {
            bindDescriptionView(holder, selectedEpisode);
        }
    }

    /**
     * Like the other series-form overrides, this one forwards the series' current broadcast to the
     * broadcast form.
     */
    @Override
    protected void updateInfoRow(ViewHolder holder, CompleteTvSeries<Broadcast> episode) {
        if (episode != null) {
            updateInfoRow(holder, episode, episode.getCurrentEpisode());
        }
    }

    @Override
    protected void updateOrderedIcons(@NonNull ViewHolder holder, CompleteTvSeries<Broadcast> series) {
        updateOrderedIcons(holder, series.getCurrentEpisode());
    }

    protected void updateInfoRow(ViewHolder holder, CompleteTvSeries<Broadcast> episode, Broadcast selectedEpisode) {
        if (selectedEpisode == null) {
            return;
        }

        List<String> genres = new ArrayList<>();
        String originOfCountries = null;
        List<String> countryList = new ArrayList<>();
        // Keeps at most the first two production countries. Example: NL, BE and DE with release
        // year 2019 give "NL, BE 2019"; without a year they give "NL, BE". A non-null empty list
        // still yields a non-null empty string, so it takes the combined branch.
        if (selectedEpisode.getProductionCountries() != null) {
            for (int j = 0; j < selectedEpisode.getProductionCountries().size(); j++) {
                if (j >= 2) {
                    break;
                }
                countryList.add(selectedEpisode.getProductionCountries().get(j));
            }
            originOfCountries = TextUtils.join(", ", countryList);
        }

        // Show the country where the production was created and the year the the production was made.
        if (selectedEpisode.getReleaseYear() != null && originOfCountries != null) {
            String productionInformation = originOfCountries + " " + selectedEpisode.getReleaseYear();
            holder.getCountryOfOrigin().setText(productionInformation);
            holder.getCountryOfOrigin().setVisibility(View.VISIBLE);
        } else {
            // When there are neither countries nor a year, the view keeps its previous text and
            // visibility.
            if (selectedEpisode.getReleaseYear() == null && originOfCountries != null) {
                holder.getCountryOfOrigin().setText(originOfCountries);
                holder.getCountryOfOrigin().setVisibility(View.VISIBLE);
            } else if (selectedEpisode.getReleaseYear() != null) {
                holder.getCountryOfOrigin().setText(selectedEpisode.getReleaseYear());
                holder.getCountryOfOrigin().setVisibility(View.VISIBLE);
            }
        }

        // Show genre info. (If there is any genre)
        if (selectedEpisode.getGenres() != null) {
            // Empty genre names are dropped before the first three are taken.
            genres = selectedEpisode.getGenres().stream().filter(s -> !s.isEmpty()).limit(3).collect(Collectors.toList());
            if (!genres.isEmpty()) {
                holder.getGenres().setText(TextUtils.join(", ", genres));
                holder.getGenres().setVisibility(View.VISIBLE);
            }
        }

        // Show schedule data. (If there is any date information)
        if (selectedEpisode.getStart() != 0 && selectedEpisode.getEnd() != 0) {
            holder.getDateTime().setText(LocaleTimeUtils.getDetailsBroadcastTime(selectedEpisode, translator, localeSettings));
            holder.getDateTime().setVisibility(View.VISIBLE);
        }
        updateBottomMargin(holder);
    }

    /**
     * Update the ordered icons for the selected broadcast.
     */
    protected void updateOrderedIcons(ViewHolder holder, Broadcast selectedEpisode) {
        // The icons are chosen by the episode type handler for the selected broadcast.
        holder.orderedIconsContainer.update(TvEpisodeOrderedIconsTypeHandler.class, selectedEpisode);
    }

    @Override
    protected void updateProgressIndicator(ViewHolder holder, CompleteTvSeries<Broadcast> episode) {
        updateProgressIndicator(holder, episode.getCurrentEpisode());
    }

    protected void updateProgressIndicator(ViewHolder holder, Broadcast broadcast) {
        if (broadcast == null) {
            return;
        }

        // The live and replay bookmark requests are zipped, so a result needs one value from each
        // and pairs them in order.
        Observable<Pair<Bookmark, Bookmark>> bookmarkObservable = userAccountHandler.getBroadcastBookmark(broadcast, null)
                .zipWith(userAccountHandler.getReplayBroadcastBookmark(broadcast), Pair::new);

        // Dropping the previous load ensures that only the newest request writes into the holder
        // and rebuilds the buttons.
        RxUtils.disposeSafely(loadBookmarkDisposable);
        // Loaded on an IO thread and applied on the main thread. The pair is stored on the holder,
        // the progress bar gets the main bookmark, and the buttons are rebuilt with the flag
        // raised. The finally block lowers the flag even if the rebuild throws.
        loadBookmarkDisposable = bookmarkObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            holder.bookmark = result.first;
                            holder.bookmarkReplay = result.second;

                            if (holder.progressIndicatorView != null) {
                                holder.progressIndicatorView.setProgressData(holder.bookmark);
                            }

                            isApplyingLoadedBookmark = true;
                            try {
                                updateButtons(holder, broadcast);
                            } finally {
                                isApplyingLoadedBookmark = false;
                            }
                        },
                        e -> Log.e(TAG, "Failed to retrieve bookmark(s) for broadcast [" + broadcast.getId() + "]", e));

        // Progress callbacks go to onProgress, with the broadcast of this call.
        if (holder.progressIndicatorView != null) {
            holder.progressIndicatorView.setProgressListener(v -> onProgress(holder, broadcast));
        }
    }

    @Override
    protected void updateContentMarkers(ViewHolder holder, CompleteTvSeries<Broadcast> episode) {
        updateContentMarkers(holder, episode.getCurrentEpisode());
    }

    /**
     * Shows only the markers meant for the details page.
     */
    private void updateContentMarkers(ViewHolder holder, Broadcast selectedEpisode) {
        // Add notice banners
        holder.getContentMarkersView().showMarkers(selectedEpisode, ContentMarkers.TypeFilter.Details);
    }

    private void updateProviderLogo(ViewHolder holder, Broadcast broadcast) {
        // The logo view is shown before loading starts. The listener then shows either the logo or
        // the channel-name fallback. Returning false lets Glide carry on with its normal handling
        // of the result, and clearOnDetach clears the request when the view is detached.
        holder.providerLogo.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(broadcast)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        onProviderLogoLoadFailed(holder, broadcast);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        onProviderLogoLoadSuccess(holder);
                        return false;
                    }
                })
                .set(GlideOption.IMAGE_TYPE_OPTION, GlideOption.ImageType.ChannelLogo)
                .into(holder.providerLogo)
                .clearOnDetach();
    }

    void onProviderLogoLoadSuccess(ViewHolder holder) {
        holder.providerLogo.setVisibility(View.VISIBLE);
        holder.channelName.setVisibility(View.GONE);
    }

    /**
     * Falls back to the channel name in the layout font color. A blank name leaves the previous
     * text in place.
     */
    void onProviderLogoLoadFailed(ViewHolder holder, Broadcast broadcast) {
        holder.providerLogo.setVisibility(View.GONE);
        holder.channelName.setVisibility(View.VISIBLE);
        holder.channelName.setTextColor(layoutConfig.getFontColor());

        if (broadcast != null && !StringUtils.isBlank(broadcast.getChannelName())) {
            String channelName = broadcast.getChannelName();
            holder.channelName.setText(channelName);
        }
    }

    /**
     * Reapplies the remembered event, then refreshes markers, buttons and margin so they match the
     * new playback state.
     */
    private void onProgress(ViewHolder holder, Broadcast selectedEpisode) {
        restoreSelectedEventForDetailPage(selectedEpisode);

        holder.getContentMarkersView().showMarkers(selectedEpisode, ContentMarkers.TypeFilter.Details);
        updateButtons(holder, selectedEpisode);
        updateBottomMargin(holder);
    }

    private void restoreSelectedEventForDetailPage(Broadcast selectedEpisode) {
        // The first call only records the current event id and selects nothing.
        if (selectedEventId != null) {
            if (selectedEventId.equals(selectedEpisode.getEventId())) {
                selectedEpisode.selectEvent(selectedEventId);
            }
        } else {
            selectedEventId = selectedEpisode.getEventId();
        }
    }

    @Override
    public void onViewHolderCreated(ViewHolder holder) {
        // Any of these buttons may be missing from the inflated layout, hence the null check
        // before coloring its text.
        super.onViewHolderCreated(holder);
        if (holder.favoriteButton != null) {
            holder.favoriteButton.setTextColor(layoutConfig.getFontColor());
        }
        if (holder.watchLiveButton != null) {
            holder.watchLiveButton.setTextColor(layoutConfig.getFontColor());
        }
        if (holder.recordButton != null) {
            holder.recordButton.setTextColor(layoutConfig.getFontColor());
        }
        if (holder.moreInfoButton != null) {
            holder.moreInfoButton.setTextColor(layoutConfig.getFontColor());
        }
    }

    @Override
    public void onUnbindHolder(ViewHolder holder) {
        // Stops the bookmark load and the favorite subscription. Clearing the composite disposes
        // the recording subscriptions but keeps the composite usable for the next bind.
        super.onUnbindHolder(holder);
        RxUtils.disposeSafely(loadBookmarkDisposable, favoriteDisposable);
        recordingButtonDisposables.clear();
    }

    /**
     * @return True if the list of action button should contain a favorite icon.
     */
    protected boolean showFavoriteIconAction() {
        // Off here; subclasses override this to add the favorite button.
        return false;
    }

    /**
     * @return True if the list of action button should contain a more episodes icon.
     */
    protected boolean showMoreEpisodesAction() {
        // On by default. It only applies to broadcasts that are episodes.
        return true;
    }


    /**
     * Holder which represents the detail pages.
     * Keep references of the view which needs to be updated or changed dynamically.
     */
    public static class ViewHolder extends BaseSeriesDetailPresenter.ViewHolder {
        /**
         * Each view is looked up once by id. The dedicated buttons may resolve to null in layouts
         * that lack them, so callers check them before use.
         */
        final TextView titleView;
        final TextView subtitleView;
        final ImageView coverView;
        final ImageView smallCoverView;
        final MoreEllipseTextView descriptionView;
        final RecyclerView buttonContainer;
        final ContentMarkersView contentMarkersView;

        final OrderedIconsContainer orderedIconsContainer;

        final ProgressIndicatorView progressIndicatorView;

        final TextView favoriteButton;
        final TextView moreInfoButton;
        final FontTextView watchLiveButton;
        final FontTextView recordButton;
        final ImageView providerLogo;
        final FontTextView channelName;
        /**
         * Main and replay bookmarks from the latest load, null until a load delivers.
         * updateButtons and prepareBookmark read them, and the play options are generated from
         * them.
         */
        Bookmark bookmark;
        Bookmark bookmarkReplay;


        protected ViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.detail_overview_title);
            subtitleView = view.findViewById(R.id.detail_overview_subtitle);
            coverView = view.findViewById(R.id.detail_overview_cover);
            smallCoverView = view.findViewById(R.id.detail_overview_small_cover);
            descriptionView = view.findViewById(R.id.detail_overview_description);
            buttonContainer = view.findViewById(R.id.detail_overview_buttons);
            contentMarkersView = view.findViewById(R.id.detail_overview_content_marker);
            orderedIconsContainer = view.findViewById(R.id.ordered_icons_container);
            progressIndicatorView = view.findViewById(R.id.detail_overview_progress);
            favoriteButton = view.findViewById(R.id.detail_favorite_button);
            moreInfoButton = view.findViewById(R.id.detail_more_info_button);
            watchLiveButton = view.findViewById(R.id.detail_watch_live_button);
            recordButton = view.findViewById(R.id.detail_record_button);
            providerLogo = view.findViewById(R.id.detail_overview_provider_logo);
            channelName = view.findViewById(R.id.fallback_channel_name);

        }

        @Override
        public TextView getTitleView() {
            return titleView;
        }

        @Override
        public TextView getSubtitleView() {
            return subtitleView;
        }

        @Override
        public ImageView getCoverView() {
            return coverView;
        }

        @Override
        public ImageView getSmallCoverView() {
            return smallCoverView;
        }

        @Override
        public MoreEllipseTextView getDescriptionView() {
            return descriptionView;
        }

        @Override
        public RecyclerView getButtonContainer() {
            return buttonContainer;
        }

        @Override
        public ContentMarkersView getContentMarkersView() {
            return contentMarkersView;
        }
    }
}
