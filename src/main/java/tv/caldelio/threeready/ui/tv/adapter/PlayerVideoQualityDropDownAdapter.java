/*
 * Supplies labels for video quality rows. The Auto entry gets a translated label, a track with a
 * non-blank index shows its formatted quality info, and anything else gets an empty string.
 * Binding only adjusts row alpha so the selected row stands out. Unlike the audio adapter, it uses
 * the base constructor without a checkable flag.
 */
package tv.caldelio.threeready.ui.tv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.playback.generic.model.MediaTrackInfo;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.adapter.DropDownAdapter;

/**
 * Adapter for the MediaTrackInfo model. Updates the view for a dropdown list item.
 *
 */

public class PlayerVideoQualityDropDownAdapter extends DropDownAdapter<MediaTrackInfo> {


    public PlayerVideoQualityDropDownAdapter() {
        super(R.layout.player_options_dropdown_item);
    }

    @Override
    protected String getText(MediaTrackInfo item) {


        // isAuto is checked first, so the Auto entry is labelled even if its index is blank.
        if (item.isAuto()) {
            return  Components.get(Translator.class).get("SCREEN_PLAYER_VIDEO_QUALITY_AUTO");
        } else if (!StringUtils.isBlank(item.getIndex())) {
            return item.getVideoQualityFancyInfo();
        } else {
            return "";
        }
    }

    @Override
    protected int getTextId() {
        return R.id.item_title;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The holder finds its title view by the same R.id.item_title that getTextId returns.
        return new CategoryViewHolder(view) {
            @Override
            protected int getTextLayoutId() {
                return R.id.item_title;
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Applied after the base bind: the selected row is fully opaque, the others are at 70%
        // alpha.
        holder.text.setAlpha(selectedItemPos == position ? 1f : 0.7f);
    }
}
