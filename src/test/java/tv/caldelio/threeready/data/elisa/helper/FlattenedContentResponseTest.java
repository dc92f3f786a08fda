package tv.caldelio.threeready.data.elisa.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.data.elisa.vod.model.VodItemElisa;

/**
 * A backend content item is read by the app's Gson into its model, the @Flatten paths picking the
 * values out of the nested titles and series. Parsing needs no app start-up, so a plain Application
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlattenedContentResponseTest {

    private static final String EPISODE_JSON = "{\"type\":\"episode\",\"Titles\":{\"Title\":["
            + "{\"id\":\"t-100\",\"Name\":\"The Show\",\"EpisodeName\":\"Pilot\",\"Bookmark\":90,"
            + "\"ProductionLocations\":{\"ProductionLocation\":[\"FI\",\"SE\"]},"
            + "\"SeriesCollection\":{\"Series\":[{\"id\":\"season-1\",\"RelationOrdinal\":4,"
            + "\"ParentSeriesCollection\":{\"Series\":[{\"id\":\"series-7\",\"Name\":\"The Show\",\"RelationOrdinal\":2}]}}]}},"
            + "{\"id\":\"t-other\",\"Name\":\"Not read\"}]}}";

    @Test
    public void episodeIsReadFromItsNestedTitle() {
        BaseContentItem item = FileUtils.getGson().fromJson(EPISODE_JSON, BaseContentItem.class);

        assertTrue(item instanceof VodItemElisa);
        VodItemElisa episode = (VodItemElisa) item;
        assertEquals("t-100", episode.getId());
        // The series id found deep in the title makes it an episode, so its episode name is shown.
        assertEquals("Pilot", episode.getTitle());
        assertEquals("series-7", episode.getSeriesId());
        assertEquals("season-1", episode.getSeasonId());
        assertEquals(Integer.valueOf(2), episode.getSeasonNumber());
        assertEquals(Integer.valueOf(4), episode.getEpisodeNumber());
        assertEquals(Arrays.asList("FI", "SE"), episode.getProductionCountries());
        // The field's own adapter still applies at the path: seconds become milliseconds.
        assertEquals(90_000L, episode.getBookmarkPosition());
    }
}
