/*
 * Binds a now/next channel item into a card that shows the current and next broadcast titles with
 * their start times, a channel logo, a landscape cover, a portrait poster and a progress bar.
 * onCreateViewHolder inflates the layout, and onViewHolderCreated applies styling that does not
 * depend on the item. onBindHolder loads the logo, and only when the item has an available
 * broadcast it also starts the bookmark lookup and the poster load. The ViewHolder carries the
 * bookmark subscription between bind and unbind. onUnbindHolder cancels image requests, resets the
 * progress bar and disposes that subscription, so a reused holder does not receive late results
 * meant for its previous item.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.nownext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.image.GlideOption;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.NowNext;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.BlurTransformation;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.generic.view.ProgressIndicatorView;
import tv.caldelio.threeready.ui.generic.view.RoundedCornerView;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer;
import tv.caldelio.threeready.ui.modular.presenter.card.generic.ContentCardPresenter;

/**
 * Card Presenter for now next A1.
 */
public class NowNextA1CardPresenter extends ContentCardPresenter<NowNextA1CardPresenter.ViewHolder, NowNext> {
    /**
     * Log tag, used when the bookmark lookup fails.
     */
    private static final String TAG = NowNextA1CardPresenter.class.getName();

    /**
     * getDimension returns the resource value converted to pixels, so width and height depend on
     * the device density.
     */
    @Override
    public float getCardWidth() {
        return context.getResources().getDimension(R.dimen.now_next_a1_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimension(R.dimen.now_next_a1_card_height);
    }

    public NowNextA1CardPresenter(Context context) {
        super(context);
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the view itself when it lays the
     * item out.
     */
    @Override
    public NowNextA1CardPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.now_next_a1_card, parent, false);
        return new NowNextA1CardPresenter.ViewHolder(view);
    }

    @Override
    public void onViewHolderCreated(ViewHolder holder, RecyclerView.RecycledViewPool recycledViewPool) {
        // Runs once per holder, not per bind, because the next-title colour depends only on the
        // layout config. The configured font colour is passed to ColorUtils with a 0.7
        // transparency factor.
        super.onViewHolderCreated(holder, recycledViewPool);

        // Set the text color for the next broadcast title.
        holder.getNextTitleView().setTextColor(ColorUtils.applyTransparencyToColor(layoutConfig.getFontColor(), 0.7f));
    }

    @Override
    public void onBindHolder(ModuleConfig module, ViewHolder holder, NowNext item) {
        super.onBindHolder(module, holder, item);

        // The logo is loaded whether or not an available broadcast exists; updateProviderLogo
        // falls back to the whole item as its image model.
        updateProviderLogo(holder, item);

        // updateBroadcastBookmark and updatePoster both dereference getAvailable(), so they must
        // stay inside this non-null branch. Without an available broadcast, the progress bar and
        // the bottom gradient are hidden instead.
        if (item.getAvailable() != null) {
            updateOrderedIcons(holder, item.getAvailable());
            holder.getBottomOverlayView().setVisibility(View.VISIBLE);
            updateBroadcastBookmark(holder, item);
            updatePoster(holder, item);
        } else {

            // Hide progress bar and bottom gradient.
            holder.getProgressIndicator().setVisibility(View.GONE);
            holder.getBottomOverlayView().setVisibility(View.GONE);
        }
    }

    /**
     * Used as the placeholder and error image of the blurred cover, and as the error image of the
     * portrait poster.
     */
    @Override
    protected int getFallbackCover() {
        return R.drawable.landscape_fallback;
    }

    @Override
    public void onUnbindHolder(NowNextA1CardPresenter.ViewHolder holder) {
        super.onUnbindHolder(holder);

        // The cover overlay is hidden here because updatePoster only makes it visible after a
        // successful load. A recycled card therefore starts without it.
        holder.getProgressIndicator().reset();
        holder.getCoverOverlayView().setVisibility(View.GONE);

        // Clearing each Glide target cancels any pending request, so a slow image from the old
        // item cannot land in the reused view.
        Glide.with(context).clear(holder.getCoverView());
        Glide.with(context).clear(holder.getProviderLogo());
        Glide.with(context).clear(holder.getOverlayGradientView());
        Glide.with(context).clear(holder.getCoverPortraitView());
        // Disposing stops a late bookmark result from the old item from setting progress on the
        // new binding.
        RxUtils.disposeSafely(holder.loadBookmarkDisposable);
        holder.getIconsContainer().hideAllIcons();
    }

    /**
     * Update provider logo.
     */
    private void updateProviderLogo(ViewHolder holder, NowNext item) {
        // The image model is the available broadcast when present, otherwise the whole NowNext
        // item. The request is tagged with the ChannelLogo image type. Both listener callbacks
        // return false, so Glide still performs its normal resource or error handling.
        Glide.with(context).load((item.getAvailable() != null) ? (Object) item.getAvailable() : (Object) item)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The gradient behind the logo is shown only while a logo is actually
                        // displayed.
                        holder.getOverlayGradientView().setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.getOverlayGradientView().setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .set(GlideOption.IMAGE_TYPE_OPTION, GlideOption.ImageType.ChannelLogo)
                .into(holder.getProviderLogo())
                .clearOnDetach();
    }

    /**
     * Update the now playing broadcast title and set the text for the next broadcast item.
     * @param holder View holder for the card.
     * @param item Main now next item of the card.
     */
    @Override
    protected void updateTitle(ViewHolder holder, NowNext item) {
        // Each title falls back to the translated EPG_NO_INFO text when its broadcast is missing,
        // so a recycled view never keeps an old title.
        Broadcast now = item.getNow();
        if (now != null) {
            holder.getTitleView().setText(buildTitle(now));
        } else {
            holder.getTitleView().setText(translator.get("EPG_NO_INFO"));
        }

        Broadcast next = item.getNext();
        if (next != null) {
            holder.getNextTitleView().setText(buildTitle(next));
        } else {
            holder.getNextTitleView().setText(translator.get("EPG_NO_INFO"));
        }
    }

    /**
     * Update the progress indicator bookmark info.
     * @param holder View holder for the module.
     * @param item Main now next item for the card.
     */
    private void updateBroadcastBookmark(ViewHolder holder, NowNext item) {
        // The indicator is reset and any earlier subscription disposed before a new one starts.
        // Without this, two lookups could race to update the same indicator.
        Broadcast available = item.getAvailable();
        holder.getProgressIndicator().reset();
        RxUtils.disposeSafely(holder.loadBookmarkDisposable);
        // zipWith waits for both the live and the replay bookmark and combines them once. The
        // replay bookmark wins only when it is in progress; otherwise the live bookmark is used.
        // The lookups run on the io scheduler, and the result is delivered on the main thread
        // because it updates a view. On error, the failure is logged with the broadcast id and the
        // indicator stays in its reset state.
        holder.loadBookmarkDisposable = Components.get(UserAccountHandler.class)
                .getBroadcastBookmark(available, null)
                .zipWith(Components.get(UserAccountHandler.class).getReplayBroadcastBookmark(available),
                        (bookmark, replayBookmark) -> {
                            if (replayBookmark.isInProgress()) {
                                return replayBookmark;
                            }
                            return bookmark;
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        bookmark -> holder.getProgressIndicator().setProgressData(bookmark),
                        e -> Log.e(TAG, "Failed to retrieve bookmark for broadcast [" + available.getId() + "]", e));

        // Each progress update from the indicator refreshes the content markers for this item.
        holder.getProgressIndicator().setProgressListener(progress -> updateContentMarkers(holder, item));
    }

    @Override
    protected void updateCover(ViewHolder holder, NowNext item) {
        Broadcast broadcast = item.getAvailable();

        // For a portrait broadcast with at least one picture, the landscape cover shows a blurred
        // copy of the item's image, and updatePoster draws the sharp poster on top. In every other
        // case, including a null available broadcast, the superclass cover handling applies.
        if (broadcast != null && broadcast.isPortrait() && !broadcast.getPictures().isEmpty()) {
            Glide.with(context)
                    .load(item)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(context)))
                    .placeholder(getFallbackCover())
                    .error(getFallbackCover())
                    .into(holder.getCoverView()).clearOnDetach();

        } else {
            super.updateCover(holder, item);
        }
    }

    /**
     * Update portrait poster for the given card.
     * @param holder Holder of the card to update.
     * @param item Main item of the card.
     */
    protected void updatePoster(ViewHolder holder, NowNext item) {
        // Precondition: getAvailable() is non-null; only onBindHolder's non-null branch calls this
        // method. Landscape broadcasts and broadcasts without pictures return early, leaving the
        // portrait view empty.
        if (!item.getAvailable().isPortrait()
                || item.getAvailable().getPictures().isEmpty()) {
            return;
        }

        Glide.with(context)
                .load(item)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The rounded overlay appears only once the poster is ready. A failed load
                        // shows the fallback image without the overlay.
                        holder.getCoverOverlayView().setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .error(getFallbackCover())
                .into(holder.getCoverPortraitView()).clearOnDetach();
    }

    /**
     * Ordered content icons are currently not shown on this card.
     * @param holder View holder for the card to update.
     * @param broadcast Playing broadcast of the channel.
     */
    private void updateOrderedIcons(ViewHolder holder, Broadcast broadcast) {
    }

    /**
     * Build the broadcast title, prefixed by its start time.
     * @param broadcast NowNext broadcast object.
     * @return The formatted title for the broadcast.
     */
    private String buildTitle(Broadcast broadcast) {
        // The start value is a millisecond timestamp, which SimpleDateFormat.format accepts as a
        // Number. A new formatter is built on each call from the current localeSettings time
        // format. For example, with pattern HH:mm and a start of 20:15, the result is "20:15
        // Title" with two spaces.
        long timestamp = broadcast.getStart();
        String startTime = (new SimpleDateFormat(localeSettings.getTimeFormat(), Locale.getDefault()))
                .format(timestamp);

        return startTime + "  " + broadcast.getTitle();
    }

    @Override
    public void onClicked(ModuleConfig module, ViewHolder held, NowNext item) {
        // After the superclass handling, the live player opens on the channel of the current
        // broadcast. If there is no current broadcast, no navigation happens.
        super.onClicked(module, held, item);
        if (item.getNow() != null) {
            navigator.showLivePlayer(item.getNow().getChannelId());
        }
    }

    @Override
    public long getStableId(NowNext nowNext) {
        // A null item gets NO_ID. Otherwise the item id is hashed, together with the next
        // broadcast's id when there is one, so the stable id changes when the next broadcast
        // changes. Objects.hash returns an int, which is widened to long.
        if (nowNext == null) {
            return RecyclerView.NO_ID;
        } else if (nowNext.getNext() == null) {
            return Objects.hash(nowNext.getId());
        } else {
            return Objects.hash(nowNext.getId(), nowNext.getNext().getId());
        }
    }

    /**
     * Looks up all child views once in the constructor, so binding avoids repeated findViewById
     * calls.
     */
    public static class ViewHolder extends ContentCardPresenter.ViewHolder {
        private TextView nowTitleView;
        private TextView nextTitleView;
        private ImageView providerLogo;
        private ImageView overlayGradientView;
        private ImageView bottomOverlayView;
        private ImageView coverView;
        private ImageView coverPortraitView;
        private OrderedIconsContainer orderedIconsContainer;
        private RoundedCornerView coverOverlayView;
        private ProgressIndicatorView progressIndicator;
        private ContentMarkersView contentMarkersView;

        /**
         * Package-private so the presenter can replace it on each bind and dispose it on unbind.
         * It is null until the first bookmark lookup.
         */
        Disposable loadBookmarkDisposable;

        public ViewHolder(View view) {
            super(view);

            nowTitleView = view.findViewById(R.id.now_next_a1_now_title);
            nextTitleView = view.findViewById(R.id.now_next_a1_next_title);
            coverView = view.findViewById(R.id.now_next_a1_landscape_cover);
            coverPortraitView = view.findViewById(R.id.now_next_a1_portrait_cover);
            providerLogo = view.findViewById(R.id.now_next_a1_provider_logo);
            overlayGradientView = view.findViewById(R.id.now_next_a1_channel_overlay_gradient);
            coverOverlayView = view.findViewById(R.id.now_next_a1_landscape_cover_overlay);
            orderedIconsContainer = view.findViewById(R.id.now_next_a1_icons);
            progressIndicator = view.findViewById(R.id.now_next_a1_progress);
            contentMarkersView = view.findViewById(R.id.now_next_a1_content_marker);
            bottomOverlayView = view.findViewById(R.id.now_next_a1_bottom_gradient);
        }

        /**
         * Returns the now-title view, so title handling that goes through getTitleView targets the
         * current broadcast's title.
         */
        @Override
        public TextView getTitleView() {
            return nowTitleView;
        }

        @Override
        public ImageView getCoverView() {
            return coverView;
        }

        public ImageView getCoverPortraitView() {
            return coverPortraitView;
        }

        @Override
        public ContentMarkersView getContentMarkerView() {
            return contentMarkersView;
        }

        public TextView getNextTitleView() {
            return nextTitleView;
        }

        public ImageView getProviderLogo() {
            return providerLogo;
        }

        public ImageView getOverlayGradientView() {
            return overlayGradientView;
        }

        /**
         * This overlay is hidden on unbind and shown again only after a successful poster load.
         */
        public RoundedCornerView getCoverOverlayView() { return coverOverlayView; }

        public OrderedIconsContainer getIconsContainer() {
            return orderedIconsContainer;
        }

        public ProgressIndicatorView getProgressIndicator() {
            return progressIndicator;
        }

        public ImageView getBottomOverlayView() {
            return bottomOverlayView;
        }
    }
}
