package tv.caldelio.threeready.data.elisa.retrofit.model;

/**
 * Base class for elisa data response.
 */
public abstract class BaseElisaResponse {

    /**
     * @return The count of items returned in this response.
     */
    public abstract int getResultCount();
}
