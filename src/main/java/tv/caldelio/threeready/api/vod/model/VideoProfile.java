/*
 * A serializable description of one video encoding that a variant can list.
 */
package tv.caldelio.threeready.api.vod.model;

import java.io.Serializable;

public interface VideoProfile extends Serializable {
    String getEncoding();
}
