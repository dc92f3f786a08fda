package tv.caldelio.threeready.ui.chromecast;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

/**
 * Customized media route controller dialog fragment.
 * It is used to construct the Cast control dialog.
 */
public class ElisaMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        // Supplies the customized dialog in place of the library's default controller dialog.
        return new ElisaMediaRouteControllerDialog(context);
    }
}
