package tv.caldelio.threeready.ui.generic.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view which scales the image uniformly so that it fills the view
 * without leaving empty space. The image is anchored at the top left corner.
 */
public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context) {
        super(context);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // update the matrix once the view gets laid out
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    /**
     * setFrame runs before onLayout; the matrix is set here so the first frame is already cropped
     * at the new size.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // update the matrix whenever the frame of the view changes
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void init() {
        // the image is transformed by the matrix
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Scales the image to cover the ImageView, anchored at the top left corner.
     */
    private void recomputeImgMatrix() {
        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Drawables without an intrinsic size report -1, which gives a negative scale.
        Matrix matrix = getImageMatrix();

        final float scaleFactor;

        final int dwidth = d.getIntrinsicWidth();
        final int dheight = d.getIntrinsicHeight();

        final int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int vheight = getHeight() - getPaddingTop() - getPaddingBottom();

        // This compares aspect ratios without dividing: a relatively wider image is scaled to the
        // height, otherwise to the width, so the view is always covered.
        if (dwidth * vheight > vwidth * dheight) {
            scaleFactor = (float) vheight / (float) dheight;
        } else {
            scaleFactor = (float) vwidth / (float) dwidth;
        }

        // There is no translation, so the overflow is cropped from the right and bottom and the
        // top left corner stays anchored.
        matrix.setScale(scaleFactor, scaleFactor);

        setImageMatrix(matrix);
    }
}
