/*
 * Runs a search screen in which a text field, a recent-search list and a modular content page
 * share one area and take turns being visible. Each text change records the trimmed term and shows
 * the history, or hides it if there is none. A debounced runnable clears the results once the
 * field is empty. The keyboard search action, a history tap and a touch on the page save the term.
 * The search action and a history tap also run the search, which logs it, restarts the KPI traces
 * and attaches the term to every module data source before the page is replaced. History lives in
 * memory, newest first, and is mirrored to the adapter and the user account store.
 */
package tv.caldelio.threeready.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.Config;
import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.local.SearchSettings;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleItem;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.config.model.page.params.SearchParam;
import tv.caldelio.threeready.api.generic.helper.ColorUtils;
import tv.caldelio.threeready.api.generic.helper.DeviceUtils;
import tv.caldelio.threeready.api.generic.helper.RxUtils;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.notification.ChangeNotifier;
import tv.caldelio.threeready.api.search.model.SearchTerm;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.KpiMeasurements;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.listener.ContentListener;
import tv.caldelio.threeready.ui.generic.view.FontTextView;
import tv.caldelio.threeready.ui.modular.fragment.ModularNavigationFragment;

public class SearchFragment extends ModularNavigationFragment {

    /**
     * Id used to look up the page config whose modules receive the search term.
     */
    private static final String SEARCH_PAGE_ID = "SEARCH";
    /**
     * Bundle key that carries the initial term from newInstance to displayNeededPage.
     */
    private static final String EXTRA_SEARCH_TERM = "EXTRA_SEARCH_TERM";

    /**
     * Cap on history entries: requested on load, passed when saving and trimming the store, and
     * enforced on the in-memory list by removeLastSearchTerm.
     */
    private static final int SEARCH_HISTORY_LIMIT = 15;
    /**
     * Fade-in time in milliseconds; hideSearchHistory uses half of it, so 500 gives a 250 ms
     * fade-out.
     */
    private static final long FADE_ANIMATION_DURATION = 500;

    /**
     * These three are resolved once, when the fragment object is created, not each time the view
     * is built.
     */
    private final ContentConfig contentConfig = Components.get(Config.class).getContentConfig();
    private final Translator translator = Components.get(Translator.class);
    private final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);

    private View rootView;
    private EditText searchInputField;
    /**
     * Initial term from the arguments; the methods below take their own term parameter, which
     * shadows this field.
     */
    private String term;
    /**
     * Looked up once; later searches reuse the same object and add another SearchParam to its data
     * sources each time.
     */
    private PageConfig pageConfig;
    /**
     * Trimmed text last seen by the text watcher; compared with lastSavedSearchTerm to decide
     * whether a touch should save it.
     */
    private String lastSearchTerm = "";
    /**
     * Last term passed to the save logic, or the newest loaded history entry; used to skip saving
     * the same term twice in a row.
     */
    private String lastSavedSearchTerm = "";
    /**
     * Waits for the database change of the most recently saved term; it is disposed and replaced
     * on every save, so only the latest save adds an entry.
     */
    private Disposable searchDisposable;
    /**
     * Holds the history load and the per-search KPI subscriptions; cleared in onDestroyView.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private FontTextView noResultsTitle;
    private FontTextView noResultsBody;
    private RecyclerView historyRecyclerView;
    /**
     * Created lazily by setHistoryItems once a Context is available.
     */
    private SearchHistoryAdapter historyAdapter = null;
    private FontTextView historyTitle;
    private Disposable touchDisposable;
    /**
     * Minimum length a term needs to be saved to history; 3 until onCreateView overwrites it with
     * the SearchSettings key threshold.
     */
    private int characterThreshold = 3;
    /**
     * Newest entry at index 0; replaced wholesale by the list from loadSearchHistory.
     */
    private List<SearchTerm> searchHistory = new ArrayList<>();
    /**
     * True while a fade-out runs, because views only become GONE when the animation ends.
     */
    private boolean hiding = false;

    /**
     * The term goes into the fragment arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static SearchFragment newInstance(String term) {
        SearchFragment fragment = new SearchFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_SEARCH_TERM, term);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The touch subscription is disposed again in onDestroyView, so it spans one view
        // lifetime.
        registerTouchEventListener();
    }

    @Override
    protected void displayNeededPage() {
        // The term is read on every call, but the search only runs on the first call, while
        // pageConfig is still null; with no arguments or no term, no search starts.
        if(getArguments() != null){
            term = getArguments().getString(EXTRA_SEARCH_TERM);
        }

        if (pageConfig == null) {
            pageConfig = contentConfig.getPageById(SEARCH_PAGE_ID);

            if(term != null) {
                triggerSearch(term);
            }
        }
    }

    private void displayModularPageWithTerm(String term) {

        // Without a page or modules nothing is attached or replaced and the page is left as it
        // was.
        if (pageConfig == null || pageConfig.getModules() == null) {
            return;
        }

        //feed the term to all data sources
        for (ModuleConfig moduleConfig : pageConfig.getModules()) {
            if (moduleConfig.getDataSource() != null) {
                // Each param captures the term given to this call, so every source later reports
                // that exact string.
                moduleConfig.getDataSource().addParam(new SearchParam() {

                    @Override
                    public String getTerm() {
                        return term;
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {

                    }
                });

                if (moduleConfig.getCollection() != null) {
                    // The collection's data source gets the same term, so nested content is
                    // filtered like the module itself.
                    moduleConfig.getCollection().getDataSource().addParam(new SearchParam() {

                        @Override
                        public String getTerm() {
                            return term;
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {

                        }
                    });
                }

                if (moduleConfig.getItems() != null) {
                    for (ModuleItem item : moduleConfig.getItems()) {
                        // Item modules reached through a module action get the term too, if they
                        // have a data source.
                        if (item.getModuleAction().getModule() != null
                                && item.getModuleAction().getModule().getDataSource() != null) {
                            item.getModuleAction().getModule().getDataSource().addParam(new SearchParam() {

                                @Override
                                public String getTerm() {
                                    return term;
                                }

                                @Override
                                public int describeContents() {
                                    return 0;
                                }

                                @Override
                                public void writeToParcel(Parcel dest, int flags) {

                                }
                            });
                        }
                    }
                }
            }
        }

        // Replaced only after every param is attached, so the reload queries with the new term.
        getModularPageView().replacePage(pageConfig);

        // buffer(n) emits once per n data-loaded events, n being the module count. With 4 modules,
        // the fully-loaded trace stops after the 4th event, and again after the 8th if more
        // arrive. Each search adds another such subscription until onDestroyView.
        disposables.add(getModularPageView().getDataLoadedSubject()
                .buffer(pageConfig.getModules().size())
                .subscribe(modules -> {
                    Components.get(KpiMeasurements.class).stop("SEARCH_to_fully_loaded");
                }, throwable -> Log.e(TAG, throwable)));
    }

    private void triggerSearch(String term) {
        // The history is hidden first, so the results area is free before tracing and the page
        // load start.
        hideSearchHistory();

        Event<ApplicationEvent, ApplicationDetail> event = new Event<>(ApplicationEvent.Search);
        event.addDetail(ApplicationDetail.SearchTerm, term);

        Log.event(event);

        Log.d(TAG, "Search triggered with term [" + term + "]");

        logKpi(term);

        displayModularPageWithTerm(term);
    }

    /**
     * Stops any traces still running, replaces both search traces with new ones tagged with the
     * term, then starts them. Both run from before the page load, and the fully-loaded trace is
     * stopped by the buffer subscription in displayModularPageWithTerm.
     */
    private void logKpi(String term) {
        KpiMeasurements kpiMeasurements = Components.get(KpiMeasurements.class);

        kpiMeasurements.stopTraces();

        // Create a new preloaded trace that is specific to this search operation.
        Trace preLoaded = FirebasePerformance.getInstance().newTrace("SEARCH_to_preloaded");
        preLoaded.putAttribute("search_term", term);
        kpiMeasurements.replaceTrace("SEARCH_to_preloaded", preLoaded);

        // Create a new fully loaded trace that is specific to this search operation.
        Trace fullyLoaded = FirebasePerformance.getInstance().newTrace("SEARCH_to_fully_loaded");
        fullyLoaded.putAttribute("search_term", term);
        kpiMeasurements.replaceTrace("SEARCH_to_fully_loaded", fullyLoaded);

        kpiMeasurements.start("SEARCH_to_preloaded");
        kpiMeasurements.start("SEARCH_to_fully_loaded");
    }

    @Override
    protected int getRootView() {
        return R.layout.search_navigation_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built on the first call or when shouldRefresh was set. getAndSet(false) resets
        // the flag, so later calls return the cached rootView. When rootView is null, the ||
        // short-circuits and the flag is not read.
        if (this.rootView == null || shouldRefresh.getAndSet(false)) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            rootView.findViewById(R.id.top_border).setBackgroundColor(layoutConfig.getNavigationBorder());

            RelativeLayout searchLayout = rootView.findViewById(R.id.search_layout);
            // Input background is the white colour at 10% opacity with rounded corners.
            searchLayout.setBackground(ViewUtils.roundedCornerDrawable(getContext(),
                    ColorUtils.applyTransparencyToColor(Components.get(LayoutConfig.class).getWhiteColor(), 0.1f),
                    getResources().getDimensionPixelSize(R.dimen.search_input_radius)));

            ImageView searchIcon = rootView.findViewById(R.id.search_icon);
            searchInputField = rootView.findViewById(R.id.search_edit_text);
            searchInputField.setTextColor(layoutConfig.getFontColor());
            // Hint uses the font colour at 50% opacity.
            searchInputField.setHintTextColor(ColorUtils.applyTransparencyToColor(layoutConfig.getFontColor(), 0.5f));
            ImageView clear = rootView.findViewById(R.id.search_x_icon);
            FontTextView cancel = rootView.findViewById(R.id.search_cancel);
            noResultsTitle = rootView.findViewById(R.id.no_search_results_title);
            noResultsBody = rootView.findViewById(R.id.no_search_results_body);
            historyRecyclerView = rootView.findViewById(R.id.search_history_recycler_view);
            historyTitle = rootView.findViewById(R.id.search_history_title);

            noResultsTitle.setText(translator.get("SCREEN_SEARCH_NORESULTS_TITLE"));
            noResultsTitle.setTextColor(layoutConfig.getFontColor());
            noResultsBody.setText(translator.get("SCREEN_SEARCH_NORESULTS_BODY"));
            noResultsBody.setTextColor(layoutConfig.getFontColor());
            historyTitle.setText(translator.get("SCREEN_SEARCH_RECENTLY_SEARCHED"));
            historyTitle.setTextColor(layoutConfig.getFontColor());

            // Loads asynchronously; the list and its visibility are applied on the main thread
            // when the result arrives.
            loadSearchHistory();

            ViewUtils.changeDrawableFillColor(
                    new VectorChildFinder(getContext(), R.drawable.ico_search, searchIcon).findPathByName("search"),
                    layoutConfig.getIconColor());

            ViewUtils.changeDrawableFillColor(
                    new VectorChildFinder(getContext(), R.drawable.ico_close, clear).findPathByName("icon"),
                    layoutConfig.getIconColor());

            // Clearing the text also fires the text watcher, which records the empty term and
            // schedules the debounced clear.
            clear.setOnClickListener(v -> {
                searchInputField.getText().clear();
                hideNoResultsMessage();
                getModularPageView().clearAdapter();
                searchInputField.requestFocus();
                DeviceUtils.showKeyboardFor(getActivity(), searchInputField);
            });
            historyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

            // Navigates back first, then logs the cancel click.
            cancel.setOnClickListener(v -> {
                Components.get(Navigator.class).getActivity().onBackPressed();

                Event<ApplicationEvent, ApplicationDetail> event = new Event<>(ApplicationEvent.ButtonClick);

                event.addDetail(ApplicationDetail.TrackId, "button_cancel");

                Log.event(event);
            });
            cancel.setText(translator.get("CANCEL_BUTTON"));
            cancel.setTextColor(layoutConfig.getFontColor());

            searchInputField.setOnFocusChangeListener((v, hasFocus) -> {
                if(hasFocus) {
                    if(getActivity() != null) {
                        DeviceUtils.showKeyboard(getActivity());
                    }
                }
            });

            // The field gets focus and the keyboard opens whenever the views are rebuilt.
            searchInputField.requestFocus();
            DeviceUtils.showKeyboard(getActivity());
            searchInputField.setHint(translator.get("SCREEN_SEARCH"));
            searchInputField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            // Both settings are read only when the views are built; the timeout is captured by the
            // text watcher below.
            characterThreshold = Components.get(SearchSettings.class).getKeyThreshold();
            final long searchTimeoutTrigger = Components.get(SearchSettings.class).getTriggerTimeout();

            searchInputField.setOnEditorActionListener((view, i, keyEvent) -> {
                // The Search and Done actions both submit. The trimmed text is saved unless it
                // equals the last saved term, and saveToSearchHistory also drops terms shorter
                // than the threshold. Non-empty text searches; empty text clears the results.
                // Returning true consumes the action.
                if(i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_DONE) {
                    String currentText = view.getText().toString().trim();

                    if (!currentText.equals(lastSavedSearchTerm)) {
                        saveToSearchHistory(currentText);
                    }

                    if (currentText.length() > 0) {
                        triggerSearch(currentText);
                    } else {
                        hideNoResultsMessage();
                        getModularPageView().clearAdapter();
                    }
                    DeviceUtils.hideKeyboard(getActivity());
                    return true;
                }
                return false;
            });

            // The debounce runs on the thread that builds the view. When it fires, it checks
            // lastSearchTerm then and clears the results only if the field is empty.
            Handler handler = new Handler();
            Runnable runnable = () -> {
                if(lastSearchTerm.length() == 0) {
                    getModularPageView().clearAdapter();
                    hideNoResultsMessage();
                }
            };

            searchInputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // do nothing
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // do nothing
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Trimming means edits that only add or remove outer spaces are treated as no
                    // change.
                    String term = editable.toString().trim();

                    if (term.equals(lastSearchTerm)) {
                        // nothing to do when the term doesn't change
                        return;
                    }

                    lastSearchTerm = term;
                    // Any real change shows the history, which also clears the results, or hides
                    // it when history is empty.
                    updateHistoryVisibility();

                    // Each change cancels the pending runnable and reposts it. With a 500 ms
                    // timeout, emptying the field clears the results 500 ms after the last
                    // keystroke unless typing resumes.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, searchTimeoutTrigger);
                }
            });

            getModularPageView().addContentListener(new ContentListener() {
                @Override
                public void onContentLoading() {
                    hideNoResultsMessage();
                }

                @Override
                public void onContentLoaded() {
                    hideNoResultsMessage();
                }

                // An empty result hides the history and shows the no-results message in its place.
                @Override
                public void onNoContentLoaded(String message) {
                    hideSearchHistory();
                    noResultsTitle.setVisibility(View.VISIBLE);
                    noResultsBody.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRefreshNeeded() {
                    //no actions needed
                }
            });
        }

        return rootView;
    }

    /**
     * Uses views assigned in onCreateView, so it must not run before they are built.
     */
    public void hideNoResultsMessage() {
        noResultsTitle.setVisibility(View.GONE);
        noResultsBody.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Only the subscriptions are released; rootView and its listeners stay cached for the next
        // onCreateView.
        DeviceUtils.hideKeyboard(getActivity());

        disposables.clear();
        RxUtils.disposeSafely(searchDisposable, touchDisposable);

        unregisterTouchEventListener();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        DeviceUtils.hideKeyboard(getActivity());
        super.onStop();
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected boolean reloadFragmentOnOrientationChanged() {
        return false;
    }

    /**
     * Called after every change to the history list, so emptying it also hides the title and list.
     */
    private void updateHistoryVisibility() {
        if (!searchHistory.isEmpty()) {
            showSearchHistory();
        } else {
            hideSearchHistory();
        }
    }

    private void showSearchHistory() {
        // Runs only if the history is not already visible; the page results and no-results message
        // are cleared first. One animation instance drives both views, so they fade in together.
        if (historyTitle.getVisibility() != View.VISIBLE) {
            getModularPageView().clearAdapter(true);
            hideNoResultsMessage();

            AnimationSet animation = ViewUtils.getFadeInAnimation(FADE_ANIMATION_DURATION);
            historyTitle.startAnimation(animation);
            historyRecyclerView.startAnimation(animation);
            historyTitle.setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSearchHistory() {
        // Skips if the history is already gone or a fade-out is running; without the hiding flag,
        // each call during the fade would start another.
        if (historyTitle.getVisibility() == View.GONE || hiding) {
            return;
        }

        hiding = true;
        getModularPageView().clearAdapter(true);
        hideNoResultsMessage();

        AnimationSet animation = ViewUtils.getFadeOutAnimation(FADE_ANIMATION_DURATION / 2); // Fade out should be faster
        // Visibility changes only when the animation ends, so the views stay VISIBLE while they
        // fade; the flag is reset at the same point.
        ViewUtils.doOnAnimationEnd(animation, () -> {
            historyTitle.setVisibility(View.GONE);
            historyRecyclerView.setVisibility(View.GONE);
            hiding = false;
        });
        historyTitle.startAnimation(animation);
        historyRecyclerView.startAnimation(animation);
    }

    private void loadSearchHistory() {
        // The result replaces the in-memory list and rebinds the adapter with a full refresh.
        // lastSavedSearchTerm becomes the newest entry's text, or "" if there are none.
        disposables.add(Components.get(UserAccountHandler.class).getSearchHistory(SEARCH_HISTORY_LIMIT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((searchHistory, throwable) -> {
                    this.searchHistory = searchHistory;
                    setHistoryItems(searchHistory, null, null);
                    updateHistoryVisibility();
                    lastSavedSearchTerm = this.searchHistory.size() > 0 ? this.searchHistory.get(0).getText() : "";
                }));
    }

    private void saveToSearchHistory(String newTerm) {
        // With a threshold of 3, "ab" is ignored and "abc" is saved.
        if (newTerm.length() < characterThreshold) {
            return;
        }

        int pos;
        SearchTerm aSearchTerm = getExistingSearchTerm(newTerm);
        // An existing match is removed from the list, adapter and store, so re-saving a term moves
        // it to the top instead of duplicating it.
        if (aSearchTerm != null) {
            pos = searchHistory.indexOf(aSearchTerm);
            searchHistory.remove(pos);
            setHistoryItems(searchHistory, pos, null); //remove existing
            historyRecyclerView.smoothScrollToPosition(0);
            Components.get(UserAccountHandler.class).removeSearchTerm(aSearchTerm)
                    .onErrorComplete().subscribe();
        }

        lastSavedSearchTerm = newTerm;
        // Its timestamp keys the change URI that is observed below.
        SearchTerm term = new SearchTerm(System.currentTimeMillis(), newTerm);//store new

        RxUtils.disposeSafely(searchDisposable);

        // Observe search database
        searchDisposable = ChangeNotifier.observe(ChangeNotifier.searchUri(term.getTimestampStr()))
                .subscribe(integer -> {
                    searchHistory.add(0, term); //add new
                    setHistoryItems(searchHistory, null, 0);
                    historyRecyclerView.smoothScrollToPosition(0);

                    Components.get(UserAccountHandler.class).removeOldSearchTerms(SEARCH_HISTORY_LIMIT)
                            .subscribeOn(Schedulers.io())
                            .onErrorComplete()
                            .subscribe();

                    removeLastSearchTerm();
                }, throwable -> {
                    Log.e(TAG, throwable);
                });

        Components.get(UserAccountHandler.class).saveSearchTerm(term, SEARCH_HISTORY_LIMIT)
                .subscribe();
    }

    /**
     * Linear scan for an exact, case-sensitive text match; returns the first match or null.
     */
    private SearchTerm getExistingSearchTerm(String term) {
        for (SearchTerm aSearchTerm : searchHistory) {
            if (aSearchTerm.getTextStr().equals(term)) {
                return aSearchTerm;
            }
        }
        return null;
    }

    private void setHistoryItems(List<SearchTerm> searchHistory, Integer removed, Integer added) {
        // A null list is ignored. The first call with a Context creates and attaches the adapter;
        // with no Context only a warning is logged, and a later call tries again.
        if (searchHistory == null) {
            return;
        }

        if (historyAdapter == null) {
            if (getContext() != null) {
                historyAdapter = getAdapter(getContext());
                historyAdapter.setItems(searchHistory);
                historyRecyclerView.setAdapter(historyAdapter);
            } else {
                Log.w(TAG, "Context was null while trying to create adapter for Search History.");
            }
        } else {
            // A removal index wins over an insertion index. With neither, the whole list is
            // refreshed and the adapter reattached.
            historyAdapter.setItems(searchHistory);
            if (removed != null && removed >= 0) {
                historyAdapter.notifyItemRemoved(removed);
            } else if (added != null && added >= 0) {
                historyAdapter.notifyItemInserted(added);
            } else {
                historyAdapter.notifyDataSetChanged();
                historyRecyclerView.setAdapter(historyAdapter);
            }
        }
    }

    private SearchHistoryAdapter getAdapter(Context context) {
        return new SearchHistoryAdapter(context) {
            @Override
            public void itemClicked(SearchTerm term) {
                String text = term.getTextStr();
                searchInputField.setText(text);
                triggerSearch(text);
                DeviceUtils.hideKeyboard(getActivity());
                searchInputField.setSelection(text.length());
                saveToSearchHistory(text);
            }

            @Override
            public void itemRemoveClicked(SearchTerm term) {
                // The index is taken before removal, so the adapter animates the slot that was
                // actually removed; store errors are ignored.
                int position = searchHistory.indexOf(term);
                searchHistory.remove(term);
                setHistoryItems(searchHistory, position, null);
                updateHistoryVisibility();
                Components.get(UserAccountHandler.class).removeSearchTerm(term)
                        .onErrorComplete().subscribe();
            }
        };
    }

    private void removeLastSearchTerm() {
        // Removes one entry, the oldest at the end, and only when the list is over the limit. With
        // 16 entries and a limit of 15, index 15 is removed and the adapter is notified at 15.
        int limit = searchHistory.size();
        if (limit > SEARCH_HISTORY_LIMIT) {
            searchHistory.remove(searchHistory.get(limit - 1));
            setHistoryItems(searchHistory, limit - 1, null);
        }
    }

    private void registerTouchEventListener() {
        touchDisposable = getModularPageView().getTouchEvent()
                .subscribe(event -> {
                    // Save the typed search term when the page is touched.
                    if (!lastSearchTerm.equals(lastSavedSearchTerm)) {
                        saveToSearchHistory(lastSearchTerm);
                    }
                });
    }

    private void unregisterTouchEventListener() {
        RxUtils.disposeSafely(touchDisposable);
    }
}
