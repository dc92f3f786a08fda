/*
 * Shows a module's content items as a looping, auto-rotating gallery pager with pagination
 * bubbles, previous/next arrows and a play/pause control. Each content class is mapped to its own
 * card presenter. When the data source loads, updateAdapter wraps the loader's items in a new
 * GalleryAdapter, which drops items that no presenter accepts. If nothing is left, the module is
 * collapsed to zero size and its layout params are remembered so a later non-empty load can
 * restore them. Otherwise the page listener is swapped, pagination is set up for two or more
 * items, and the pager starts at a stored or random page. Before data arrives, a single
 * placeholder card is shown. A one-shot layout listener pulls the stripe up under the toolbar. The
 * view holder saves the user's rotation choice to shared preferences.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery;

import android.content.Context;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.local.MiscellaneousSettings;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.model.Placeholder;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.TvSeries;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodSeries;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.presenter.ClassPresenterSelector;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.GalleryPlaceholderCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.ModulePresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.StripeModulePresenter;

/**
 * Module presenter which displays its content items in a gallery view pager.
 */
public class GalleryStripePresenter extends ModulePresenter<GalleryStripePresenter.ViewHolder> {

    /**
     * Rounds of all items before the first page shown, as many as paging back can take; the pager
     * lays out the pages between its old and new position, so the start is not the middle of the
     * adapter's Integer.MAX_VALUE pages.
     */
    private static final int LOOP_START_ROUNDS = 1000;

    /**
     * Selects the card presenter for the items in the gallery view pager.
     */
    private final PresenterSelector presenterSelector;

    public GalleryStripePresenter(Context context, DataSourceLoader dataSourceLoader) {
        super(context, dataSourceLoader);

        // Items of a class not listed here have no presenter, and GalleryAdapter.setItems leaves
        // them out of the gallery.
        presenterSelector = new ClassPresenterSelector()
                .addClassPresenter(Broadcast.class, new BroadcastGalleryPresenter(context))
                .addClassPresenter(VodItem.class, new VodGalleryPresenter(context))
                .addClassPresenter(TvSeries.class, new TvSeriesGalleryPresenter(context))
                .addClassPresenter(VodSeries.class, new VodSeriesGalleryPresenter(context))
                .addClassPresenter(Placeholder.class, new GalleryPlaceholderCardPresenter(context));
    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig moduleConfig) {
        return presenterSelector;
    }

    @Override
    protected Range<Integer> firstPageRequestRange(ModuleConfig moduleConfig) {
        // Without a data source or a configured range, the first request runs from 0 up to the
        // default module page size.
        if (moduleConfig.getDataSource() == null || moduleConfig.getDataSource().getRequestRange() == null) {
            // Use the defaults from the config.
            return Range.create(0, apiConfig.getDefaultModulePageSize());
        }

        // Use the configured request range from the datasource.
        return moduleConfig.getDataSource().getRequestRange();
    }

    @Override
    public void onDataSourceLoaded(ModuleDataSource moduleDataSource, ArrayObjectAdapter adapter, ModuleConfig moduleConfig) {
        super.onDataSourceLoaded(moduleDataSource, adapter, moduleConfig);
        ViewHolder viewHolder = modules.get(moduleConfig);
        // The adapter is only rebuilt when a view holder is registered for this module config.
        if (viewHolder != null) {
            updateAdapter(viewHolder, moduleConfig);
        }
    }

    @Override
    protected void updateAdapter(ViewHolder viewHolder, ModuleConfig moduleConfig) {
        PresenterSelector cardPresenterSelector = getCardPresenterSelector(moduleConfig);
        ArrayObjectAdapter arrayObjectAdapter = (ArrayObjectAdapter) dataSourceLoader.getAdapter(moduleConfig);
        // A new adapter is made on every update, so the pager always reflects the loader's current
        // items.
        GalleryAdapter galleryAdapter = new GalleryAdapter(moduleConfig, cardPresenterSelector);
        galleryAdapter.setItems(arrayObjectAdapter.getItems());
        //check if there are any elements to display
        if (galleryAdapter.getItemCount() == 0) {
            //hide the whole view
            viewHolder.view.setVisibility(View.GONE);
            // The original params are saved only on the first collapse. A second empty load would
            // otherwise overwrite them with the 0x0 params and lose the real size.
            if (viewHolder.hiddenLayoutParams == null) {
                viewHolder.hiddenLayoutParams = viewHolder.view.getLayoutParams();
            }
            // Zero-size params make the module take no space in the RecyclerView, in addition to
            // being GONE.
            viewHolder.view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            viewHolder.view.setVisibility(View.VISIBLE);
            if (viewHolder.hiddenLayoutParams != null) {
                viewHolder.view.setLayoutParams(viewHolder.hiddenLayoutParams);
                viewHolder.hiddenLayoutParams = null;
            }
            // The old listener is removed before the new adapter is set, so it cannot update
            // pagination with the previous adapter's item count.
            if (viewHolder.pageChangeListener != null) {
                viewHolder.galleryViewPager.removeOnPageChangeListener(viewHolder.pageChangeListener);
                viewHolder.pageChangeListener = null;
            }
            //set the gallery adapter
            viewHolder.galleryViewPager.setAdapter(galleryAdapter);
            //keep half of the items off screen
            viewHolder.galleryViewPager.setOffscreenPageLimit(galleryAdapter.getItemCount() / 2);
            // A single item gets no arrows, bubbles or play/pause control. GalleryAdapter also
            // reports one page for it instead of looping.
            if (galleryAdapter.getItemCount() > 1) {
                //set the pagination bubbles
                viewHolder.paginationContainer.setVisibility(View.VISIBLE);
                viewHolder.previousPage.setVisibility(View.VISIBLE);
                viewHolder.nextPage.setVisibility(View.VISIBLE);
                viewHolder.viewPagerPlayPauseButton.setVisibility(View.VISIBLE);
                PaginationAdapter paginationAdapter = new PaginationAdapter(galleryAdapter.getItemCount());
                //and add listener to update the page
                viewHolder.pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Pager positions grow without limit while looping, so the bubble index is
                        // taken modulo the item count: with five items, position 5003 selects
                        // bubble 3.
                        paginationAdapter.setSelectedPosition(position % galleryAdapter.getItemCount());
                        AccessibilityEvent event = AccessibilityEvent.obtain();
                        event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                        event.getText().add(galleryAdapter.getPageTitle(position));
                        // Focus moves to the pager and a focus event is sent on every page change,
                        // whether or not accessibility is on.
                        viewHolder.galleryViewPager.requestFocus();
                        viewHolder.galleryViewPager.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        AccessibilityManager accessibilityManager = (AccessibilityManager) viewHolder.view.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                        // The announcement is only sent when an accessibility service is enabled.
                        if (accessibilityManager.isEnabled()) {
                            accessibilityManager.sendAccessibilityEvent(event);
                        }
                    }

                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                };
                viewHolder.galleryViewPager.addOnPageChangeListener(viewHolder.pageChangeListener);
                viewHolder.paginationContainer.setAdapter(paginationAdapter);
            }
            //check for any saved position
            int savedPosition = viewHolder.galleryViewPager.getStoredCurrentItem();
            //otherwise select a random banner to start
            if (savedPosition >= 0) {
                // A stored position of zero or more is restored as is; a negative value counts as
                // none stored.
                viewHolder.galleryViewPager.setCurrentItem(savedPosition);
            } else {
                Random random = new Random();
                // Without a stored position, a random item is shown first, LOOP_START_ROUNDS
                // rounds into the looping pages, so paging back wraps round as paging on does.
                int itemCount = galleryAdapter.getItemCount();
                // With five items, the start is 5000 plus 0 to 4. Page 5002 shows item 2, since
                // the adapter takes the position modulo the item count.
                viewHolder.galleryViewPager.setCurrentItem(itemCount * LOOP_START_ROUNDS + random.nextInt(itemCount));
            }
        }
    }

    @Override
    protected void addPlaceholders(ModuleConfig moduleConfig, ArrayObjectAdapter adapter) {
        List items = new ArrayList<>();
        // One placeholder card stands in for the whole gallery until the data source loads.
        items.add(new Placeholder());
        adapter.setItems(items);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.gallery_a1_stripe, parent, false);
        // The margin adjustment is registered before the holder exists; it runs on the first
        // layout with a real height.
        shiftGallery(v);
        return new ViewHolder(v);
    }

    private void shiftGallery(View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes with zero height are ignored. The listener is removed on the first
                // measured pass, so the margins are set only once.
                if (view.getHeight() != 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int headerHeight = context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
                    int bottomOverlap = 0;
                    // For example, a height of 600 and a bottom margin of 40 give an overlap of
                    // 560, leaving 40 pixels before the next module.
                    if (DeviceUtils.isLandscapeTablet(context)) {
                        // On landscape tablets, pull the bottom up to leave only the gallery bottom margin.
                        bottomOverlap = view.getHeight() - context.getResources().getDimensionPixelSize(R.dimen.gallery_margin_bottom);
                    }

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // The negative top margin, the toolbar height, draws the gallery up under the
                    // header. The negative bottom margin lets the following module overlap it.
                    params.setMargins(0, -headerHeight, 0, -bottomOverlap);
                }
            }
        });

    }

    public static class ViewHolder extends StripeModulePresenter.ViewHolder {
        private final RecyclerView paginationContainer;
        private final GalleryViewPager galleryViewPager;
        private final ImageView previousPage;
        private final ImageView nextPage;
        private final ImageView viewPagerPlayPauseButton;
        private ViewPager.OnPageChangeListener pageChangeListener;
        private ViewGroup.LayoutParams hiddenLayoutParams;

        protected ViewHolder(View view) {
            super(view);
            paginationContainer = view.findViewById(R.id.gallery_pagination_icons);
            galleryViewPager = view.findViewById(R.id.gallery_view_pager);
            // The auto-scroll delay comes from miscellaneous settings, set once when the holder is
            // created.
            galleryViewPager.setScrollDelay(Components.get(MiscellaneousSettings.class)
                    .getGalleryAutoScrollInterval());
            previousPage = view.findViewById(R.id.gallery_pagination_previous);
            previousPage.setContentDescription(view.getResources().getString(R.string.previous_gallery_cover));
            previousPage.setOnClickListener(v -> {
                // Stepping one page back from the current item; the start page LOOP_START_ROUNDS
                // rounds in gives room to step back.
                galleryViewPager.setCurrentItem(galleryViewPager.getCurrentItem() - 1);
            });
            nextPage = view.findViewById(R.id.gallery_pagination_next);
            nextPage.setContentDescription(view.getResources().getString(R.string.next_gallery_cover));
            nextPage.setOnClickListener(v -> {
                galleryViewPager.setCurrentItem(galleryViewPager.getCurrentItem() + 1);
            });
            viewPagerPlayPauseButton = view.findViewById(R.id.gallery_rotation_play_pause);
            // The stored rotation choice is read synchronously, so the icon is right before the
            // first draw.
            setPlayPauseButtonState(view, Components.get(SharedPreferencesHandler.class).getGalleryScrolling().blockingGet());
            viewPagerPlayPauseButton.setOnClickListener(v -> {
                // Toggling either stops rotation or restarts its timer. It then updates the icon
                // and saves the new state, ignoring save errors through onErrorComplete.
                if (galleryViewPager.isGalleryRotating()) {
                    galleryViewPager.stopGalleryRotation();
                    setPlayPauseButtonState(view,false);
                    Components.get(SharedPreferencesHandler.class).setGalleryScrolling(false).onErrorComplete().subscribe();
                } else {
                    galleryViewPager.resetGalleryRotationTimer();
                    setPlayPauseButtonState(view,true);
                    Components.get(SharedPreferencesHandler.class).setGalleryScrolling(true).onErrorComplete().subscribe();
                }
            });
        }

        private void setPlayPauseButtonState(View view, boolean galleryRotationStatus) {
            // True means rotation is running, so the pause icon and its description are shown.
            // False shows the play icon with the continue description.
            if (galleryRotationStatus) {
                viewPagerPlayPauseButton.setImageResource(R.drawable.ico_gallery_pause);
                viewPagerPlayPauseButton.setContentDescription(view.getResources().getString(R.string.description_pause_gallery_rotation));
            } else {
                viewPagerPlayPauseButton.setImageResource(R.drawable.ico_gallery_play);
                viewPagerPlayPauseButton.setContentDescription(view.getResources().getString(R.string.description_continue_gallery_rotation));
            }
        }
    }
}
