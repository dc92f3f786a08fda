/*
 * Checked signal that a command's execute step outlived its timeout budget.
 */
package tv.caldelio.threeready.playback.generic;

public class ExecuteTimeoutException extends Exception {
    private static final long serialVersionUID = 1143434464715992094L;

    public ExecuteTimeoutException() {
        super();
    }
}
