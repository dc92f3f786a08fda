/*
 * Subtitle language settings that accept "off" as well as the configured languages. getLanguage
 * answers "off" itself and passes every other key to the parent lookup, with its default fallback.
 * The class has its own CREATOR, so parceled copies keep the subtitle type.
 */
package tv.caldelio.threeready.data.elisa.config.model.language;

import android.os.Parcel;

import java.util.List;

import tv.caldelio.threeready.api.config.model.language.Language;

/**
 * Contains list of available for subtitles language.
 */
public class SubtitleLanguageSettingsElisa extends LanguageSettingsElisa {

    public SubtitleLanguageSettingsElisa(List<Language> languages) {
        super(languages);
    }

    /**
     * Unlike the parent, a null key throws a NullPointerException here, because key is
     * dereferenced first.
     */
    @Override
    public Language getLanguage(String key) {
        // Ignores case, so "OFF" matches too. Each call builds a new entry that has only its name
        // set, so url is null and isDefault is false.
        if (key.equalsIgnoreCase("off")) {
            LanguageElisa subtitleOff = new LanguageElisa();
            subtitleOff.setName("off");
            return subtitleOff;
        }
        return super.getLanguage(key);
    }

    public SubtitleLanguageSettingsElisa(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<SubtitleLanguageSettingsElisa> CREATOR = new Creator<SubtitleLanguageSettingsElisa>() {
        @Override
        public SubtitleLanguageSettingsElisa createFromParcel(Parcel in) {
            return new SubtitleLanguageSettingsElisa(in);
        }

        @Override
        public SubtitleLanguageSettingsElisa[] newArray(int size) {
            return new SubtitleLanguageSettingsElisa[size];
        }
    };
}
