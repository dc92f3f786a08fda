/*
 * A full-screen loading dialog: the configured background colour, a rotating image when the layout
 * has one, and the translated hint text for deleting all recordings.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.generic.view.FontTextView;

/**
 * Loading dialog.
 */
public class LoadingDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loading_dialog, container, false);
        view.setBackgroundColor(Components.get(LayoutConfig.class).getBackgroundColor());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView loadingView = view.findViewById(R.id.loading);
        // The loading image is optional, but the hint text view is used without a null check, so
        // the layout must contain it.
        if (loadingView != null) {
            ViewUtils.rotateImageView(getContext(), loadingView);
        }
        FontTextView hintTextView = view.findViewById(R.id.hint_text);
        hintTextView.setText(Components.get(Translator.class).get("DELETE_ALL_RECORDINGS_HINT"));
    }

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        // A plain Dialog on the activity, using the full-screen theme instead of the base class's
        // default.
        return new Dialog(getActivity(), R.style.FullDialogTheme);
    }
}
