// Stand-in for the Fotoapparat camera library (a device): a camera with a front and a back lens
// and one 640x480 resolution. The selectors pick the lens and resolution; a picture is a plain grey
// bitmap of that resolution.
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.exception.CameraException
import io.fotoapparat.log.Logger
import io.fotoapparat.log.loggers
import io.fotoapparat.parameter.LensPosition
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.selector.back
import io.fotoapparat.view.CameraView

class Fotoapparat(
    private val context: Context,
    private val view: CameraView,
    private val scaleType: ScaleType = ScaleType.CenterCrop,
    private var lensPosition: LensPositionSelector = back(),
    private var cameraConfiguration: CameraConfiguration = CameraConfiguration(),
    private val cameraErrorCallback: (CameraException) -> Unit = {},
    private val logger: Logger = loggers()
) {
    private val lensPositions = listOf(LensPosition.Front, LensPosition.Back)
    private val resolutions = listOf(Resolution(640, 480))
    private var lens: LensPosition? = null

    fun start() {
        lens = lensPosition(lensPositions)
        logger.log("Camera opened: $lens")
        if (lens == null) {
            cameraErrorCallback(CameraException("No camera matches the lens position selector"))
        }
    }

    fun stop() {
        logger.log("Camera closed: $lens")
        lens = null
    }

    fun switchTo(lensPosition: LensPositionSelector, cameraConfiguration: CameraConfiguration) {
        this.lensPosition = lensPosition
        this.cameraConfiguration = cameraConfiguration
        if (lens != null) {
            stop()
            start()
        }
    }

    /** Focuses before the next picture. */
    fun autoFocus(): Fotoapparat {
        // Only the chosen mode is logged; unlike Fotoapparat, no focus is run.
        logger.log("Focus: " + cameraConfiguration.focusMode(io.fotoapparat.parameter.FocusMode.values().asIterable()))
        return this
    }

    /** Takes a picture. */
    fun takePicture(): PhotoResult {
        // The picture is a blank grey bitmap sized by the preview resolution selector, with
        // rotation 0, instead of a photo from the camera.
        val resolution = cameraConfiguration.previewResolution(resolutions) ?: resolutions[0]
        val bitmap = Bitmap.createBitmap(resolution.width, resolution.height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.GRAY)
        logger.log("Picture taken: $resolution")
        return PhotoResult(bitmap, 0)
    }
}
