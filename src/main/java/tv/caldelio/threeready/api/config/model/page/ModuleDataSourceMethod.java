/*
 * Names the ways a module's data source can fetch content, from channels and broadcasts to
 * searches, recommendations and recordings, and parcels each as its constant name.
 * createFromParcel turns that string back into a constant through byName, so the writing and
 * reading sides must share these names.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcel;
import android.os.Parcelable;

public enum ModuleDataSourceMethod implements Parcelable {
    Channel,
    ChannelByCategory,
    Broadcast,
    NowBroadcast,
    NowNext,
    Category,
    Movie,
    SearchMovies,
    SearchSeries,
    Persons,
    RelatedBroadcast,
    RelatedVodMovie,
    PurchasedTitles,
    SeriesCategory,
    RecommendedSeriesCategory,
    RecommendedMovieCategory,
    FavoriteCategories,
    DynamicSeries,
    DynamicMovies,
    CategoryContent,
    RecordedMovies,
    RecordedEpisodes,
    ScheduledRecordings,
    AllRecordings,
    RecordingQuota;

    /**
     * Case-insensitive scan of values(): "nownext" gives NowNext and "searchmovies" gives
     * SearchMovies; an unknown string or null gives null.
     */
    public static ModuleDataSourceMethod byName(String name) {
        for (ModuleDataSourceMethod method : values()) {
            if (method.name().equalsIgnoreCase(name)) {
                return method;
            }
        }
        return null;
    }

    // Region Parcelable implementation

    public static final Creator<ModuleDataSourceMethod> CREATOR = new Creator<ModuleDataSourceMethod>() {
        @Override
        public ModuleDataSourceMethod createFromParcel(Parcel in) {
            return ModuleDataSourceMethod.byName(in.readString());
        }

        @Override
        public ModuleDataSourceMethod[] newArray(int size) {
            return new ModuleDataSourceMethod[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name());
    }

    // endregion
}
