package tv.caldelio.threeready.app;

import android.app.Application;

/**
 * Application base class for build type specific initialization.
 */
public class BuildTypeApplication extends Application {
}
