package tv.caldelio.threeready.ui.generic.helper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.generic.helper.StringUtils;
import tv.caldelio.threeready.api.logger.Log;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.BaseFragment;
import tv.caldelio.threeready.ui.generic.MainActivity;
import tv.caldelio.threeready.ui.generic.Navigator;

public class ViewUtils {
    private static final String TAG = "tv.caldelio.threeready.ui.generic.helper.ViewUtils";

    public static final int INVALID_ID_RESOURCE = -1;
    public static final int INVALID_DIMEN_RESOURCE = -1;
    public static final int TOOLBAR_SCROLL_THRESHOLD = 108;
    private static final String DRAWABLE_TYPE = "drawable";

    @Nullable
    public static Drawable getDrawableById(Context context, String drawableID) {
        Drawable drawableById = null;
        try {
            // getIdentifier returns 0 for an unknown name, and then getDrawable throws; that ends
            // up here and null is returned.
            drawableById = ContextCompat.getDrawable(context, context.getResources().getIdentifier(drawableID, DRAWABLE_TYPE, context.getPackageName()));
        } catch (Exception ex) {
            Log.e(TAG, "Drawable doesn't exist: " + ex, ex);
        }
        return drawableById;
    }

    public static void changeDrawableFillColor(VectorDrawableCompat.VFullPath path, int color) {
        if (path != null) {
            path.setFillColor(color);
        }
    }

    public static void changeDrawableFillColors(VectorChildFinder vector, String prefix, int min, int max, int color) {
        // Both bounds are inclusive, e.g. prefix "p" with 1..3 colors paths p1, p2 and p3; names
        // that are not found are skipped.
        for (int i = min; i <= max; i++) {
            changeDrawableFillColor(vector.findPathByName(prefix + i), color);
        }
    }

    public static void changeDrawableStrokeColor(VectorDrawableCompat.VFullPath path, int color) {
        if (path != null) {
            path.setStrokeColor(color);
        }
    }

    public static void setDrawableWithColor(ImageView iconView, Integer resourceId, int color) {
        if (resourceId == null || iconView == null || iconView.getContext() == null) {
            return;
        }

        Context context = iconView.getContext();
        VectorChildFinder finder = new VectorChildFinder(context, resourceId, iconView);
        List<VectorPath> vectorPaths = VectorPath.Companion.extractVectorPaths(context, resourceId);
        for (VectorPath path : vectorPaths) {
            String pathName = path.getPathName();
            // Unnamed paths can't be looked up by name, so they keep their original colors.
            if (StringUtils.isBlank(pathName)) {
                continue;
            }

            // Only the attributes the path already has are recolored, so a stroke-only path
            // doesn't get a fill.
            if (path.getFillColor() != null) {
                changeDrawableFillColor(finder.findPathByName(pathName), color);
            }

            if (path.getStrokeColor() != null) {
                changeDrawableStrokeColor(finder.findPathByName(pathName), color);
            }
        }
    }

    public static void setDrawableKeepingEvenOdd(ImageView iconView, @DrawableRes int id, int color) {
        Drawable drawable = AppCompatResources.getDrawable(iconView.getContext(), id);
        if (drawable != null) {
            drawable = drawable.mutate();
            // Tinting the drawable instead of recoloring single paths keeps the path data, and so
            // the even-odd fill rule, as it is.
            drawable.setTint(color);
            iconView.setImageDrawable(drawable);
        }
    }

    public static void loadImageWithTint(ImageView imageView, @DrawableRes int drawable, @ColorInt int color) {
        if (imageView == null || imageView.getContext() == null) {
            Log.e(TAG, "Invalid state, ImageView or Context null: " + imageView);
            return;
        }

        Drawable d = AppCompatResources.getDrawable(imageView.getContext(), drawable);
        if (d != null) {
            // SRC_IN keeps the drawable's alpha shape and replaces every visible pixel with the
            // given color.
            d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            imageView.setImageDrawable(d);
        }
    }

    public static void loadImage(String imageResURIString, ImageView imageView) {
        if (TextUtils.isEmpty(imageResURIString)) {
            return;
        }
        Drawable drawableById;
        try {
            // The image is tied to the activity, not to the view, so Glide's request follows the
            // activity's lifecycle; clearOnDetach also drops it when the view is detached.
            MainActivity activity = Components.get(Navigator.class).getActivity();
            Translator translator = Components.getOrNull(Translator.class);
            if (translator != null) {
                // The translated value is what gets loaded, which lets a translation key resolve
                // to a URL or to a drawable name.
                imageResURIString = translator.get(imageResURIString);
            }
            boolean isUrl = URLUtil.isValidUrl(imageResURIString);
            // The view is made visible before the load starts, even when it fails afterwards.
            imageView.setVisibility(View.VISIBLE);

            if (isUrl) {
                Glide.with((Context) activity).asBitmap()
                        .load(imageResURIString)
                        .apply(new RequestOptions()
                                .placeholder(imageView.getDrawable())
                                .dontTransform())
                        .into(imageView)
                        .clearOnDetach();
            } else {
                // A value that isn't a valid URL is taken as a drawable resource name; if no
                // resource is found Glide is given null.
                drawableById = getDrawableById(activity, imageResURIString);
                Glide.with((Context) activity).load(drawableById)
                        .apply(new RequestOptions()
                                .placeholder(imageView.getDrawable())
                                .dontTransform())
                        .into(imageView)
                        .clearOnDetach();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Could not load image: " + imageResURIString + ", message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
    /**
     * Check the bounds of the view, so we can prevent clicks on certain areas.
     *
     * @param context Context to find resources.
     * @param view    View for which we want to check the bounds.
     * @param event   MotionEvent to check the position.
     * @return True if the touch event is inside the bounds of the view.
     */
    public static boolean isInBounds(Context context, View view, MotionEvent event) {
        Rect viewRect = new Rect();

        // A view that is not VISIBLE never counts as hit, even when the point lies inside its last
        // laid-out rect.
        if (view.getVisibility() == View.VISIBLE) {
            view.getHitRect(viewRect);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // on touch down the toolbar area at the bottom is excluded from the bounds
                int menuBarHeight = context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
                // Only ACTION_DOWN drops the toolbar strip, so a gesture can't start over the
                // toolbar but later events of the same gesture still count in that area.
                viewRect.bottom -= menuBarHeight;
            }

            // The hit rect is in the parent's coordinates while getX/getY are relative to the view
            // that got the event, so both must share the same origin for this test to hold.
            return viewRect.contains((int) event.getX(), (int) event.getY());
        }

        return false;
    }

    /**
     * Converts dip to pixel
     *
     * @param dpValue      Dip  value
     * @param context Context
     * @return Pixel value
     */
    @Deprecated
    public static int dpToPx(Context context, float dpValue) {
        float metricsDensity = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating, e.g.
        // 10 dp at density 1.5 gives 15.5 and becomes 15, and 3 dp at 1.5 gives 5.0 and becomes 5.
        return (int) (dpValue * metricsDensity + 0.5f);
    }

    /**
     * Method creates rounded background drawable based
     * on param color with the given corner radius.
     *
     * @param background - color of the rounded background
     * @param radius - radius of the rounded corner.
     * @return Rounded Drawable
     */
    public static GradientDrawable roundedCornerDrawable(@NonNull Context ctx, @ColorInt int background, float radius) {
        return roundedCornerDrawable(ctx, background, Integer.MIN_VALUE, radius);
    }

    /**
     * Method creates rounded background drawable based
     * on param color with the given corner radius.
     *
     * @param background - color of the rounded background
     * @param border - color of the border, Integer.MIN_VALUE for no border.
     * @param radius - radius of the rounded corner.
     * @return Rounded Drawable
     */
    public static GradientDrawable roundedCornerDrawable(@NonNull Context ctx, @ColorInt int background, @ColorInt int border, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Integer.MIN_VALUE serves as the "no border" marker, so the ARGB color 0x80000000 can't
        // be used as a border color.
        if (border != Integer.MIN_VALUE) {
            // Stroke width comes from a dimension resource and is cut to whole pixels.
            gradientDrawable.setStroke((int) ctx.getResources().getDimension(R.dimen.button_border_elisa), border);
        }
        gradientDrawable.setColor(background);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    /**
     * Method returns true if byClass parameter is in the inheritance tree of ofInstance object.
     * @param ofInstance - Object that has to be in the byClass parameter's inheritance tree.
     * @param byClass - Object that has to be within ofInstance object's inheritance tree
     * @return If true then the ofInstance is an instance of byClass parameter
     */
    public static boolean isInstanceOf(Class<?> ofInstance, Class<?> byClass) {

        Class<?> currentClass = ofInstance;

        while (currentClass != null) {
            // Classes are compared by canonical name, not identity, and only superclasses are
            // walked, so an interface given as byClass never matches; getCanonicalName is null for
            // anonymous and local classes, which would throw here.
            if (byClass.getCanonicalName().equals(currentClass.getCanonicalName())) {
                return true;
            }

            currentClass = currentClass.getSuperclass();
        }

        return false;
    }

    /**
     * Trigger reload on all fragments present in the back stack.
     */
    public static void reloadAllFragmentsFromBackStack() {
        // A null stop class means no early stop, so every back stack entry is visited.
        reloadAllFragmentsFromBackStackUntil(null);
    }

    /**
     * Trigger reload fragments from the back stack until a specific fragment is reached.
     * @param finalFragmentClass The class of the fragment until the reloading should be done.
     */
    public static void reloadAllFragmentsFromBackStackUntil(Class<? extends Fragment> finalFragmentClass) {
        FragmentActivity activity = Components.get(Navigator.class).getActivity();
        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // Entries are walked from the newest to the oldest, so the stop fragment and everything
        // above it gets reloaded while older entries are left alone.
        for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
            try {
                String tag = fragmentManager.getBackStackEntryAt(i).getName();
                // Fragments are found by the back stack entry name, so this only reaches fragments
                // whose tag matches the name they were pushed under; null otherwise.
                Fragment fragment = fragmentManager.findFragmentByTag(tag);

                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).reloadFragmentOnDemand();
                }

                // The stop fragment is reloaded itself before the walk ends; with a null class
                // every entry is reloaded.
                if (finalFragmentClass != null && finalFragmentClass.isInstance(fragment)) {
                    Log.d(TAG, "Reloading stopped at fragment [" + fragment + "]");
                    return;
                }
            } catch (Exception e) {
                // Ignored, continue with the next back stack entry.
            }
        }

        Log.d(TAG, "Reloaded all fragments");
    }

    // Loading spinner animation
    public static void rotateImageView(Context context, ImageView view) {
        if (context == null) {
            return;
        }

        // 3600 degrees over 8000 ms is ten turns per cycle, 450 degrees per second; pivoting at
        // 0.5/0.5 of its own size keeps the spinner centred while it turns.
        RotateAnimation rotate = new RotateAnimation(0f, 3600f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setDuration(8000);

        Drawable spinner;
        // If the tinted spinner can't be loaded, the compat drawable is shown untinted; the
        // spinner color is only applied on the first path.
        try {
            spinner = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_spinner, null);
            spinner.setTint(Components.get(LayoutConfig.class).getSpinnerColor());
        } catch (Resources.NotFoundException ex) {
            spinner = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_spinner_compat, null);
        }

        view.setImageDrawable(spinner);
        view.setAnimation(rotate);
    }

    public static AnimationSet getFadeInAnimation(long duration) {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(duration);
        // false means each child keeps its own interpolator instead of a shared one.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        return animation;
    }

    public static AnimationSet getFadeOutAnimation(long duration) {
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(duration);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeOut);
        return animation;
    }

    /**
     * Executes the provided runnable when the animation ends.
     * @param animation the animation on which we attach the listener
     * @param doOnEnd the runnable which needs to be executed when the animation is done
     */
    public static void doOnAnimationEnd(AnimationSet animation, Runnable doOnEnd) {
        // This replaces any listener already set on the animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // Exceptions from the end action are swallowed so they can't break the
                    // animation callback.
                    doOnEnd.run();
                } catch (Exception ex) {
                    // Do nothing.
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private static void runOnUiThread(Runnable runnable) {
        MainActivity context = Components.get(Navigator.class).getActivity();
        // Throws if no activity is registered in the navigator yet.
        context.runOnUiThread(runnable);
    }

    /**
     * Start a value animator to change the width of a view.
     */
    public static void widthValueAnimator(final View view, int fromValue, int toValue, long duration) {
        // Posting to the UI thread lets callers start the animation from any thread, since
        // ValueAnimator and layout changes need a looper thread.
        runOnUiThread(() -> {
            ValueAnimator expandAnim = ValueAnimator.ofInt(fromValue, toValue);
            expandAnim.addUpdateListener(valueAnimator -> {
                int animValue = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Setting the layout params again asks for a new layout at each frame.
                layoutParams.width = animValue;
                view.setLayoutParams(layoutParams);
            });
            expandAnim.setDuration(duration);
            expandAnim.start();
        });
    }

    /**
     * Start a value animator to change the height of a view.
     */
    public static void heightValueAnimator(final View view, int fromValue, int toValue, long duration, Function1<Integer, Void> onAnimationUpdate) {
        runOnUiThread(() -> {
            ValueAnimator expandAnim = ValueAnimator.ofInt(fromValue, toValue);
            expandAnim.addUpdateListener(valueAnimator -> {
                int animValue = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = animValue;
                view.setLayoutParams(layoutParams);

                if (onAnimationUpdate != null) {
                    // Called after the new height is set, with that same height.
                    onAnimationUpdate.invoke(animValue);
                }
            });
            expandAnim.setDuration(duration);
            expandAnim.start();
        });
    }

    /**
     * Start a value animator to change the vertical position of a view.
     */
    public static void verticalPositionValueAnimator(final View view, int toValue, long duration) {
        // Unlike the width and height animators this one isn't posted, so it must be called on the
        // UI thread; the start value is cut to whole pixels.
        ValueAnimator expandAnim = ValueAnimator.ofInt((int) view.getY(), toValue);
        expandAnim.addUpdateListener(animation -> view.setY((int) animation.getAnimatedValue()));
        expandAnim.setDuration(duration);
        expandAnim.start();
    }

    /**
     * Moves a specific view to the given x and y coordinates.
     *
     * @param v        view to move
     * @param targetX  target x position
     * @param targetY  target y position
     * @param duration duration
     */
    public static void translationAnimation(View v, float targetX, float targetY, long duration) {
        runOnUiThread(() -> {
            // A zero or negative duration moves the view at once without animating.
            if (duration > 0) {
                v.animate()
                        .translationX(targetX)
                        .translationY(targetY)
                        .setDuration(duration)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            } else {
                v.setTranslationX(targetX);
                v.setTranslationY(targetY);
            }
        });
    }

    public static Drawable getRoundedBackground(int color, int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, color});
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    public static Drawable getCircleBackground(int color) {
        ShapeDrawable circleBackground = new ShapeDrawable(new OvalShape());
        circleBackground.getPaint().setColor(color);
        return circleBackground;
    }

    /**
     * Create StateList for button backgrounds.
     * @param context - Context
     * @return StateListDrawable that specifies the
     * visual of TextButtons in different states (pressed, enabled, default).
     */
    public static Drawable createFontBrandingColorStateList(@NonNull Context context, LayoutConfig layoutConfig) {
        int[] enabled = new int[] { android.R.attr.state_enabled };
        int[] pressed = new int[] { android.R.attr.state_pressed };
        int[] def = new int[] { };
        int cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.rounded_button_radius_elisa);

        StateListDrawable stateList = new StateListDrawable();
        // The pressed state must come before enabled since the first matching state wins; a
        // pressed view is also enabled.
        stateList.addState(pressed, ViewUtils.roundedCornerDrawable(context, layoutConfig.getPlaceholderColor(), cornerRadius));
        stateList.addState(enabled, ViewUtils.roundedCornerDrawable(context, layoutConfig.getButtonBackgroundColor(), cornerRadius));
        // The empty state set matches anything, so it must be added last.
        stateList.addState(def, ViewUtils.roundedCornerDrawable(context, layoutConfig.getPlaceholderColor(), cornerRadius));

        return stateList;
    }

    /**
     * Determines if the view has been laid down on the screen,
     * based on its width and height.
     *
     * @param view the provided view to determine if it's laid down on the screen
     * @return true if the view has been laid down on the screen else false
     */
    public static boolean isViewLaidDown(@NonNull View view) {
        // A view with zero width or zero height is counted as not laid out, even after a layout
        // pass.
        return view.getWidth() != 0 && view.getHeight() != 0;
    }

    /**
     * Safely removes OnGlobal layout listener from a view
     * and first checks if view tree observer is not dead
     * @param view - the view from whose view tree observer the listener is removed.
     * @param listener - to be removed from the view tree observer.
     */
    public static void safeRemoveOnGlobalLayout(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view == null) return;
        if (listener == null) return;

        ViewTreeObserver observer = view.getViewTreeObserver();

        // A dead observer throws on removal, so the listener is only removed from one that is
        // still alive.
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * A method that animates the background color of a view,
     * @param view the view on which the animation is executed
     * @param fromColor the color from which the view background is transitioning
     * @param toColor the color to which the view background is transitioning
     * @param isReversed in the case that the transition runs from the color defined in toColor to the color defined in fromColor
     * @param transitionDuration the transition duration expressed in milliseconds
     */
    public static void animateBackgroundColor(View view, int fromColor, int toColor, boolean isReversed, int transitionDuration) {
        Drawable drawable = view.getBackground();
        final TransitionDrawable transitionDrawable;
        // An existing TransitionDrawable is reused and its own colors are kept, so fromColor and
        // toColor only matter the first time.
        if (drawable instanceof TransitionDrawable) {
            transitionDrawable = (TransitionDrawable) drawable;
        } else {
            List<Drawable> drawables = new ArrayList<>();
            drawables.add(new ColorDrawable(fromColor));
            drawables.add(new ColorDrawable(toColor));
            transitionDrawable = new TransitionDrawable(drawables.toArray(new ColorDrawable[0]));
            view.setBackground(transitionDrawable);
        }
        if (isReversed) {
            // reverseTransition goes back toward the first layer, the color set as fromColor when
            // this drawable was built.
            transitionDrawable.reverseTransition(transitionDuration);
        } else {
            transitionDrawable.startTransition(transitionDuration);
        }
    }
}
