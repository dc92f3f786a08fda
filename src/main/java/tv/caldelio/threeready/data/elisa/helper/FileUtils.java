/*
 * Reads and writes JSON and text files in the app's assets and cache directory, parsing JSON
 * through one lazily built Gson instance that knows the Elisa model types. The JSON readers pass a
 * reader to that Gson, the text readers go through readInputStream, and the cache writer replaces
 * any existing file before copying. Missing cache files give null rather than an exception.
 */
package tv.caldelio.threeready.data.elisa.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import org.itishka.gsonflatten.FlattenTypeAdapterFactory;

import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.generic.model.BaseContentItem;
import tv.caldelio.threeready.data.elisa.config.model.page.ModuleConfigElisa;
import tv.caldelio.threeready.data.elisa.retrofit.BaseContentItemDeserializerElisa;
import tv.caldelio.threeready.data.elisa.retrofit.InterfaceDeserializer;

/**
 * Helper class for file management.
 *
 */
public class FileUtils extends tv.caldelio.threeready.api.generic.helper.FileUtils {
    private static final int INITIAL_BUFFER_SIZE = 1024;
    private static final String TAG = "tv.caldelio.threeready.data.elisa.helper.FileUtils";

    /**
     * Built on the first getGson call and reused by every later parse.
     */
    private static Gson gson;

    public static Gson getGson() {
        // The abstract BaseContentItem and ModuleConfig types are mapped to their Elisa
        // implementations, and String arrays go through FilterGsonConverter, so a non-array value
        // becomes an empty array; the gson-flatten factory is registered as well.
        if(gson == null) {
            // Register the Elisa specific deserializers.
            gson = new GsonBuilder()
                    .registerTypeAdapter(BaseContentItem.class, new BaseContentItemDeserializerElisa())
                    .registerTypeAdapter(ModuleConfig.class, new InterfaceDeserializer<>(ModuleConfigElisa.class))
                    .registerTypeAdapter(String[].class, new FilterGsonConverter())
                    .registerTypeAdapterFactory(new FlattenTypeAdapterFactory())
                    .create();
        }

        return gson;
    }

    public static <T> T readJsonFromAssets(Context context, String fileName, Class<T> responseType) throws Exception {
        InputStream assetsStream = context.getAssets().open(fileName);
        // Closing the reader also closes the asset stream it wraps.
        try (Reader reader = new InputStreamReader(assetsStream)) {
            return getGson().fromJson(reader, responseType);
        }
    }

    public static <T> T readJsonFromCacheDir(Context context, String fileName, Class<T> responseType) throws Exception {
        File cacheDir = context.getCacheDir();
        // Returns null both when there is no cache directory and when the file is absent, so
        // callers cannot tell the two cases apart.
        if(cacheDir != null) {
            File dest = new File(cacheDir, fileName);
            if (!dest.exists()) {
                return null;
            }

            InputStream assetsStream = new FileInputStream(dest);
            try (Reader reader = new InputStreamReader(assetsStream)) {
                return getGson().fromJson(reader, responseType);
            }
        }

        return null;
    }

    public static String readFromCacheDir(Context context, String fileName) throws Exception {
        File cacheDir = context.getCacheDir();
        if(cacheDir != null) {
            File dest = new File(cacheDir, fileName);
            if (!dest.exists()) {
                return null;
            }

            try (InputStream inputStream = new FileInputStream(dest)) {
                return readInputStream(inputStream);
            }
        }

        return null;
    }

    public static void writeInputStreamToCacheDir(Context context, String fileName, InputStream inputStream) throws IOException {
        File cacheDir = context.getCacheDir();
        // Make sure the directory exists.
        if (!cacheDir.mkdirs() && (!cacheDir.exists() || !cacheDir.isDirectory())) {
            throw new IllegalStateException("Failed to mkdirs for: " + cacheDir);
        }

        // Remove the existing file.
        File dest = new File(cacheDir, fileName);
        // An existing file that cannot be deleted aborts the write with IllegalStateException
        // before anything is copied.
        if (dest.exists() && !dest.delete()) {
            throw new IllegalStateException("Failed to delete existing file: " + dest);
        }

        OutputStream outputStream = new FileOutputStream(dest);

        try {
            // Copies in 1024-byte chunks until read returns -1; only the output stream is closed
            // here, and the input stream stays open for the caller to close.
            byte[] buffer = new byte[INITIAL_BUFFER_SIZE];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } finally {
            FileUtils.closeSafe(outputStream);
        }
    }

    public static String readFileFromAssets(Context context, String fileName) throws Exception {
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            return readInputStream(inputStream);
        }
    }

    public static String readInputStream(InputStream inputStream) throws IOException {
        // InputStreamReader without a charset decodes with the platform default, and the stream is
        // left open; both callers here wrap this call in try-with-resources.
        Reader reader = new BufferedReader(new InputStreamReader(inputStream));
        char[] buffer = new char[INITIAL_BUFFER_SIZE];

        StringBuilder responseStrBuilder = new StringBuilder();
        int charRead;
        while ((charRead = reader.read(buffer)) != -1) {
            responseStrBuilder.append(buffer, 0, charRead);
        }

        return responseStrBuilder.toString();

    }
}
