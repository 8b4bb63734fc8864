/*
 * Creates named JPEG files in the app's external Pictures directory and can wipe that directory,
 * deleting its contents depth-first before the directory itself.
 */
package id.paprika.paprika.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import lombok.SneakyThrows;

public class PictureStorage {

    @SneakyThrows
    public static File createPictureFile(Context context, String identifier) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File file = new File(dir, identifier + ".jpg");
        file.createNewFile();
        file.mkdir();
        return file;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void clearPictures(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        deleteRecursively(dir);
    }

    /**
     * A null path, which getExternalFilesDir returns when external storage is unavailable, ends
     * the recursion at once.
     */
    private static void deleteRecursively(File path) {
        if (path == null)
            return;
        if (path.isDirectory())
            for (File f : path.listFiles())
                deleteRecursively(f);
        path.delete();
    }

}
