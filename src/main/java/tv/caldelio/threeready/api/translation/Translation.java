package tv.caldelio.threeready.api.translation;

import java.io.Serializable;

/**
 * Interface for a translation model.
 */
public interface Translation extends Serializable {

    /**
     * Get the translation text identifier.
     */
    String getTerm();

    /**
     * Get the translation text description.
     */
    String getDefinition();
}
