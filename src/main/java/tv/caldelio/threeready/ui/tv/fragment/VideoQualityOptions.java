/*
 * Builds a popup that lists video tracks for quality selection through a
 * PlayerVideoQualityDropDownAdapter. With more than one track, init sorts them and puts an Auto
 * row in front; a single track is shown alone. It then marks the selected track, shifting
 * positions by one when Auto is present, and styles the popup for phones or larger screens. The
 * selection callback is attached afterwards through the setter, which uses the adapter that init
 * creates during construction.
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
import tv.caldelio.threeready.ui.tv.adapter.PlayerVideoQualityDropDownAdapter;

public class VideoQualityOptions  extends PopupWindow {
    /**
     * Whole-view alpha for the full-screen phone layout.
     */
    private static final float BACKGROUND_ALPHA = 0.9f;

    private final Context context;

    private PlayerVideoQualityDropDownAdapter videoAdapter;

    /**
     * Puts Auto first, then sorts by quality from high to low, with equal qualities in rising
     * bitrate order. Example: 720 against 1080 returns 1, so 720 goes after 1080. For two 1080
     * tracks at bitrates 5000 and 3000, the 5000 one returns 1 and goes after. It never returns 0,
     * and an Auto first argument returns -1 before the second is checked.
     */
    private final Comparator<MediaTrackInfo> qualityComparator = (trackInfo1, trackInfo2) -> {
        if(trackInfo1.isAuto()){
            return -1;
        }
        return trackInfo2.isAuto() || trackInfo1.getQuality() < trackInfo2.getQuality()
                        || (trackInfo1.getQuality() == trackInfo2.getQuality() && trackInfo1.getBitrate() > trackInfo2.getBitrate())
                ? 1 : -1;
    };

    public VideoQualityOptions(Context context, @NonNull MediaTrackInfo[] videoTrack, MediaTrackInfo selectedVideoTrack) {
        super(context);
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setElevation(2);
        // init runs in the constructor so the adapter exists for
        // setOnVideoQualitySelectedListener.
        init(videoTrack, selectedVideoTrack);
    }

    public void setOnVideoQualitySelectedListener(DropDownAdapter.ItemSelectedListener<MediaTrackInfo> mCategorySelectedListener) {
        videoAdapter.setCategorySelectedListener(mCategorySelectedListener);
    }

    /**
     * Creates the view for the video quality selection dialog.
     */
    private void init(@NonNull MediaTrackInfo[] videoTracks, MediaTrackInfo selectedVideoTrack) {
        // Hides the action bar of the Navigator's current activity before the content is built.
        DeviceUtils.hideActionBar(Components.get(Navigator.class).getActivity());

        // Inflated without a parent, because it becomes the popup content through setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.video_quality_view, null);

        RecyclerView recyclerView = view.findViewById(R.id.videoGroup);

        // The heading text comes from the translator and is drawn in the configured font colour.
        String audioTitle = Components.get(Translator.class).get("SCREEN_PLAYER_VIDEO_QUALITY");
        TextView videoGroupTitle = view.findViewById(R.id.videoGroupTitle);
        videoGroupTitle.setTextColor(Components.get(LayoutConfig.class).getFontColor());
        videoGroupTitle.setText(audioTitle);

        ImageView button = view.findViewById(R.id.closeButton);
        // Recolours the close icon's "icon" path with the configured icon colour.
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

        videoAdapter = new PlayerVideoQualityDropDownAdapter();

        // Sorting and the Auto row apply only with two or more tracks, and only this branch makes
        // the heading visible.
        if(videoTracks.length > 1){
            // Sorts the caller's array in place. The selection loop below depends on this, because
            // the copied list after position 0 has the same order as the array.
            Arrays.sort(videoTracks, qualityComparator);
            List<MediaTrackInfo> items = new ArrayList<>(Arrays.asList(videoTracks));
            // An ArrayList copy is needed to insert Auto at 0, because the list from Arrays.asList
            // has a fixed size.
            items.add(0, MediaTrackInfo.TRACK_VIDEO_AUTO);
            videoAdapter.setItems(items);
            videoGroupTitle.setVisibility(View.VISIBLE);
        } else {
            // With one track or none, there is no Auto row and no sort, and position 0 is marked.
            videoAdapter.setItems(new ArrayList<>(Arrays.asList(videoTracks)));
            videoAdapter.setSelectedItemPos(0);
        }


        // A null selection marks position 0: the Auto row when present, otherwise the only track.
        if(selectedVideoTrack == null){
            videoAdapter.setSelectedItemPos(0);
        } else {
            // offset accounts for the Auto row. Example: sorted tracks [1080p, 720p] become items
            // [Auto, 1080p, 720p], and selecting 720p matches at i = 1 and marks position 2. The
            // loop does not break, so the last matching index wins. If nothing matches, no
            // position is set here.
            final int offset = videoTracks.length > 1 ? 1 : 0;
            for(int i = 0; i < videoTracks.length; i++){
                MediaTrackInfo info = videoTracks[i];
                if(info != null && info.getIndex().equals(selectedVideoTrack.getIndex())){
                    videoAdapter.setSelectedItemPos(i + offset);
                }
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(videoAdapter);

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

        // The content is set last, after the list and the styling are in place.
        setContentView(view);
    }
}
