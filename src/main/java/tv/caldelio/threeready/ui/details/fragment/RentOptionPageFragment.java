/*
 * Shows a rental confirmation screen for one VOD item. onCreate reads the item and a launch-origin
 * flag from the fragment arguments. onCreateView inflates or reuses the layout, and onViewCreated
 * then fills in covers, title, content markers, audio, subtitles, rent buttons, rental period,
 * terms text and duration. Leaving the screen works the same way from the exit icon, the
 * rent-button callback and the back key when the flag is set: each returns to the fragment before
 * ServiceSelectionPageFragment.
 */
package tv.caldelio.threeready.ui.details.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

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

/**
 * Fragment for showing the rent options for an vodItem.
 */

public class RentOptionPageFragment extends BaseFragment {

    /**
     * Argument keys for the bundle built in newInstance; RENTAL_DURATION is the placeholder token
     * expected inside the translated rental-time template.
     */
    private static final String EXTRA_VOD_MOVIE = "EXTRA_VOD_MOVIE";
    private static final String RENTAL_DURATION = "%RENTAL_DURATION%";
    private static final String IS_STARTED_FROM_SERVICE_SELECTION = "IS_STARTED_FROM_SERVICE_SELECTION";

    /**
     * Both services are resolved from Components when the fragment instance is constructed, so
     * they must be registered before the fragment is created.
     */
    private final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    private final Translator translator = Components.get(Translator.class);

    private VodItem vodItem;
    private boolean isStartedFromServiceSelection;

    /**
     * Values go into the arguments bundle rather than fields, so Android can restore them when it
     * recreates the fragment; onCreate reads them back.
     */
    public static RentOptionPageFragment newInstance(VodItem vodItem, boolean isStartedFromServiceSelection) {
        RentOptionPageFragment fragment = new RentOptionPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_VOD_MOVIE, vodItem);
        args.putBoolean(IS_STARTED_FROM_SERVICE_SELECTION, isStartedFromServiceSelection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and shouldRefresh come from BaseFragment. The view is reused across calls, and
        // getAndSet(false) clears the refresh request so it triggers only one re-inflation. Even a
        // reused view passes through onViewCreated again and is repopulated.
        if (rootView == null || shouldRefresh.getAndSet(false)) {
            rootView = inflater.inflate(R.layout.rent_option_page, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, vodItem stays null and the flag stays false; onViewCreated
        // dereferences vodItem, so the fragment is meant to be built through newInstance.
        if (getArguments() != null) {
            vodItem = getArguments().getParcelable(EXTRA_VOD_MOVIE);
            isStartedFromServiceSelection = getArguments().getBoolean(IS_STARTED_FROM_SERVICE_SELECTION, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tints the close icon by finding the vector path named "icon" and filling it with the
        // configured icon colour.
        ImageView exitBtn = view.findViewById(R.id.rent_option_page_exit);
        VectorChildFinder vector = new VectorChildFinder(getContext(), R.drawable.ico_close, exitBtn);
        VectorDrawableCompat.VFullPath icon = vector.findPathByName("icon");
        ViewUtils.changeDrawableFillColor(icon, layoutConfig.getIconColor());

        // Navigates back the same way as the rent-button callback, then logs a button-click event
        // with track id "button_close".
        exitBtn.setOnClickListener(v -> {
            if (isStartedFromServiceSelection){
                Components.get(Navigator.class).backToFragmentBefore(ServiceSelectionPageFragment.class.getName());
            } else {
                Components.get(Navigator.class).getActivity().onBackPressed();
            }

            Event event = new Event<>(ApplicationEvent.ButtonClick);
            event.addDetail(ApplicationDetail.TrackId, "button_close");
            Log.event(event);
        });

        // Each init step reads vodItem and finds its own views, so no step depends on another
        // having run.
        initCovers(view, vodItem);
        initTitle(view);
        initContentMarkers(view);

        initAudio(view, vodItem);
        initSubtitles(view, vodItem);
        initActionButtons(view);
        initRentalPeriod(view);

        TextView textView = (TextView) view.findViewById(R.id.rent_option_first_instruction);
        // The double-brace HashMap supplies the "title" placeholder value for the terms text.
        textView.setText(translator.get("SCREEN_RENT_CONFIRMATION_TERMS", new HashMap<String, String>() {{
            put("title", vodItem.getTitle());
        }}));

        // Set meta data
        FontTextView metaField = (FontTextView) view.findViewById(R.id.rent_option_movie_duration);
        metaField.setText(LocaleTimeUtils.getDuration(vodItem.getDuration(), translator));
    }

    /**
     * Replaces the duration token with the item's rental period and bolds everything from the
     * token's position to the end. The start index comes from the raw template, which works
     * because replace leaves the text before the first token unchanged. Example: "Rent for
     * %RENTAL_DURATION% hours" with period 48 gives token index 9 and text length 17, so "48
     * hours" is bold. If the template has no token, indexOf yields -1 and setSpan rejects it.
     */
    public void initRentalPeriod(View rootView) {
        FontTextView rentalPeriod = rootView.findViewById(R.id.rental_period);

        String text = translator.get("DETAIL_RENTAL_TIME_TEMPLATE").replace(RENTAL_DURATION, String.valueOf(vodItem.getRentalPeriod()));

        StyleSpan boldTextSke = new StyleSpan(Typeface.BOLD);
        int boldTextStartPosition = translator.get("DETAIL_RENTAL_TIME_TEMPLATE").indexOf(RENTAL_DURATION);
        int boldTextEndPosition = text.length();
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        sb.setSpan(boldTextSke, boldTextStartPosition, boldTextEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        rentalPeriod.setText(sb);
        rentalPeriod.setVisibility(View.VISIBLE);
    }

    /**
     * Episodes get a season/episode title built from the item's own title as the series name, with
     * a space separator. The result is quoted with a leading space, so title X becomes ` "X"` in
     * the header's "name" placeholder.
     */
    public void initTitle(View rootView) {
        String vodItemTitle = vodItem.getTitle();

        if (vodItem.isEpisode()) {
            String seriesName = vodItem.getTitle();
            vodItemTitle = vodItem.getTitleWithSeasonEpisode(translator, seriesName, " ");
        }

        // A final copy is needed because the anonymous HashMap subclass below captures it.
        final String finalVodItemTitle = vodItemTitle;
        String title = translator.get("SCREEN_RENT_CONFIRMATION_HEADER", new HashMap<String, String>() {{
            put("name", " \"" + finalVodItemTitle + "\"");
        }});


        FontTextView rentOptionTitle = rootView.findViewById(R.id.rent_option_page_title);
        rentOptionTitle.setTextColor(layoutConfig.getFontColor());
        rentOptionTitle.setText(title);
    }

    /**
     * Only one marker view is filled. Tablets always use the landscape view; phones use landscape
     * for episodes and portrait otherwise, the same orientation split initCovers uses for the
     * covers.
     */
    public void initContentMarkers(View rootView) {
        ContentMarkersView markersViewPortrait = rootView.findViewById(R.id.rent_option_content_marker_portrait);
        ContentMarkersView markersViewLandscape = rootView.findViewById(R.id.rent_option_content_marker_landscape);

        if (DeviceUtils.isTablet(getContext())) {
            markersViewLandscape.showMarkers(vodItem, ContentMarkers.TypeFilter.Rent);
        } else {
            if (vodItem.isEpisode()) {
                markersViewLandscape.showMarkers(vodItem, ContentMarkers.TypeFilter.Rent);
            } else {
                markersViewPortrait.showMarkers(vodItem, ContentMarkers.TypeFilter.Rent);
            }
        }
    }

    /**
     * The builder fills the adapter with rent options. The callback navigates exactly like the
     * exit button, returning to the service selection fragment when launched from it.
     */
    public void initActionButtons(View rootView) {
        RecyclerView buttonContainer = rootView.findViewById(R.id.rent_button_container);

        ArrayObjectAdapter optionsAdapter = new ArrayObjectAdapter();

        RentAndSubscriptionButtonsBuilder.generateRentButtons(optionsAdapter, vodItem, translator, () -> {
            if (isStartedFromServiceSelection){
                Components.get(Navigator.class).backToFragmentBefore(ServiceSelectionPageFragment.class.getName());
            } else {
                Components.get(Navigator.class).getActivity().onBackPressed();
            }
        });

        // Tablets and phones get different presenter selectors for the same adapter contents.
        if (DeviceUtils.isTablet(getContext())) {
            buttonContainer.setAdapter(new ItemBridgeAdapter(optionsAdapter, new ButtonPresenterSelector(getContext())));
        } else {
            buttonContainer.setAdapter(new ItemBridgeAdapter(optionsAdapter, new VerticalButtonPresenterSelector(getContext())));
        }

        buttonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The audio line takes the configured font colour and shows the item's audio languages
     * translated through the translator.
     */
    protected void initAudio(View contentView, VodItem vodItem) {
        FontTextView audio = contentView.findViewById(R.id.rent_option_audio);
        audio.setTextColor(layoutConfig.getFontColor());
        audio.setText(vodItem.getTranslatedAudioLanguages(translator));
    }

    protected void initSubtitles(View contentView, VodItem vodItem) {
        FontTextView subtitles = contentView.findViewById(R.id.rent_option_subtitles);
        subtitles.setText(vodItem.getTranslatedSubtitleLanguages(translator));
    }


    /**
     * Episodes use the landscape cover and other items the portrait cover; the unused view's
     * visibility is not changed here. With no pictures, the fallback drawable is loaded directly.
     * Otherwise the VodItem itself is passed as the Glide model, with the same fallback as the
     * error drawable. clearOnDetach ties each request to the view's attachment.
     */
    protected void initCovers(View contentView, VodItem vodItem) {
        ImageView coverLandscape = contentView.findViewById(R.id.rent_option_landscape_cover);
        ImageView coverPortrait = contentView.findViewById(R.id.rent_option_portrait_cover);

        if (vodItem.getPictures().isEmpty()) {
            if (vodItem.isEpisode()) {
                Glide.with(getContext())
                    .load(R.drawable.landscape_fallback)
                    .into(coverLandscape)
                    .clearOnDetach();
                coverLandscape.setVisibility(View.VISIBLE);
            } else {
                Glide.with(getContext())
                    .load(R.drawable.portrait_fallback)
                    .into(coverPortrait)
                    .clearOnDetach();
                coverPortrait.setVisibility(View.VISIBLE);
            }
        } else {
            if (vodItem.isEpisode()) {
                coverLandscape.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                    .load(vodItem)
                    .error(R.drawable.landscape_fallback)
                    .into(coverLandscape)
                    .clearOnDetach();
            } else {
                coverPortrait.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(vodItem)
                        .error(R.drawable.portrait_fallback)
                        .into(coverPortrait)
                        .clearOnDetach();
            }
        }
    }

    /**
     * Returning true marks the key as handled after jumping back to the service selection flow;
     * otherwise BaseFragment decides.
     */
    @Override
    public boolean onBackPressed() {
        if (isStartedFromServiceSelection) {
            Components.get(Navigator.class).backToFragmentBefore(ServiceSelectionPageFragment.class.getName());
            return true;
        }

        return super.onBackPressed();
    }
}
