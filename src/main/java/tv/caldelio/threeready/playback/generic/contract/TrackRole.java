/*
 * Holds string constants naming track roles; SOURCE retention drops the annotation from class
 * files, but the constants stay usable.
 */
package tv.caldelio.threeready.playback.generic.contract;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TrackRole {
    String TRACK_ROLE_MAIN = "main";
    String TRACK_ROLE_COMMENTARY = "commentary";
    String TRACK_ROLE_DUB = "dub";
    String TRACK_ROLE_DESCRIPTION = "description";
    String TRACK_ROLE_CAPTION = "caption";
    String TRACK_ROLE_CAPTIONS = "captions";
}
