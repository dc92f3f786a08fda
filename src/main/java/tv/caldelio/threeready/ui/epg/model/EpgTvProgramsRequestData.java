/*
 * Mutable data holder with public fields and no logic: nothing checks that firstChannelPosition is
 * below lastChannelPosition or that channels matches that span.
 */
package tv.caldelio.threeready.ui.epg.model;

import java.util.List;

import tv.caldelio.threeready.api.tv.model.TvChannel;

/**
 * One broadcast load of the guide: the channel rows it covers (first inclusive, last exclusive),
 * the time window and the channels actually requested. The i-th result belongs to row
 * firstChannelPosition + i.
 */
public class EpgTvProgramsRequestData {
    public int firstChannelPosition;
    public int lastChannelPosition;
    public long startTime;
    public long endTime;
    public List<TvChannel> channels;
    public boolean addDummyForScrolling;
}
