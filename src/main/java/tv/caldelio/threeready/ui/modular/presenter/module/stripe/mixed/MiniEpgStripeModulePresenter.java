/*
 * Shows a horizontal, paged strip of now/next broadcasts and scrolls it to a starting channel
 * given at construction. The constructor subscribes to the channel list sorted by number and
 * stores it in allChannels, which is used for page counts and for finding the starting channel's
 * page. firstPageRequestRange takes the page size from the width of the base request range and
 * picks the page holding that channel. Binding installs a scroll listener that asks the data
 * source loader for neighbouring pages, and onDataSourceLoaded pads the adapter with placeholders
 * and scrolls to the channel. Unbinding removes the listener and disposes the channel
 * subscription, which the next bind starts again.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.mixed;

import android.content.Context;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.model.Placeholder;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.tv.TvHandler;
import tv.caldelio.threeready.api.tv.model.NowNext;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.broadcast.MiniEpgBroadcastA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.NowAndNextPlaceholderCardPresenter;

/**
 * Presenter for the mini epg module type.
 */
public class MiniEpgStripeModulePresenter extends MixedStripeModulePresenter<MiniEpgStripeModulePresenter.ViewHolder> {
    private static final String TAG = "tv.caldelio.threeready.ui.modular.presenter.module.stripe.mixed.MiniEpgStripeModulePresenter";

    /**
     * Last holder that was bound; onDataSourceLoaded scrolls through it because that callback
     * receives no holder.
     */
    private MiniEpgStripeModulePresenter.ViewHolder viewHolder;

    /**
     * Handle of the channel subscription; onBindHolder subscribes again when it is null or
     * disposed, and onUnbindHolder disposes it.
     */
    private Disposable disposable;
    /**
     * Starting channel; getChannelPosition sets it to null once the channel is found in the
     * adapter, which stops further automatic scrolling.
     */
    private String channelId;

    /**
     * Replaced as a whole on each emission. While it is empty, getFirstPage returns 0 and
     * onLoadMore skips every page of 0 or above.
     */
    protected List<TvChannel> allChannels = new ArrayList<>();
    private MiniEpgStripeScrollListener scrollListener;

    /**
     * Stays -1 until firstPageRequestRange runs, which sets it to the width of the request range.
     */
    private int itemsPerPage = -1;
    /**
     * Stays -1 until firstPageRequestRange first runs while a channel id is set, and is not
     * changed after that. It is separate from the scroll listener's own page counter.
     */
    private int currentPage = -1;

    private final PresenterSelector presenterSelector;

    public MiniEpgStripeModulePresenter(Context context,
                                        DataSourceLoader dataSourceLoader,
                                        String channelId) {
        super(context, dataSourceLoader);

        // Chooses the card by item class: NowNext items get the broadcast card and Placeholder
        // items get the loading card.
        presenterSelector = new ClassPresenterSelector()
                .addClassPresenter(NowNext.class, new MiniEpgBroadcastA1CardPresenter(context))
                .addClassPresenter(Placeholder.class, new NowAndNextPlaceholderCardPresenter(context));

        this.channelId = channelId;

        // Started at construction so that allChannels can fill before page ranges are computed.
        subscribeChannels();
    }

    private void subscribeChannels() {
        Components.get(TvHandler.class)
                .getChannelsSortedByNumber()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<TvChannel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(List<TvChannel> channels) {
                        allChannels = channels;
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On error, allChannels keeps its earlier contents, which may still be
                        // empty.
                        Log.e(TAG, "Could not get channels!", t);
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "on complete get all channels");
                    }
                });
    }

    @Override
    public MiniEpgStripeModulePresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.mini_epg_stripe, parent, false);
        return new MiniEpgStripeModulePresenter.ViewHolder(view);
    }


    @Override
    public void onBindHolder(MiniEpgStripeModulePresenter.ViewHolder holder, ModuleConfig moduleConfig) {
        super.onBindHolder(holder, moduleConfig);
        // Resubscribes after an earlier unbind disposed the subscription.
        if (disposable == null || disposable.isDisposed()) {
            subscribeChannels();
        }
        // Removes the listener from an earlier bind before a new one is created, so only one
        // listener drives paging.
        holder.getRecyclerView().removeOnScrollListener(scrollListener);

        // The listener copies itemsPerPage as it is at this moment, so its value is -1 if no page
        // range has been computed yet.
        scrollListener = new MiniEpgStripeScrollListener(itemsPerPage) {
            @Override
            public void onLoadMore(int page) {
                // Skips pages that start past the channel list: with 20 per page and 45 channels,
                // page 2 starts at 40 and loads, but page 3 starts at 60 and does not.
                if (itemsPerPage * page >= allChannels.size()) {
                    return;
                }
                // Load the requested page
                Range<Integer> range = new Range<>(itemsPerPage * page, (page + 1) * itemsPerPage);
                // Requests the page into the adapter the loader already holds for this module.
                dataSourceLoader.loadModuleDataSource(moduleConfig, range, dataSourceLoader.getAdapter(moduleConfig));
            }
        };
        holder.getRecyclerView().addOnScrollListener(scrollListener);
        // Keeps the holder so that onDataSourceLoaded can scroll it later.
        setViewHolder(holder);
    }

    /**
     * Find the position of the currently selected channel from the data source.
     */
    protected int getChannelPosition(ViewHolder viewHolder) {
        // Casts the RecyclerView's adapter to ItemBridgeAdapter to reach the ArrayObjectAdapter
        // behind it.
        ArrayObjectAdapter allItems = ((ItemBridgeAdapter) viewHolder.getRecyclerView().getAdapter()).getAdapter();

        // Starts at -1 and is incremented before each check, so it equals the index of the item,
        // placeholders included.
        int position = -1;
        for (Object item : allItems.getItems()) {
            position++;

            if (item instanceof NowNext) {
                NowNext nowNext = (NowNext)item;
                // A NowNext matches either when its current broadcast has the starting channel's
                // id or, failing that, when its not-available entry has that id.
                boolean isChannelAvailable = nowNext.getNow() != null && nowNext.getNow().getChannelId() != null &&
                        nowNext.getNow().getChannelId().equals(channelId);

                boolean isChannelNotAvailable = nowNext.getNotAvailable() != null && nowNext.getNotAvailable().getId().equals(channelId);

                if (isChannelAvailable || isChannelNotAvailable) {
                    // Clearing the id makes this the last automatic scroll.
                    channelId = null;
                    return position;
                }
            }
        }
        // With no match it falls back to the first item and leaves channelId set, so the next
        // loaded page tries again.
        return 0;
    }

    private ViewHolder getViewHolder() {
        return viewHolder;
    }

    private void setViewHolder(ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    /**
     * Scroll to the selected channel.
     */
    protected void scrollToChannel(ViewHolder holder) {
        int targetPosition =  getChannelPosition(holder);

        if (holder.getRecyclerView().getLayoutManager() != null) {
            ((LinearLayoutManager) holder.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(targetPosition, 20);
        }
    }


    @Override
    public void onDataSourceLoaded(ModuleDataSource source, ArrayObjectAdapter adapter, ModuleConfig config) {

        // This call also recomputes itemsPerPage and may set currentPage as side effects.
        Range<Integer> firstPageRange = firstPageRequestRange(config);
        Range<Integer> range = source.getRequestRange();
        // Add placeholder to the start so it can be shown a loading on the left side
        if (currentPage > 0 && firstPageRange != null && range != null
                && firstPageRange.contains(range)) {
            Placeholder placeholder = new Placeholder();
            for (int i = 0; i < range.getLower(); i++) {
                adapter.add(placeholder);
            }
        }

        // Called between the two padding steps, so leading placeholders are added before the base
        // class runs and trailing ones after it.
        super.onDataSourceLoaded(source, adapter, config);
        // Add placeholder to the end so it can be shown a loading on the right side
        if (currentPage < allChannels.size() / itemsPerPage && firstPageRange != null && range != null
                && firstPageRange.contains(range)) {
            Placeholder placeholder = new Placeholder();
            for (int i = adapter.getItems().size(); i < adapter.getTotalItemsCount(); i++) {
                adapter.add(placeholder);
            }
        }

        // If channel exists scroll to the current channel
        if (channelId != null) {
            scrollToChannel(getViewHolder());
        }
    }

    @Override
    protected Range<Integer> firstPageRequestRange(ModuleConfig moduleConfig) {
        // Only the width of the base range is used, so [0, 20] sets itemsPerPage to 20.
        Range<Integer> requestRange = super.firstPageRequestRange(moduleConfig);

        itemsPerPage = requestRange.getUpper() - requestRange.getLower();
        // The starting page is fixed on the first call made while a channel id is set, and later
        // calls keep it.
        if(channelId != null && currentPage == -1) {
            currentPage = getFirstPage();
        }

        // The returned range is recomputed from the channel's current page on each call. With the
        // channel at index 47 and 20 per page it is page 2, so the range is [40, 60]. Once
        // channelId has been cleared, no channel matches and this falls back to page 0.
        int firstPage = getFirstPage();
        if (firstPage == -1) {
            firstPage = 0;
        }

        return Range.create(firstPage * itemsPerPage, (firstPage + 1) * itemsPerPage);
    }

    @Override
    public void reloadFirstPage(ModuleConfig config) {
        // Drops the loader's record for this config before the first page is requested again into
        // the same adapter.
        dataSourceLoader.removeModuleDataSourceHolder(config);
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) dataSourceLoader.getAdapter(config);
        Range<Integer> range = firstPageRequestRange(config);
        dataSourceLoader.loadModuleDataSource(config, range, adapter);
        // Marks the config as loading only after the request has been issued.
        config.setLoading(true);
    }

    @Override
    public void onUnbindHolder(MiniEpgStripeModulePresenter.ViewHolder holder) {
        super.onUnbindHolder(holder);
        // The listener reads allChannels and calls into the loader, so it is detached together
        // with the subscription.
        holder.getRecyclerView().removeOnScrollListener(scrollListener);
        // Unbinding also stops the channel-list subscription, which is started again if this
        // presenter is bound again.
        RxUtils.disposeSafely(disposable);
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig moduleConfig) {
        return presenterSelector;
    }

    /**
     * Searches the sorted channel list in order, and index i maps to page i / itemsPerPage, so
     * index 47 at 20 per page is page 2. Returns 0 when the channel is absent, the list is empty
     * or channelId is null.
     */
    private int getFirstPage() {
        for (int i = 0; i < allChannels.size(); i++) {
            if(allChannels.get(i).getId().equals(channelId)) {
                return i / itemsPerPage;
            }
        }
        return 0;
    }

    public class ViewHolder extends MixedStripeModulePresenter.ViewHolder {

        protected ViewHolder(View view) {
            super(view);
            // Binds only the grid, and no title view is assigned in this holder.
            this.recyclerView = view.findViewById(R.id.mini_epg_stripe_grid);
        }
    }

    /**
     * {@link androidx.recyclerview.widget.RecyclerView.OnScrollListener} keeps track of scroll to be able to load paged data
     */
    abstract class MiniEpgStripeScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Number of items of look-ahead before a page boundary; it is lowered to the channel count
         * when there are fewer channels.
         */
        private int visibleThreshold = 3;
        /**
         * Page at the edge the listener has most recently loaded; it starts at the channel's page
         * and moves by one with each load request.
         */
        private int currentPage = 0;
        /**
         * Estimated adapter positions stay -1 until the first callback; later they move by one
         * step per change seen rather than being read back.
         */
        private int firstVisibleItemPosition = -1;
        /**
         * Raw positions from the layout manager at the last change, used only to detect that the
         * view moved.
         */
        private int previousFirstVisibleItemPosition = -1;
        private int lastVisibleItemPosition = -1;
        private int previousLastVisibleItemPosition = -1;
        /**
         * Lets the first callback request the next page even without a rightward scroll.
         */
        private boolean firstScroll = true;
        private final int itemsPerPage;


        public MiniEpgStripeScrollListener(int itemsPerPage) {
            this.itemsPerPage = itemsPerPage;
            // Starts on the same page that firstPageRequestRange chose for the first load.
            currentPage = getFirstPage();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Thresholds are compared against the channel count, not against the adapter's item
            // count.
            int totalItemCount = allChannels.size();

            if (visibleThreshold > totalItemCount) {
                visibleThreshold = totalItemCount;
            }

            // If first item was scrolled update the first position.
            if (previousFirstVisibleItemPosition != linearLayoutManager.findFirstVisibleItemPosition()) {
                previousFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition != -1) {
                    if (dx > 0) {
                        firstVisibleItemPosition++;
                    } else if (dx < 0) {
                        firstVisibleItemPosition--;
                    }
                }
            }

            // On a later page, the first estimate treats a raw position below the page start minus
            // one as relative to the page. For example, on page 2 at 20 per page, a raw 3 becomes
            // 43, while a raw 42 stays 42.
            if (firstVisibleItemPosition == -1 && currentPage > 0) {
                firstVisibleItemPosition = (previousFirstVisibleItemPosition < (currentPage * itemsPerPage) - 1) ?
                              previousFirstVisibleItemPosition + (currentPage * itemsPerPage) : previousFirstVisibleItemPosition;
            } else if (firstVisibleItemPosition == -1 && currentPage == 0) {
                firstVisibleItemPosition = previousFirstVisibleItemPosition;
            }

            // If last item was scrolled update the last item position.
            if (previousLastVisibleItemPosition != linearLayoutManager.findLastVisibleItemPosition()) {
                previousLastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                if (lastVisibleItemPosition != -1) {
                    if (dx > 0) {
                        lastVisibleItemPosition++;
                    } else if (dx < 0) {
                        lastVisibleItemPosition--;
                    }
                }
            }

            // Same seeding for the last position, bounded by the page start: on page 2 at 20 per
            // page, a raw 5 becomes 45.
            if (lastVisibleItemPosition == -1 && currentPage > 0) {
                lastVisibleItemPosition = (previousLastVisibleItemPosition < (currentPage * itemsPerPage)) ?
                        previousLastVisibleItemPosition + (currentPage * itemsPerPage) : previousLastVisibleItemPosition;

            }else if (lastVisibleItemPosition == -1 && currentPage == 0) {
                lastVisibleItemPosition = previousLastVisibleItemPosition;
            }

            // If reached the last element before the next load threshold trigger to load next page.
            if (firstVisibleItemPosition + visibleThreshold >= (currentPage + 1) * itemsPerPage
                    && firstVisibleItemPosition + visibleThreshold <= totalItemCount
                    && (dx > 0 || firstScroll)) {
                onLoadMore(currentPage + 1);
                currentPage++;
            }

            // If reached the first element before the previous load threshold trigger to load previous page.
            if (lastVisibleItemPosition - visibleThreshold < (currentPage * itemsPerPage)
                    && lastVisibleItemPosition - visibleThreshold > 0
                    && dx < 0) {
                onLoadMore(currentPage - 1);
                currentPage--;
            }

            // Cleared after the first callback, so later forward loads need a rightward scroll.
            firstScroll = false;
        }

        /**
         * Called when the given page should be loaded.
         */
        public abstract void onLoadMore(int page);
    }
}
