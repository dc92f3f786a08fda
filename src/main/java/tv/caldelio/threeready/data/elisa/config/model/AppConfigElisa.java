/*
 * Groups the app-side settings that Gson fills from the config JSON, such as locale, languages,
 * EPG, player, search, PIN, auth and cast. Each nested object lands in its own Elisa model class.
 * The getters return the stored objects directly, some typed as the api interfaces and some as the
 * concrete Elisa classes. To pass between Android components, the whole tree is flattened by
 * writeToParcel and rebuilt by the Parcel constructor. Each nested object delegates to its own
 * Parcelable code, so the write and read sequences must stay aligned field for field.
 */
package tv.caldelio.threeready.data.elisa.config.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import tv.caldelio.threeready.api.config.model.AppConfig;
import tv.caldelio.threeready.api.config.model.ChromeCastConfig;
import tv.caldelio.threeready.api.config.model.language.LanguageSettings;
import tv.caldelio.threeready.api.config.model.local.EpgSettings;
import tv.caldelio.threeready.api.config.model.page.ContentMarkers;
import tv.caldelio.threeready.api.generic.contract.LocaleSettings;
import tv.caldelio.threeready.data.elisa.config.model.language.LanguageSettingsElisa;
import tv.caldelio.threeready.data.elisa.config.model.language.SubtitleLanguageSettingsElisa;
import tv.caldelio.threeready.data.elisa.config.model.local.EpgSettingsElisa;
import tv.caldelio.threeready.data.elisa.config.model.local.LocaleSettingsElisa;
import tv.caldelio.threeready.data.elisa.config.model.page.ContentMarkersElisa;
import tv.caldelio.threeready.data.elisa.retrofit.LanguagesDeserializerElisa;
import tv.caldelio.threeready.data.elisa.retrofit.SubtitleLanguagesDeserializerElisa;

/**
 * Server config of the app (epg,search,player config data).
 */
public class AppConfigElisa implements AppConfig {
    @SerializedName("locale_settings")
    private LocaleSettingsElisa localeSettings;

    /**
     * Gson does not read the languages block by its default reflection.
     * LanguagesDeserializerElisa, named through JsonAdapter, turns that JSON into a
     * LanguageSettingsElisa instead.
     */
    @SerializedName("languages")
    @JsonAdapter(LanguagesDeserializerElisa.class)
    private LanguageSettingsElisa languageSettings;

    @SerializedName("epg_settings")
    private EpgSettingsElisa epgSettings;

    @SerializedName("player_settings")
    private PlayerSettingsElisa playerSettings;

    @SerializedName("search_settings")
    private SearchSettingsElisa searchSettings;

    /**
     * The key must keep the server's spelling, because a corrected spelling would match nothing
     * and leave miscellaneousSettings unset after parsing.
     */
    @SerializedName("miscellanious") // Yes the config api is misspelling this word.
    private MiscellaneousSettingsElisa miscellaneousSettings;

    @SerializedName("content_markers")
    private ContentMarkersElisa contentMarkers;

    /**
     * Kept as a plain string-to-string map, so any product keys the server sends are stored
     * without a dedicated model.
     */
    @SerializedName("product_settings")
    private Map<String, String> productSettings;

    @SerializedName("pin_settings")
    private PinSettingsElisa pinSettings;

    @SerializedName("auth")
    private AuthConfigElisa authConfig;

    @SerializedName("chromecast")
    private ChromeCastConfigElisa chromeCastConfig;

    /**
     * Audio languages reuse the same deserializer and type as the general languages block.
     * Subtitle languages below use their own deserializer and subclass.
     */
    @SerializedName("audio_languages")
    @JsonAdapter(LanguagesDeserializerElisa.class)
    private LanguageSettingsElisa audioLanguages;

    @SerializedName("subtitle_languages")
    @JsonAdapter(SubtitleLanguagesDeserializerElisa.class)
    private SubtitleLanguageSettingsElisa subtitleLanguages;


    @Override
    public LocaleSettings getLocaleSettings() {
        return localeSettings;
    }

    @Override
    public ContentMarkers getContentMarkers() {
        return contentMarkers;
    }

    @Override
    public LanguageSettings getLanguageSettings() {
        return languageSettings;
    }

    @Override
    public EpgSettings getEpgSettings() {
        return epgSettings;
    }

    @Override
    public PlayerSettingsElisa getPlayerSettings() {
        return playerSettings;
    }

    @Override
    public SearchSettingsElisa getSearchSettings() {
        return searchSettings;
    }

    @Override
    public MiscellaneousSettingsElisa getMiscellaneousSettings() {
        return miscellaneousSettings;
    }

    @Override
    public Map<String, String> getProductSettings() {
        return productSettings;
    }

    @Override
    public PinSettingsElisa getPinSettings() {
        return pinSettings;
    }

    @Override
    public AuthConfigElisa getAuthConfig() {
        return authConfig;
    }

    @Override
    public ChromeCastConfig getChromeCastConfig() {
        return chromeCastConfig;
    }

    @Override
    public LanguageSettings getAudioLanguageSettings() {
        return audioLanguages;
    }

    /**
     * Returns the subtitle object typed as its LanguageSettingsElisa supertype, which this
     * assignment requires SubtitleLanguageSettingsElisa to extend.
     */
    @Override
    public LanguageSettingsElisa getSubtitlesLanguageSettings() {
        return subtitleLanguages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel order differs from the field order: content markers come second, language
     * settings fifth, and product settings as a map in eighth place. The Parcel constructor
     * mirrors exactly this order. A null nested object is written as a null marker and reads back
     * as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.localeSettings, flags);
        dest.writeParcelable(this.contentMarkers, flags);
        dest.writeParcelable(this.epgSettings, flags);
        dest.writeParcelable(this.miscellaneousSettings, flags);
        dest.writeParcelable(this.languageSettings, flags);
        dest.writeParcelable(this.searchSettings, flags);
        dest.writeParcelable(this.playerSettings, flags);
        dest.writeMap(this.productSettings);
        dest.writeParcelable(this.pinSettings, flags);
        dest.writeParcelable(this.authConfig, flags);
        dest.writeParcelable(this.chromeCastConfig, flags);
        dest.writeParcelable(this.audioLanguages, flags);
        dest.writeParcelable(this.subtitleLanguages, flags);
    }

    protected AppConfigElisa(Parcel in) {
        this.localeSettings = in.readParcelable(LocaleSettingsElisa.class.getClassLoader());
        this.contentMarkers = in.readParcelable(ContentMarkersElisa.class.getClassLoader());
        this.epgSettings = in.readParcelable(EpgSettingsElisa.class.getClassLoader());
        this.miscellaneousSettings = in.readParcelable(MiscellaneousSettingsElisa.class.getClassLoader());
        this.languageSettings = in.readParcelable(LanguageSettingsElisa.class.getClassLoader());
        this.searchSettings = in.readParcelable(SearchSettingsElisa.class.getClassLoader());
        this.playerSettings = in.readParcelable(PlayerSettingsElisa.class.getClassLoader());
        // readHashMap rebuilds the product settings as a HashMap, whatever Map type Gson produced,
        // using the String class loader for keys and values.
        this.productSettings = in.readHashMap(String.class.getClassLoader());
        this.pinSettings = in.readParcelable(PinSettingsElisa.class.getClassLoader());
        this.authConfig = in.readParcelable(AuthConfigElisa.class.getClassLoader());
        this.chromeCastConfig = in.readParcelable(ChromeCastConfigElisa.class.getClassLoader());
        this.audioLanguages = in.readParcelable(LanguageSettingsElisa.class.getClassLoader());
        // Read last to match the last write. readParcelable restores the object through the
        // creator of the class name it recorded, so the subtitle subclass survives the round trip.
        this.subtitleLanguages = in.readParcelable(SubtitleLanguageSettingsElisa.class.getClassLoader());
    }

    public static final Parcelable.Creator<AppConfigElisa> CREATOR = new Parcelable.Creator<AppConfigElisa>() {
        @Override
        public AppConfigElisa createFromParcel(Parcel source) {
            return new AppConfigElisa(source);
        }

        @Override
        public AppConfigElisa[] newArray(int size) {
            return new AppConfigElisa[size];
        }
    };
}
