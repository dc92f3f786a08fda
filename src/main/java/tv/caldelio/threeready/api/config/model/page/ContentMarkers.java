/*
 * Declares a parcelable lookup that turns content markers into their display details, either one
 * marker at a time or by choosing one entry for a whole collection. The nested TypeFilter enum
 * fixes, for each screen context, the set of MarkerType values allowed there. A caller can test a
 * marker's getType() against getMarkers() before resolving it.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcelable;

import java.util.Collection;
import java.util.EnumSet;

import static tv.caldelio.threeready.api.config.model.page.MarkerType.FREE;
import static tv.caldelio.threeready.api.config.model.page.MarkerType.LIVE;
import static tv.caldelio.threeready.api.config.model.page.MarkerType.NEW;
import static tv.caldelio.threeready.api.config.model.page.MarkerType.NEW_EPISODES;
import static tv.caldelio.threeready.api.config.model.page.MarkerType.NEXT;
import static tv.caldelio.threeready.api.config.model.page.MarkerType.NOW;
import static tv.caldelio.threeready.api.config.model.page.MarkerType.NOW_PLAYING;
import static tv.caldelio.threeready.api.config.model.page.MarkerType.REMAINING_HOURS;
import static tv.caldelio.threeready.api.config.model.page.MarkerType.REMAINING_MIN;
import static tv.caldelio.threeready.api.config.model.page.MarkerType.UPCOMING;

/**
 * Interface which contains the overridden configurations of {@link MarkerType}.
 * Provides access to the details of a {@link MarkerType}.
 */
public interface ContentMarkers extends Parcelable {

    ContentMarkerDetails getContentMarkerDetails(CustomContentMarker customContentMarker);

    /**
     * Returns one details entry for several markers. The rule for choosing belongs to
     * implementations, and ContentMarkerDetails.getPriority is the value each entry exposes for
     * that choice.
     */
    ContentMarkerDetails getHighestPriorityContentMarker(Collection<CustomContentMarker> markers);

    /**
     * Used to filter allowed content markers of a {@link ContentMarkers}.
     */
    enum TypeFilter {
        /**
         * Holds every MarkerType constant, so filtering with it keeps all markers.
         */
        All(EnumSet.allOf(MarkerType.class)),
        Epg(EnumSet.of(NOW, NOW_PLAYING, LIVE, NEXT)),
        Details(EnumSet.of(
                REMAINING_HOURS,
                REMAINING_MIN,
                NOW,
                LIVE,
                FREE,
                NEW,
                UPCOMING)),
        PlayOptions(EnumSet.of(NOW, NOW_PLAYING, LIVE)),
        Player(EnumSet.of(NOW, LIVE, NEW)),
        Gallery(EnumSet.of(LIVE, NOW, FREE, NEW, MarkerType.NEW_EPISODES)),
        Stripe(EnumSet.of(
                REMAINING_HOURS,
                REMAINING_MIN,
                LIVE,
                NOW,
                FREE,
                NEW,
                NEW_EPISODES,
                UPCOMING)),
        MiniEpg(EnumSet.of(LIVE)),
        Rent(EnumSet.of(FREE, NEW))
        ;

        /**
         * Fixed when the enum constants are created; getMarkers returns this same set object to
         * every caller.
         */
        final EnumSet<MarkerType> markers;
        TypeFilter(EnumSet<MarkerType> markers) {
            this.markers = markers;
        }

        public EnumSet<MarkerType> getMarkers() {
            return markers;
        }
    }
}
