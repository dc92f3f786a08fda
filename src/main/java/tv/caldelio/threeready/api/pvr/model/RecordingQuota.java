package tv.caldelio.threeready.api.pvr.model;

import java.io.Serializable;

public interface RecordingQuota extends Serializable {

    /**
     * @return The used quota in bytes.
     */
    long getUsedQuota();

    /**
     * @return The total space available for the user.
     */
    long getQuota();

    /**
     * @return The remaining space in bytes.
     */
    long getRemainingQuota();

    /**
     * @return When are the recordings cleaned up to fit the available quota.
     */
    long getCleanupDate();

    /**
     * @return Percentage of used recording space.
     * Example return values: 0, 30, 55, 90
     */
    default int getUsedRecordingSpacePercentage() {
        // Integer division runs before Math.round, so the result is truncated: 2999 of 10000 gives
        // 29. A zero quota returns 0 instead of dividing by zero.
        return getQuota() == 0L ? 0 : Math.round(getUsedQuota() * 100L / getQuota());
    }
}
