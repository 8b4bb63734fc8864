/*
 * Gives callers a configurable front end to BitmapUtils.saveCompressed. The fluent setters change
 * the size limits and quality held in fields, and every compress call writes into an images folder
 * under the app cache directory, either directly or wrapped in an RxJava Flowable. The defaults
 * are a 612x816 bound, JPEG and quality 80.
 */
package id.image.compress;

import android.content.Context;
import android.graphics.Bitmap;

import io.reactivex.Flowable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public class ImageCompressor {
    private String directory;
    private int maxWidth = 612;
    private int maxHeight = 816;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int quality = 80;

    /**
     * The target folder is fixed at construction, so compressing twice to the same filename
     * overwrites the earlier output.
     */
    public ImageCompressor(Context context) {
        directory = context.getCacheDir().getPath() + File.separator + "images";
    }

    /**
     * The setters return this for chaining; values are read when compressTo runs, so they only
     * affect later compressions.
     */
    public ImageCompressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageCompressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageCompressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }


    /**
     * Keeps the source's own name, so the compressed copy lands in the cache folder under the same
     * filename.
     */
    public File compress(final File file) throws IOException {
        return this.compressTo(file, file.getName());
    }

    public File compressTo(final File file, final String filename) throws IOException {
        return BitmapUtils.saveCompressed(
                file,
                maxWidth, maxHeight,
                format,
                quality,
                this.directory + File.separator + filename);
    }

    public Flowable<File> compressAsync(final File file){
        return this.compressAsync(file, file.getName());
    }

    /**
     * defer postpones the work until subscription, so the settings in force at subscribe time are
     * the ones used, and an IOException becomes an onError signal instead of a throw. No scheduler
     * is set here, so the work runs on the subscribing thread unless the caller adds subscribeOn.
     */
    public Flowable<File> compressAsync(final File file, final String filename){
        return Flowable.defer(new Callable() {
            @Override
            public Object call() {
                return this.compressFile();
            }

            public Flowable<File> compressFile(){
                try {
                    return Flowable.just(ImageCompressor.this.compressTo(file, filename));
                } catch (IOException e) {
                    return Flowable.error(e);
                }
            }
        });
    }
}
