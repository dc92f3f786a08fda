/*
 * Holds one EPG row of broadcasts and binds each one into a ProgramItemView with a duration, a
 * background colour, a title and a start–end subtitle. The three colours are read from
 * LayoutConfig when a view holder is created and kept in the adapter's fields, which every holder
 * reads, so onCreateViewHolder must run before any bind. Each bind also gets the end time of the
 * item before it, so an overlapping programme is drawn only from that end onwards. The colour
 * check asks the PlaybackManager for the item now playing, and a match takes the playing colour
 * instead of the live colour. setItems swaps in a new list and rebinds everything.
 */
package tv.caldelio.threeready.ui.epg.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.ApiConfig;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.api.tv.model.Broadcast;
import tv.caldelio.threeready.api.tv.model.LoadingBroadcast;
import tv.caldelio.threeready.api.tv.model.NoDataBroadcast;
import tv.caldelio.threeready.playback.generic.PlaybackManager;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.view.ProgramItemView;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

/**
 * The adapter have a list of program items, that can be edited
 */
public class ProgramsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both are fetched once, when the adapter is built: the translator supplies the placeholder
     * titles, and apiConfig turns on the width prefix in titles.
     */
    Translator translator = Components.get(Translator.class);
    ApiConfig apiConfig = Components.get(ApiConfig.class);

    /**
     * The list is kept by reference, and getItemList hands out this same list.
     */
    private List<Broadcast> listItems;
    /**
     * These stay 0 until setViewHolder loads them from LayoutConfig.
     */
    private int defaultProgramColor;
    private int playingProgramColor;
    private int liveProgramColor;

    ProgramsAdapter(List<Broadcast> listItems) {
        this.listItems = listItems;
    }

    public class ProgramsViewHolder extends RecyclerView.ViewHolder {

        // bind the item views
        ProgramItemView programItemView;


        /**
         * The layout root is cast to ProgramItemView, so item_epg_program must have that view as
         * its root.
         */
        ProgramsViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_epg_program, parent, false));

            LayoutConfig layoutConfig = Components.get(LayoutConfig.class);

            programItemView = (ProgramItemView) itemView;
            programItemView.setTextColor(layoutConfig.getFontColor());
        }

        /**
         * The duration is end minus the clamped start. For example, an item running 10:00–11:00
         * after one that ends at 10:15 gets a 45-minute duration in milliseconds, while a
         * prevItemEnd of -1 leaves the item's own start unchanged.
         */
        void bind(Broadcast item, long prevItemEnd) {
            programItemView.setTag(item);
            // The previous event might end after the start of next event.
            // Clamp the event duration to visible based on previous event.
            long start = Math.max(item.getStart(), prevItemEnd);

            // Calculate length
            programItemView.setDuration(item.getEnd() - start);

            // The background is built once per bind and captured by the touch listener, so a
            // release puts back this same rounded drawable.
            int backgroundColor = getBackgroundColor(item);

            // Set background
            Drawable background = ViewUtils.getRoundedBackground(
                    backgroundColor,
                    (int) Components.get(Navigator.class).getActivity().getResources().getDimension(R.dimen.epg_item_corner_radius)
            );
            programItemView.setBackground(background);

            // Set title & subtitle
            String title = !(item instanceof LoadingBroadcast) ? item.getSeriesTitle() != null && !item.getSeriesTitle().isEmpty() ? item.getSeriesTitle() : item.getTitle() != null && !item.getTitle().isEmpty() ? item.getTitle() : null : null;

            // A loading item always shows EPG_LOADING, and a no-data item shows EPG_NO_INFO even
            // if it has a title. Otherwise a non-empty series title comes first, then a non-empty
            // title, then EPG_NO_INFO.
            if (item instanceof LoadingBroadcast) {
                title = translator.get("EPG_LOADING");
            } else if (item instanceof NoDataBroadcast) {
                title = translator.get("EPG_NO_INFO");
            } else if (title == null) {
                title = translator.get("EPG_NO_INFO");
            }

            // On press, the rounded drawable is swapped for a flat colour at half alpha (128 of
            // 255). Release puts the drawable back and fires the click by hand, and cancel or any
            // other action, including move, also puts it back. Returning true takes every event of
            // the gesture for this view.
            programItemView.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(ColorUtils.setAlphaComponent(backgroundColor, 128));
                        break;
                    case MotionEvent.ACTION_UP:
                        programItemView.setBackground(background);
                        v.performClick();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    default:
                        programItemView.setBackground(background);
                }

                return true;
            });

            // The width comes from the layout params at bind time, so a 240-wide item titled News
            // shows "(240):News".
            if (apiConfig.shouldActivateHiddenFeatures()) {
                title = "(" + programItemView.getLayoutParams().width + "):" + title;
            }

            String subTitle = "";
            // The times come from the item's own start and end, not the clamped start, so an
            // overlapping item still shows its real start time.
            if (!(item instanceof NoDataBroadcast)) {
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                String startTime = timeFormat.format(new Date(item.getStart()));
                String endTime = timeFormat.format(new Date(item.getEnd()));

                subTitle = startTime + " - " + endTime;
            }

            programItemView.setTitle(title);
            programItemView.setSubtitle(subTitle);
        }

        /**
         * The default colour covers null and loading items, and live is used when isNow is true. A
         * matching playing item overrides both, so a broadcast that is live and also playing shows
         * the playing colour.
         */
        int getBackgroundColor(Broadcast item) {
            int backgroundColor = defaultProgramColor;
            if (item != null && !(item instanceof LoadingBroadcast)) {
                // set background color to live
                if (item.isNow()) {
                    backgroundColor = liveProgramColor;
                }

                ContentItem contentItem = Components.get(PlaybackManager.class).getCurrentlyPlayingItem();
                // When the playing item is itself a Broadcast, a matching id is not enough: start
                // and end must match too. Another airing with the same id therefore keeps its live
                // or default colour.
                if (sameID(item, contentItem)) {
                    if (contentItem instanceof Broadcast) {
                        if (sameTime(item, (Broadcast) contentItem)) {
                            backgroundColor = playingProgramColor;
                        } // else show normal background
                    } else {
                        backgroundColor = playingProgramColor;
                    }
                }
            }

            return backgroundColor;
        }

        private boolean sameID(Broadcast broadcast, ContentItem playable) {
            // A null playable gives false, and otherwise the ids are compared with equals.
            return playable != null && playable.getId().equals(broadcast.getId());
        }

        private boolean sameTime(Broadcast broadcast, Broadcast playable) {
            return broadcast.getStart() == playable.getStart() && broadcast.getEnd() == playable.getEnd();
        }
    }


    private RecyclerView.ViewHolder setViewHolder(@NonNull ViewGroup parent) {
        // The colours load on the first holder created, and they load again on later holders
        // whenever the configured live colour is 0.
        if (liveProgramColor == 0) {
            LayoutConfig layoutConfig = Components.get(LayoutConfig.class);

            defaultProgramColor = layoutConfig.getEpgDefaultProgramColor();
            liveProgramColor = layoutConfig.getEpgLiveProgramColor();
            playingProgramColor = layoutConfig.getEpgPlayingProgramColor();
        }
        return new ProgramsViewHolder(parent);
    }

    private void onBindData(@NonNull RecyclerView.ViewHolder holder, int position) {
        Broadcast item = getItem(position);
        // The item at position 0 has no predecessor and is not clamped. No-data items skip
        // clamping through the -1.
        long prevItemEnd = -1;
        // The end of the item before is used even when that item is itself a no-data item.
        if (position > 0 && !(item instanceof NoDataBroadcast)) {
            prevItemEnd = getItem(Math.max(0, position - 1)).getEnd();
        }

        ((ProgramsViewHolder) holder).bind(item, prevItemEnd);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return setViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindData(holder, position);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    List<Broadcast> getItemList() {
        return listItems;
    }

    public void setItems(ArrayList<Broadcast> items) {
        // notifyDataSetChanged rebinds every visible holder, which also recomputes its playing and
        // live colours.
        listItems = items;
        notifyDataSetChanged();
    }

    Broadcast getItem(int index) {
        // List.get throws for an index outside 0 to size − 1.
        return listItems.get(index);
    }
}
