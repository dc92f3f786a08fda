/*
 * Signs in, opens a film from search and runs its order flows against the local backend, which
 * refuses payment until the test calls setPaid(true). buy() goes through the last card of the
 * service selection. enterPin types a PIN digit by digit, then steps the app until something
 * changes compared with what was on screen before typing. The @After step sets payment back to
 * unpaid, so tests do not share that state.
 */
package tv.caldelio.threeready.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import tv.caldelio.threeready.BackendRule;
import tv.caldelio.threeready.start.Start;

/**
 * From the service selection (ServiceSelectionPageFragment), renting (RentOptionPageFragment) and
 * buying (BuyOptionPageFragment) ask for the purchase PIN; each unpaid order is refused and the app shows its
 * error dialog, and only once the test sets the billing stand-in to paid does the purchase go through; a wrong
 * purchase PIN is refused by the backend and asked again. (Subscribing: AccountLimitsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Rule
    public final BackendRule backend = new BackendRule();
    /**
     * This text is matched as shown text, both when it is looked up and when enterPin checks
     * whether the PIN is asked again.
     */
    private static final String WRONG_PIN = "Wrong PIN. Try again.";

    @After
    public void unpay() {
        BackendServer.setPaid(false);
    }

    @Test
    public void unpaidOrdersAreRefusedAWrongPinIsAskedAgainAndAPaidRentalGoesThrough() throws Exception {
        Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(3000);

        // A film that is rented or bought: its order button opens the service selection.
        Start.tap("search");
        Start.runFor(1000);
        Start.type("harbour");
        Start.enter();
        Start.runFor(3000);
        Start.tap("movie_a1_portrait_cover");
        Start.runFor(3000);

        // Rent: rent page, PIN, refused.
        Start.tap("Order");
        Start.runFor(3000);
        Start.tap("3.95 € / 48h");
        Start.runFor(2000);
        Start.tap("Rent HD 3.95 €");
        enterPin("1234");
        assertEquals("Rental failed", text("alert_title"));
        Start.waitFor("OK", 5000);
        Start.tap("OK");
        Start.runFor(1000);
        // Unlike the buy error below, closing the rent error leaves the rent page open, so the
        // page is exited here.
        Start.tap("rent_option_page_exit");
        Start.runFor(2000);

        // Buy: the last card of the service selection, buy page, PIN, refused; closing the error leaves the flow.
        buy("1234");
        // The buy error carries the same title as the rental one.
        assertEquals("Rental failed", text("alert_title"));
        Start.waitFor("OK", 5000);
        Start.tap("OK");
        Start.runFor(2000);

        // Paid: a wrong PIN is refused and asked again, then the same purchase goes through.
        BackendServer.setPaid(true);
        buy("9999");
        Start.find(WRONG_PIN);
        // The PIN is asked again in place, so the right PIN is typed without reopening the order.
        enterPin("1234");
        assertTrue(toastText(), toastText().contains("Purchase completed."));
    }

    private static void buy(String pin) throws InterruptedException {
        Start.tap("Order");
        Start.runFor(3000);
        RecyclerView services = (RecyclerView) Start.find("service_selection_container");
        // Scrolling to the last position, itemCount - 1, lays out the buy card so its price text
        // can be tapped.
        services.scrollToPosition(services.getAdapter().getItemCount() - 1);
        Start.runFor(1000);
        Start.tap("3.95 €");
        Start.runFor(2000);
        Start.tap("Buy HD 12.95 €");
        enterPin(pin);
    }

    /** Types the purchase PIN and runs the app until the answer shows: an error dialog, a toast or the PIN asked again. */
    private static void enterPin(String pin) throws InterruptedException {
        Start.runFor(1500);
        // These snapshots are taken before typing: the loop waits for a new toast, an error dialog
        // or the wrong-PIN text. When 9999 has already been refused, askedAgain is true, so the
        // old wrong-PIN text no longer ends the wait for the next PIN.
        int toasts = ShadowToast.shownToastCount();
        boolean askedAgain = shown(WRONG_PIN);
        for (char digit : pin.toCharArray()) {
            Start.type(String.valueOf(digit));
        }
        // Short steps: a successful purchase starts the player, which is left to its own tests.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts && !shown("alert_title")
                && (askedAgain || !shown(WRONG_PIN)); i++) {
            // At most 100 steps of 100 ms, ten seconds, before returning with whatever is shown.
            Start.runFor(100);
        }
    }

    private static boolean shown(String id) {
        // Start.find throws IllegalArgumentException when nothing matches, which is read as not
        // shown; it is given both ids and texts here.
        try {
            Start.find(id);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String text(String id) {
        return ((TextView) Start.find(id)).getText().toString();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The message is read from the toast's view tree, so a toast without a view fails here.
        assertTrue("no toast", toast != null && toast.getView() != null);
        StringBuilder texts = new StringBuilder();
        collect(toast.getView(), texts);
        return texts.toString().trim();
    }

    private static void collect(View view, StringBuilder into) {
        if (view instanceof TextView) {
            // A space follows each text so neighbouring views stay apart; toastText trims the end.
            into.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
