/*
 * Turns audio and subtitle MediaTrackInfo entries into the label and styling of one dropdown row.
 * getText picks a translated label. Placeholder entries (blank index, none, off) get fixed texts.
 * Real tracks get their translated language plus suffixes for role and channel count.
 * onBindViewHolder lets the base adapter bind the row, then dims unselected rows, sets the check
 * mark of the selected one, highlights it on tablets and greys out the row whose text matches the
 * "none" label; layoutId, selectedItemPos and the holder's text and checkMark views come from the
 * base class.
 */
package tv.caldelio.threeready.ui.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.playback.generic.model.MediaTrackInfo;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.epg.adapter.DropDownAdapter;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;

public class PlayerAudioSubtitleDropDownAdapter extends DropDownAdapter<MediaTrackInfo> {
    /**
     * Label value that, when the translator returns it for a track, is swapped for the translated
     * "undefined language" text.
     */
    private static final String LANGUAGE_UNDEFINED = "und";

    /**
     * isCheckable goes unchanged to the base adapter; AudioAndSubtitleOptions passes false only
     * for the lone "no subtitles" row.
     */
    public PlayerAudioSubtitleDropDownAdapter(boolean isCheckable) {
        super(R.layout.player_options_dropdown_item, isCheckable);
    }

    @Override
    protected String getText(MediaTrackInfo item) {
        Translator translator = Components.get(Translator.class);

        // A blank index falls through to the final "subtitles off" label. The none check runs
        // before the off check, so an item reporting both gets the none label.
        if (!StringUtils.isBlank(item.getIndex())) {
            if (item.isNone()) {
                return translator.get("SUBTITLES_NONE");
            } else if (item.isOff()) {
                return translator.get("SCREEN_AUDIO_SUBTITLES_SUBTITLES_OFF");
            } else {
                // The key is built from the upper-cased language, e.g. "de" gives "LANGUAGE_DE"; a
                // null language yields the key "LANGUAGE_null".
                String langKey = "LANGUAGE_" + (item.getLanguage() != null ? item.getLanguage().toUpperCase() : null);
                String translatedLanguage = translator.get(langKey, item.getLanguage());

                // The label is replaced only when it equals "und" exactly.
                if (LANGUAGE_UNDEFINED.equals(translatedLanguage)) {
                    translatedLanguage = Components.get(Translator.class).get("SETTINGS_LANGUAGE_UND");
                }

                StringBuilder text = new StringBuilder(translatedLanguage);

                // Suffixes are appended in a fixed order, each prefixed by " - ": role first, then
                // channel count. Example: a "commentary" track with 6 channels reads "<language> -
                // <accessibility text> - <Dolby Digital Plus text>".
                if ("commentary".equals(item.getRole())) {
                    text.append(" - ").append(translator.get("SCREEN_AUDIO_ACCESSIBILITY"));
                }
                if ("caption".equals(item.getRole())) {
                    text.append(" - ").append(translator.get("SCREEN_HARD_OF_HEARING"));
                }
                // Only channel counts of exactly 2 and 6 add a suffix; any other count, such as 1
                // or 8, adds none.
                if (item.getChannelCount() == 2) {
                    text.append(" - ").append(translator.get("SCREEN_AUDIO_DOLBY_DIGITAL"));
                }
                if (item.getChannelCount() == 6) {
                    text.append(" - ").append(translator.get("SCREEN_AUDIO_DOLBY_DIGITAL_PLUS"));
                }
                return text.toString();
            }
        }
        return translator.get("SCREEN_AUDIO_SUBTITLES_SUBTITLES_OFF");
    }

    @Override
    protected int getTextId() {
        return R.id.item_title;
    }

    /**
     * Wraps the inflated row in an anonymous holder that finds its title view through this
     * adapter's getTextId, so the holder and getText use the same view id. Inflating with
     * attachToRoot false leaves attaching to the RecyclerView.
     */
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new CategoryViewHolder(view) {
            @Override
            protected int getTextLayoutId() {
                return PlayerAudioSubtitleDropDownAdapter.this.getTextId();
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after the base bind, so these settings override it: the selected row is fully
        // opaque, the others are drawn at 70% alpha.
        holder.text.setAlpha(selectedItemPos == position ? 1.0f : 0.7f);
        holder.checkMark.setSelected(selectedItemPos == position);

        Context context = holder.itemView.getContext();
        // The highlight background is applied only on tablets and only to the selected position.
        if (DeviceUtils.isTablet(context) && selectedItemPos == position) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.dropdown_list_item_highlight));
        }

        Translator translator = Components.get(Translator.class);
        // Compares the bound label with the translated none text, so the placeholder row shown
        // when there are no subtitles is drawn in the disabled colour.
        if (holder.text.getText().equals(translator.get("SUBTITLES_NONE"))) {
            holder.text.setTextColor(ContextCompat.getColor(context,
                    R.color.dropdown_text_disabled_color));
        }
    }
}
