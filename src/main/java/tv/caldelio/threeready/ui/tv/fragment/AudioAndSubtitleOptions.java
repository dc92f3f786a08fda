/*
 * Builds a popup with two lists, one for audio tracks and one for subtitle tracks, each driven by
 * its own PlayerAudioSubtitleDropDownAdapter. The constructor runs init, which sorts the tracks by
 * the configured language list, fills the adapters, marks the current track in each list and
 * styles the popup for phones or larger screens. Selection callbacks are attached afterwards
 * through the two setters, which forward to the adapters that init created. The subtitle list
 * always starts with a placeholder row: "off" ahead of real tracks, or a lone non-checkable "none"
 * row when there are no subtitle tracks.
 */
package tv.caldelio.threeready.ui.tv.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.language.Language;
import tv.caldelio.threeready.api.config.model.language.LanguageSettings;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.playback.generic.model.MediaTrackInfo;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.adapter.DropDownAdapter;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.tv.adapter.PlayerAudioSubtitleDropDownAdapter;

/**
 * Audio and subtitle options select view.
 */
public class AudioAndSubtitleOptions extends PopupWindow {

    /**
     * Alpha applied to the whole content view on phones, where the popup fills the screen.
     */
    private static final float BACKGROUND_ALPHA = 0.9f;

    private final Context context;

    private PlayerAudioSubtitleDropDownAdapter audioAdapter;
    private PlayerAudioSubtitleDropDownAdapter subtitleAdapter;

    /**
     * Walks the LanguageSettings language list in order, and the first entry matching either track
     * decides. A match on the first track returns 1, so that track sorts after the second.
     * Example: with languages [en, de], comparing an en track to a de track returns 1, and the en
     * track is placed after the de track. When neither language is in the list, the result is 0.
     * The list is fetched again on every comparison.
     */
    private final Comparator<MediaTrackInfo> langComparator = (trackInfo1, trackInfo2) -> {
        List<Language> languages = Components.get(LanguageSettings.class).getLanguages();

        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getName().equals(trackInfo1.getLanguage())) {
                return 1;
            } else if (languages.get(i).getName().equals(trackInfo2.getLanguage())) {
                return -1;
            }
        }
        return 0;
    };

    public AudioAndSubtitleOptions(Context context, @NonNull MediaTrackInfo[] audioTrack, MediaTrackInfo selectedAudioTrack, @NonNull MediaTrackInfo[] subtitleTracks, MediaTrackInfo selectedSubtitleTrack) {
        super(context);
        this.context = context;
        // The transparent background drawable leaves the look to the inflated layout, and the
        // elevation gives the popup a shadow.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setElevation(2);
        // init runs here because the selection setters below use the adapters it creates.
        init(audioTrack, selectedAudioTrack, subtitleTracks, selectedSubtitleTrack);
    }

    /**
     * Forwards the callback to the audio adapter created in init.
     */
    public void setOnAudioSelectedListener(DropDownAdapter.ItemSelectedListener<MediaTrackInfo> mCategorySelectedListener) {
        audioAdapter.setCategorySelectedListener(mCategorySelectedListener);
    }

    public void setOnSubtitleSelectedListener(DropDownAdapter.ItemSelectedListener<MediaTrackInfo> mCategorySelectedListener) {
        subtitleAdapter.setCategorySelectedListener(mCategorySelectedListener);
    }

    /**
     * Creates the view for the audio and subtitle selection dialog.
     */
    private void init(@NonNull MediaTrackInfo[] audioTracks, MediaTrackInfo selectedAudioTrack, @NonNull MediaTrackInfo[] subtitleTracks, MediaTrackInfo selectedSubtitleTrack) {
        // Hides the action bar of the Navigator's current activity before the content is built.
        DeviceUtils.hideActionBar(Components.get(Navigator.class).getActivity());

        // Inflated without a parent, because the view becomes the popup content through
        // setContentView at the end.
        View view = LayoutInflater.from(context).inflate(R.layout.audio_subtitle_view, null);

        RecyclerView audioRecyclerView = view.findViewById(R.id.audioGroup);
        RecyclerView subtitleRecyclerView = view.findViewById(R.id.subtitleGroup);
        Translator translator = Components.get(Translator.class);
        String audioTitle = translator.get("SCREEN_AUDIO_SUBTITLES_AUDIO_LANGUAGE");
        TextView audioGroupTitle = view.findViewById(R.id.audioGroupTitle);
        // Only the audio heading gets the configured font colour here.
        audioGroupTitle.setTextColor(Components.get(LayoutConfig.class).getFontColor());
        audioGroupTitle.setText(audioTitle);
        String subtitleTitle = translator.get("SCREEN_AUDIO_SUBTITLES_SUBTITLES");
        TextView subtitleGroupTitle = view.findViewById(R.id.subtitleGroupTitle);
        subtitleGroupTitle.setText(subtitleTitle);

        ImageView button = view.findViewById(R.id.closeButton);
        // Recolours the close icon by finding the vector path named "icon" in ico_close and
        // setting its fill to the configured icon colour.
        VectorChildFinder closeDrawableVector = new VectorChildFinder(view.getContext(), R.drawable.ico_close, button);
        VectorDrawableCompat.VFullPath row = closeDrawableVector.findPathByName("icon");
        ViewUtils.changeDrawableFillColor(row, Components.get(LayoutConfig.class).getIconColor());

        // Closing dismisses the popup and logs a ButtonClick event tagged "button_close".
        button.setOnClickListener(v -> {
            dismiss();
            Event<ApplicationEvent, ApplicationDetail> event = new Event<>(ApplicationEvent.ButtonClick);
            event.addDetail(ApplicationDetail.TrackId, "button_close");
            Log.event(event);
        });

        // Sorts the caller's array in place. Arrays.asList then wraps that same array, so the
        // adapter's items follow the sorted order and array positions in the loop below match
        // adapter positions.
        Arrays.sort(audioTracks, langComparator);

        audioAdapter = new PlayerAudioSubtitleDropDownAdapter(true);
        audioAdapter.setItems(Arrays.asList(audioTracks));

        // Matches by index rather than by reference. The loop does not stop, so if several tracks
        // share the selected index, the last one is marked. With a null selectedAudioTrack, no
        // position is set here.
        for (int i = 0; i < audioTracks.length; i++) {
            MediaTrackInfo info = audioTracks[i];
            if (info != null && selectedAudioTrack != null
                    && info.getIndex().equals(selectedAudioTrack.getIndex())) {
                audioAdapter.setSelectedItemPos(i);
            }
        }

        audioRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        audioRecyclerView.setAdapter(audioAdapter);

        // With subtitle tracks present, an "off" row is inserted at position 0 ahead of the sorted
        // tracks.
        if (subtitleTracks.length > 0) {
            subtitleAdapter = new PlayerAudioSubtitleDropDownAdapter(true);
            Arrays.sort(subtitleTracks, langComparator);

            // Copied into an ArrayList because the fixed-size list from Arrays.asList cannot take
            // the inserted entry.
            List<MediaTrackInfo> subtitleItems = new ArrayList<>(Arrays.asList(subtitleTracks));
            subtitleItems.add(0, MediaTrackInfo.TRACK_SUBTITLE_OFF);
            subtitleAdapter.setItems(subtitleItems);
            subtitleGroupTitle.setVisibility(View.VISIBLE);

            // Searches the list that already includes the off row, so positions need no offset.
            // Example: sorted tracks [a, b] give items [off, a, b], and selecting b marks position
            // 2. The first match wins.
            if (selectedSubtitleTrack != null) {
                for (int i = 0; i < subtitleItems.size(); i++) {
                    if (subtitleItems.get(i) != null && subtitleItems.get(i).getIndex().equals(selectedSubtitleTrack.getIndex())) {
                        subtitleAdapter.setSelectedItemPos(i);
                        break;
                    }
                }
            } else {
                // With no selected subtitle, position 0 is marked, which is the off row.
                subtitleAdapter.setSelectedItemPos(0);
            }
        } else {
            // Without subtitle tracks, the list holds only the none placeholder. The row is
            // non-checkable and set to position -1, so no row is drawn as selected, and the
            // adapter greys it out.
            subtitleAdapter = new PlayerAudioSubtitleDropDownAdapter(false);

            List<MediaTrackInfo> subTitleList = new ArrayList<>();
            subTitleList.add(0, MediaTrackInfo.TRACK_SUBTITLE_NONE);
            subtitleAdapter.setItems(subTitleList);
            subtitleGroupTitle.setVisibility(View.VISIBLE);
            subtitleAdapter.setSelectedItemPos(-1);
        }

        subtitleRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        subtitleRecyclerView.setAdapter(subtitleAdapter);

        // Phones get a full-screen popup over the configured background colour; other devices get
        // a rounded card.
        if (DeviceUtils.isPhone(context)) {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            view.setBackgroundColor(Components.get(LayoutConfig.class).getBackgroundColor());
            view.setAlpha(BACKGROUND_ALPHA);
        } else {
            View rootLayout = view.findViewById(R.id.dropdown_root);
            // The cast to GradientDrawable relies on rounded_corner_8dp inflating as a shape
            // drawable, whose fill is then set to the dropdown background colour.
            rootLayout.setBackgroundResource(R.drawable.rounded_corner_8dp);
            ((GradientDrawable) rootLayout.getBackground()).setColor(Components.get(LayoutConfig.class).getDropdownBackgroundColor());
            //Remove recycler view hierarchy rectangle
            ImageView rectangle = view.findViewById(R.id.drop_down_recycler_view_rectangle);
            // The rectangle is hidden only if the layout contains it.
            if (rectangle != null) {
                rectangle.setVisibility(View.GONE);
            }
        }

        // The content is set last, after both lists and the styling are in place.
        setContentView(view);
    }
}
