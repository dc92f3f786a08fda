/*
 * A full-screen, transparent popup that shows a hints image chosen by app language and device
 * type, one "don't show again" button and a close button. All views are built in the constructor
 * through init, so the popup is ready to show once it is constructed. As a side effect, building
 * it hides the action bar of the navigator's activity. Clicks on the single button go to the
 * caller's listener. The close button dismisses the popup itself and logs a button-click event.
 */
package tv.caldelio.threeready.ui.generic.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.constraintlayout.widget.Constraints;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.devs.vectorchildfinder.VectorChildFinder;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.LocaleUtils;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.adapter.ItemBridgeAdapter;
import tv.caldelio.threeready.ui.generic.button.ActionButtonModel;
import tv.caldelio.threeready.ui.generic.button.ButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.button.VerticalButtonPresenterSelector;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

/**
 * Popup to explain the hints/controls of a player UI.
 *
 * Full screen popup view to show the player hints and a button to dismiss the view.
 */
public class HintsPopup extends PopupWindow {

    private final Context context;
    /**
     * Attached only to the "don't show again" button; the close button handles its own click.
     */
    private final ActionButtonModel.OnButtonClickListener buttonClickListener;

    public HintsPopup(Context context, ActionButtonModel.OnButtonClickListener buttonClickListener) {
        super(context);

        this.context = context;
        this.buttonClickListener = buttonClickListener;

        // A transparent background leaves the inflated view's hints image as the only visible
        // backdrop.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setElevation(2);

        init();
    }

    /**
     * Inflate the PopupWindow view and set the buttons and their listeners in it.
     */
    private void init() {
        Navigator mNavigator = Components.get(Navigator.class);
        // Hides the action bar when the popup is built, not when it is shown.
        DeviceUtils.hideActionBar(mNavigator.getActivity());

        View view = LayoutInflater.from(context).inflate(R.layout.hints_view, null);
        // For example, language "en" on a phone gives "<package>:drawable/hints_en_phone". A
        // drawable must exist for every language and device combination, because getIdentifier
        // returns 0 when the name is unknown and the lookup then fails.
        String resourceId = context.getPackageName() + ":drawable/hints_"
                + LocaleUtils.getApplicationLanguage() + "_"
                + (DeviceUtils.isTablet(context) ? "tablet" : "phone");
        view.setBackground(ContextCompat.getDrawable(context, context.getResources().getIdentifier(resourceId, null, null)));

        ArrayObjectAdapter mButtonsGroup = new ArrayObjectAdapter();

        ActionButtonModel doNotShowAgainButton = new ActionButtonModel.Builder()
                .text(Components.get(Translator.class).get("DONT_SHOW_AGAIN_BUTTON"))
                .trackId("do_not_show_again_button")
                .clickListener(buttonClickListener)
                .build();
        mButtonsGroup.add(doNotShowAgainButton);

        RecyclerView hintsButtons = view.findViewById(R.id.player_hints_button);
        ItemBridgeAdapter buttonAdapter;
        // Tablets use the standard button presenter selector and phones the vertical one.
        if(DeviceUtils.isTablet(context)) {
            buttonAdapter = new ItemBridgeAdapter(mButtonsGroup, new ButtonPresenterSelector(context));
        } else {
            buttonAdapter = new ItemBridgeAdapter(mButtonsGroup, new VerticalButtonPresenterSelector(context));
        }

        // Half the screen width, for example 540 px on a 1080 px wide screen. The value 0 in the
        // constraints below is the parent id, which pins the list to the parent's bottom-start
        // corner with the configured margins.
        Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(
                tv.caldelio.threeready.api.generic.helper.DeviceUtils.getScreenWidth(context) / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.bottomToBottom = 0;
        layoutParams.startToStart = 0;
        layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.player_hints_button_margin_start);
        layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.player_hints_button_margin_bottom);
        hintsButtons.setLayoutParams(layoutParams);

        hintsButtons.setAdapter(buttonAdapter);

        ImageView button = view.findViewById(R.id.close_button);
        // Recolours the path named "icon" in the close drawable to the configured icon colour.
        VectorChildFinder vector = new VectorChildFinder(view.getContext(), R.drawable.ico_close, button);
        ViewUtils.changeDrawableFillColor(vector.findPathByName("icon"), Components.get(LayoutConfig.class).getIconColor());
        button.setOnClickListener(__ -> {
            dismiss();

            // Log event.
            Event event = new Event(ApplicationEvent.ButtonClick);
            event.addDetail(ApplicationDetail.TrackId, "button_close");
            Log.event(event);
        });

        // Both dimensions match the parent, so the popup covers the whole window.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view);
    }
}
