package castdevice;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a cast device on the local network (replaces the receiver that Google Play services would
 * discover). Under Robolectric there is no device and no discovery: this provider publishes one route that
 * answers the control categories of the selector it is given (the app's cast selector), so the app's media
 * route button and route dialogs find a device. It keeps which of its routes the app selected.
 */
public class CastDeviceStandIn extends MediaRouteProvider {
    public static final String ROUTE_ID = "stand-in-cast-device";

    private final List<String> selections = new ArrayList<>();

    public CastDeviceStandIn(@NonNull Context context, @NonNull MediaRouteSelector answers, @NonNull String name) {
        super(context);
        MediaRouteDescriptor.Builder route = new MediaRouteDescriptor.Builder(ROUTE_ID, name)
                .setDescription("Cast device")
                .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setEnabled(true);
        for (String category : answers.getControlCategories()) {
            IntentFilter filter = new IntentFilter();
            filter.addCategory(category);
            route.addControlFilter(filter);
        }
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route.build()).build());
    }

    /** Adds the device to the app's media router, as discovery would. */
    public static CastDeviceStandIn attach(@NonNull Context context, @NonNull MediaRouteSelector answers, @NonNull String name) {
        CastDeviceStandIn device = new CastDeviceStandIn(context, answers, name);
        MediaRouter.getInstance(context).addProvider(device);
        return device;
    }

    /** The route events the app sent to the device: "select" and "unselect", in order. */
    public List<String> selections() {
        return selections;
    }

    @Nullable
    @Override
    public RouteController onCreateRouteController(@NonNull String routeId) {
        if (!ROUTE_ID.equals(routeId)) {
            return null;
        }
        return new RouteController() {
            @Override
            public void onSelect() {
                selections.add("select");
            }

            @Override
            public void onUnselect(int reason) {
                selections.add("unselect");
            }
        };
    }
}
