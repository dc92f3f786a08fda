/*
 * Makes the chooser dialog fragment build the customized ElisaMediaRouteChooserDialog, using the
 * given context, instead of the library's default chooser dialog.
 */
package tv.caldelio.threeready.ui.chromecast;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;

/***
 * Custom media route chooser dialog fragment
 */
public class ElisaMediaRouteChooserDialogFragment extends MediaRouteChooserDialogFragment {

    @Override
    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        return new ElisaMediaRouteChooserDialog(context);
    }
}
