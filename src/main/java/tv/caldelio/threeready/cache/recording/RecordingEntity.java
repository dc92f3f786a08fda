/*
 * A cached broadcast that also implements Recording, adding a recording identifier exposed through
 * a getter.
 */
package tv.caldelio.threeready.cache.recording;

import tv.caldelio.threeready.api.pvr.model.Recording;
import tv.caldelio.threeready.cache.tv.entity.BroadcastEntity;

public class RecordingEntity extends BroadcastEntity implements Recording {

    private String recordingId;

    @Override
    public String getRecordingId() {
        return recordingId;
    }
}
