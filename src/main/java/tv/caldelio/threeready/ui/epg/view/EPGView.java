/*
 * Shows a program guide grid for one calendar day: a horizontal half-hour timeline, a vertical
 * channel column and a grid with one broadcast row per channel. The constructor subscribes to the
 * sorted channel list, and the first emission runs init, which inflates the layout and wires the
 * now line, the day jumpers and the three recycler views; later emissions reset the rows instead.
 * Touches are consumed in dispatchTouchEvent and routed by hand: horizontal swipes go to the
 * timeline, vertical ones to the grid, and the grid mirrors its scroll onto the channel column.
 * Timeline scrolling moves the current epg time held in epgStateHolder, which is clamped to the
 * day and drives the now, prime-time and day jumpers. Scroll callbacks and a periodic timer
 * debounce loadPrograms through a Handler; it requests the whole day's broadcasts for the visible
 * channel rows plus a tolerance and writes the results into the grid rows by position.
 */
package tv.caldelio.threeready.ui.epg.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.local.EpgSettings;
import tv.caldelio.threeready.api.generic.helper.LoggedConsumer;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.generic.helper.TimeUtils;
import tv.caldelio.threeready.api.generic.model.OnFinishedListener;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.TvHandler;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.LoadingBroadcast;
import tv.caldelio.threeready.api.tv.model.TvChannel;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.api.user.account.contract.ProductState;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.TimeJumpers;
import tv.caldelio.threeready.ui.epg.TimeJumpers.JumperLocation;
import tv.caldelio.threeready.ui.epg.adapter.ChannelsAdapter;
import tv.caldelio.threeready.ui.epg.adapter.EpgAdapter;
import tv.caldelio.threeready.ui.epg.adapter.TimelineAdapter;
import tv.caldelio.threeready.ui.epg.filters.ChannelFilter;
import tv.caldelio.threeready.ui.epg.listener.RecyclerItemClickListener;
import tv.caldelio.threeready.ui.epg.manager.NpaLinearLayoutManager;
import tv.caldelio.threeready.ui.epg.model.ChannelFilterSelectorModel;
import tv.caldelio.threeready.ui.epg.model.EpgTvProgramsRequestData;
import tv.caldelio.threeready.ui.epg.observable.EpgStateHolder;
import tv.caldelio.threeready.ui.epg.utils.DateUtils;
import tv.caldelio.threeready.ui.epg.utils.Utils;
import tv.caldelio.threeready.ui.generic.BaseFragment;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.BottomDropDownMenu;
import tv.caldelio.threeready.ui.toast.ToastElisa;

/**
 * A RelativeLayout that inflates its children into itself only in init, so its child lookups and
 * the adapters, layout managers and handler exist only after the first channel list has arrived.
 */
public class EPGView extends RelativeLayout {

    private static final String TAG = "tv.caldelio.threeready.ui.epg.view.EPGView";

    /**
     * Pixel distance from the ACTION_DOWN point that a move must exceed on either axis before it
     * counts as a swipe; smaller moves are not forwarded to the timeline or the grid.
     */
    private static final int SWIPE_THRESHOLD = 50;

    /**
     * Number of extra channel rows above the first and below the last visible row that each
     * broadcast request also covers. Read from EpgSettings when the class is initialized.
     */
    private final static int GRID_VISIBLE_ITEM_TOLERANCE = Components.get(EpgSettings.class).getGridVisibleItemTolerance();
    /**
     * Period, in milliseconds, of the timer started in onAttachedToWindow that refreshes the now
     * line and schedules a load.
     */
    private static final long TIME_LINE_UPDATE_INTERVAL = Components.get(EpgSettings.class).getNowLineUpdateInterval(); // millisec


    private static final long DISPLAY_OFFSET_TABLET = TimeUnit.HOURS.toMillis(1);
    private static final long DISPLAY_OFFSET_MOBILE = TimeUnit.MINUTES.toMillis(30);
    /**
     * Time between the left edge of the programme area and the current epg time, so the visible
     * range starts at current time minus this offset. Static and public, so every instance shares
     * it; init switches it to one hour on tablets and nothing here sets it back. Example: on a
     * phone with the current epg time at 20:00, the visible range starts at 19:30.
     */
    public static long displayOffset = DISPLAY_OFFSET_MOBILE;

    /**
     * Called at the end of setupChannelView and again on detach; loadedListener is called each
     * time a batch of broadcasts has been applied to the grid.
     */
    private OnFinishedListener loadingListener;
    private OnFinishedListener loadedListener;

    private RecyclerView timeLineRecyclerView;
    private RecyclerView channelsRecyclerView;
    private RecyclerView gridRecycleView;
    private LinearLayoutManager channelListLayoutManager;
    private LinearLayoutManager timelineLayoutManager;
    /**
     * Subscription of the now-line timer; it is kept apart from compositeDisposable, so unbind
     * does not stop it and only onDetachedFromWindow disposes it.
     */
    Disposable nowIndicatorDisposable;

    /**
     * Start of the shown day; epgEndTime is the start of the next day. Together they bound the
     * timeline slots, the placeholder rows and every broadcast request.
     */
    private long epgStartTime;
    private long epgEndTime;
    /**
     * Holds the current epg time, the point displayOffset into the visible range, and is also
     * handed to the grid adapter.
     */
    protected final EpgStateHolder epgStateHolder = new EpgStateHolder(false);

    private final EpgSettings epgSettings = Components.get(EpgSettings.class);
    private final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    private final TvHandler tvHandler = Components.get(TvHandler.class);

    private EpgAdapter epgAdapter;
    ChannelsAdapter channelsAdapter;
    /**
     * Set only by validateCurrentEpgTime: zero unless a time on nowTime's day had to be clamped,
     * and then the negative amount it was moved by. Static, so it is shared by all instances.
     */
    private static long liveOffset = 0;
    /**
     * Pixel widths from dimension resources; the channel column width is the x origin of the
     * programme area in the indicator calculations.
     */
    private int mIndicatorViewWidth;
    private int mChannelContainerWidth;
    /**
     * Time the view treats as "today": wall-clock time at init, or the saved state time when the
     * holder asks to restore its position. Used to detect the end of the day and to decide when
     * clamping records liveOffset.
     */
    private long nowTime;
    /**
     * Prime time read once in init; a value of zero hides the prime-time jumper in
     * updatePrimeIndicator.
     */
    private long primeTime;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Reused buffer for getLocationInWindow in dispatchEventForView, so each routed touch event
     * does not allocate a new array.
     */
    private final int[] location = new int[2];

    /**
     * Channels currently shown; row i of the grid belongs to entry i. loadChannels replaces the
     * list object, while updateChannelsWithFilter refills it in place.
     */
    private List<TvChannel> filteredChannels = new ArrayList<>();

    /**
     * Touch position at the last ACTION_DOWN, after the shifts in dispatchTouchEvent; null until
     * the first down event.
     */
    private Float lastX = null;
    private Float lastY = null;

    /**
     * Direction of the current gesture: null until isHorizontalSwipe decides it, then kept until
     * the next ACTION_DOWN resets it.
     */
    private Boolean isHorizontalSwipe = null;

    /**
     * Set at the end of init; the now-line timer does nothing until it is true.
     */
    boolean initialized = false;
    List<List<Broadcast>> loadedPrograms = null;


    /**
     * Target of the debounced scheduleLoadEvents; it loads without forcing, so the adapter can
     * decide that nothing needs loading.
     */
    private final Runnable scheduleLoadEventsRunnable = new Runnable() {
        @Override
        public void run() {
            loadPrograms(false);
        }
    };
    /**
     * Created in init, so scheduleLoadEvents can only run after the first channel list has been
     * handled.
     */
    private Handler handler;

    /**
     * Width of the programme area in milliseconds, computed in init from the display width minus
     * the channel column.
     */
    private long programsViewWidthInMillis;
    /**
     * Delay after a scroll becomes idle; the slower delay below is used for each scroll step.
     * Since scheduling cancels any pending load, a load runs only once scrolling pauses.
     */
    private final long LOAD_MORE_DELAY = 250L;
    private final long LOAD_MORE_SLOW_SCROLL_DELAY = 500L;
    /**
     * Width of this view from onSizeChanged; it stays zero until the first layout, and the
     * indicator checks compare pixel positions with it.
     */
    private int screenWidth;
    private List<Long> timelineList;
    /**
     * One-shot listener used by scrollToChannel to wait for the channel list's layout;
     * onDetachedFromWindow removes it.
     */
    private View.OnLayoutChangeListener layoutChangedListener;
    private TimeJumpers timeJumpers;
    /**
     * Set through scrollCallback.timeJumpersUpdated: 15 minutes after the start of the day and 15
     * minutes before its end. Example: for a day starting at 00:00, the previous-day label sits at
     * 00:15. Both stay zero until that callback runs.
     */
    long previousJumpLabelPositionMillis;
    long nextJumpLabelPositionMillis;
    long JUMP_DAY_LABEL_OFFSET_FROM_DAY = TimeUnit.MINUTES.toMillis(15);



    private boolean unbound;

    /**
     * Disposes the channel subscription and any pending broadcast loads; clear keeps the container
     * usable for later subscriptions. The now-line timer is not affected.
     */
    public void unbind() {
        compositeDisposable.clear();
        unbound = true;
    }

    /**
     * Loads the channels again when the view is bound after an unbind cleared its subscriptions.
     */
    public void rebind() {
        if (unbound) {
            unbound = false;
            loadChannels();
        }
    }

    public EPGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loading starts at construction, but the layout is inflated only when the first channel
        // list arrives on the main thread.
        loadChannels();
    }

    public EPGView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Keeps the current width for the indicator checks in updateNowIndicator and
        // updatePrimeIndicator.
        screenWidth = w;
    }

    /**
     * Builds the view on the first channel emission. The order matters: setupNowLine must store
     * the now-line view and timeJumpers must exist before setupTimelineView, because that ends in
     * updateNowIndicator, which uses both. programsViewWidthInMillis must also be known before
     * that, since setCurrentEpgTime clamps with it. setupBroadcastView builds its placeholder rows
     * from filteredChannels, which loadChannels has already filled.
     */
    private void init() {
        Log.i(TAG, "init called");

        // displayOffset is static, so a tablet switch here applies to every instance for the rest
        // of the process.
        if (DeviceUtils.isTablet(getContext())) {
            displayOffset = DISPLAY_OFFSET_TABLET;
        }

        long currTime = System.currentTimeMillis();
        long startOfDay = DateUtils.getStartOfDayTime(currTime);
        long startOfNextDay = DateUtils.getStartOfNextDay(currTime);
        epgStartTime = startOfDay;
        epgEndTime = startOfNextDay;
        inflate(getContext(), R.layout.epg_view_layout, this);
        handler = new Handler();
        initialized = true;

        primeTime = DateUtils.getPrimeTime();
        // Resumes from the saved epg time when the state holder is initialized and asks to scroll
        // back; otherwise the view opens at the wall-clock time.
        if (epgStateHolder != null && epgStateHolder.isInitialized() && epgStateHolder.shouldScrollToLastPosition()) {
            nowTime = epgStateHolder.getCurrentTime();
        } else {
            nowTime = System.currentTimeMillis();
        }
        Log.i(TAG, "init now:" + DateUtils.formatTime(nowTime));
        findViewById(R.id.top_border).setBackgroundColor(layoutConfig.getNavigationBorder());

        mChannelContainerWidth = getResources().getDimensionPixelOffset(R.dimen.epg_channel_width);
        mIndicatorViewWidth = getResources().getDimensionPixelOffset(R.dimen.epg_indicator_width);

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = Components.get(Navigator.class).getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        // The width comes from the activity's default display, minus the channel column, and not
        // from this view's size, which may not be known yet.
        programsViewWidthInMillis = Utils.convertPxToMilliseconds(metrics.widthPixels - mChannelContainerWidth, getContext());

        setupNowLine();

        // Range handed to the jumpers: one day added to the past-visibility start and 30 minutes
        // taken off the future-visibility end, both as computed by Utils.
        long timelineStart = Utils.initTimelineStart(epgSettings.getPastVisibility()) + TimeUnit.DAYS.toMillis(1);
        long timelineEnd = Utils.initTimelineEnd(epgSettings.getFutureVisibility()) - TimeUnit.MINUTES.toMillis(30);
        timeJumpers = new TimeJumpers(getRootView(), timelineStart, timelineEnd, primeTime, nowTime, scrollCallback);

        setupChannelView();
        setupTimelineView();
        setupBroadcastView();

        setBackgroundColor(layoutConfig.getBackgroundColor());
    }

    private void setupNowLine() {
        View nowLineView = findViewById(R.id.epg_now_line);
        nowVerticalLineView = nowLineView;
        ImageView nowIndicator = findViewById(R.id.epg_now_indicator);
        // Recolors the vector path named "indicator" inside the now-indicator drawable.
        VectorChildFinder indicator = new VectorChildFinder(getContext(), R.drawable.ic_indicator, nowIndicator);
        VectorDrawableCompat.VFullPath indicatorPath = indicator.findPathByName("indicator");
        ViewUtils.changeDrawableFillColor(indicatorPath, ContextCompat.getColor(getContext(),
                R.color.epg_now_line_arrow_red));
    }

    private void setupBroadcastView() {
        gridRecycleView = findViewById(R.id.epg_recycler_view);
        LinearLayoutManager layoutManager = new NpaLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        gridRecycleView.setHasFixedSize(true);
        gridRecycleView.setLayoutManager(layoutManager);
        // The channel column receives only down and up events from dispatchTouchEvent, so it
        // follows vertical scrolling through this listener, which replays each grid scroll on it
        // and keeps channel i beside row i.
        gridRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                channelsRecyclerView.scrollBy(dx, dy);
                epgScrollStateListener.onScrolled();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                epgScrollStateListener.onScrollStateChanged(newState);
            }
        });
        epgAdapter = new EpgAdapter();
        epgAdapter.setEpgStateHolder(epgStateHolder);
        // Starts with one loading placeholder row per channel, so rows exist before any broadcasts
        // arrive.
        epgAdapter.update(getDummyData());
        gridRecycleView.setAdapter(epgAdapter);
    }

    private void setupChannelFilters(List<TvChannel> channels) {
        View filterContainer = findViewById(R.id.channel_filter_container);
        EpgChannelFilterSelectorView channelFilterView = findViewById(R.id.channel_filter_view);

        // The filter bar is hidden when there are no channels, no filter view in the layout, or no
        // filters for these channels.
        if (channels == null || channels.isEmpty() || channelFilterView == null) {
            filterContainer.setVisibility(GONE);
            return;
        }

        Translator translator = Components.get(Translator.class);
        List<ChannelFilterSelectorModel> channelFilters = ChannelFilter.Companion.getFiltersFor(channels, translator);
        if (channelFilters.isEmpty()) {
            filterContainer.setVisibility(GONE);
            return;
        }

        if (DeviceUtils.isTablet(getContext())) {
            channelFilterView.setList(
                    new PopupDropDownMenu<>(getContext(), R.dimen.popup_dropdown_width_wide),
                    channelFilters);
        } else{
            String title = translator.get("EPG_CHANNELS_FILTER_DIALOG_TITLE");
            channelFilterView.setList(
                    new BottomDropDownMenu<>(getContext(), title),
                    channelFilters);
        }

        // The listener is detached while the default filter is selected and attached only
        // afterwards, so that selection is not handled as a filter change.
        channelFilterView.setOnItemSelected(null);
        channelFilterView.select(ChannelFilter.Companion.getDefaultFilter());
        channelFilterView.setOnItemSelected((index, filter, selectedByUser) -> {
            // Each selection filters the full list passed in here, not the result of the previous
            // filter.
            updateChannelsWithFilter(channels, filter.getFilter());
        });

        filterContainer.setVisibility(VISIBLE);
    }

    /**
     * Refills filteredChannels in place, scrolls both lists to the top, resets the rows to
     * placeholders for the new channel count and forces a load. The placeholders must be in place
     * before loadPrograms, because results are written into rows by position. Example: a filter
     * that keeps 5 of 40 channels leaves 5 loading rows, and the request covers positions from 0
     * up to the last visible row plus the tolerance.
     */
    private void updateChannelsWithFilter(List<TvChannel> channels, ChannelFilter filter) {
        filteredChannels.clear();

        for (TvChannel channel : channels) {
            if (filter.match(channel)) {
                filteredChannels.add(channel);
            }
        }

        channelsAdapter.setItems(filteredChannels);
        channelsRecyclerView.scrollToPosition(0);
        gridRecycleView.scrollToPosition(0);

        epgAdapter.update(getDummyData());
        epgAdapter.notifyDataSetChanged();

        loadPrograms(true);
    }

    /**
     * Builds the channel column. A tap on an entitled channel opens the live player. Otherwise the
     * subscription state is checked: Subscribing shows a toast, and any other state or an error
     * opens the service selection page.
     */
    private void setupChannelView() {
        channelListLayoutManager = new NpaLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        channelsRecyclerView = findViewById(R.id.channels_recycler_view);
        channelsRecyclerView.setHasFixedSize(true);
        channelsRecyclerView.setLayoutManager(channelListLayoutManager);
        channelsAdapter = new ChannelsAdapter(filteredChannels);
        channelsRecyclerView.setAdapter(channelsAdapter);
        channelsRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TvChannel channel = channelsAdapter.getItem(position);
                if (channel == null) {
                    return;
                }

                if (channel.isEntitled()) {
                    startLive(channel.getId());
                    return;
                }

                // firstOrError takes only the first state emitted and signals an error if the
                // stream completes empty, which also leads to the service selection page. The
                // subscription is kept in compositeDisposable, so unbind cancels a pending check.
                compositeDisposable.add(Components.get(UserAccountHandler.class)
                        .isSubscribedToProduct(channel.getSubscriptionProductName(), false)
                        .firstOrError()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(productState -> {
                            if (productState == ProductState.Subscribing) {
                                ToastElisa.makeText(Components.get(Navigator.class).getActivity(),
                                        Components.get(Translator.class).get("NOTIFICATION_NO_PRODUCTS_BODY"), Toast.LENGTH_LONG).show();
                            } else {
                                Components.get(Navigator.class).showServiceSelectionPage(channel, false);
                            }
                        }, throwable -> {
                            Components.get(Navigator.class).showServiceSelectionPage(channel, false);
                            Log.e(TAG, "Error while checking purchased products", throwable);
                        }));
            }

            @Override
            public void onSlowScrolled() {

            }
        }));

        // Runs once the channel column is set up, during init.
        if (loadingListener != null) {
            loadingListener.onFinished();
        }
    }

    /**
     * Builds the timeline, whose scrolling drives the epg time: each step of dx pixels moves the
     * current time by the converted amount, later for positive dx and earlier for negative, before
     * it is clamped and the jumpers are refreshed.
     */
    private void setupTimelineView() {
        timeLineRecyclerView = findViewById(R.id.timeline_recycler_view);
        timelineLayoutManager = new NpaLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        timeLineRecyclerView.setHasFixedSize(true);
        timeLineRecyclerView.setLayoutManager(timelineLayoutManager);
        timeLineRecyclerView.setClipToPadding(false);
        timeLineRecyclerView.setBackgroundColor(layoutConfig.getBackgroundColor());
        timeLineRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                epgStateHolder.setState(dx);

                long currentTime = epgStateHolder.getCurrentTime();
                // Only the magnitude is converted and the sign is applied afterwards, so the
                // conversion always gets a non-negative pixel count.
                long offset = Utils.convertPxToMilliseconds( dx > 0 ? dx: -dx, getContext());
                currentTime = dx > 0 ? currentTime + offset : currentTime - offset;

                // Goes through the clamp, so the stored time never moves the visible range outside
                // the shown day.
                setCurrentEpgTime(currentTime);
                updateIndicatorLabels();
                epgScrollStateListener.onScrolled();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                timelineScrollListener.onScrollStateChanged(newState);
            }
        });

        timelineList = initTimelineAdapter();
        // The initial time is clamped first, then item 0 is shifted left by the time from the
        // start of the day minus displayOffset. Example on a phone at 14:00: the offset is 13 h 30
        // min, so 13:30 sits at the left edge. At 00:10 the time is clamped to 00:30 and the
        // offset becomes zero.
        long initialTime = setCurrentEpgTime(nowTime);
        long offset = initialTime - DateUtils.getStartOfDayTime(initialTime) - displayOffset;
        timelineLayoutManager.scrollToPositionWithOffset(0, -Utils.convertMillisecondsToPx(offset, getContext()));
        updateNowIndicator();
    }

    /**
     * Builds the half-hour slots from epgStartTime to epgEndTime, both included. For a 24-hour day
     * the loop adds 00:30 to 23:00, and together with 00:00, 23:30 and 24:00 the list holds 49
     * entries.
     */
    private List<Long> initTimelineAdapter() {

        List<Long> timelineList = new ArrayList<>();
        long interval = TimeUnit.MINUTES.toMillis(30);

        timelineList.add(epgStartTime);

        for (long time = epgStartTime + interval; time < epgEndTime - interval; time = time + interval) {
            timelineList.add(time);
        }

        timelineList.add(epgEndTime - interval);
        timelineList.add(epgEndTime);

        TimelineAdapter timelineAdapter = new TimelineAdapter(timelineList);
        if (timeLineRecyclerView != null) timeLineRecyclerView.setAdapter(timelineAdapter);
        return timelineAdapter.getList();
    }


    private View nowVerticalLineView;

    /**
     * Places the now line. newTime is the distance from the left edge of the visible range
     * (current epg time minus displayOffset) to the wall clock, converted to pixels. Negative
     * means the line is off to the left, 0 up to screenWidth means it is drawn, and from
     * screenWidth minus the channel column onwards it is off to the right. The last check runs
     * after the middle one and overrides it where the two overlap. Example: current epg time 20:00
     * on a phone with the clock at 20:10 gives 40 minutes from the left edge.
     */
    void updateNowIndicator() {
        long newTime;

        if (liveOffset <= 0) {
            newTime = (System.currentTimeMillis() - epgStateHolder.getCurrentTime()) + displayOffset;
        } else {
            newTime = (epgStateHolder.getCurrentTime() - System.currentTimeMillis())  + displayOffset;
        }

        float timeXPosition = Utils.convertMillisecondsToPx(newTime, getContext());

        // edge case - time indicator out of view to left
        JumperLocation located = null;
        // Adding the channel width to both sides makes this the same as timeXPosition < 0.
        if (timeXPosition + mChannelContainerWidth < mChannelContainerWidth) {
            nowVerticalLineView.setVisibility(View.INVISIBLE);
            located = JumperLocation.RIGHT_TO_LEFT;
        }

        // standard case - time indicator inside view
        if (timeXPosition + mChannelContainerWidth >= mChannelContainerWidth && timeXPosition < screenWidth) {
            if (nowVerticalLineView.getVisibility() == View.INVISIBLE) {
                nowVerticalLineView.setVisibility(View.VISIBLE);
            }
            int itemSpacing = Math.round(getContext().getResources().getDimension(R.dimen.epg_item_spacing));
            int margin = Math.round(getContext().getResources().getDimension(R.dimen.epg_channel_and_programs_margin));
            // Offsets by the channel column, spacing and margin, and subtracts half the indicator
            // width (shift by one), so the indicator's centre falls on the current time.
            nowVerticalLineView.setX(mChannelContainerWidth + timeXPosition - (mIndicatorViewWidth >> 1) + itemSpacing + margin);
            located = JumperLocation.NONE;
        }

        // edge case - time indicator out of view to right
        if (timeXPosition + mChannelContainerWidth >= screenWidth) {
            nowVerticalLineView.setVisibility(View.INVISIBLE);
            located = JumperLocation.LEFT_TO_RIGHT;
        }

        if (located != null) timeJumpers.updateJumpToNow(located);

        // Runs on every timer tick, so once the wall clock passes into a new day the content
        // fragment is reloaded.
        if (!TimeUtils.isSameDay(nowTime, System.currentTimeMillis())) {
            // Day ended
            onDayEnded();
        }
    }

    /**
     * When there is no content fragment, nothing happens.
     */
    private void onDayEnded() {
        // Reload page
        BaseFragment contentFragment = Components.get(Navigator.class).getContentFragment();

        if (contentFragment != null) {
            contentFragment.reloadFragment();
        }
    }

    /**
     * Places the prime-time jumper with the same three cases as the now line, using the prime time
     * of the shown day's date. Example on a phone: current epg time 18:00 and prime time 20:00
     * give 2 h + 30 min = 2 h 30 min from the left edge; if that lies past the screen, the jumper
     * points left to right.
     */
    private void updatePrimeIndicator() {
        if (primeTime == 0) {
            timeJumpers.updateJumpToPrimeTime(JumperLocation.NONE);
            return;
        }

        JumperLocation located = JumperLocation.NONE;

        long currentTimeNewDate = DateUtils.getDatesPrimeTime(epgStateHolder.getCurrentTime());
        long offset = currentTimeNewDate - epgStateHolder.getCurrentTime() + displayOffset;
        float timeXPosition = Utils.convertMillisecondsToPx(offset, getContext());

        if (timeXPosition + mChannelContainerWidth < mChannelContainerWidth) {
            located = JumperLocation.RIGHT_TO_LEFT;
        }

        if (timeXPosition + mChannelContainerWidth >= mChannelContainerWidth && timeXPosition < screenWidth) {
            located = JumperLocation.NONE;
        }

        if (timeXPosition + mChannelContainerWidth >= screenWidth) {
            located = JumperLocation.LEFT_TO_RIGHT;
        }

        timeJumpers.updateJumpToPrimeTime(located);
    }

    private void updateIndicatorLabels() {
        // The day jumpers are updated first; then the now and prime indicators are placed with the
        // current epg time.
        updateJumpDayIndicator();
        updateNowIndicator();
        updatePrimeIndicator();
    }

    /**
     * The visible range runs from the current epg time minus displayOffset for
     * programsViewWidthInMillis. Example: a left edge at 00:10 is before the 00:15 label, so the
     * previous-day jumper shows; a right edge past the end of the day minus 15 minutes shows the
     * next-day jumper.
     */
    private void updateJumpDayIndicator() {

        long currStartTime = epgStateHolder.getCurrentTime() - displayOffset;
        long currEndTime = currStartTime + programsViewWidthInMillis;

        if (currStartTime < previousJumpLabelPositionMillis) {
            timeJumpers.updateJumpToPreviousDay(JumperLocation.RIGHT_TO_LEFT);
        } else {
            timeJumpers.updateJumpToPreviousDay(JumperLocation.NONE);
        }

        if (currEndTime > nextJumpLabelPositionMillis) {
            timeJumpers.updateJumpToNextDay(JumperLocation.LEFT_TO_RIGHT);
        } else {
            timeJumpers.updateJumpToNextDay(JumperLocation.NONE);
        }
    }

    /**
     * Consumes every event and routes it by hand. Moves reach a target only once they count as a
     * swipe, and then only the timeline for a horizontal gesture or the grid for a vertical one.
     * Other actions go to both.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Until init has created these views, every touch is consumed and none reaches a child.
        if (timeJumpers == null || timeLineRecyclerView == null || gridRecycleView == null || channelsRecyclerView == null) {
            Log.i(TAG, "touch not handled, something is null");
            return true;
        }

        // since we have a toolbar up top we need to shift the y coordinate of the touch event
        event.setLocation(event.getX(), event.getY() + getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_height));
        int[] screenPositions = new int[2];
        // then make sure the x coordinate doesn't get shifted
        // since epg rows don't reach the left of the rec view
        getLocationInWindow(screenPositions);
        event.setLocation(event.getX() - screenPositions[0], event.getY());

        // A new gesture records its start point and clears the locked direction.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            isHorizontalSwipe = null;
        }

        // The jumpers get the event first, with the shifted coordinates; if they consume it, no
        // list sees it.
        if (timeJumpers.dispatchEventForTimelineView(event)) {
            Log.i(TAG, "touch was eaten by timeline views");
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isSwipe(event)) {
                if (isHorizontalSwipe(event)) {
                    dispatchEventForView(event, timeLineRecyclerView);
                } else { dispatchEventForView(event, gridRecycleView); }
            }
        } else {
            dispatchEventForView(event, timeLineRecyclerView);
            dispatchEventForView(event, gridRecycleView);
        }

        // The channel column sees only down and up, so its tap listener works while drags are left
        // to the grid.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            dispatchEventForView(event, channelsRecyclerView);
        }

        return true;
    }

    /**
     * Once a direction is locked, every later move in the gesture counts as a swipe. Example: down
     * at (100, 200) and move to (130, 260) gives yDiff 60 > 50, so it is a swipe.
     */
    private boolean isSwipe(MotionEvent event) {
        if (isHorizontalSwipe != null) {
            return true;
        }

        if (lastX == null || lastY == null) {
            return false;
        }

        float xDiff = event.getX() - lastX;
        float yDiff = event.getY() - lastY;

        return  Math.abs(xDiff) > SWIPE_THRESHOLD || Math.abs(yDiff) > SWIPE_THRESHOLD;
    }

    /**
     * Decides once per gesture and caches the answer; a tie counts as vertical because the
     * comparison is strict. For the example above, |30| < |60|, so the moves go to the grid.
     */
    private boolean isHorizontalSwipe(MotionEvent event) {
        if (isHorizontalSwipe != null) {
            return isHorizontalSwipe;
        }

        if (lastX == null || lastY == null) {
            return false;
        }

        float xDiff = event.getX() - lastX;
        float yDiff = event.getY() - lastY;

        isHorizontalSwipe = Math.abs(xDiff) > Math.abs(yDiff);
        return isHorizontalSwipe;
    }

    /**
     * Rewrites the same event object for each target, using the raw screen position minus the
     * target's window position. An IllegalArgumentException from the target is logged and dropped,
     * so routing to the other views continues.
     */
    private void dispatchEventForView(MotionEvent event, View view) {
        view.getLocationInWindow(location);
        event.setLocation(event.getRawX() - location[0], event.getRawY() - location[1]);
        try {
            view.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "error", e);
        }
    }

    /**
     * One row per non-null channel, each holding a single LoadingBroadcast that covers the whole
     * shown day; a null entry adds no row, so rows and channel positions would drift apart after
     * it.
     */
    private List<List<Broadcast>> getDummyData() {
        List<List<Broadcast>> list = new ArrayList<>();
        for (int i = 0; i < filteredChannels.size(); i++) {
            TvChannel channel = filteredChannels.get(i);
            List<Broadcast> broadcastList = new ArrayList<>();
            if (channel != null) {
                broadcastList.add(new LoadingBroadcast(channel.getId(), epgStartTime, epgEndTime));
                list.add(broadcastList);
            }
        }
        return list;
    }

    /**
     * Does nothing before init. Resets the rows to placeholders, maps the prime-time value to the
     * prime time of the shown day, stores the clamped time and scrolls the timeline relative to
     * the start of timeMillis's own day. That day must be the one the timeline shows, as
     * moveToDate and jumpToDay arrange. Example on a phone: 21:00 places 20:30 at the left edge.
     */
    public void scrollToDate(Long timeMillis) {
        if (epgAdapter == null) {
            return;
        }

        epgAdapter.update(getDummyData());
        epgAdapter.notifyDataSetChanged();
        if (timeMillis == DateUtils.getPrimeTime()) {
            timeMillis = DateUtils.getDatesPrimeTime(epgStateHolder.getCurrentTime());
        }

        setCurrentEpgTime(timeMillis);

        epgStateHolder.resetAllObservers();

        long targetTime = timeMillis - DateUtils.getStartOfDayTime(timeMillis) - displayOffset;
        timelineLayoutManager.scrollToPositionWithOffset(0, -Utils.convertMillisecondsToPx(targetTime, getContext()));

        // A synthetic idle state schedules a load and updates the day selector, as if a user
        // scroll had settled.
        if (timelineScrollListener != null) timelineScrollListener.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * Switches the shown day: rebuilds the day bounds and slots, picks a target time, resets the
     * rows, scrolls and forces a load. The prime-time value maps to the prime time of the shown
     * day's date; appendCurrentTime combines the target with the current epg time through
     * DateUtils.mergeDates; a start-of-day target opens at the first slot with the current time
     * displayOffset later; an end-of-day target moves back by one screen width.
     */
    public void jumpToDay(Long timeMillis, boolean appendCurrentTime) {

        if (epgAdapter == null){
            return;
        }

        boolean loadPrime = false;
        long rawTimeMillis = timeMillis;

        // If prime time is clicked we change the currentTime to the prime time of the currently shown day.
        if (timeMillis == DateUtils.getPrimeTime()) {
            timeMillis = DateUtils.getDatesPrimeTime(epgStateHolder.getCurrentTime());
            rawTimeMillis = timeMillis;
            loadPrime = true;
        }

        epgStartTime = DateUtils.getStartOfDayTime(timeMillis);
        epgEndTime = DateUtils.getStartOfNextDay(timeMillis);

        timelineList = initTimelineAdapter();

        long scrollToTime = 0;


        if (!loadPrime) {
            if (appendCurrentTime) {
                rawTimeMillis = DateUtils.mergeDates(rawTimeMillis, epgStateHolder.getCurrentTime());
            } else if (rawTimeMillis == DateUtils.getStartOfDayTime(rawTimeMillis)) {
                scrollToTime = timelineList.get(0);
                rawTimeMillis += displayOffset;
            } else if (rawTimeMillis == DateUtils.getEndOfDayTime(rawTimeMillis)) {
                rawTimeMillis = (rawTimeMillis - programsViewWidthInMillis) + displayOffset;
            }
        }
        // Zero means no slot was chosen above, so the view scrolls to the adjusted time itself.
        if (scrollToTime == 0) scrollToTime = rawTimeMillis;
        epgAdapter.update(getDummyData());
        epgAdapter.notifyDataSetChanged();
        epgStateHolder.resetAllObservers();
        scrollToDate(scrollToTime);
        // Set again after scrollToDate, which already stored scrollToTime, so the final stored
        // time is the adjusted target. Example: for a start-of-day target on a phone it is 00:30,
        // which puts midnight at the left edge.
        setCurrentEpgTime(rawTimeMillis);
        loadPrograms(true);
        timeJumpers.updateDaySelector(epgStateHolder.getCurrentTime());
        updateIndicatorLabels();
    }

    /**
     * compositeDisposable is not cleared here, so loads may still complete; onBroadcastRetrieved
     * ignores their results while the view is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (loadingListener != null) {
            loadingListener.onFinished();
        }

        RxUtils.disposeSafely(nowIndicatorDisposable);

        if (channelsRecyclerView != null) {
            channelsRecyclerView.removeOnLayoutChangeListener(layoutChangedListener);
        }

        super.onDetachedFromWindow();
    }

    /**
     * Starts the now-line timer. The single 0 is resubscribed on a computation thread until the
     * view is attached and initialized, so the first refresh comes as soon as both hold; after
     * that, ticks come every TIME_LINE_UPDATE_INTERVAL. Each tick on the main thread places the
     * now line and schedules a non-forced load.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Observable.just(0L)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .repeatUntil(() -> isAttachedToWindow() && initialized)
                .concatWith(Observable.interval(TIME_LINE_UPDATE_INTERVAL, TimeUnit.MILLISECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggedConsumer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    nowIndicatorDisposable = d;
                }

                @Override
                public void onNext(Long aLong) {
                    if (isAttachedToWindow() && initialized) {
                        updateNowIndicator();
                        timelineScrollListener.onScrolled();
                    }
                }
            });
    }

    //// Loading programs ////
    private void scheduleLoadEvents(long delay) {
        // run loading when scrolled
        handler.removeCallbacks(scheduleLoadEventsRunnable);
        // Removing the pending runnable first makes this a debounce: a burst of scroll callbacks
        // leads to one load, run delay milliseconds after the last of them.
        handler.postDelayed(scheduleLoadEventsRunnable, delay);
    }

    /**
     * Requests the whole day's broadcasts for the visible channel rows widened by the tolerance.
     * Example: visible rows 10 to 17 with tolerance 5 give positions 5 to 22, and getChannelList
     * takes 5 to 21 because the upper bound is exclusive. Unless forced, the adapter decides from
     * these positions and the time range whether a load is needed.
     */
    private void loadPrograms(boolean force) {
        Log.i(TAG, "loadPrograms");
        int lastVisiblePosition = Math.max(channelListLayoutManager.findFirstVisibleItemPosition() - GRID_VISIBLE_ITEM_TOLERANCE, 0);
        int firstInvisibleItemPosition = channelListLayoutManager.findLastVisibleItemPosition() + GRID_VISIBLE_ITEM_TOLERANCE;


        final EpgTvProgramsRequestData request = new EpgTvProgramsRequestData();
        request.firstChannelPosition = lastVisiblePosition;
        request.lastChannelPosition = firstInvisibleItemPosition;
        request.startTime = epgStartTime;
        request.endTime = epgEndTime;

        // This local shadows the nowTime field: it is the current epg time minus twice
        // displayOffset. Example on a phone: 20:00 becomes 19:00.
        long nowTime = epgStateHolder.getCurrentTime() - (displayOffset * 2L);
        Long lastVisibleEpgTime = getLastVisiblePosition();

        // Null when the timeline has no adapter or layout manager, and then nothing is loaded.
        if (lastVisibleEpgTime == null) {
            return;
        }

        if (!force && !epgAdapter.loadRequired(lastVisiblePosition, firstInvisibleItemPosition, nowTime, lastVisibleEpgTime)) {
            Log.i(TAG, "Load not required !!!!");
            return;
        }

        Log.i(TAG, "load broadcast for start:" + request.startTime + " ; end:" + request.endTime + " ; channel start pos:" + request.firstChannelPosition + " ; channel last pos:" + request.lastChannelPosition);

        final List<TvChannel> filteredList = getChannelList(filteredChannels, lastVisiblePosition, firstInvisibleItemPosition);

        Log.i(TAG, "after filter:" + filteredList.size());
        request.channels = filteredList;
        request.addDummyForScrolling = true;

        String[] channelIds = new String[filteredList.size()];
        for (int i=0; i<filteredList.size(); i++) {
            channelIds[i] = filteredList.get(i).getId();
        }

        tvHandler.getEpgBroadcasts(epgStartTime, epgEndTime, channelIds)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggedConsumer<List<List<Broadcast>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in compositeDisposable, so unbind cancels loads still in flight.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<List<Broadcast>> plannedEpgPrograms) {
                        // Rows are filled only while they still hold the channels that were requested.
                        if (!filteredList.equals(getChannelList(filteredChannels, request.firstChannelPosition, request.lastChannelPosition))) {
                            return;
                        }
                        EPGView.this.onBroadcastRetrieved(plannedEpgPrograms, request);
                    }
                });
    }

    /**
     * Returns the slot time of the last visible timeline item, not its position.
     */
    private Long getLastVisiblePosition() {
        TimelineAdapter timelineAdapter = (TimelineAdapter) timeLineRecyclerView.getAdapter();
        LinearLayoutManager layoutManager = (LinearLayoutManager) timeLineRecyclerView.getLayoutManager();

        if (timelineAdapter != null && layoutManager != null) {
            return timelineAdapter.getItem(layoutManager.findLastVisibleItemPosition());
        }

        return null;
    }

    /**
     * Half-open range; positions past the end are logged and skipped, so the result can be
     * shorter. Example: 20 channels and the range 15 to 25 give the 5 channels at 15 to 19.
     */
    private List<TvChannel> getChannelList(final List<TvChannel> tvChannelsAll, int fromPosIncl, int toPosExcl) {
        List<TvChannel> nextChannels = new ArrayList<>();
        for (int pos = fromPosIncl; pos < toPosExcl; pos++) {
            try {
                final TvChannel nextChannel = tvChannelsAll.get(pos);
                nextChannels.add(nextChannel);
            } catch (Exception e) {
                Log.i(TAG, "No channel on the expected position (" + pos + ", size=" + tvChannelsAll.size() + ")");
            }
        }
        return nextChannels;
    }


    /**
     * Writes the results into the rows, starting at the request's first position; groupIndex
     * indexes the result and pos the adapter row, and the two advance together. Rows past the
     * adapter's end are appended; an existing row is replaced only when it does not already
     * contain every new broadcast, as compared by equals. The view is made visible and the loaded
     * listener is called only if the view is still attached.
     */
    private void onBroadcastRetrieved(final List<List<Broadcast>> plannedEpgPrograms,
                                      final EpgTvProgramsRequestData request) {

        if (!isAttachedToWindow()){
            return;
        }

        loadedPrograms = plannedEpgPrograms;

        int groupIndex = 0;
        int pos = request.firstChannelPosition;

        Log.i(TAG, "onBroadcastRetrieved. lets build the grid");

        for (int i = 0; i < plannedEpgPrograms.size(); i++) {
            if (epgAdapter.getItemCount() <= pos) {
                Log.i("TvHandlerImpl", "add to epg adapter");
                epgAdapter.add(plannedEpgPrograms.get(groupIndex));
                epgAdapter.notifyItemChanged(pos);
            } else {

                final List<Broadcast> existingBroadcastForChannel = epgAdapter.get(pos);
                final List<Broadcast> currentSchedule = plannedEpgPrograms.get(groupIndex);

                if (!existingBroadcastForChannel.containsAll(currentSchedule)) {
                    Log.i("TvHandlerImpl", "update epg adapter");
                    epgAdapter.update(plannedEpgPrograms.get(groupIndex), pos);
                    epgAdapter.notifyItemChanged(pos);
                }
            }
            groupIndex++;
            pos++;
        }

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }

        if (loadedListener != null) {
            loadedListener.onFinished();
        }
    }

    /**
     * Each emission is copied into filteredChannels. The first emission builds the view through
     * init; later ones swap the channel items, reset the rows and force a load. Errors are only
     * logged, and the subscription is not retried here.
     */
    public void loadChannels() {
        Log.i(TAG, "start loading channels");
        tvHandler.getChannelsSortedByNumber().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<TvChannel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(List<TvChannel> channels) {
                Log.i(TAG, "all channels:" + channels.size());
                // A copy, so the in-place refill in updateChannelsWithFilter never changes the
                // emitted list.
                filteredChannels = new ArrayList<>(channels);
                // Only the first emission builds the view. Later emissions swap the channel
                // items, reset and reload the grid rows, and rebuild the filters.
                if (channelsAdapter == null) {
                    init();
                } else {
                    channelsAdapter.setItems(channels);
                    epgAdapter.update(getDummyData());
                    epgAdapter.notifyDataSetChanged();
                    loadPrograms(true);
                }

                // Runs on every emission, so the filter menu matches the latest list and the
                // default filter is selected again.
                setupChannelFilters(channels);
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Could not get channels !!! ", e);
            }

            @Override
            public void onComplete() {
                Log.i(TAG, "on complete get all channels");
            }
        });
    }

    public void setOnLoadingListener(OnFinishedListener finishedListener) {
        this.loadingListener = finishedListener;
    }

    public void setOnLoadedListener(OnFinishedListener finishedListener) {
        this.loadedListener = finishedListener;
    }

    /**
     * Stores the clamped time in the state holder and returns it, so callers can compute scroll
     * offsets from the value actually stored.
     */
    private long setCurrentEpgTime(long time) {
        time = validateCurrentEpgTime(time);
        epgStateHolder.setCurrentTime(time);
        return time;
    }

    /**
     * Clamps the current epg time so that the left edge stays between the start of the day and the
     * end of the day minus one screen width. liveOffset is reset first and records a negative
     * overshoot only for times on nowTime's day. Example on a phone with a 3-hour width: 00:10
     * becomes 00:30 with liveOffset at minus 20 minutes; 23:00 becomes about 21:30 with minus
     * about 1 h 30 min.
     */
    private long validateCurrentEpgTime(long time) {
        boolean isSameDay = TimeUtils.isSameDay(nowTime, time);
        liveOffset = 0;
        long timeLOrig = time;
        time = DateUtils.getStartOfDayTime(timeLOrig) + displayOffset;
        long timeRorig = DateUtils.getEndOfDayTime(timeLOrig) - programsViewWidthInMillis + displayOffset;

        if (timeLOrig < time) {
            if (isSameDay) {
                liveOffset = timeLOrig - time;
            }

        } else {
            time = timeLOrig;
        }

        if (timeLOrig > timeRorig) {
            if (isSameDay) {
                liveOffset = timeRorig - timeLOrig;
            }
            time = timeRorig;
        }

        return time;
    }

    /**
     * Does nothing for an unknown id. If the channel list is already laid out, it scrolls at once;
     * otherwise the listener removes itself on the next layout change and then scrolls.
     */
    private void scrollToChannel(@NonNull String channelId) {
        int pos = getPositionOfChannel(channelId);
        if (pos != -1) {
            if (ViewUtils.isViewLaidDown(channelsRecyclerView)) {
                scrollToChannel(pos);
            } else {
                layoutChangedListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    channelsRecyclerView.removeOnLayoutChangeListener(layoutChangedListener);
                    scrollToChannel(pos);
                };
                channelsRecyclerView.addOnLayoutChangeListener(layoutChangedListener);
            }
        }
    }

    /**
     * Linear search by id; returns -1 when there is no adapter, no items or no match.
     */
    private int getPositionOfChannel(@NonNull String channelId) {
        if (channelsAdapter == null) {
            return -1;
        }
        if (channelsAdapter.getItemCount() == 0) {
            return -1;
        }
        for (int i = 0; i < channelsAdapter.getItemCount(); i++) {
            TvChannel currentParticipant = channelsAdapter.getItem(i);
            if (currentParticipant.getId().equals(channelId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Positions both the channel list and the grid explicitly at the same row with a zero offset,
     * keeping channel and row aligned.
     */
    private void scrollToChannel(int position) {
        LinearLayoutManager channelLayoutManager = (LinearLayoutManager) channelsRecyclerView.getLayoutManager();
        LinearLayoutManager programLayoutManager = (LinearLayoutManager) gridRecycleView.getLayoutManager();
        if (channelLayoutManager == null || programLayoutManager == null) {
            return;
        }
        channelLayoutManager.scrollToPositionWithOffset(position, 0);
        programLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    private void startLive(String channelId) {
        Components.get(Navigator.class).showLivePlayer(channelId);
    }

    /* Handle scrolling */
    private final ScrollCallback scrollCallback = new ScrollCallback() {
        // Stops any running fling or smooth scroll on the timeline.
        @Override
        public void stopTimelineScroll() {
            timeLineRecyclerView.stopScroll();
        }

        // A target on the same day as the current epg time only scrolls; any other day rebuilds
        // the grid through jumpToDay, with isToday passed on as appendCurrentTime.
        @Override
        public void moveToDate(long timeStamp, boolean isToday) {
            if (TimeUtils.isSameDay(timeStamp, epgStateHolder.getCurrentTime())) {
                scrollToDate(timeStamp);
            } else {
                jumpToDay(timeStamp, isToday);
            }
        }

        @Override
        public void timeJumpersUpdated(long epgStartTime) {
            // The labels sit 15 minutes inside the day, and updateJumpDayIndicator compares the
            // visible range edges with them.
            previousJumpLabelPositionMillis = DateUtils.getStartOfDayTime(epgStartTime) + JUMP_DAY_LABEL_OFFSET_FROM_DAY;
            nextJumpLabelPositionMillis = DateUtils.getEndOfDayTime(epgStartTime) - JUMP_DAY_LABEL_OFFSET_FROM_DAY;
        }
    };

    /**
     * Listener for the grid: a load is scheduled 250 ms after scrolling settles, and each scroll
     * step schedules one 500 ms later.
     */
    private final EpgScrollStateListener epgScrollStateListener = new EpgScrollStateListener() {
        @Override
        public void onScrollStateChanged(int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scheduleLoadEvents(LOAD_MORE_DELAY);
            }
        }

        @Override
        public void onScrolled() {
            scheduleLoadEvents(LOAD_MORE_SLOW_SCROLL_DELAY);
        }
    };

    /**
     * Listener for the timeline. It works like the grid's, but every state change also updates the
     * day selector. The timer and scrollToDate call it too.
     */
    private final EpgScrollStateListener timelineScrollListener = new EpgScrollStateListener() {
        @Override
        public void onScrollStateChanged(int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scheduleLoadEvents(LOAD_MORE_DELAY);
            }

            // Runs for every state, not only idle, so the day selector follows the epg time during
            // a drag as well.
            timeJumpers.updateDaySelector(epgStateHolder.getCurrentTime());
        }

        @Override
        public void onScrolled() {
            scheduleLoadEvents(LOAD_MORE_SLOW_SCROLL_DELAY);
        }
    };

    private interface EpgScrollStateListener {
        void onScrollStateChanged(int newState);
        void onScrolled();
    }

    /**
     * Implemented by scrollCallback and handed to TimeJumpers in init.
     */
    public interface ScrollCallback {
        void stopTimelineScroll();
        void moveToDate(long timeStamp, boolean isToday);
        void timeJumpersUpdated(long epgStartTime);
    }
}
