package tv.caldelio.threeready.data.elisa.pvr.response;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.data.elisa.pvr.model.RecordingElisa;

/**
 * Recording event info retrieved from Elisa backend.
 *
 * Response example:
 * <pre><code>
 * {
 *     "Message": "Success",
 *     "ErrorCode": 0,
 *     "Recording": {
 *         "id": "2-105167|15405587039690"
 *         "TitleId": "2-105167",
 *         "Name": "Uutiset A1",
 *         "EventId": "2-105167|1540558702629",
 *         "IsLive": "false",
 *         "ContentType": "Program",
 *         “Events” : {
 *             "totalSearchHit": "1",
 *             "Event": [
 *                 {
 *                     "EndDate": "2018-10-26T18:45:00.000+02:00",
 *                     "StartDate": "2018-10-26T18:40:00.000+02:00",
 *                     "ProgramID": "105167",
 *                     "id": "2-105167|1540558702629",
 *                     "IsLive": "false",
 *                     "Name": "Uutiset A1"
 *                 }
 *             ]
 *         }
 *     }
 * }
 * </code></pre>
 */
public class RecordingResponse {

    /**
     * Maps the single "Recording" object; null when the response omits it.
     */
    @Flatten("Recording")
    private RecordingElisa recording;

    public RecordingElisa getRecording() {
        return recording;
    }
}
