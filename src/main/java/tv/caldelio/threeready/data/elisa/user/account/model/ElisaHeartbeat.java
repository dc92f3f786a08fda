/*
 * Maps a session heartbeat reply from JSON with Gson, holding the interval and the current
 * authentication data; openHeartbeat and repeatHeartbeat in KontoApiService return it. The nested
 * ErrorBody maps an error payload with status, id, error text and a details object that carries a
 * substitute name.
 */
package tv.caldelio.threeready.data.elisa.user.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * Object to hold information about user session heartbeat.
 */
public class ElisaHeartbeat {

    @SerializedName("interval")
    private int interval;

    @SerializedName("authentication_data")
    private String authToken;

    /**
     * Current auth token for the open session.
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * Get the interval of the heartbeat.
     *
     * @return The heartbeat interval.
     */
    public int getInterval() {
        return interval;
    }

    /**
     * Read-only error mapping; each getter returns null for any key absent from the JSON.
     */
    public static class ErrorBody {
        @SerializedName("status")
        private String status;

        @SerializedName("id")
        private String id;

        @SerializedName("error")
        private String error;

        @SerializedName("details")
        private ErrorBodyDetails details;

        public String getStatus() {
            return status;
        }

        public String getId() {
            return id;
        }

        public String getError() {
            return error;
        }

        public ErrorBodyDetails getDetails() {
            return details;
        }

        public static class ErrorBodyDetails {
            @SerializedName("substitute_name")
            private String substituteName;

            public String getSubstituteName() {
                return substituteName;
            }
        }
    }
}
