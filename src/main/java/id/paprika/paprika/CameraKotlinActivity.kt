/*
 * Shows a camera preview through Fotoapparat and lets the user flip between the front and back
 * lenses. It captures a photo, shows a quarter-scale rotated copy and, once the user confirms,
 * writes the full result to a file before finishing with RESULT_OK. Callers launch it through
 * start, and onCreate reads those extras to pick the file name, the first lens and an optional
 * overlay frame. The Fotoapparat instance built in onCreate is started in onStart and stopped in
 * onStop, and photoResult carries the latest capture from takePicture to saveCapturedPhoto.
 */
package id.paprika.paprika

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.crashlytics.android.Crashlytics
import id.paprika.paprika.base.BaseActivity
import id.paprika.paprika.helper.PictureStorage
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.log.logcat
import io.fotoapparat.log.loggers
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.result.transformer.scaled
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.back
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.fixed
import io.fotoapparat.selector.front
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.off
import io.fotoapparat.view.CameraView
import kotlinx.android.synthetic.main.activity_camera.*

class CameraKotlinActivity : BaseActivity() {
    companion object {
        private var selfieTag = "selfie"
        private var lastFileName = ""

        /**
         * Packs the extras that onCreate reads back under the same keys. A facing of 0 means the
         * front lens and any other value the back lens, and the outcome returns to the caller's
         * onActivityResult under requestCode.
         */
        fun start(
            context: Activity,
            fileName: String,
            facing: Int,
            frameType: String?,
            requestCode: Int
        ) {
            val intent = Intent(context, CameraKotlinActivity::class.java)
            intent.putExtra("fileName", fileName)
            intent.putExtra("facing", facing)
            intent.putExtra("frameType", frameType)
            context.startActivityForResult(intent, requestCode)
        }

        fun getCameraSelector() = lastFileName

        fun getConfiguration() = selfieTag

    }

    override fun initLayout() {
        TODO("not implemented")
    }


    private lateinit var fotoapparat: Fotoapparat
    // Defaults to FrontMode, but onCreate overwrites it from the facing extra and the switch
    // button toggles it.
    private var mode: CameraMode = CameraMode.FrontMode
    // Holds only the latest capture. Retaking does not clear it, so the next shutter press
    // replaces it.
    private var photoResult: PhotoResult? = null
    private var fileName: String? = null
    private var frameType: String? = null

    // Pairs a lens selector with its configuration so that switching lenses applies both together.
    // firstAvailable picks the first focus mode the device supports, so the two modes differ in
    // lens, in the order of fixed and autoFocus, and in FrontMode's empty frame processor.
    private sealed class CameraMode(
        val cameraSelector: LensPositionSelector,
        val configuration: CameraConfiguration
    ) {

        object FrontMode : CameraMode(
            cameraSelector = front(),
            configuration = CameraConfiguration(
                flashMode = off(),
                focusMode = firstAvailable(
                    continuousFocusPicture(),
                    autoFocus(),
                    fixed()
                ),
                frameProcessor = { },
                previewResolution = highestResolution(),
                previewFpsRange = highestFps()
            )
        )

        object BackMode : CameraMode(
            cameraSelector = back(),
            configuration = CameraConfiguration(
                flashMode = off(),
                focusMode = firstAvailable(
                    continuousFocusPicture(),
                    fixed(),
                    autoFocus()
                ),
                previewResolution = highestResolution(),
                previewFpsRange = highestFps()
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        fileName = intent.getStringExtra("fileName")
        mode =
            if (intent.getIntExtra("facing", 0) == 0) CameraMode.FrontMode else CameraMode.BackMode
        frameType = intent.getStringExtra("frameType")
        // The lateinit fotoapparat must be set here, before onStart calls start on it. Camera
        // errors are logged to Crashlytics and are not shown to the user.
        fotoapparat = Fotoapparat(
            context = this,
            view = camera as CameraView,
            scaleType = ScaleType.CenterCrop,
            lensPosition = mode.cameraSelector,
            cameraErrorCallback = {
                Crashlytics.logException(it)
            },
            logger = loggers(logcat())
        )

        // Shows the ktp frame when frameType equals the companion's lastFileName and the selfie
        // frame when it contains selfieTag. It hides the overlay in any other case or when no
        // frameType was passed.
        if (frameType != null) {
            findViewById<ImageView>(R.id.id_camera_frame).visibility = View.VISIBLE
            if (frameType == getCameraSelector())
                findViewById<ImageView>(R.id.id_camera_frame).setImageResource(R.drawable.ic_ktp_frame)
            else if (frameType!!.contains(getConfiguration()))
                findViewById<ImageView>(R.id.id_camera_frame).setImageResource(R.drawable.ic_selfie_frame)
            else
                findViewById<ImageView>(R.id.id_camera_frame).visibility = View.GONE
        } else
            findViewById<ImageView>(R.id.id_camera_frame).visibility = View.GONE

        camera_switch.setOnClickListener {
            // The when is exhaustive over the two sealed objects, so each press flips the lens.
            mode = when (mode) {
                CameraMode.FrontMode -> CameraMode.BackMode
                CameraMode.BackMode -> CameraMode.FrontMode
            }

            fotoapparat.switchTo(
                lensPosition = mode.cameraSelector,
                cameraConfiguration = mode.configuration
            )
        }
        camera_shutter.setOnClickListener {
            takePicture()
        }

        preview_retake.setOnClickListener {
            camera_container.visibility = View.VISIBLE
            preview_container.visibility = View.GONE
        }

        preview_ok.setOnClickListener {
            saveCapturedPhoto()
        }

    }

    private fun takePicture() {
        photoResult = fotoapparat
            .autoFocus()
            .takePicture()

        // The preview is decoded at a quarter of each dimension, so a 4000x3000 capture becomes a
        // 1000x750 bitmap. saveCapturedPhoto still writes the unscaled result.
        photoResult!!.toBitmap(
            scaled(
                1f / 4f
            )
        ).whenAvailable { bitmapPhoto ->
            if (bitmapPhoto != null) {
                // Rotating by the negative of rotationDegrees turns the image upright. With
                // rotationDegrees 90 the matrix rotates by -90, which swaps width and height.
                preview.setImageBitmap(bitmapPhoto.bitmap.rotateBitmap((-bitmapPhoto.rotationDegrees).toFloat()))
                preview_container.visibility = View.VISIBLE
                camera_container.visibility = View.GONE

            } else {
                showError(getString(R.string.error_other_long))
            }
        }
    }

    // createBitmap with the matrix returns a new bitmap sized to the rotated bounds, filtered
    // because the last argument is true.
    fun Bitmap.rotateBitmap(rotationAngleDegree: Float): Bitmap {
        var matrix = Matrix()
        matrix.postRotate(rotationAngleDegree)
        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    }

    private fun saveCapturedPhoto() {
        // Does nothing until a picture has been taken. RESULT_OK is set with no data and only
        // after the file write completes, so the caller reads the file it named.
        if (photoResult != null) {
            val saveToFile = PictureStorage.createPictureFile(this, fileName)

            photoResult
                ?.saveToFile(saveToFile)
                ?.whenAvailable {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
        }
    }

    // Starting and stopping with the activity's visibility releases the camera whenever the screen
    // is not shown.
    override fun onStart() {
        super.onStart()
        fotoapparat.start()
    }

    override fun onStop() {
        super.onStop()
        fotoapparat.stop()
    }

}
