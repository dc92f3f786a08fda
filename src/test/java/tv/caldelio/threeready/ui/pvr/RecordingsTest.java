package tv.caldelio.threeready.ui.pvr;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.caldelio.threeready.BackendRule;
import tv.caldelio.threeready.start.Start;

/**
 * Job 9: a program picked in the guide is recorded from its detail page (RecordingButtonManager), the
 * recording is listed on the recordings page (RecordingsFragment, PvrProxyElisa) and is cancelled again.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void programIsRecordedListedAndCancelled() throws Exception {
        Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(3000);

        Start.tap("TV");
        Start.runFor(2000);
        Start.tap("TV guide");
        Start.runFor(4000);

        // The last program shown on the first channel's row has not ended yet.
        ViewGroup row = (ViewGroup) Start.find("horizontal_recycler_view");
        View program = row.getChildAt(row.getChildCount() - 1);
        String title = firstText(program);
        touch(row, program);
        Start.runFor(3000);

        Start.tap("Record");
        Start.runFor(3000);
        View stop = cancelButton();

        Start.tap("Recordings");
        Start.runFor(3000);
        assertTrue(screen(), Start.screen().stream().anyMatch(l -> l.contains(title)));

        Start.tap("TV");
        Start.runFor(2000);
        Start.tap("TV guide");
        Start.runFor(4000);
        row = (ViewGroup) Start.find("horizontal_recycler_view");
        touch(row, row.getChildAt(row.getChildCount() - 1));
        Start.runFor(3000);
        Start.tap(((TextView) cancelButton()).getText().toString());
        Start.runFor(1000);
        Start.tap("Yes");
        Start.runFor(3000);
        Start.find("Record");

        Start.tap("Recordings");
        Start.runFor(3000);
        assertTrue(screen(), Start.screen().stream().noneMatch(l -> l.contains(title)));
    }

    /** The stop (now airing) or cancel (not started) button shown once the program is recorded. */
    private static View cancelButton() {
        for (String text : new String[]{"Stop recording", "Cancel recording"}) {
            try {
                return Start.find(text);
            } catch (IllegalArgumentException e) {
                // try the other one
            }
        }
        throw new AssertionError(screen());
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        ViewGroup group = (ViewGroup) view;
        return firstText(group.getChildAt(0));
    }

    /** A finger tap on a child of a list, as the guide's touch listener receives it. */
    private static void touch(ViewGroup list, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private static String screen() {
        return String.join("\n", Start.screen());
    }
}
