package tv.caldelio.threeready.ui.epg.listener;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

/**
 * Abstract touch listener class
 */
public abstract class ViewOnTouchListener implements View.OnTouchListener {

    private Point point;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only DOWN and UP are handled; moves in between are ignored, and just the start and end
        // points are compared.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /*
                Set the initial point, so we cancel the on touch
                if the user slightly moved the fingers when he was at the
                pressed button.
                 */
                point = new Point((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // check for initial point and point square
                if (point != null
                        && Math.abs(point.x - event.getX()) < 10.0F
                        && Math.abs(point.y - event.getY()) < 10.0F) {
                    return onItemClick(v);
                }
        }

        return false;
    }

    public abstract boolean onItemClick(View v);

}
