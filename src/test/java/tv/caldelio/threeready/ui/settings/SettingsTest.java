package tv.caldelio.threeready.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import tv.caldelio.threeready.BackendRule;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.drm.model.DrmDeviceInformation;
import tv.caldelio.threeready.api.generic.helper.LocaleUtils;
import tv.caldelio.threeready.api.generic.sharedpref.SharedPreferencesHandler;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.start.Start;
import tv.caldelio.threeready.ui.elisa.MainActivityElisa;

/**
 * Every settings page opens from the account menu and does its action, on the shared preferences
 * or against the backend (PIN, devices, streams, recording quota).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final BackendRule backend = new BackendRule();
    private ActivityController<MainActivityElisa> controller;

    @Test
    public void settingsPagesChangePreferencesAndAccountAtTheBackend() throws Exception {
        controller = Start.launch();
        Start.signIn("user", "pass");
        Start.runFor(2000);
        SharedPreferencesHandler prefs = Components.get(SharedPreferencesHandler.class);
        String device = Components.get(DrmDeviceInformation.class).getDeviceId();
        // Two more devices of the user, one of them playing.
        backend.call("POST", "/api/drm/devices/register", "{\"uuid\":\"tablet-b\",\"friendly_name\":\"Tablet B\",\"os_type\":\"Android\"}");
        backend.call("POST", "/api/drm/devices/register", "{\"uuid\":\"tv-c\",\"friendly_name\":\"Living room TV\",\"os_type\":\"Linux\"}");
        backend.call("POST", "/api/drm/heartbeat/v2", "{\"uuid\":\"tv-c\"}");

        Start.tap("user");
        Start.tap("More");
        Start.runFor(1000);

        // Languages: menu language reloads the translations; audio and subtitles are kept in the preferences.
        open("Language");
        open("Menu language");
        Start.tap("Finnish");
        Start.runFor(3000);
        Start.find("Etusivu");
        Start.tap("englanti");
        Start.runFor(3000);
        Start.find("Home");
        back();
        open("Audio language");
        Start.tap("Swedish");
        Start.runFor(500);
        assertEquals("sv", LocaleUtils.getPreferredAudioLanguage());
        back();
        open("Subtitles language");
        boolean subtitles = prefs.isSubtitlesEnabled().blockingGet();
        Start.tap("settings_switch_button");
        Start.runFor(500);
        assertNotEquals(subtitles, prefs.isSubtitlesEnabled().blockingGet());
        back();
        back();

        // PIN: the current PIN is checked, then the new one is entered twice and changed at the backend.
        // When the PIN changes elsewhere meanwhile, the change fails and the error tells so.
        open("PIN");
        open("Change purchase PIN");
        typePins("1234");
        assertEquals(200, backend.call("PUT", "/api/pin/ADMIN", "{\"old_pin\":\"1234\",\"new_pin\":\"5678\"}").code);
        typePins("4321", "4321");
        Translator translator = Components.get(Translator.class);
        Start.waitFor(translator.get("ERR_GENERIC_BODY"), 5000);
        // Dismissing the error leaves the page, as it does for every error of the app.
        Start.tap(translator.get("DISMISS_BUTTON"));
        Start.runFor(500);
        open("PIN");
        open("Change purchase PIN");
        typePins("5678", "4321", "4321");
        assertEquals(200, backend.call("POST", "/api/pin/ADMIN", "4321").code);
        open("Forgot your PIN?");
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getDataString().endsWith("/pin-reset"));
        back();

        open("Autoplay");
        boolean autoplay = prefs.getAllowAutoPlay().blockingGet();
        Start.tap("settings_switch_button");
        Start.runFor(500);
        assertNotEquals(autoplay, prefs.getAllowAutoPlay().blockingGet());
        back();

        // Recording options show the quota from the backend.
        open("Recordings");
        TextView total = (TextView) Start.find("recording_total_time");
        for (int i = 0; i < 25 && !total.getText().toString().contains("100"); i++) {
            Start.runFor(200);
        }
        assertTrue(total.getText().toString(), total.getText().toString().contains("100"));
        back();

        // Registered devices: an idle device is signed out at the backend.
        open("Device management");
        Start.tap("Tablet B (Android)");
        Start.runFor(500);
        Start.tap("Sign out device");
        Start.runFor(1500);
        assertFalse(backend.call("GET", "/api/drm/devices", null).body.contains("tablet-b"));
        back();

        // Concurrent streams: this device takes the stream over from the playing one.
        open("Manage streams");
        Start.tap("Living room TV (Linux)");
        Start.runFor(500);
        Start.tap("Take over");
        Start.runFor(2500);
        String devices = backend.call("GET", "/api/drm/devices", null).body;
        assertTrue(devices, devices.matches(".*\"uuid\":\"tv-c\"[^}]*\"is_streaming\":false.*"));
        assertTrue(devices, devices.matches(".*\"uuid\":\"" + device + "\"[^}]*\"is_streaming\":true.*"));

        open("Account");
        Start.find("user@example.test");
        back();

        open("About");
        open("Licences");
        assertEquals(OssLicensesMenuActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        back();
    }

    /** Types each PIN digit by digit into the PIN dialog. */
    private static void typePins(String... pins) throws InterruptedException {
        for (String digits : pins) {
            for (char digit : digits.toCharArray()) {
                Start.type(String.valueOf(digit));
            }
            Start.runFor(1000);
        }
    }

    /** Taps a row of the settings list, scrolled into view as a person does. */
    private void open(String title) throws Exception {
        for (View view : Start.visibleViews()) {
            if (view instanceof RecyclerView && "settings_list".equals(Start.idName(view))) {
                RecyclerView list = (RecyclerView) view;
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    list.scrollToPosition(i);
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                    RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                    TextView text = row == null ? null : row.itemView.findViewById(tv.caldelio.threeready.ui.R.id.settings_title);
                    if (text != null && title.equalsIgnoreCase(text.getText().toString())) {
                        row.itemView.performClick();
                        Start.runFor(1000);
                        return;
                    }
                }
            }
        }
        Start.tap(title);
        Start.runFor(1000);
    }

    private void back() throws InterruptedException {
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        Start.runFor(800);
    }
}
