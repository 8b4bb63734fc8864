/*
 * Turns a URI into a File that the app can read directly. getFile returns the path of a file URI
 * as it is. For any other URI it streams the content resolver's bytes into a copy in the cache
 * directory, named by getFileName. getFileFromUri and fromUri only forward to getFile.
 */
package id.paprika.paprika.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * A file URI gives its own file. Any other URI, such as a FileProvider or gallery content
     * URI, is copied into the cache directory under the name the provider reports.
     */
    public static File getFile(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Wrapping the name in a File and taking getName keeps only its last segment, so the copy
        // goes directly into the cache directory. An existing file with that name is overwritten.
        File file = new File(context.getCacheDir(), new File(getFileName(context, uri)).getName());
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("Cannot open " + uri);
        }
        OutputStream output;
        try {
            // If the output cannot be opened, the input is closed here, because the finally block
            // below has not been reached yet.
            output = new FileOutputStream(file);
        } catch (IOException e) {
            input.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } finally {
            input.close();
            output.close();
        }
        return file;
    }

    public static File getFileFromUri(Context context, Uri uri) throws IOException {
        return getFile(context, uri);
    }

    public static File fromUri(Context context, Uri uri) throws IOException {
        return getFile(context, uri);
    }

    private static String getFileName(Context context, Uri uri) {
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // Falls back to the URI's last path segment when the provider returns no row or no display
        // name.
        return name != null ? name : uri.getLastPathSegment();
    }
}
