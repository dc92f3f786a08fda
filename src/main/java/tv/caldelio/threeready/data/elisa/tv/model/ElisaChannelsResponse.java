/*
 * Gson response for a channel list: it flattens the channels from Channels::Channel and the count
 * from Channels::resultCount, which getResultCount reports to the base response.
 */
package tv.caldelio.threeready.data.elisa.tv.model;

import java.util.List;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.data.elisa.retrofit.model.BaseElisaResponse;

public class ElisaChannelsResponse extends BaseElisaResponse {
    @Flatten("Channels::Channel")
    private List<ElisaChannel> channels;

    @Flatten("Channels::resultCount")
    private int resultCount;

    public List<ElisaChannel> getChannels() {
        return channels;
    }

    @Override
    public int getResultCount() {
        return resultCount;
    }
}
