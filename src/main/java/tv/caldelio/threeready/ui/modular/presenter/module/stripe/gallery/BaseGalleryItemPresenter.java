/*
 * Binds a content item to a gallery card and keeps the card in step with changes to that item. On
 * bind it colours the texts, starts the cover and channel-logo image loads through Glide, asks the
 * subclass to load the bookmark, and subscribes to the item's favourite state and purchase
 * notifications; these refresh the icons and buttons. Each subscription handle is stored on the
 * holder, so onUnbindHolder can dispose it, cancel the cover load and reset the texts before the
 * holder is reused. Subclasses supply loadBookmark, updateButtons and updateIcons, and can also
 * use the title, subtitle, marker, rating, info-row and action-button helpers, which onBindHolder
 * does not call itself.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.flexbox.FlexboxLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.local.MiscellaneousSettings;
import tv.caldelio.threeready.api.config.model.page.ContentMarkers;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.helper.LoggedConsumer;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.image.GlideOption;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.vod.VodHandler;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.button.ButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.button.VerticalButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.LocaleTimeUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.presenter.BaseModularCardPresenter;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.generic.view.FontTextView;
import tv.caldelio.threeready.ui.generic.view.ordered.icons.OrderedIconsContainer;

/**
 * Presenter implementation for the {@link tv.caldelio.threeready.api.generic.model.ContentItem}
 * Used as base GalleryItemPresenter for all kind of gallery
 */
public abstract class BaseGalleryItemPresenter<THolder extends BaseGalleryItemPresenter.ViewHolder, TItem extends ContentItem>
        extends BaseModularCardPresenter<THolder, TItem> {

    protected BaseGalleryItemPresenter(Context context) {
        super(context);
    }

    @Override
    public void onBindHolder(ModuleConfig moduleConfig, THolder holder, TItem item) {
        // The superclass bind runs first, before this class touches the holder's views or the
        // config values it reads.
        super.onBindHolder(moduleConfig, holder, item);
        setupColors(holder);
        updateImages(holder, item, moduleConfig);
        // The subclass gets the holder before the subscriptions below start, and it stores its
        // handle in loadBookmarkDisposable so unbind can dispose it.
        loadBookmark(holder, item);
        // The emitted Boolean is not used; each emission only triggers updateIcons, and the
        // subclass reads the current favourite state itself. The lookup runs on the io scheduler
        // and its result is delivered on the main thread, because updateIcons touches views.
        Components.get(UserAccountHandler.class)
                .isFavorite(item.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggedConsumer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The handle is kept on the holder so onUnbindHolder can cancel it;
                        // otherwise a recycled holder could still receive updates meant for the
                        // item it showed before.
                        holder.favoriteDisposable = d;
                    }

                    @Override
                    public void onNext(Boolean isFavorite) {
                        updateIcons(holder, item);
                    }
                });

        // Each purchase notification for this item id rebuilds the buttons, so a purchase made
        // elsewhere shows up on a card that is already bound. No scheduler is set here, so
        // callbacks arrive on whatever thread ChangeNotifier emits on.
        ChangeNotifier.observe(ChangeNotifier.purchasedUri(item.getId()))
                .subscribe(new LoggedConsumer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        holder.purchaseDisposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        updateButtons(holder, item);
                    }
                });
    }

    /**
     * Called when the gallery item holder has been unbound.
     *
     * @param moduleConfig The configuration of the module that the holder belongs to.
     * @param holder       The holder to unbind.
     */
    @Override
    public void onUnbindHolder(ModuleConfig moduleConfig, THolder holder) {
        super.onUnbindHolder(moduleConfig, holder);
        // All four holder subscriptions are disposed together, including the rating subscription
        // that updateImdbRating may have started after bind.
        RxUtils.disposeSafely(
                holder.favoriteDisposable,
                holder.loadBookmarkDisposable,
                holder.purchaseDisposable,
                holder.ratingDisposable);
        // Clearing the cover request stops a late load from the old item from landing in a holder
        // that has been rebound to another item.
        Glide.with(context).clear(holder.coverImage);
        holder.title.setText("");
        holder.subTitle.setText("");
    }

    /**
     * Applies the font color to the gallery item texts.
     */
    private void setupColors(THolder holder) {
        // set text color
        holder.title.setTextColor(layoutConfig.getFontColor());
        holder.subTitle.setTextColor(layoutConfig.getFontColor());
        // These two views are looked up by id and are null when the card layout does not contain
        // them, so each is checked before use.
        if (holder.imdbRatingView != null) {
            holder.imdbRatingView.setTextColor(layoutConfig.getFontColor());
        }
        if (holder.fallbackChannelName != null) {
            holder.fallbackChannelName.setTextColor(layoutConfig.getFontColor());
        }
    }

    /**
     * Updates Gallery Item Title.
     *
     * @param holder The card view holder.
     * @param item   The content item.
     */
    protected void updateTitle(THolder holder, TItem item) {
        holder.title.setText(item.getTitle());
    }

    /**
     * Updates Gallery Item SubTitle.
     * Show Season and episode if available
     *
     * @param holder The card view holder.
     * @param item   The content item.
     */
    protected void updateSubtitle(THolder holder, TItem item) {
        // is an episode
        if (item.getSeriesId() != null) {
            // Only items with a series id get a subtitle, built from the title plus season and
            // episode joined by a single space; otherwise the view is GONE and frees its space.
            holder.subTitle.setText(item.getTitleWithSeasonEpisode(translator, item.getTitle(), " "));
            holder.subTitle.setVisibility(View.VISIBLE);
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Updates Gallery Item Images.
     *
     * @param holder The card view holder.
     * @param item   The content item.
     */
    private void updateImages(THolder holder, TItem item, ModuleConfig moduleConfig) {
        // The cover is started before the provider logo; the two loads are independent Glide
        // requests into different views.
        updateCoverImage(holder, item, moduleConfig);
        updateProviderLogoAndHd(holder, item);
    }

    /**
     * Updates gallery item cover image.
     * Uses the module style background image when available, otherwise the item's own image.
     *
     * @param holder The card view holder.
     * @param item   The content item.
     */
    private void updateCoverImage(THolder holder, TItem item, ModuleConfig moduleConfig) {
        String imageUrl = null;
        // A background image from the module style replaces the item's own artwork for every card
        // in the module.
        if (moduleConfig.getModuleStyle() != null && moduleConfig.getModuleStyle().hasBackgroundImage()) {
            imageUrl = moduleConfig.getModuleStyle().getBackgroundImage();
        }

        // Each branch builds a different request. With no module image, Glide loads the item model
        // as a Background-type image, shows the gallery fallback drawable on failure, and checks
        // the result size in the listener. With a module URL, it is a plain URL load with neither
        // listener nor error drawable.
        RequestBuilder<Drawable> builder = TextUtils.isEmpty(imageUrl)
                ? Glide.with(context).load(item)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its default failure handling,
                        // which here shows the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Layouts without a small cover slot skip the size check, and the cover
                        // shows whatever size it loaded at.
                        if (holder.smallCoverImage == null) {
                            return false;
                        }
                        int imageWidth = resource.getIntrinsicWidth();
                        int imageSmallWidthThreshold = Components.get(MiscellaneousSettings.class).getDetailPageSmallImageThreshold();
                        // Worked case: with a threshold of 600 and an image 400 pixels wide, the
                        // large cover is made INVISIBLE (it keeps its layout space) and the same
                        // item is loaded again into the small cover view; at 600 or wider the
                        // cover stays in use.
                        if (imageWidth < imageSmallWidthThreshold) {
                            holder.coverImage.setVisibility(View.INVISIBLE);
                            Glide.with(context).load(item)
                                    .set(GlideOption.IMAGE_TYPE_OPTION, GlideOption.ImageType.Background)
                                    .into(holder.smallCoverImage)
                                    .clearOnDetach();
                        } else {
                            // Setting VISIBLE explicitly matters because holders are reused: a
                            // holder that hid its cover for a small image earlier would otherwise
                            // stay hidden.
                            holder.coverImage.setVisibility(View.VISIBLE);
                        }
                        // Returning false lets Glide still put the resource into coverImage, even
                        // when that view has just been hidden.
                        return false;
                    }
                }).error(R.drawable.gallery_fallback).set(GlideOption.IMAGE_TYPE_OPTION, GlideOption.ImageType.Background)
                : Glide.with(context).load(imageUrl);

        // clearOnDetach makes Glide clear this request when the view is detached from its window.
        builder.into(holder.coverImage)
                .clearOnDetach();
    }

    /**
     * Update the channel logo in the gallery item.
     * The icon is only for broadcasts.
     *
     * @param holder The holder of the container view.
     * @param item   Item for which the data will is displayed.
     */
    private void updateProviderLogoAndHd(THolder holder, TItem item) {
        // broadcast
        if (item instanceof Broadcast) {
            Broadcast broadcast = (Broadcast) item;

            // The channel name is set before the logo load, so the fallback text is ready if the
            // logo fails.
            holder.fallbackChannelName.setText(broadcast.getChannelName());
            holder.channelIcon.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .load(item)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Both outcomes go through onProviderLogoLoaded, which decides whether
                            // the logo or the fallback name is shown.
                            onProviderLogoLoaded(holder, broadcast, true);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            onProviderLogoLoaded(holder, broadcast, false);
                            return false;
                        }
                    })
                    .set(GlideOption.IMAGE_TYPE_OPTION, GlideOption.ImageType.ChannelLogo)
                    .into(holder.channelIcon)
                    .clearOnDetach();
        } else {
            // Non-broadcast items have no provider logo; INVISIBLE keeps the icon's space in the
            // layout, while the name text is removed with GONE.
            holder.channelIcon.setVisibility(View.INVISIBLE);
            if (holder.fallbackChannelName != null) {
                holder.fallbackChannelName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On success only the logo stays visible. On failure the channel name is written again and
     * shown in its place, and the icon is hidden so no empty or error image remains beside it.
     */
    private void onProviderLogoLoaded(THolder holder, Broadcast broadcast, boolean resourceReady) {
        if (resourceReady) {
            holder.fallbackChannelName.setVisibility(View.GONE);
        } else {
            holder.fallbackChannelName.setText(broadcast.getChannelName());
            holder.fallbackChannelName.setVisibility(View.VISIBLE);
            holder.channelIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update the action buttons displayed in the gallery header
     */
    void updateActionButtons(THolder holder, ArrayObjectAdapter actionsAdapter) {
        // Layouts without an action grid ignore the call.
        if (holder.actionContainer == null) {
            return;
        }

        // An empty adapter removes the grid with GONE instead of showing an empty row.
        if (actionsAdapter.size() == 0) {
            holder.actionContainer.setVisibility(View.GONE);
        } else {
            ItemBridgeAdapter itemBridgeAdapter;
            // A new bridge adapter is built on every call. Tablets use the standard button
            // presenters and other devices use the vertical ones, over the same actions adapter.
            if (DeviceUtils.isTablet(context)) {
                itemBridgeAdapter = new ItemBridgeAdapter(actionsAdapter, new ButtonPresenterSelector(context));
            } else {
                itemBridgeAdapter = new ItemBridgeAdapter(actionsAdapter, new VerticalButtonPresenterSelector(context));
            }

            holder.actionContainer.setAdapter(itemBridgeAdapter);
        }
    }

    /**
     * Update the static image based content markers.
     *
     * @param holder The holder of the container view.
     * @param item   Item for which the markers will is displayed.
     */
    protected void updateContentMarkers(THolder holder, TItem item) {
        // Only markers that belong to the Gallery type filter are shown.
        holder.contentMarker.showMarkers(item, ContentMarkers.TypeFilter.Gallery);
    }

    /**
     * Update the static rating asynchronously
     *
     * @param holder The holder of the container view.
     * @param ratingKey Key used to load the rating.
     */
    protected final void updateImdbRating(THolder holder, String ratingKey) {
        FontTextView imdbView = holder.imdbRatingView;

        // The rating is only fetched when the layout has a rating view, so no network or database
        // call is made otherwise.
        if (imdbView == null) {
            return;
        }

        VodHandler vodHandler = Components.get(VodHandler.class);

        // Any earlier rating request for this holder is disposed first, so a slow older result
        // cannot overwrite the rating of the item now bound.
        RxUtils.disposeSafely(holder.ratingDisposable);

        vodHandler.getRating(ratingKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Double>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        holder.ratingDisposable = d;
                    }

                    @Override
                    public void onSuccess(Double rating) {
                        // Only positive values are shown, so 7.5 displays as "7.5" while 0 (or
                        // less) hides the view. A failed load also hides it, so a card never keeps
                        // a rating from a previous item.
                        if (rating > 0) {
                            imdbView.setText(String.valueOf(rating));
                            imdbView.setVisibility(View.VISIBLE);
                        } else {
                            imdbView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        imdbView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Called when the gallery item holder will be bound to a content item.
     *
     * @param holder The holder which will be bound.
     * @param item The content item represented by the holder.
     */
    protected abstract void loadBookmark(THolder holder, TItem item);

    /**
     * Update the action buttons.
     *
     * @param holder   The gallery item holder.
     * @param contentItem The content item in the holder.
     */
    protected abstract void updateButtons(THolder holder, TItem contentItem);

    /**
     * Update the ordered icon views.
     *
     * @param holder        The gallery item holder.
     * @param item The content item in the holder
     */
    abstract void updateIcons(THolder holder, TItem item);


    /**
     * Builds the country/year, genre and date or duration lines. Each line is only written and
     * made VISIBLE when its view exists and its data is present.
     */
    void updateInfoRow(ViewHolder holder, TItem item) {
        String countries;

        List<String> genres = new ArrayList<>();
        List<String> countriesAbbreviations = new ArrayList<>();

        // Worked case: production countries ["DE", "FR", "IT"] become "DE, FR". An empty list
        // still counts as present here, because countries becomes an empty string rather than
        // null.
        if (item.getProductionCountries() != null) {
            // List only the first 2 countries.
            for (int i = 0; i < item.getProductionCountries().size() && i < 2; i++) {
                countriesAbbreviations.add(item.getProductionCountries().get(i));
            }
            countries = TextUtils.join(", ", countriesAbbreviations);
        } else {
            countries = null;
        }

        // show country from information
        if (holder.countryOfOrigin != null && item.getReleaseYear() != null && countries != null) {
            String photoInformation = countries + " " + String.valueOf(item.getReleaseYear());
            holder.countryOfOrigin.setText(photoInformation);
            holder.countryOfOrigin.setVisibility(View.VISIBLE);
        } else if (holder.countryOfOrigin != null && item.getReleaseYear() == null && countries != null) {
            holder.countryOfOrigin.setText(countries);
            holder.countryOfOrigin.setVisibility(View.VISIBLE);
        } else if (holder.countryOfOrigin != null && item.getReleaseYear() != null) {
            holder.countryOfOrigin.setText(String.valueOf(item.getReleaseYear()));
            holder.countryOfOrigin.setVisibility(View.VISIBLE);
        }

        // show genre from information
        if (item.getGenres() != null) {
            // Limit to maximum 3 genres.
            for (int i = 0; i < item.getGenres().size() && i < 3; i++) {
                String genre = item.getGenres().get(i);

                if (!TextUtils.isEmpty(genre)) {
                    genres.add(genre);
                }
            }

            if (holder.genres != null && !genres.isEmpty()) {
                holder.genres.setText(TextUtils.join(", ", genres));
                holder.genres.setVisibility(View.VISIBLE);
            }
        }


        // Broadcast duration
        if (item instanceof Broadcast) {
            Broadcast broadcast = (Broadcast) item;
            if (holder.dateTime != null && broadcast.getStart() != 0 && broadcast.getEnd() != 0) {
                holder.dateTime.setText(LocaleTimeUtils.getDetailsBroadcastTime(broadcast, translator, localeSettings));
                holder.dateTime.setVisibility(View.VISIBLE);
            }
        } else if (holder.dateTime != null && item.getDuration() != 0) {
            holder.dateTime.setText(LocaleTimeUtils.getDuration(item.getDuration(), translator));
            holder.dateTime.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Defines the view holder of the BaseGalleryItemPresenter.
     */
    public abstract class ViewHolder extends BaseModularCardPresenter.ViewHolder {
        // Defines the different containers
        protected ImageView coverImage;
        /**
         * Any of these lookups may return null when the card layout does not contain that id,
         * which is why the presenter null-checks the optional views.
         */
        protected ImageView smallCoverImage;
        protected ImageView playIcon;
        protected ImageView channelIcon;
        protected FontTextView title;
        protected FontTextView subTitle;
        protected FontTextView fallbackChannelName;
        protected FlexboxLayout iconsRowContainer;
        protected ContentMarkersView contentMarker;
        protected OrderedIconsContainer orderedIconsContainer;
        protected FontTextView imdbRatingView;
        /**
         * These three info-row views are private to this holder and are written only by
         * updateInfoRow.
         */
        private final TextView countryOfOrigin;
        private final TextView genres;
        private final TextView dateTime;


        protected RecyclerView actionContainer;
        protected LinearLayout detailsContainer;

        /**
         * Not read in the code here; it is left for the bookmark logic that loadBookmark
         * implementations provide.
         */
        protected Bookmark bookmark;

        /**
         * Each handle belongs to one running subscription for the currently bound item. All four
         * are disposed together in onUnbindHolder, and ratingDisposable is also disposed before a
         * new rating request.
         */
        protected Disposable favoriteDisposable;
        protected Disposable loadBookmarkDisposable;
        protected Disposable purchaseDisposable;
        protected Disposable ratingDisposable;

        public ViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.gallery_image_cover);
            smallCoverImage = itemView.findViewById(R.id.gallery_small_cover_cover);
            // The play icon is not looked up from the layout and starts null.
            playIcon = null;
            channelIcon = itemView.findViewById(R.id.gallery_provider_logo);
            title = itemView.findViewById(R.id.gallery_title);
            subTitle = itemView.findViewById(R.id.gallery_subtitle);
            fallbackChannelName = itemView.findViewById(R.id.fallback_channel_name);

            iconsRowContainer = itemView.findViewById(R.id.flexbox_layout_icons_row);
            contentMarker = itemView.findViewById(R.id.detail_overview_content_marker);
            orderedIconsContainer = itemView.findViewById(R.id.ordered_icons_container);
            imdbRatingView = itemView.findViewById(R.id.imdb_rating);
            countryOfOrigin = itemView.findViewById(R.id.detail_overview_country_of_origin);
            genres = itemView.findViewById(R.id.detail_overview_genres);
            dateTime = itemView.findViewById(R.id.detail_overview_air_dateTime);


            actionContainer = itemView.findViewById(R.id.gallery_action_grid);
            detailsContainer = itemView.findViewById(R.id.gallery_details_linear_layout);

            ImageView topGradientView = itemView.findViewById(R.id.gallery_gradient_top);
            ImageView bottomGradientView = itemView.findViewById(R.id.gallery_gradient_bottom);
            ImageView leftGradientView = itemView.findViewById(R.id.gallery_gradient_left);
            // The top and bottom gradients are tinted with the layout background colour so the
            // cover image blends into the page background.
            ViewUtils.loadImageWithTint(topGradientView, R.drawable.gradient_top, layoutConfig.getBackgroundColor());
            ViewUtils.loadImageWithTint(bottomGradientView, R.drawable.gradient_bottom, layoutConfig.getBackgroundColor());

            // The left gradient is tinted only on tablets; on other devices it keeps whatever the
            // layout defines, or is absent if the layout has no such view.
            if (DeviceUtils.isTablet(context)) {
                ViewUtils.loadImageWithTint(leftGradientView, R.drawable.gradient_left, layoutConfig.getBackgroundColor());
            }
        }
    }
}
