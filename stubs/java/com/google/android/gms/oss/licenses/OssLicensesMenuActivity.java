// Replaces the open-source licences screen library (not served by any registry): lists the
// licences of the libraries the build uses, from licenses.txt shipped beside this class.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OssLicensesMenuActivity extends Activity {
    private static final String TAG = "OssLicensesMenuActivity";
    private static final String LICENSES_FILE = "licenses.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Open source licences");
        ListView list = new ListView(this);
        // Tapping a row here opens nothing, whereas the Play services screen opens that library's
        // full licence text on a screen of its own.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, readLicenses()));
        setContentView(list);
    }

    /** One entry per line of the file, "library group<TAB>licence" shown as two lines. */
    private List<String> readLicenses() {
        List<String> entries = new ArrayList<>();
        InputStream stream = OssLicensesMenuActivity.class.getResourceAsStream(LICENSES_FILE);
        if (stream == null) {
            Log.e(TAG, LICENSES_FILE + " is missing");
            return entries;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    entries.add(line.replace('\t', '\n'));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Can't read " + LICENSES_FILE, e);
        }
        return entries;
    }
}
