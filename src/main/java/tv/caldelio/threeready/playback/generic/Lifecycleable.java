/*
 * Create-then-destroy lifecycle, implemented here by the command dispatcher and the control
 * manager.
 */
package tv.caldelio.threeready.playback.generic;

public interface Lifecycleable {
    void onCreate();

    void onDestroy();
}
