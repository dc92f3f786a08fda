/*
 * Holds the customer's network recording quota. Both totals are read through
 * MinutesToMillisTypeAdapter, and the used amount is derived from them.
 */
package tv.caldelio.threeready.data.elisa.pvr.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import tv.caldelio.threeready.api.pvr.model.RecordingQuota;
import tv.caldelio.threeready.data.elisa.config.adapter.MinutesToMillisTypeAdapter;

/**
 * Elisa specific implementation of the {@link RecordingQuota} interface.
 */
public class RecordingQuotaElisa implements RecordingQuota {

    @SerializedName("NpvrQuota")
    @JsonAdapter(MinutesToMillisTypeAdapter.class)
    long quota;

    @SerializedName("NpvrQuotaRemaining")
    @JsonAdapter(MinutesToMillisTypeAdapter.class)
    long remainingQuota;

    @Override
    public long getQuota() {
        return quota;
    }

    @Override
    public long getUsedQuota() {
        // Derived instead of read from NpvrQuotaUsed. For example, quota 94 and remaining 71 give
        // 23, in whatever unit the adapter produced.
        return quota - remainingQuota;
    }

    @Override
    public long getRemainingQuota() {
        return remainingQuota;
    }

    /**
     * Long.MIN_VALUE is the value returned in place of a real date.
     */
    @Override
    public long getCleanupDate() {
        // No cleanup date is available.
        return Long.MIN_VALUE;
    }
}
