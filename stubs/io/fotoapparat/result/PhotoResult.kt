// Stand-in for Fotoapparat's photo result: the picture as a bitmap or saved as a JPEG file. Results
// are ready at once.
package io.fotoapparat.result

import android.graphics.Bitmap
import io.fotoapparat.parameter.Resolution
import java.io.File
import java.io.FileOutputStream

class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int)

class PendingResult<T>(private val value: T?) {
    fun whenAvailable(callback: (T?) -> Unit) = callback(value)
}

class PhotoResult(private val bitmap: Bitmap, private val rotationDegrees: Int) {
    fun toBitmap(sizeTransformer: (Resolution) -> Resolution = { it }): PendingResult<BitmapPhoto> {
        val size = sizeTransformer(Resolution(bitmap.width, bitmap.height))
        return PendingResult(BitmapPhoto(Bitmap.createScaledBitmap(bitmap, size.width, size.height, true), rotationDegrees))
    }

    fun saveToFile(file: File): PendingResult<Unit> {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return PendingResult(Unit)
    }
}
