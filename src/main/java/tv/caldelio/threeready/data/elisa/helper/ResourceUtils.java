/*
 * Loads a raw Android resource as one string by reading it line by line.
 */
package tv.caldelio.threeready.data.elisa.helper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helper class for reading raw resources.
 *
 */
public class ResourceUtils {
    public static String readRawTextResource(Context context, int rawId) throws IOException {
        BufferedReader reader = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(rawId);

            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder body = new StringBuilder();
            String nextLine;

            // readLine strips line terminators, so lines are joined with no separator: "a\nb"
            // reads as "ab".
            while ((nextLine = reader.readLine()) != null) {
                body.append(nextLine);
            }
            return body.toString();
        } finally {
            // Closing the underlying stream in finally releases the resource even when reading
            // fails.
            FileUtils.closeSafe(inputStream);
        }
    }
}
