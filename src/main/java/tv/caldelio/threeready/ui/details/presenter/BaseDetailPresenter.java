/*
 * Renders the parts of a content detail page that every detail layout shares: cover image, title,
 * action buttons, content markers, rating, the favorite toggle and recording updates. Subclasses
 * supply the views and the item-specific rows through abstract hooks. onViewHolderCreated colors
 * the text and builds three tinted icons. onBindHolder then updates cover, title, buttons and
 * markers, and sets the bottom margin last. Each asynchronous request keeps its Disposable in a
 * presenter field, so every holder bound by this presenter shares it. A new request,
 * onUnbindHolder or (for the rating only) onDetachedFromWindow disposes the earlier one.
 */
package tv.caldelio.threeready.ui.details.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.google.android.flexbox.FlexboxLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.local.MiscellaneousSettings;
import tv.caldelio.threeready.api.config.model.page.ContentMarkers;
import tv.caldelio.threeready.api.generic.contract.LocaleSettings;
import tv.caldelio.threeready.api.generic.helper.LoggedCompletable;
import tv.caldelio.threeready.api.generic.helper.LoggedConsumer;
import tv.caldelio.threeready.api.generic.helper.LoggedSingleConsumer;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.api.generic.model.OnFinishedListener;
import tv.caldelio.threeready.api.generic.receiver.internet.InternetStateReceiver;
import tv.caldelio.threeready.api.image.GlideOption;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.TvHandler;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.CompleteBroadcast;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.vod.VodHandler;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.details.model.CurrentEpisodeTvSeries;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.button.ButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.button.VerticalButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;
import tv.caldelio.threeready.ui.generic.presenter.Presenter;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.generic.view.FontTextView;
import tv.caldelio.threeready.ui.generic.view.MoreEllipseTextView;

/**
 * Presenter class for the details page.
 * Holds the rendering of the common detail page view components.
 *
 */
public abstract class BaseDetailPresenter<THolder extends BaseDetailPresenter.ViewHolder, TItem extends BaseContentItem> extends BasePresenter<THolder, TItem> {
    /**
     * Services are looked up from Components once, when the presenter is constructed, and are
     * shared by every holder it binds.
     */
    protected final Translator translator = Components.get(Translator.class);
    protected final LocaleSettings localeSettings = Components.get(LocaleSettings.class);
    protected final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    protected final Navigator navigator = Components.get(Navigator.class);
    protected final UserAccountHandler userAccountHandler = Components.get(UserAccountHandler.class);

    /**
     * Only the latest layout listener is tracked. updateBottomMargin removes the previous one
     * before replacing it, and onDetachedFromWindow removes whichever is pending.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * These stay null until onViewHolderCreated has run; showMyWorldButton and addFavoriteAction
     * depend on the two heart drawables.
     */
    protected Drawable moreEpisodesDrawable;
    private Drawable heartDrawable;
    private Drawable emptyHeartDrawable;

    /**
     * recordingDisposable is set by listenRecordingChanges, favoriteDisposable by updateFavorite,
     * buttonDisposable by favorite add/remove clicks and ratingDisposable by updateImdbRating.
     */
    protected Disposable recordingDisposable;
    protected Disposable favoriteDisposable;
    protected Disposable buttonDisposable;
    protected Disposable ratingDisposable;

    public BaseDetailPresenter(Context context) {
        super(context);
    }

    @Override
    public void onViewHolderCreated(THolder holder) {
        super.onViewHolderCreated(holder);

        holder.getTitleView().setTextColor(layoutConfig.getFontColor());
        holder.getSubtitleView().setTextColor(layoutConfig.getFontColor());
        holder.getDescriptionView().setTextColor(layoutConfig.getFontColor());

        // The throwaway ImageView hosts each vector while its "icon" path is recolored, and the
        // drawable is read back from it. Each read must follow its own VectorChildFinder call,
        // because the next call replaces the drawable in dummyBtn.
        ImageView dummyBtn = new ImageView(context);
        ViewUtils.changeDrawableFillColor(new VectorChildFinder(context, R.drawable.ico_heart_empty, dummyBtn).findPathByName("icon"), layoutConfig.getIconColor());
        this.emptyHeartDrawable = dummyBtn.getDrawable();

        ViewUtils.changeDrawableFillColor(new VectorChildFinder(context, R.drawable.ico_heart, dummyBtn).findPathByName("icon"), layoutConfig.getIconColor());
        this.heartDrawable = dummyBtn.getDrawable();

        ViewUtils.changeDrawableFillColor(new VectorChildFinder(context, R.drawable.ico_more, dummyBtn).findPathByName("icon"), layoutConfig.getIconColor());
        this.moreEpisodesDrawable = dummyBtn.getDrawable();
    }

    @Override
    public long getStableId(TItem item) {
        // With one argument, Objects.hash gives 31 plus the id's hashCode (31 for a null id),
        // widened to long, so equal ids always get the same stable id.
        return Objects.hash(item.getId());
    }

    @Override
    public void onBindHolder(THolder holder, TItem item) {
        // The margin update runs last so its layout listener sees the views the earlier steps
        // changed. The description, info-row, progress and icon hooks aren't called here and are
        // left to subclasses.
        updateCover(holder, item);
        updateTitle(holder, item);
        updateButtons(holder, item);
        updateContentMarkers(holder, item);
        updateBottomMargin(holder);
    }

    @Override
    public void onDetachedFromWindow(THolder holder) {
        super.onDetachedFromWindow(holder);
        // Only the rating request is cancelled on detach; the other disposables live until
        // onUnbindHolder.
        RxUtils.disposeSafely(ratingDisposable);

        ViewUtils.safeRemoveOnGlobalLayout(holder.view, onGlobalLayoutListener);
    }

    protected final void updateBottomMargin(THolder holder) {
        // Margin adjustment applies on tablets only, and on phones no listener is registered.
        if (!DeviceUtils.isTablet(context)) {
            return;
        }
        // A null list from the subclass skips the adjustment. List order is priority, because the
        // first view that isn't GONE sets the margin.
        List<View> mostBottomViews = getMostBottomViews(holder);
        if (mostBottomViews == null) {
            return;
        }

        // Removing the old listener first keeps a stale listener from staying registered once the
        // field points at the new one.
        ViewUtils.safeRemoveOnGlobalLayout(holder.view, onGlobalLayoutListener);

        onGlobalLayoutListener = () -> {
            // The listener removes itself at its first call, so the margin is computed once per
            // updateBottomMargin call. The setLayoutParams below would otherwise trigger it again
            // on the next layout.
            ViewUtils.safeRemoveOnGlobalLayout(holder.view, onGlobalLayoutListener);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.view.getLayoutParams();

            // If every listed view is GONE, mostBottom stays 0 and the margin becomes minus the
            // holder height plus the dimension.
            int mostBottom = 0;

            for (View view : mostBottomViews) {
                if (view.getVisibility() != View.GONE) {
                    mostBottom = view.getBottom();
                    break;
                }
            }
            // Example: first visible view bottom 600 px, measured height 800 and dimension 40 give
            // 600 - 800 + 40 = -160. The negative margin lets the next row start 40 px below that
            // view.
            int bottomMargin = mostBottom
                    - holder.view.getMeasuredHeight()
                    + context.getResources().getDimensionPixelSize(R.dimen.detail_page_button_plus_bottom_margin);

            // Bottom margin follows the first visible view of the bottom views.
            layoutParams.setMargins(0,0,0, bottomMargin);
            holder.view.setLayoutParams(layoutParams);
        };

        holder.view.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    protected abstract List<View> getMostBottomViews(THolder holder);

    protected void updateTitle(THolder holder, TItem item) {
        holder.getTitleView().setText(item.getTitle());
    }

    protected abstract void updateDescription(THolder holder, TItem item);

    protected abstract void updateInfoRow(THolder holder, TItem item);

    protected abstract void updateProgressIndicator(THolder holder, TItem item);

    protected abstract void updateOrderedIcons(THolder holder, TItem item);

    protected abstract void updateButtons(THolder holder, TItem item);

    protected void updateCover(THolder holder, TItem item){
        if(item != null) {
            // The item itself is the Glide model. The CustomTarget receives the first drawable
            // only to measure it, and a second request loads the same item into the chosen
            // ImageView.
            Glide.with(context)
                    .load(item)
                    .set(GlideOption.IMAGE_TYPE_OPTION, GlideOption.ImageType.Background)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                            // On failure the small cover is hidden and the bundled landscape
                            // fallback goes into the full cover.
                            if (holder.getSmallCoverView() != null) {
                                holder.getSmallCoverView().setVisibility(View.GONE);
                            }
                            Glide.with(context)
                                    .load(R.drawable.landscape_fallback)
                                    .into(holder.getCoverView())
                                    .clearOnDetach();
                            // Returning false lets Glide continue with its normal failure handling
                            // on the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets the CustomTarget's onResourceReady receive the
                            // drawable.
                            return false;
                        }
                    })
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // Holders without a small cover view always get the full cover.
                            // Images narrower than the configured threshold go to the small
                            // cover; images at or above it fill the full background cover.
                            if (holder.getSmallCoverView() != null
                                    && resource.getIntrinsicWidth() < Components.get(MiscellaneousSettings.class).getDetailPageSmallImageThreshold()) {
                                // Example with a threshold of 500 on a tablet: a 400×225 image
                                // goes to the small cover aligned to start, a 300×400 one goes
                                // there with its scale type unchanged, and a 1280×720 one fills
                                // the full cover.
                                if (resource.getIntrinsicWidth() > resource.getIntrinsicHeight() &&  // landscape image aligned to left
                                        DeviceUtils.isTablet(context)) {  // enabled only on tablet platforms
                                    holder.getSmallCoverView().setScaleType(ImageView.ScaleType.FIT_START);
                                }

                                // The image is loaded through Glide into the view rather than set
                                // directly, so Glide owns the view's request and clearOnDetach
                                // ties it to the view's attachment.
                                Glide.with(context)
                                        .load(item)
                                        .set(GlideOption.IMAGE_TYPE_OPTION, GlideOption.ImageType.Background)
                                        .into(holder.getSmallCoverView())
                                        .clearOnDetach();
                            } else {
                                Glide.with(context)
                                        .load(item)
                                        .set(GlideOption.IMAGE_TYPE_OPTION, GlideOption.ImageType.Background)
                                        .into(holder.getCoverView())
                                        .clearOnDetach();
                            }
                        }

                        // This target never shows its drawable, so there is nothing to release
                        // when it is cleared.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    protected final void updateImdbRating(THolder holder, String imdbId) {
        // The earlier lookup is disposed before the null check, so a holder without a rating view
        // still cancels it.
        RxUtils.disposeSafely(ratingDisposable);

        FontTextView imdbView = holder.getImdbView();
        if (imdbView == null) {
            return;
        }

        // The rating is fetched on the io scheduler and delivered on the main thread, and
        // onSubscribe stores the handle so the next call or unbind can cancel it.
        VodHandler vodHandler = Components.get(VodHandler.class);
        vodHandler.getRating(imdbId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Double>() {
                    @Override
                    public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                        ratingDisposable = d;
                    }

                    @Override
                    public void onSuccess(@androidx.annotation.NonNull Double rating) {
                        // A positive rating is shown with String.valueOf, for example 7.5 as "7.5"
                        // and 8.0 as "8.0". Zero or negative hides the view.
                        if (rating > 0) {
                            imdbView.setText(String.valueOf(rating));
                            imdbView.setVisibility(View.VISIBLE);
                        } else {
                            imdbView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(@androidx.annotation.NonNull Throwable e) {
                        // A failed lookup hides the view instead of leaving a stale value.
                        imdbView.setVisibility(View.GONE);
                    }
                });
    }

    protected void updateContentMarkers(THolder holder, TItem item) {
        holder.getContentMarkersView().showMarkers(item, ContentMarkers.TypeFilter.Details);
    }

    protected void updateActionButtons(THolder holder, ArrayObjectAdapter buttons) {
        RecyclerView rvButtons = holder.getButtonContainer();
        // Holders without a button container skip this entirely.
        if (rvButtons == null) return;

        // An empty adapter hides the row. Otherwise a new bridge adapter is built on every call,
        // with horizontal button presenters on tablets and vertical ones elsewhere.
        if (buttons.size() == 0) {
            rvButtons.setVisibility(View.GONE);
        } else {
            ItemBridgeAdapter adapter;

            if (DeviceUtils.isTablet(context)) {
                adapter = new ItemBridgeAdapter(buttons, new ButtonPresenterSelector(context));
            } else {
                adapter = new ItemBridgeAdapter(buttons, new VerticalButtonPresenterSelector(context));
            }

            rvButtons.setAdapter(adapter);
            rvButtons.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUnbindHolder(THolder holder) {
        super.onUnbindHolder(holder);
        // Clearing both covers' Glide requests keeps a late image for the previous item from
        // landing in a recycled holder.
        RxUtils.disposeSafely(favoriteDisposable, buttonDisposable, recordingDisposable, ratingDisposable);

        Glide.with(context).clear(holder.getCoverView());

        if (holder.getSmallCoverView() != null) {
            Glide.with(context).clear(holder.getSmallCoverView());
        }
    }

    /**
     * Each subscription to the returned Observable starts an isFavorite query. Every value it
     * emits yields a fresh adapter copied from primary, so primary itself is never changed. On
     * tablets the heart action is appended to the copy; elsewhere btFavorite is configured and the
     * copy is emitted unchanged.
     */
    protected Observable<ArrayObjectAdapter> updateFavorite(final TextView btFavorite, final ArrayObjectAdapter primary, final int bookmarkType, final String bookmarkId, OnFinishedListener onFinishedListener) {
        return Observable.create(emitter ->
                userAccountHandler.isFavorite(bookmarkId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new LoggedConsumer<Boolean>() {

                            @Override
                            public void onSubscribe(@androidx.annotation.NonNull Disposable d) {
                                // Only the latest subscription's handle is kept, so onUnbindHolder
                                // cancels only the most recent query.
                                favoriteDisposable = d;
                            }

                            @Override
                            public void onNext(@androidx.annotation.NonNull Boolean isFavorite) {
                                ArrayObjectAdapter models = new ArrayObjectAdapter();
                                models.replaceAll(primary.getItems());
                                if (DeviceUtils.isTablet(context)) {
                                    addFavoriteAction(isFavorite, models, bookmarkType, bookmarkId);
                                } else {
                                    showMyWorldButton(userAccountHandler, btFavorite, bookmarkType, bookmarkId, isFavorite);
                                }
                                emitter.onNext(models);
                            }
                        }));
    }

    /**
     * The click action is fixed by the isFavorite value passed at configuration time: it removes
     * when true and adds when false.
     */
    void showMyWorldButton(UserAccountHandler accountHandler, TextView btFavorite, int bookmarkType, String bookmarkId, boolean isFavorite) {
        if (btFavorite == null) {
            return;
        }

        btFavorite.setVisibility(View.VISIBLE);
        btFavorite.setText(translator.get((isFavorite) ? "BUTTON_REMOVE_FROM_WORLD" : "BUTTON_ADD_TO_WORLD"));
        btFavorite.setCompoundDrawablesRelativeWithIntrinsicBounds(null, (isFavorite) ? heartDrawable : emptyHeartDrawable, null, null);
        btFavorite.setOnClickListener(v -> {
            // An in-flight add or remove is cancelled before the next one starts.
            RxUtils.disposeSafely(buttonDisposable);
            //noinspection ResultOfMethodCallIgnored
            if (isFavorite) {
                accountHandler.removeFavorite(bookmarkType, bookmarkId)
                        .subscribe((LoggedCompletable) d -> buttonDisposable = d);
            } else {
                accountHandler.addFavorite(bookmarkType, bookmarkId)
                        .subscribe((LoggedCompletable) d -> buttonDisposable = d);
            }
            // The tracking id is chosen by the same isFavorite flag that chose the add or remove
            // call.
            Event event = new Event<>(ApplicationEvent.ButtonClick);
            if (isFavorite) event.addDetail(ApplicationDetail.TrackId, "button_remove_from_watchlist");
            else event.addDetail(ApplicationDetail.TrackId, "button_add_to_world");
            Log.event(event);
        });
    }

    /**
     * Appends one icon button to models. Its click forces an internet check and calls add or
     * remove only when the check succeeds.
     */
    void addFavoriteAction(boolean isFavorite, ArrayObjectAdapter models, int bookmarkType, String bookmarkId) {
        // Building the button cancels any add or remove still running from an earlier button.
        RxUtils.disposeSafely(buttonDisposable);
        if (isFavorite) {
            models.add(new ActionButtonModel
                    .Builder()
                    .trackId("button_remove_from_watchlist")
                    .leftDrawable(heartDrawable)
                    .isIconButton(true)
                    .clickListener(() -> Components.get(InternetStateReceiver.class)
                            .forceInternetCheck((success, action) -> {
                                if (success) {
                                    RxUtils.disposeSafely(buttonDisposable);
                                    userAccountHandler.removeFavorite(bookmarkType, bookmarkId)
                                            .subscribe((LoggedCompletable) d -> buttonDisposable = d);
                                }
                            }, false))
                    .build());
        } else {
            models.add(new ActionButtonModel
                    .Builder()
                    .trackId("button_add_to_world")
                    .isIconButton(true)
                    .leftDrawable(emptyHeartDrawable)
                    .clickListener(() -> Components.get(InternetStateReceiver.class)
                            .forceInternetCheck((success, action) -> {
                                if (success) {
                                    RxUtils.disposeSafely(buttonDisposable);
                                    userAccountHandler.addFavorite(bookmarkType, bookmarkId)
                                            .subscribe((LoggedCompletable) d -> buttonDisposable = d);
                                }
                            }, false))
                    .build());
        }
    }

    /**
     * The model's text, drawable and click listener are copied onto the plain TextView, and the
     * drawable is placed above the text.
     */
    void showRecordingButton(TextView btRecording, ActionButtonModel buttonModel) {
        if (btRecording == null) return;

        btRecording.setText(buttonModel.getText());
        btRecording.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonModel.getLeftDrawable(), null, null);
        btRecording.setOnClickListener(v -> buttonModel.getClickListener().onButtonClick());
    }

    protected Float getProgressForActionButton(boolean isStreamableContent, Bookmark bookmark) {
        // The same bookmark supplies both the position and the duration.
        return getProgressForActionButton(isStreamableContent, bookmark, bookmark);
    }

    /**
     * Example: position 1200 and duration 4800 give 0.25. The result is null when the content
     * isn't streamable, when either bookmark is missing, or when the position is zero or negative.
     */
    protected Float getProgressForActionButton(boolean isStreamableContent, Bookmark bookmark, Bookmark durationBookmark) {
        if (isStreamableContent
                && bookmark != null
                && durationBookmark != null
                && bookmark.getPosition() > 0) {

            return (float) bookmark.getPosition() / durationBookmark.getDuration();
        }
        return null;
    }

    /**
     * Tracks one broadcast at a time. The earlier subscription is disposed, and each change
     * notification for this event id triggers a refetch of its details.
     */
    protected void listenRecordingChanges(THolder holder, Broadcast broadcast) {
        String eventId = broadcast.getEventId();
        //Disconnect previous connection to recording changes
        RxUtils.disposeSafely(recordingDisposable);
        Observable<Integer> observableRecording = ChangeNotifier.observe(ChangeNotifier.recordingUri(eventId));
        // The emitted integer is ignored; any notification counts as a change.
        recordingDisposable = observableRecording.subscribe(x -> updateRecordingData(holder, eventId));
    }

    @SuppressWarnings("unchecked")
    private void updateRecordingData(THolder holder, String eventId) {
        TvHandler tvHandler = Components.get(TvHandler.class);

        tvHandler.getBroadcastDetails(eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((LoggedSingleConsumer<CompleteBroadcast>) completeBroadcast -> {
                    if (this instanceof ProgramSingleDetailPresenter) {
                        updateProgressIndicator(holder, (TItem) completeBroadcast);
                        updateButtons(holder, (TItem) completeBroadcast);
                    } else if (this instanceof ProgramEpisodeDetailPresenter) {
                        updateProgressIndicator(holder, (TItem) new CurrentEpisodeTvSeries(completeBroadcast));
                    }
                });
    }

    /**
     * Looks up the optional shared views by id and tints the gradient overlays with the configured
     * background color. Subclasses provide the remaining views.
     */
    public static abstract class ViewHolder extends Presenter.ViewHolder {
        final FontTextView imdbRating;
        final FlexboxLayout iconsRowContainer;
        final TextView countryOfOrigin;
        final TextView genres;
        final TextView dateTime;

        public ViewHolder(View view) {
            super(view);
            imdbRating = view.findViewById(R.id.imdb_rating);
            iconsRowContainer = view.findViewById(R.id.flexbox_layout_icons_row);
            countryOfOrigin = view.findViewById(R.id.detail_overview_country_of_origin);
            genres = view.findViewById(R.id.detail_overview_genres);
            dateTime = view.findViewById(R.id.detail_overview_air_dateTime);

            ImageView imageViewGradientLeft = view.findViewById(R.id.detail_overview_gradient_left);
            ImageView imageViewGradientBottom = view.findViewById(R.id.detail_overview_gradient_bottom);

            int color = Components.get(LayoutConfig.class).getBackgroundColor();

            // Layouts may leave out either gradient, so each one is tinted only when present.
            if (imageViewGradientLeft != null) {
                ViewUtils.loadImageWithTint(imageViewGradientLeft, R.drawable.gradient_left, color);
            }

            if (imageViewGradientBottom != null) {
                ViewUtils.loadImageWithTint(imageViewGradientBottom, R.drawable.gradient_bottom, color);
            }
        }

        public abstract TextView getTitleView();

        public abstract TextView getSubtitleView();

        public abstract MoreEllipseTextView getDescriptionView();

        /**
         * findViewById returns null for ids missing from the layout, so these getters may return
         * null.
         */
        protected final TextView getCountryOfOrigin() {
            return countryOfOrigin;
        }

        protected final TextView getGenres() {
            return genres;
        }

        protected final TextView getDateTime() {
            return dateTime;
        }

        protected final FontTextView getImdbView() {
            return imdbRating;
        }

        public abstract RecyclerView getButtonContainer();

        /**
         * getSmallCoverView may return null; updateCover and onUnbindHolder check for that before
         * using it.
         */
        public abstract ImageView getCoverView();

        public abstract ImageView getSmallCoverView();

        public abstract ContentMarkersView getContentMarkersView();
    }
}
