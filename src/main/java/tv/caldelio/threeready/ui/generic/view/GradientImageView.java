package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.helper.DeviceUtils;
import tv.caldelio.threeready.ui.generic.helper.ViewUtils;

/**
 * Image view with bottom and left gradients
 */
public class GradientImageView extends RelativeLayout {

    protected ImageView backgroundImage;
    protected ImageView backgroundGradient;
    private ImageView middleGradient;

    public GradientImageView(Context context) {
        super(context);
        initView(context);
    }

    public GradientImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GradientImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        // Clears before the fields are assigned, so on first use clearBackground finds null fields
        // and does nothing.
        View view = inflate(context, R.layout.gradient_image_view, this);
        // Clear background views.
        clearBackground();

        // Find the image views.
        backgroundImage = view.findViewById(R.id.background_image);
        if (DeviceUtils.isPhone(context)) {
            // On phones the image gets a fixed height from resources instead of the layout's
            // value.
            backgroundImage.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.branding_image_height);
        }
        backgroundGradient = view.findViewById(R.id.image_gradient_bottom);
        middleGradient = view.findViewById(R.id.image_gradient_left);

        // Background color used as gradient tint.
        int bgColor = Components.get(LayoutConfig.class).getBackgroundColor();

        // Apply the gradient tint.
        ViewUtils.loadImageWithTint(backgroundGradient, R.drawable.gradient_bottom, bgColor);
        // The bottom gradient drawable is loaded into backgroundGradient, so a later
        // addBackgroundImage leaves it in place.
        ViewUtils.loadImageWithTint(middleGradient, R.drawable.gradient_left, bgColor);
    }

    /**
     * Clear the background image and the gradient.
     */
    public void clearBackground() {
        if (backgroundGradient != null) {
            backgroundGradient.setVisibility(GONE);
            backgroundGradient.setBackground(null);
        }

        if (backgroundImage != null) {
            backgroundImage.setVisibility(GONE);
            // Glide is cleared on the application context so the request is released whatever the
            // lifecycle of the view's own context.
            Glide.with(getContext().getApplicationContext()).clear(backgroundImage);
        }
    }

    /**
     * Set the background image
     * @param imageUrl url of the image which needs to be loaded
     */
    public void addBackgroundImage(String imageUrl) {
        if (backgroundImage != null) {
            ViewUtils.loadImage(imageUrl, backgroundImage);
        }
    }

    /**
     * Show/Hide the bottom gradient image
     */
    public void addBackgroundGradient(boolean show) {
        if (backgroundGradient != null) {
            backgroundGradient.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void addMiddleGradient(boolean show) {
        if (middleGradient != null) {
            middleGradient.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
