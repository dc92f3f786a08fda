/*
 * Calls the two resume checks of WatchActionUtils' companion directly, without an activity. Before
 * each test it registers player settings with a 95% "watched" threshold. Each bookmark comes from
 * bookmark(), which sets the item's duration to the one-hour broadcast and its last use to now, so
 * cases differ only in position and playback type.
 */
package tv.caldelio.threeready.ui.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.model.BookmarkImpl;
import tv.caldelio.threeready.data.elisa.config.model.PlayerSettingsElisa;
import tv.caldelio.threeready.data.elisa.helper.FileUtils;

/**
 * The details pages label the watch button "resume" only when the bookmark lies inside the
 * broadcast and before the configured "watched" threshold; while a broadcast airs, a replay position
 * past the live position cannot be resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchActionUtilsTest {

    /**
     * In milliseconds: the broadcast runs from 1,000,000 to 4,600,000, one hour.
     */
    private static final long START = 1_000_000L;
    private static final long END = START + 3_600_000L;

    @Before
    public void setUp() {
        // Registered through the component registry, where the utils read the threshold; the JSON
        // sets only bookmark_threshold.
        Components.registerInstance(FileUtils.getGson().fromJson("{\"bookmark_threshold\":95}", PlayerSettingsElisa.class));
    }

    @Test
    public void resumeOnlyFromAnUnfinishedBookmark() {
        WatchActionUtils.Companion utils = WatchActionUtils.Companion;

        // Position 1,800,000 of 3,600,000 is halfway, inside the broadcast and below the
        // threshold, so resume is offered.
        assertTrue(utils.canResumeFromBookmark(bookmark(1_800_000L, PlaybackType.ReplayTv), START, END, false));
        // 97% watched is past the 95% threshold: the broadcast counts as finished.
        assertFalse(utils.canResumeFromBookmark(bookmark(3_500_000L, PlaybackType.ReplayTv), START, END, false));
        // A bookmark at position zero is not resumable.
        assertFalse(utils.canResumeFromBookmark(bookmark(0L, PlaybackType.ReplayTv), START, END, false));

        // Airing now, live at 10 min: a replay position at 20 min lies in the future.
        BookmarkImpl live = bookmark(600_000L, PlaybackType.LiveTv);
        // The final true marks the broadcast as airing; the live bookmark at 600,000 is the live
        // position.
        assertFalse(utils.canResumeFromBookmarkInTimeshift(live, bookmark(1_200_000L, PlaybackType.ReplayTimeShift), START, END, true));
        // 300,000 lies before the live 600,000, so the replay can resume.
        assertTrue(utils.canResumeFromBookmarkInTimeshift(live, bookmark(300_000L, PlaybackType.ReplayTimeShift), START, END, true));
    }

    private static BookmarkImpl bookmark(long position, PlaybackType type) {
        // The duration is END − START = 3,600,000, and positions are measured against it.
        return new BookmarkImpl("event-1", END - START, position, System.currentTimeMillis(), type);
    }
}
