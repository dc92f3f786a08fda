/*
 * Logging helpers that hex-encode bytes and split long text into log lines of at most 2048
 * characters, plus string constants naming stages and states.
 */
package tv.caldelio.threeready.playback.elisa.drm;

import tv.caldelio.threeready.api.logger.Log;

public class Utils {
    private static final String HEXES = "0123456789ABCDEF";
    static final int chunkSize = 2048;

    static String toHex(byte[] raw) {
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            // Each byte becomes two characters, high nibble first; masking handles negative bytes,
            // so -1 becomes "FF" and 0x3C becomes "3C".
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }

    static void logLong(String TAG, String prefix, String content) {
        String finale = prefix + content;
        int postion = 0;
        // The prefix counts toward the first chunk; a 5000-character message is logged as 2048,
        // 2048 and 904 characters.
        while (postion < finale.length()) {
            Log.d(TAG, finale.substring(postion, Math.min(finale.length(), postion + chunkSize)));
            postion += chunkSize;
        }
    }

    static void logAsLongHex(String TAG, String prefix, byte[] bytes) {
        logLong(TAG, prefix, toHex(bytes));
    }

    public interface Stage {
        String KEY = "Key";
        String LICENSE_REQUEST = "License Request";
        String TOKEN = "Token";
        String PLAYER = "Player";
    }

    public interface State {
        String KO = "KO";
        String OK = "OK";
        String LOADING = "loading";
    }

}
