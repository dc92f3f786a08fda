package tv.caldelio.threeready.data.elisa.pvr.response;

import java.util.List;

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
 *     "Recordings": {
 *         "totalSearchHit": "2",
 *         "resultCount": "1",
 *         "Recording": [
 *             {
 *                 "id": "2-105167|15405587039690"
 *                 "TitleId": "2-105167",
 *                 "Name": "Uutiset A1",
 *                 "EventId": "2-105167|1540558702629",
 *                 "IsLive": "false",
 *                 "ContentType": "Program",
 *                 “Events” : {
 *                     "totalSearchHit": "1",
 *                     "Event": [
 *                         {
 *                             "EndDate": "2018-10-26T18:45:00.000+02:00",
 *                             "StartDate": "2018-10-26T18:40:00.000+02:00",
 *                             "ProgramID": "105167",
 *                             "id": "2-105167|1540558702629",
 *                             "IsLive": "false",
 *                             "Name": "Uutiset A1"
 *                         }
 *                     ]
 *                 }
 *             }
 *         ]
 *     }
 * }
 * </code></pre>
 */
public class RecordingsResponse {

    /**
     * Holds only the recordings returned in this page, which can be fewer than totalSearchHit (the
     * sample has 1 of 2).
     */
    @Flatten("Recordings::Recording")
    private List<RecordingElisa> recordings;

    /**
     * Count for this page, not the total hit count; 0 when missing.
     */
    @Flatten("Recordings::resultCount")
    private int resultCount;

    /**
     * May be null when the response carries no recordings.
     */
    public List<RecordingElisa> getRecordings() {
        return recordings;
    }

    public int getResultCount() {
        return resultCount;
    }
}
