/*
 * Presents a series as a fixed-size character card and adds a heart icon before the title when the
 * user's account reports the series as a favorite. Binding first runs the base binding and then
 * starts an asynchronous favorite lookup. The lookup runs on the IO scheduler and its result is
 * applied on the main thread. The subscription is stored on the holder, so a rebind or an unbind
 * disposes the previous lookup before its result can decorate a recycled card.
 */
package tv.caldelio.threeready.ui.modular.presenter.character;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.helper.LoggedConsumer;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.vod.model.VodSeries;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;

/**
 * A card presenter for A1 characters.
 */
public class CharacterA1CardPresenter extends CharacterCardPresenter<CharacterA1CardPresenter.ViewHolder, VodSeries> {

    /**
     * Resolved once per presenter from the component registry and only used for favorite lookups.
     */
    private final UserAccountHandler userAccountHandler = Components.get(UserAccountHandler.class);

    public CharacterA1CardPresenter(Context context) {
        super(context);
    }

    @Override
    public float getCardWidth() {
        // getDimensionPixelSize rounds the dimension to whole pixels, and the result is widened to
        // float for the card size contract.
        return context.getResources().getDimensionPixelSize(R.dimen.character_card_width);
    }

    @Override
    public float getCardHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.character_card_height);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View cardView = inflater.inflate(R.layout.character_a1_card, parent, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onViewHolderCreated(ViewHolder holder, RecyclerView.RecycledViewPool viewPool) {
        // The font color is applied once when the holder is created, not on every bind, so all
        // cards from this presenter share it.
        holder.getTitleView().setTextColor(layoutConfig.getFontColor());
    }

    @Override
    public void onBindHolder(ModuleConfig config, ViewHolder holder, VodSeries item) {
        super.onBindHolder(config, holder, item);

        // Runs after the base binding so the heart decoration is applied to a title that has
        // already been bound.
        updateFavoriteStatus(holder, item.getId());
    }

    private void updateFavoriteStatus(ViewHolder holder, String seriesId) {
        // The lookup is subscribed on the IO scheduler and observed on the Android main thread,
        // because the result touches views.
        userAccountHandler.isFavorite(seriesId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggedConsumer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // A holder can be rebound before an earlier lookup finishes, so the old
                        // subscription is disposed first. Without this, a late result for the
                        // previous series could put or remove the heart on the card now showing
                        // another series.
                        RxUtils.disposeSafely(holder.favoriteDisposable);
                        holder.favoriteDisposable = d;
                    }

                    @Override
                    public void onNext(Boolean favorite) {
                        if (favorite) {
                            // A throwaway ImageView hosts the vector drawable so VectorChildFinder
                            // can recolor its path named "icon" with the configured icon color.
                            // That recolored drawable is then set as the title's start compound
                            // drawable.
                            ImageView icoHeart = new ImageView(context);
                            ViewUtils.changeDrawableFillColor(
                                    new VectorChildFinder(context, R.drawable.ico_heart, icoHeart).findPathByName("icon"),
                                    layoutConfig.getIconColor());
                            holder.getTitleView().setCompoundDrawablesRelativeWithIntrinsicBounds(icoHeart.getDrawable(), null, null, null);
                        } else {
                            // Clearing all compound drawables removes a heart left over from a
                            // series previously bound to this recycled holder.
                            holder.getTitleView().setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        }
                    }
                });
    }

    @Override
    public void onUnbindHolder(ViewHolder holder) {
        super.onUnbindHolder(holder);

        // Disposes the favorite subscription held by this holder.
        RxUtils.disposeSafely(holder.favoriteDisposable);
        // Nulling the field means the next onSubscribe has nothing stale to dispose.
        holder.favoriteDisposable = null;
    }

    @Override
    public long getStableId(VodSeries vodSeries) {
        return Objects.hash(vodSeries.getId(), vodSeries.getSeriesId());
    }

    /**
     * Wrapper class for the UI references.
     */
    protected static class ViewHolder extends CharacterCardPresenter.ViewHolder {
        private final TextView titleView;
        private final ImageView coverView;
        /**
         * Package-private so the presenter can swap it; it holds at most the one live favorite
         * subscription for this card.
         */
        Disposable favoriteDisposable;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.character_name);
            coverView = view.findViewById(R.id.character_image);
        }

        @Override
        public TextView getTitleView() {
            return titleView;
        }

        @Override
        public ImageView getCoverView() {
            return coverView;
        }

        @Override
        public ContentMarkersView getContentMarkerView() {
            // This card has no content marker view, so callers receive null.
            return null;
        }
    }

}
