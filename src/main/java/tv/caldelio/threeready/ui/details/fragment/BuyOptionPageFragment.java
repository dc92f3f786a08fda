/*
 * Shows a purchase confirmation page for one VOD item that is passed in through the fragment
 * arguments. newInstance packs the item together with a flag that says whether the page was opened
 * from the service selection page, and onCreate reads both back. onViewCreated then fills the
 * inflated layout through the init helpers (covers, header title, content markers, audio and
 * subtitle languages, buy buttons), and after them the terms text and the duration. The flag
 * decides the way out: when it is set, the close icon, the buy-button callback and the back key
 * all return to ServiceSelectionPageFragment. When it is not set, the icon and the callback call
 * the activity's onBackPressed, and the back key defers to the base fragment.
 */
package tv.caldelio.threeready.ui.details.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devs.vectorchildfinder.VectorChildFinder;

import java.util.HashMap;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.ContentMarkers;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.BaseFragment;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.button.ButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.button.RentAndSubscriptionButtonsBuilder;
import tv.caldelio.threeready.ui.generic.button.VerticalButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.LocaleTimeUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.ContentMarkersView;
import tv.caldelio.threeready.ui.generic.view.FontTextView;

public class BuyOptionPageFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both sides must use the same strings, or the
     * values read back as null and false.
     */
    private static final String BUY_VOD_MOVIE = "BUY_VOD_MOVIE";
    private static final String IS_STARTED_FROM_SERVICE_SELECTION_BUY = "IS_STARTED_FROM_SERVICE_SELECTION_BUY";

    /**
     * Both dependencies are looked up once per fragment instance, when the field initialisers run
     * at construction.
     */
    private final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    private final Translator translator = Components.get(Translator.class);

    private VodItem vodItem;
    private boolean isStartedFromServiceSelection;

    /**
     * onCreate reads the item only from the arguments Bundle, so a fragment built without this
     * factory keeps a null vodItem and onViewCreated throws on its first access to it.
     */
    public static BuyOptionPageFragment newInstance(VodItem vodItem, boolean fromServiceSelectionBuy) {
        BuyOptionPageFragment buyOptionPageFragment = new BuyOptionPageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUY_VOD_MOVIE, vodItem);
        bundle.putBoolean(IS_STARTED_FROM_SERVICE_SELECTION_BUY, fromServiceSelectionBuy);
        buyOptionPageFragment.setArguments(bundle);
        return buyOptionPageFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view built earlier is reused. It is inflated only the first time, or once after
        // shouldRefresh was set, because getAndSet(false) clears the flag in the same step.
        if (rootView == null || shouldRefresh.getAndSet(false)) {
            rootView = inflater.inflate(R.layout.rent_option_page, container, false);
        }

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            vodItem = getArguments().getParcelable(BUY_VOD_MOVIE);
            // Defaults to false when the key is absent, which gives the plain back behaviour.
            isStartedFromServiceSelection = getArguments().getBoolean(IS_STARTED_FROM_SERVICE_SELECTION_BUY, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView exitButton = view.findViewById(R.id.rent_option_page_exit);
        // Recolours the path named "icon" inside the close vector drawable with the configured
        // icon colour, instead of swapping the drawable.
        VectorChildFinder exitVector = new VectorChildFinder(getContext(), R.drawable.ico_close, exitButton);
        ViewUtils.changeDrawableFillColor(exitVector.findPathByName("icon"), layoutConfig.getIconColor());
        // The click event with track id "button_close" is logged after navigation, whichever
        // branch ran.
        exitButton.setOnClickListener(v -> {
            if (isStartedFromServiceSelection) {
                Components.get(Navigator.class).backToFragmentBefore(ServiceSelectionPageFragment.class.getName());
            } else {
                Components.get(Navigator.class).getActivity().onBackPressed();
            }

            Event closeButtonEvent = new Event<>(ApplicationEvent.ButtonClick);
            closeButtonEvent.addDetail(ApplicationDetail.TrackId, "button_close");
            Log.event(closeButtonEvent);
        });

        // Each helper looks up its own views in the inflated layout and relies on vodItem having
        // been set in onCreate.
        initCovers(view, vodItem);
        initTitle(view);
        initContentMarkers(view);
        initAudio(view, vodItem);
        initSubtitles(view, vodItem);
        initActionButtons(view);

        TextView instruction = view.findViewById(R.id.rent_option_first_instruction);
        // Substitutes the item title for the "title" placeholder of the translated terms text; the
        // map is an anonymous HashMap subclass filled in its instance initialiser.
        instruction.setText(translator.get("SCREEN_PURCHASE_CONFIRMATION_TERMS", new HashMap<String, String>() {{
            put("title", vodItem.getTitle());
        }}));

        FontTextView duration = view.findViewById(R.id.rent_option_movie_duration);
        duration.setText(LocaleTimeUtils.getDuration(vodItem.getDuration(), translator));
    }

    /**
     * Only one of the two covers is made visible: episodes use the landscape view and all other
     * items the portrait view. With no pictures, the matching fallback drawable is loaded
     * directly. Otherwise Glide loads the VodItem itself and shows the fallback only on error.
     * clearOnDetach clears the request when the view detaches.
     */
    protected void initCovers(View view, VodItem vodItem) {
        ImageView landscapeCover = view.findViewById(R.id.rent_option_landscape_cover);
        ImageView portraitCover = view.findViewById(R.id.rent_option_portrait_cover);

        if (vodItem.getPictures().isEmpty()) {
            if (vodItem.isEpisode()) {
                Glide.with(getContext())
                        .load(R.drawable.landscape_fallback)
                        .into(landscapeCover)
                        .clearOnDetach();
                landscapeCover.setVisibility(View.VISIBLE);
            } else {
                Glide.with(getContext())
                        .load(R.drawable.portrait_fallback)
                        .into(portraitCover)
                        .clearOnDetach();
                portraitCover.setVisibility(View.VISIBLE);
            }
        } else {
            if (vodItem.isEpisode()) {
                landscapeCover.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(vodItem)
                        .error(R.drawable.landscape_fallback)
                        .into(landscapeCover)
                        .clearOnDetach();
            } else {
                portraitCover.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(vodItem)
                        .error(R.drawable.portrait_fallback)
                        .into(portraitCover)
                        .clearOnDetach();
            }
        }
    }

    /**
     * For episodes, the title is first expanded with season and episode numbers by
     * getTitleWithSeasonEpisode, using a space as separator. The result is wrapped in double
     * quotes with a leading space and substituted for "name"; for example, a movie titled Up gives
     * a space followed by "Up" in quotes.
     */
    public void initTitle(View view) {
        String title = vodItem.getTitle();
        if (vodItem.isEpisode()) {
            title = vodItem.getTitleWithSeasonEpisode(translator, title , " ");
        }
        // Copied into an effectively final local because title is reassigned above and the
        // anonymous map initialiser must capture a final value.
        String itemTitle = title;
        String headerText = translator.get("SCREEN_PURCHASE_CONFIRMATION_HEADER", new HashMap<String, String>() {{
            put("name", " " + "\"" + itemTitle + "\"");
        }});
        FontTextView title1 = view.findViewById(R.id.rent_option_page_title);
        title1.setTextColor(layoutConfig.getFontColor());
        title1.setText(headerText);
    }

    public void initContentMarkers(View view) {
        ContentMarkersView markersPortrait = view.findViewById(R.id.rent_option_content_marker_portrait);
        ContentMarkersView markersLandscape = view.findViewById(R.id.rent_option_content_marker_landscape);
        // Tablets always use the landscape marker view. Phones use landscape for episodes and
        // portrait otherwise, which is the same split initCovers uses for the cover.
        if(DeviceUtils.isTablet(getContext())){
            markersLandscape.showMarkers(vodItem, ContentMarkers.TypeFilter.Rent);
        }else {
            if (vodItem.isEpisode()) {
                markersLandscape.showMarkers(vodItem, ContentMarkers.TypeFilter.Rent);
            } else {
                markersPortrait.showMarkers(vodItem, ContentMarkers.TypeFilter.Rent);
            }
        }
    }

    protected void initAudio(View view, VodItem vodItem) {
        FontTextView textView = view.findViewById(R.id.rent_option_audio);
        textView.setTextColor(layoutConfig.getFontColor());
        textView.setText(vodItem.getTranslatedAudioLanguages(translator));
    }

    protected void initSubtitles(View view, VodItem vodItem) {
        FontTextView subtitles = view.findViewById(R.id.rent_option_subtitles);
        subtitles.setText(vodItem.getTranslatedSubtitleLanguages(translator));
    }

    /**
     * RentAndSubscriptionButtonsBuilder fills the adapter, and the callback given to it runs the
     * same exit navigation as the close icon. Tablets render the buttons with
     * ButtonPresenterSelector, phones with the vertical variant.
     */
    public void initActionButtons(View view) {
        RecyclerView buttonContainer = view.findViewById(R.id.rent_button_container);

        ArrayObjectAdapter buttons = new ArrayObjectAdapter();
        RentAndSubscriptionButtonsBuilder.generateBuyButtons(buttons, vodItem, translator, () -> {
            if (isStartedFromServiceSelection) {
                Components.get(Navigator.class).backToFragmentBefore(ServiceSelectionPageFragment.class.getName());
            } else {
                Components.get(Navigator.class).getActivity().onBackPressed();
            }
        });

        ItemBridgeAdapter adapter;
        if(DeviceUtils.isTablet(getContext())){
            adapter = new ItemBridgeAdapter(buttons, new ButtonPresenterSelector(getContext()));
        } else {
            adapter = new ItemBridgeAdapter(buttons, new VerticalButtonPresenterSelector(getContext()));
        }

        buttonContainer.setAdapter(adapter);
        buttonContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller the back press was handled here; otherwise the base
        // fragment decides.
        if (isStartedFromServiceSelection) {
            Components.get(Navigator.class).backToFragmentBefore(ServiceSelectionPageFragment.class.getName());
            return true;
        }
        return super.onBackPressed();
    }
}
