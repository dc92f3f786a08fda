package tv.caldelio.threeready.data.elisa.pvr.response;

import org.itishka.gsonflatten.Flatten;

import tv.caldelio.threeready.data.elisa.pvr.model.RecordingQuotaElisa;

/**
 * Recording quota info retrieved from Elisa backend.
 *
 * Response example:
 * <pre><code>
 * {
 *     "Message":"Success",
 *     "ErrorCode":0,
 *     "Customers":{
 *         "totalSearchHit":"1",
 *         "timestamp":"2022-02-09T15:55:50.406+02:00",
 *         "Customer":[
 *             {
 *                 "NpvrQuotaUpdated":"2022-02-09T15:48:21.35+02:00",
 *                 "NpvrQuotaUsed":"23",
 *                 "TotalNpvrQuotaUsed":"23",
 *                 "GroupId":"default",
 *                 "NpvrQuotaRemaining":"71",
 *                 "NpvrQuotaPendingRemoval":"0",
 *                 "id":"customer-id",
 *                 "NpvrQuota":"94",
 *                 "CustomerId":"CUSTOMER0000000000000001"
 *             }
 *         ],
 *         "server":"203.0.113.10"
 *     }
 * }
 * </code></pre>
 */
public class RecordingQuotaResponse {

    /**
     * Only the first customer entry of the response is read; any further customers are dropped.
     */
    @Flatten("Customers::Customer::0")
    private RecordingQuotaElisa quota;

    /**
     * Null when the response has no customer entry.
     */
    public RecordingQuotaElisa getQuota() {
        return quota;
    }
}
