/*
 * A broadcast that also carries the identifier of its recording.
 */
package tv.caldelio.threeready.api.pvr.model;

import tv.caldelio.threeready.api.tv.model.Broadcast;

public interface Recording extends Broadcast {

    String getRecordingId();
}
