/*
 * Turns a list of home category entries into the generic content item models, picking a TV or VOD
 * series, episode or movie class for each entry from its flags. While converting, any title entry
 * with a positive bookmark position also has that bookmark saved through the user account handler,
 * so the call has a side effect beyond its return value.
 */
package tv.caldelio.threeready.data.elisa.helper;

import java.util.ArrayList;
import java.util.List;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.generic.contract.playback.PlaybackType;
import tv.caldelio.threeready.api.generic.model.ContentItem;
import tv.caldelio.threeready.api.user.account.UserAccountHandler;
import tv.caldelio.threeready.data.elisa.generic.model.ElisaBookmark;
import tv.caldelio.threeready.data.elisa.home.model.CategoryContent;
import tv.caldelio.threeready.data.elisa.home.model.SeriesContent;
import tv.caldelio.threeready.data.elisa.home.model.TitleContent;
import tv.caldelio.threeready.data.elisa.tv.model.TvEpisodeElisa;
import tv.caldelio.threeready.data.elisa.tv.model.TvMovieElisa;
import tv.caldelio.threeready.data.elisa.tv.model.TvSeriesElisa;
import tv.caldelio.threeready.data.elisa.vod.model.VodEpisodeElisa;
import tv.caldelio.threeready.data.elisa.vod.model.VodMovieElisa;
import tv.caldelio.threeready.data.elisa.vod.model.VodSeriesElisa;

/**
 * Helper to convert from home response to base content items.
 */
public class ContentItemConverter {

    /**
     * Convert category contents to content items.
     * Bookmarks found on title contents are persisted.
     *
     * @param contentList The content which need to be converted to a ContentItem objects
     * @return list of converted ContentItems
     */
    public static List<ContentItem> getContentItems(List<? extends CategoryContent> contentList) {
        List<ContentItem> list = new ArrayList<>();
        // A null input yields a fresh empty list rather than null, so callers can iterate the
        // result directly.
        if (contentList == null){
            return new ArrayList<>();
        }

        for (CategoryContent content : contentList) {
            if (content instanceof SeriesContent) {
                SeriesContent seriesContent = (SeriesContent) content;
                if (seriesContent.isTvSeries()) {
                    list.add(new TvSeriesElisa(content));
                } else {
                    list.add(new VodSeriesElisa(content));
                }
            } else {
                // Anything that is not SeriesContent is cast to TitleContent, so the list must
                // hold only these two kinds; another subtype would throw ClassCastException here.
                TitleContent titleContent = (TitleContent) content;
                if (titleContent.getBookmarkPosition() > 0) {
                    // When no duration is given it is derived from the broadcast window, e.g.
                    // start 1000 and end 4600 give 3600; a nonzero duration is used as is.
                    long duration = titleContent.getDuration() == 0 ?
                            titleContent.getEnd() - titleContent.getStart() :
                            titleContent.getDuration();

                    UserAccountHandler accountHandler = Components.get(UserAccountHandler.class);
                    ElisaBookmark bookmark = new ElisaBookmark(titleContent.getId(), duration,
                            titleContent.getBookmarkPosition(), titleContent.isBroadcast() ? PlaybackType.ReplayTv : PlaybackType.VodFeature);

                    // Saving is fire and forget: onErrorComplete swallows errors and the loop does
                    // not wait for the save to finish.
                    accountHandler.persistBookmark(bookmark).onErrorComplete().subscribe();
                }

                ContentItem item;
                // Two flags select one of four models: episode plus broadcast gives a TV episode,
                // episode alone a VOD episode, broadcast alone a TV movie, and neither a VOD
                // movie.
                if (titleContent.isEpisode()) {
                    if (titleContent.isBroadcast()) {
                        item = new TvEpisodeElisa(content);
                    } else {
                        item = new VodEpisodeElisa(content);
                    }
                } else {
                    if (titleContent.isBroadcast()) {
                        item = new TvMovieElisa(content);
                    } else {
                        item = new VodMovieElisa(content);
                    }
                }

                list.add(item);
            }
        }

        return list;
    }
}
