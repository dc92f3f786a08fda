/*
 * Base presenter for VOD cards. On top of the generic content card, it opens the movie detail page
 * on click and folds subscription and rental state into the stable ID. It also loads the user's
 * bookmark to drive the card's progress indicator. Each holder keeps the disposable of its
 * bookmark request, which is cancelled before every rebind and on unbind.
 */
package tv.caldelio.threeready.ui.modular.presenter.card.vod;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.helper.LoggedConsumer;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.model.Bookmark;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.ui.generic.view.ProgressIndicatorView;
import tv.caldelio.threeready.ui.modular.presenter.card.generic.ContentCardPresenter;

/**
 * Abstract implementation of the base VOD card presenter used to display a VOD payload.
 */
public abstract class VodCardPresenter<THolder extends VodCardPresenter.ViewHolder, TItem extends VodItem>
        extends ContentCardPresenter<THolder, TItem> {

    protected VodCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void onClicked(ModuleConfig moduleConfig, THolder holder, TItem item) {
        super.onClicked(moduleConfig, holder, item);
        navigator.showVodMovieDetailPage(item);
    }

    @Override
    public void onBindHolder(ModuleConfig moduleConfig, THolder holder, TItem item) {
        super.onBindHolder(moduleConfig, holder, item);
        updateVodBookmark(holder, item);
    }

    /**
     * Fetch and display the bookmark for this VOD item.
     */
    private void updateVodBookmark(THolder holder, TItem item) {
        // Dispose loading the bookmark.
        RxUtils.disposeSafely(holder.loadBookmarkDisposable);
        // Reset happens before the entitlement check, so a reused holder never shows the previous
        // item's progress, even when the method returns early below.
        holder.getProgressIndicator().reset();

        if (!item.isEntitled()) {
            return;
        }

        // The bookmark is fetched on the IO scheduler and delivered on the main thread, since
        // onNext writes into a view.
        Components.get(UserAccountHandler.class)
                .getVodBookmark(item, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggedConsumer<Bookmark>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // Stored as soon as the subscription starts, so an unbind or rebind
                        // arriving before the result can dispose it.
                        holder.loadBookmarkDisposable = disposable;
                    }

                    @Override
                    public void onNext(@NonNull Bookmark bookmark) {
                        holder.getProgressIndicator().setProgressData(bookmark);
                    }
                });

        // The indicator's callback recomputes the content markers for this holder and item,
        // keeping them in step with the progress state.
        holder.getProgressIndicator().setProgressListener(active -> updateContentMarkers(holder, item));
    }

    @Override
    public void onUnbindHolder(ModuleConfig moduleConfig, THolder holder) {
        super.onUnbindHolder(moduleConfig, holder);
        // Disposing here keeps a pending bookmark result from being written into a holder that may
        // already show another item.
        RxUtils.disposeSafely(holder.loadBookmarkDisposable);
    }

    /**
     * Objects.hash yields an int that is widened to long, so different items can share an ID; an
     * item going from rented to not rented gets a new value.
     */
    @Override
    public long getStableId(VodItem item) {
        // Use VOD ID as stable ID and also the user related states
        // to be able to change the content markers when it's changing.
        return Objects.hash(
                item.getId(),
                item.isSubscribed(),
                item.isRented());
    }

    protected static abstract class ViewHolder extends ContentCardPresenter.ViewHolder {

        Disposable loadBookmarkDisposable;

        public ViewHolder(View view) {
            super(view);
        }

        public abstract ProgressIndicatorView getProgressIndicator();
    }
}
