/*
 * Builds the app's top bar from the action_bar layout and tints its title, count, shadow, back
 * arrow, exit icon and cast button with colors from the injected LayoutConfig. Every constructor
 * runs init to do this wiring. The title, the count and the back arrow all call close(), which
 * asks the activity to go back and then logs a "button_back" click. The exit icon logs
 * "button_close" and pops the fragment back stack down to the nearest listed root screen.
 * toggleState switches between a transparent state with hidden text and a filled state with
 * visible text and shadow.
 */
package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.app.MediaRouteButton;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.logger.Event;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.logger.events.ApplicationDetail;
import tv.caldelio.threeready.api.logger.events.ApplicationEvent;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.Navigator;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;
import tv.caldelio.threeready.ui.home.HomeFragment;
import tv.caldelio.threeready.ui.modular.fragment.ModularNavigationFragment;
import tv.caldelio.threeready.ui.modular.fragment.ModularSubPageFragment;
import tv.caldelio.threeready.ui.pvr.RecordingsFragment;
import tv.caldelio.threeready.ui.search.SearchFragment;

/**
 * Top view of application.
 */
public class ActionBarView extends LinearLayout {
    /**
     * Duration handed to ViewUtils.animateBackgroundColor each time updateBackground changes the
     * fill.
     */
    public static final int TOOLBAR_ANIMATION_DURATION = 200;
    /**
     * Alpha byte put into the top 8 bits of the circle button backgrounds in init; 179 of 255 is
     * about 70% opacity.
     */
    private static final int BUTTON_CIRCLE_BACKGROUND_ALPHA_HEX = 179;

    private TextView text;
    private TextView textElementCount;
    private ImageView exitIcon;

    private View containerView;
    private View shadow;
    /**
     * Last state applied by toggleState; it is read only to skip a repeated true call.
     */
    private boolean isFullState = false;
    /**
     * Tracks the background fill separately so updateBackground animates only on a real change.
     */
    private boolean isFullBackground = false;

    private MediaRouteButton castButton;

    private final LayoutConfig layoutConfig = Components.get(LayoutConfig.class);
    protected final Translator translator = Components.get(Translator.class);
    public ActionBarView(Context context) {
        super(context);
        init();
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The argument is a translation key, and the label shows the Translator's result for it.
     */
    public void setText(String key) {
        text.setText(translator.get(key));
    }

    public void setTotalElements(int count) {
        // A count of zero or less leaves whatever count text was set before.
        if (count > 0) {
            textElementCount.setText(String.valueOf(count));
        }
    }

    public void hideExitIcon() {
        exitIcon.setVisibility(GONE);
    }

    public void hideCastIcon() {
        castButton.setVisibility(GONE);
    }

    public void showText() {
        text.setVisibility(VISIBLE);
        textElementCount.setVisibility(VISIBLE);
    }

    public void toggleState(boolean state) {

        // Only a repeated true returns early; a repeated false call runs again and re-hides the
        // views and resets the status bar.
        if (state == isFullState && state == true) {
            return;
        }

        // INVISIBLE rather than GONE keeps the text's layout space, so the bar does not change
        // size when toggled.
        text.setVisibility(state ? VISIBLE : INVISIBLE);
        textElementCount.setVisibility(state ? VISIBLE : INVISIBLE);

        updateBackground(state);
        shadow.setVisibility(state ? VISIBLE : INVISIBLE);

        // Remove status bar color.
        Navigator navigator = Components.get(Navigator.class);
        // Runs on every call that gets past the guard, whichever state is requested.
        navigator.getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Stored after the work so the guard compares against the previous call.
        isFullState = state;
    }

    private void updateBackground(boolean fillBackground) {
        // Without this check, repeated calls would restart the color animation every time.
        if (fillBackground == isFullBackground) return;

        // The same transparent/background color pair is passed in both directions; only the
        // !fillBackground flag differs between filling and clearing.
        ViewUtils.animateBackgroundColor(this,
                Color.TRANSPARENT,
                Components.get(LayoutConfig.class).getBackgroundColor(),
                !fillBackground,
                TOOLBAR_ANIMATION_DURATION);

        isFullBackground = fillBackground;
    }

    private void init() {
        setOrientation(VERTICAL);
        // Inflating with this as the parent attaches the layout's children to this LinearLayout,
        // so later findViewById calls on rootView and on this view see the same children.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.action_bar, this);
        containerView = rootView.findViewById(R.id.action_bar_container);
        text = rootView.findViewById(R.id.action_bar_text);
        textElementCount = rootView.findViewById(R.id.action_bar_element_count);
        shadow = rootView.findViewById(R.id.action_bar_lower_shadow);

        shadow.setBackgroundColor(layoutConfig.getNavigationBorder());

        text.setTextColor(Components.get(LayoutConfig.class).getFontColor());
        text.setOnClickListener(v -> close());

        textElementCount.setTextColor(Components.get(LayoutConfig.class).getFontColor());
        textElementCount.setOnClickListener(v -> close());

        castButton = findViewById(R.id.cast);
        castButton.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The listener removes itself, so the activity sets up the cast button only on its
                // first attach.
                castButton.removeOnAttachStateChangeListener(this);
                Navigator navigator = Components.get(Navigator.class);
                navigator.getActivity().setUpCastButton(castButton);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        ImageView backIcon = rootView.findViewById(R.id.action_bar_back);
        VectorChildFinder backIconFinder;
        backIconFinder = new VectorChildFinder(getContext(), R.drawable.ico_arrow_left, backIcon);
        // The back arrow is tinted by recoloring the stroke of its "icon" path, while the exit
        // icon below recolors the fill.
        VectorDrawableCompat.VFullPath back = backIconFinder.findPathByName("icon");
        ViewUtils.changeDrawableStrokeColor(back, layoutConfig.getIconColor());
        backIcon.setOnClickListener(v -> close());

        exitIcon = rootView.findViewById(R.id.action_bar_exit);

        // Keeps the background's RGB and swaps in the fixed alpha: for 0xFF123456, masking gives
        // 0x00123456, 179 << 24 gives 0xB3000000, and the result is 0xB3123456.
        int backgroundColor = (BUTTON_CIRCLE_BACKGROUND_ALPHA_HEX << 24) | (Components.get(LayoutConfig.class).getBackgroundColor() & 0x00FFFFFF);

        exitIcon.setBackground(ViewUtils.getCircleBackground(backgroundColor));
        castButton.setBackground(ViewUtils.getCircleBackground(backgroundColor));

        // Only phones get a circle behind the back arrow; the exit and cast buttons always get
        // one.
        if (DeviceUtils.isPhone(getContext())) {
            backIcon.setBackground(ViewUtils.getCircleBackground(backgroundColor));
        }

        VectorChildFinder exitVector = new VectorChildFinder(getContext(), R.drawable.ico_close, exitIcon);
        VectorDrawableCompat.VFullPath path = exitVector.findPathByName("icon");
        ViewUtils.changeDrawableFillColor(path, layoutConfig.getIconColor());
        exitIcon.setOnClickListener(v -> {
            Event<ApplicationEvent, ApplicationDetail> buttonPressEvent = new Event<>(ApplicationEvent.ButtonClick);
            buttonPressEvent.addDetail(ApplicationDetail.TrackId, "button_close");
            Log.event(buttonPressEvent);
            FragmentManager supportFragmentManager = Components.get(Navigator.class).getActivity().getSupportFragmentManager();
            // Walks the back stack from the newest entry down and stops at the first entry named
            // after one of the five listed fragments. For a stack [Home, Detail, Player], the loop
            // checks Player, then Detail, then matches Home and pops back to it. If no entry
            // matches, nothing is popped.
            for (int i = supportFragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
                // Modular Navigation fragment cannot be popped.
                // In other cases the Navigation icon only pops
                // the current modular sub page fragments.
                if (ModularNavigationFragment.class.getCanonicalName().equals(supportFragmentManager.getBackStackEntryAt(i).getName())
                || HomeFragment.class.getCanonicalName().equals(supportFragmentManager.getBackStackEntryAt(i).getName())
                || SearchFragment.class.getCanonicalName().equals(supportFragmentManager.getBackStackEntryAt(i).getName())
                || ModularSubPageFragment.class.getCanonicalName().equals(supportFragmentManager.getBackStackEntryAt(i).getName())
                || RecordingsFragment.class .getCanonicalName().equals(supportFragmentManager.getBackStackEntryAt(i).getName())) {
                    // Flags of 0 leave the matched entry on the stack and remove only the entries
                    // above it.
                    supportFragmentManager.popBackStack(supportFragmentManager.getBackStackEntryAt(i).getName(), 0);
                    break;
                }
            }
        });
    }

    /**
     * Colors the inner container view, not this view, whose own background updateBackground
     * animates.
     */
    public void setContainerBackground(int color) {
        containerView.setBackgroundColor(color);
    }

    private void close() {
        // Goes back first and logs the click afterwards.
        Components.get(Navigator.class).getActivity().onBackPressed();
        Event<ApplicationEvent, ApplicationDetail> buttonPressEvent = new Event<>(ApplicationEvent.ButtonClick);
        buttonPressEvent.addDetail(ApplicationDetail.TrackId, "button_back");
        Log.event(buttonPressEvent);
    }

}
