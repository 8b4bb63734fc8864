/*
 * Shrinks an image file on disk and writes it back out compressed. saveCompressed creates the
 * output's parent folders, asks decodeSampled for a bitmap and streams it through Bitmap.compress
 * into the target path. decodeSampled reads only the image bounds first, picks a power-of-two
 * sample size with calculateSampleSize, decodes at that reduced size and then rotates the pixels
 * to match the EXIF orientation tag. Because the sample size only divides by powers of two, the
 * decoded bitmap can still be larger than the requested maximum.
 */
package id.image.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class BitmapUtils {
    /**
     * Returns a fresh File for path; any existing file there is overwritten, since
     * FileOutputStream truncates it.
     */
    static File saveCompressed(File source, int maxWidth, int maxHeight, Bitmap.CompressFormat format, int quality, String path) throws IOException {
        File newFile = new File(path);

        final File parentFile = newFile.getParentFile();

        // The parent folders must exist before FileOutputStream can create the file, for example
        // on the first use of the cache subfolder.
        if (!parentFile.exists())
            parentFile.mkdirs();

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(path);
            decodeSampled(source, maxWidth, maxHeight).compress(format, quality, fos);
        }finally {
            // Runs even when decoding or compression throws, so the stream is flushed and closed
            // and the exception still reaches the caller.
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }

        return new File(path);
    }

    static Bitmap decodeSampled(File file, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels, and
        // calculateSampleSize depends on those values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        options.inSampleSize = calculateSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

        Bitmap scaledBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A null from decodeFile means the file could not be decoded as an image.
        if (scaledBitmap == null)
            throw new IOException("Unable to decode image: " + file.getAbsolutePath());

        ExifInterface ei = new ExifInterface(file.getAbsolutePath());
        // When the tag is absent the fallback matches none of the cases below, so the matrix stays
        // identity and the bitmap is not rotated.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        Matrix matrix = new Matrix();

        // Rotate according to the EXIF orientation
        if (orientation == 6) matrix.postRotate(90);
        else if (orientation == 3) matrix.postRotate(180);
        else if (orientation == 8) matrix.postRotate(270);

        // Applying the matrix produces the rotated copy, with width and height swapped for 90 and
        // 270 degrees.
        scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

        return scaledBitmap;
    }

    // Largest power of two that keeps half of both dimensions at least the requested size
    private static int calculateSampleSize(BitmapFactory.Options options, int width, int height) {
        final int height_ = options.outHeight;
        final int width_ = options.outWidth;

        int calculatedSize = 1;

        // An image already within both limits keeps a sample size of 1.
        if (height_ > height || width_ > width) {
            final int halfHeight = height_ / 2;
            final int halfWidth = width_ / 2;

            // Example: a 4000x3000 image with limits 612x816 gives halves 2000x1500; the loop
            // doubles once because 1500 ≥ 816 and 2000 ≥ 612, then stops because 1500/2 = 750 <
            // 816, so the size is 2 and the decode is about 2000x1500.
            while ((halfHeight / calculatedSize) >= height && (halfWidth / calculatedSize) >= width) {
                calculatedSize *= 2;
            }
        }

        return calculatedSize;
    }
}
