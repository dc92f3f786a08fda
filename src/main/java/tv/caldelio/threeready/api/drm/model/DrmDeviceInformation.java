/*
 * Component that exposes a DRM device id and the id of the device to replace.
 */
package tv.caldelio.threeready.api.drm.model;

import tv.caldelio.lib.di.Component;

public interface DrmDeviceInformation extends Component {

    String getDeviceId();

    String getDeviceIdToReplace();

}
