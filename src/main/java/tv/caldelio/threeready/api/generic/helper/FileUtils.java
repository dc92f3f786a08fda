/*
 * Helpers for files in the app's internal files directory, plus stream utilities. writeToFile
 * copies an input stream into such a file in 10 KB chunks and always closes the output through
 * closeSafe. closeSafe swallows and logs close failures, and readInputStream drains a stream into
 * a string in caller-sized blocks.
 */
package tv.caldelio.threeready.api.generic.helper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import tv.caldelio.threeready.api.logger.Log;

public class FileUtils {

    private static final String TAG = "tv.caldelio.threeready.api.generic.helper.FileUtils";

    /**
     * Delete a file from the internal storage.
     *
     * @param filename Name of the file.
     * */
    public static boolean deleteFile(String filename, Context context) {
        File file = new File(context.getFilesDir(), filename);
        // Returns false when the file is missing or cannot be deleted, instead of throwing.
        return file.delete();
    }

    /**
     *  Write the inputStream to disk.
     *
     * @param inputStream The input stream which must be persisted.
     * @param filename Name of the file.
     * */
    public static void writeToFile(InputStream inputStream, String filename, Context context) throws IOException {
        File outputFile = new File(context.getFilesDir(), filename);
        // Creates or truncates the file; the input stream is not closed here and stays the
        // caller's to close.
        OutputStream outputStream = new FileOutputStream(outputFile);

        try {
            byte[] buffer = new byte[10 * 1024];
            int length;

            // read returns -1 at end of stream, and only the bytes actually read in each pass are
            // written.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.flush();
        } finally {
           // Runs even when reading or writing throws; a close error is only logged, so the
           // earlier exception is the one that propagates.
           closeSafe(outputStream);
        }
    }

    public static void closeSafe(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ex) {
            // Catches every Exception so that a failing close never escapes to the caller.
            Log.e(TAG, "Failed to close closeable", ex);
        }
    }

    /**
     * Convert an InputStream to String.
     */
    public static String readInputStream(final InputStream is, final int blockSize) throws IOException {
        // Decodes with the platform default charset, and the reader is left open.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        // blockSize is the chunk size for each read and must be at least 1; a negative value
        // throws NegativeArraySizeException.
        final char[] buffer = new char[blockSize];
        final StringBuilder out = new StringBuilder();

        for (;;) {
            int read = reader.read(buffer);

            if (read == -1) {
                break;
            }

            out.append(buffer, 0, read);
        }

        return out.toString();
    }
}
