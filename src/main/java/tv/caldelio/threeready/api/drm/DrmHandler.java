/*
 * Component contract for the provider DRM's device list: callers watch the registered devices as
 * an Observable, and each change to that list, including the id-based ones, is a Completable that
 * finishes or fails.
 */
package tv.caldelio.threeready.api.drm;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

import tv.caldelio.lib.di.Component;
import tv.caldelio.threeready.api.drm.model.ElisaRegisteredDrmDevicesInfo;

/**
 * API to interact with the provider DRM.
 *
 */
public interface DrmHandler extends Component {

    Observable<ElisaRegisteredDrmDevicesInfo> getRegisteredDevicesObs();

    Completable registerDevice();

    Completable removeAllDevices();

    Completable replaceStreamOfDevice(String id);

    Completable signOutDeviceByID(String id);

}
