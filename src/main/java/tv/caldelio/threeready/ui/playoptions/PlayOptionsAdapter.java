/*
 * Shows each play option of a broadcast as a card in a RecyclerView. The constructor takes the
 * ordered event list from PlayOptionsManager.getEvents. onBindViewHolder fills in the time range,
 * the channel logo (or the channel name when the logo fails), icons, content markers and a lock
 * for events the user is not entitled to. On tablets each card gets one button from
 * generateWatchButton or generateOrderButton; on other devices the whole card is the click target.
 * Order clicks go through orderButtonClicked, which checks the product state off the main thread
 * before showing a toast or the service selection page.
 */
package tv.caldelio.threeready.ui.playoptions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.devs.vectorchildfinder.VectorChildFinder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.ContentMarkers;
import tv.caldelio.threeready.api.generic.contract.LocaleSettings;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.image.GlideOption;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvEvent;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.contract.ProductState;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.button.VerticalButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.LocaleTimeUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.presenter.BasePresenter;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.PlayOptionsOrderedIconsTypeHandler;
import tv.caldelio.threeready.ui.helper.WatchActionUtils;
import tv.caldelio.threeready.ui.toast.ToastElisa;

public class PlayOptionsAdapter extends RecyclerView.Adapter<PlayOptionsAdapter.ViewHolder> {
    /**
     * Log tag, used only by the error path of orderButtonClicked.
     */
    private static final String TAG = "tv.caldelio.threeready.ui.playoptions.PlayOptionsAdapter";

    private final Translator translator = Components.get(Translator.class);
    private final LocaleSettings localeSettings = Components.get(LocaleSettings.class);

    /**
     * Set from the parent in onCreateViewHolder and reused while binding for Glide, the device
     * type check and the lock vector, so binding relies on a holder having been created first.
     */
    private Context context;
    private Broadcast broadcast;
    /**
     * Fixed at construction; positions and getItemCount refer to this list, and it is not rebuilt
     * if the broadcast later changes.
     */
    private List<? extends TvEvent> items;
    /**
     * Passed together with bookmarkReplay to WatchActionUtils to decide whether an option can
     * resume; on click, the bookmark's playback type picks which of the two is updated.
     */
    private Bookmark bookmark;
    private Bookmark bookmarkReplay;
    private BasePresenter.OnItemClickListener<TvEvent> itemClickListener;
    private ActionButtonModel.OnButtonClickListener onOrderButtonClicked;

    PlayOptionsAdapter(Broadcast broadcast,
                       Bookmark bookmark,
                       Bookmark bookmarkReplay,
                       BasePresenter.OnItemClickListener<TvEvent> itemClickListener,
                       ActionButtonModel.OnButtonClickListener onOrderButtonClicked
    ) {
        this.broadcast = broadcast;
        // getEvents sorts the broadcast's events by start time and keeps at most one option per
        // channel id. It drops events that start after now or before now minus the replay window,
        // then moves the broadcast's selected event first and non-entitled events last.
        this.items = PlayOptionsManager.getEvents(broadcast);
        this.bookmark = bookmark;
        this.bookmarkReplay = bookmarkReplay;
        this.itemClickListener = itemClickListener;
        this.onOrderButtonClicked = onOrderButtonClicked;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.play_options_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TvEvent item = items.get(position);

        // The card title is the formatted start to end time of the event, not its name.
        String title = LocaleTimeUtils.getBroadcastTime(item.getStart(), item.getEnd(), translator, localeSettings);
        holder.title.setText(title);

        // A recycled holder may still show the channel name from an earlier failed logo load.
        holder.icon.setVisibility(View.VISIBLE);
        holder.channelTitle.setVisibility(View.INVISIBLE);

        // Check if we can show channel logo.
        Glide.with(context)
                .load(item)
                // Forced logo image type.
                .set(GlideOption.IMAGE_TYPE_OPTION, GlideOption.ImageType.ChannelLogo)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.icon.setVisibility(View.GONE);
                        // Add the title under the channel logo.
                        holder.channelTitle.setText(item.getChannelName());
                        holder.channelTitle.setVisibility(View.VISIBLE);
                        // Both views are reset at the start of every bind, so a later success
                        // on a recycled holder shows the logo again.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into holder.icon
                        // itself.
                        return false;
                    }
                })
                .into(holder.icon)
                .clearOnDetach();

        holder.orderedIconsContainer.update(PlayOptionsOrderedIconsTypeHandler.class, item);
        holder.contentMarkersView.showMarkers(item, ContentMarkers.TypeFilter.PlayOptions);

        // Tablets get an explicit button per card; the phone branch puts the same choice on a
        // click of the whole card.
        if (DeviceUtils.isTablet(context)) {
            // Add event and action buttons.
            ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter();
            if (item.isEntitled()) {
                // The position is passed on so that only the card at position 0 gets a primary
                // button and every later card a secondary one.
                rowAdapter.add(generateWatchButton(item, holder, position));
            } else {
                rowAdapter.add(generateOrderButton(position));
            }

            ItemBridgeAdapter buttonsAdapter = new ItemBridgeAdapter(rowAdapter, new VerticalButtonPresenterSelector(context));
            holder.buttonContainer.setAdapter(buttonsAdapter);
        } else { // mobile
            // Unlike the tablet watch button, this path does not touch either bookmark before
            // calling the listener.
            holder.itemView.setOnClickListener(v -> {
                if (item.isEntitled()) {
                    itemClickListener.onItemClick(v, item);
                } else {
                    orderButtonClicked();
                }
            });
        }

        // Reset on every bind because a recycled holder may still show the lock from a
        // non-entitled event.
        holder.lock_icon.setVisibility(View.INVISIBLE);
        if (!item.isEntitled()) {
            // Add lock icon to the non entitled items.
            VectorChildFinder iconVector = new VectorChildFinder(context, R.drawable.ico_lock, holder.lock_icon);

            LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
            // Tints the vector path named "icon" with the configured icon color before the lock
            // becomes visible.
            ViewUtils.changeDrawableFillColor(iconVector.findPathByName("icon"), layoutConfig.getIconColor());
            holder.lock_icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Generate an ActionButtonModel based on the given event and bookmark.
     * This is used to show information to the user what will happen if he clicks on a play option.
     *
     * @param event Play option event for which the action button is generated.
     * @param viewHolder Item holder of the play options elements.
     * @param position Position of the current item in the items list.
     * @return Generated resume/play button based on the bookmark status of the event.
     */
    private ActionButtonModel generateWatchButton(TvEvent event, ViewHolder viewHolder, int position) {
        boolean isResume;
        String watchText = null;
        long savedPosition = 0;
        // Stays null for the plain play case, so only a resume button carries a progress value.
        Float progress = null;

        // If we saved a position for this play option show the resume button instead of a plain play button.
        if (WatchActionUtils.Companion.canResumeFromBookmarkInTimeshift(
                bookmark, bookmarkReplay, event.getStart(), event.getEnd(), event.isNow())
        ) {
            isResume = true;
            watchText = translator.get("SCREEN_DETAIL_RESUME_BUTTON");
            savedPosition = WatchActionUtils.Companion.getPosition(bookmark, bookmarkReplay);
            // Fraction of the event already watched, e.g. a saved position of 600 over a duration
            // of 1800 gives about 0.33; the duration always comes from bookmark, even when the
            // position came from bookmarkReplay.
            progress = ((float) savedPosition) / bookmark.getDuration();
        } else {
            isResume = false;
            watchText = translator.get("SCREEN_DETAIL_PLAY_BUTTON");
        }

        // Lambdas may only capture effectively final locals, so the decided values are copied here
        // for the click listener.
        boolean finalIsResume = isResume;
        long finalSavedPosition = savedPosition;

        return new ActionButtonModel.Builder()
                .text(watchText)
                .setProgress(progress)
                .trackId("button_watch")
                .isSecondaryButton(position != 0)
                .clickListener(() -> {
                    if (finalIsResume) {
                        // A live TV bookmark is not changed; the resume position and the event
                        // bounds go into the replay bookmark instead, and that one is saved.
                        if (bookmark.getPlaybackType() == PlaybackType.LiveTv) {
                            WatchActionUtils.Companion.applyToBookmark(bookmarkReplay, finalSavedPosition, event.getStart(), event.getEnd());
                            Components.get(UserAccountHandler.class).saveBookmark(bookmarkReplay, true);
                        } else {
                            WatchActionUtils.Companion.applyToBookmark(bookmark, finalSavedPosition, event.getStart(), event.getEnd());
                            Components.get(UserAccountHandler.class).saveBookmark(bookmark, true);
                        }
                    }

                    // Runs for both play and resume, after any bookmark save has been requested.
                    itemClickListener.onItemClick(viewHolder.itemView, event);
                })
                .build();
    }

    /**
     * Generate an ActionButtonModel based provide the data and clickAction for the order button.
     *
     * @param position Position of the current item in the items list.
     * @return Generated order button for the non entitled events.
     */
    private ActionButtonModel generateOrderButton(int position) {
        // Shares orderButtonClicked with the phone card click, so both check the product state the
        // same way.
        return new ActionButtonModel.Builder()
                .text(translator.get("ORDER_BUTTON"))
                .trackId("button_order")
                .isSecondaryButton(position != 0)
                .clickListener(this::orderButtonClicked)
                .build();
    }

    private void orderButtonClicked() {
        // firstOrError takes only the first emitted state and turns the stream into a single
        // result; a stream that ends with no value goes to the error handler. The check runs on
        // the IO scheduler and the result is handled on the main thread, where the toast and
        // navigation happen.
        Components.get(UserAccountHandler.class)
                .isSubscribedToProduct(broadcast.getProductCode(), false)
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    // While a subscription is still in progress the user only gets a toast; no
                    // navigation happens and onOrderButtonClicked is not called.
                    if (state == ProductState.Subscribing) {
                        ToastElisa.makeText(
                                Components.get(Navigator.class).getActivity(),
                                translator.get("NOTIFICATION_NO_PRODUCTS_BODY"),
                                Toast.LENGTH_LONG
                        ).show();
                    } else {
                        Components.get(Navigator.class).showServiceSelectionPage(broadcast, false);
                        onOrderButtonClicked.onButtonClick();
                    }
                }, throwable -> {
                    // A failed check falls back to the same path as a state that is not
                    // Subscribing, then logs the error.
                    Components.get(Navigator.class).showServiceSelectionPage(broadcast, false);
                    onOrderButtonClicked.onButtonClick();
                    Log.e(TAG, "Error while checking purchased products", throwable);
                });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the card views once and styles the card background and title color here, so binding
     * only sets per-event content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView title;
        AppCompatTextView channelTitle;
        ImageView icon;
        ContentMarkersView contentMarkersView;
        OrderedIconsContainer orderedIconsContainer;
        ImageView lock_icon;
        RecyclerView buttonContainer;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.play_options_card_text);
            channelTitle = view.findViewById(R.id.play_options_card_channel_title);
            icon = view.findViewById(R.id.play_options_card_channel_logo);
            contentMarkersView = view.findViewById(R.id.play_options_card_content_marker);
            orderedIconsContainer = view.findViewById(R.id.play_options_card_icons);
            lock_icon = view.findViewById(R.id.play_options_card_lock_icon);
            buttonContainer = view.findViewById(R.id.play_options_card_buttons);

            LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
            title.setTextColor(layoutConfig.getFontColor());
            view.setBackgroundResource(R.drawable.rounded_corner);
            // The cast needs rounded_corner to load as a GradientDrawable. Its fill becomes white
            // with the alpha from play_options_alpha, which must lie in 0 to 255 for
            // setAlphaComponent; e.g. 51 gives white at about 20% opacity.
            GradientDrawable bgShape = (GradientDrawable) view.getBackground();
            bgShape.setColor(ColorUtils.setAlphaComponent(
                    Color.WHITE,
                    itemView.getContext().getResources().getInteger(R.integer.play_options_alpha)
                    )
            );
        }
    }
}
