/*
 * Wraps a list of Language entries and looks them up by name. A failed lookup returns
 * getDefaultLanguage() and never null from this method. The list is parceled as one list and read
 * back with Language's class loader.
 */
package tv.caldelio.threeready.data.elisa.config.model.language;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import tv.caldelio.threeready.api.config.model.language.Language;
import tv.caldelio.threeready.api.config.model.language.LanguageSettings;

/**
 * Contains list of available audio languages.
 */
public class LanguageSettingsElisa implements LanguageSettings, Parcelable {

    protected List<Language> languages;

    public LanguageSettingsElisa(List<Language> languages){
        this.languages = languages;
    }

    @Override
    public List<Language> getLanguages() {
        return languages;
    }

    /**
     * The first entry whose name matches key, ignoring case, wins. For example, key "EN" returns
     * an entry named "en". A null key matches nothing and returns the default. Each entry must
     * have a non-null name, or the comparison throws a NullPointerException.
     */
    @Override
    public Language getLanguage(String key) {
        for (Language lang : languages) {
            if (lang.getName().equalsIgnoreCase(key)) {
                return lang;
            }
        }

        return getDefaultLanguage();
    }

    /**
     * Reads the single list that writeToParcel writes.
     */
    protected LanguageSettingsElisa(Parcel in) {
        languages = in.readArrayList(Language.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(languages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LanguageSettingsElisa> CREATOR = new Creator<LanguageSettingsElisa>() {
        @Override
        public LanguageSettingsElisa createFromParcel(Parcel in) {
            return new LanguageSettingsElisa(in);
        }

        @Override
        public LanguageSettingsElisa[] newArray(int size) {
            return new LanguageSettingsElisa[size];
        }
    };
}
