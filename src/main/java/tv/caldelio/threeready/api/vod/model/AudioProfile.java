/*
 * A serializable audio track description; VodItem collects each track's language into a set.
 */
package tv.caldelio.threeready.api.vod.model;

import java.io.Serializable;

public interface AudioProfile extends Serializable {
    String getLanguage();
}
