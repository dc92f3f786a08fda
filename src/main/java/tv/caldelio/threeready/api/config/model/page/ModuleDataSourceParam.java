/*
 * Empty parcelable type that ModuleDataSourceConfig uses to key and store parameters.
 */
package tv.caldelio.threeready.api.config.model.page;

import android.os.Parcelable;

public interface ModuleDataSourceParam extends Parcelable {
}
