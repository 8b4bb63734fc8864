// Generated-code stand-in: the view properties of layout activity_camera, looked up by id.
package kotlinx.android.synthetic.main.activity_camera

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import id.paprika.paprika.R
import io.fotoapparat.view.CameraView

/**
 * Each property runs findViewById on the activity every time it is read, so nothing is cached. It
 * finds the view only after the activity's content view holding R.id.camera and its sibling ids
 * has been set.
 */
val Activity.camera: CameraView get() = findViewById<CameraView>(R.id.camera)
val Activity.camera_container: FrameLayout get() = findViewById<FrameLayout>(R.id.camera_container)
val Activity.camera_shutter: View get() = findViewById<View>(R.id.camera_shutter)
val Activity.camera_switch: View get() = findViewById<View>(R.id.camera_switch)
/**
 * For the property's type to hold, the layout's view with this id has to be an ImageView.
 */
val Activity.id_camera_frame: ImageView get() = findViewById<ImageView>(R.id.id_camera_frame)
val Activity.preview: ImageView get() = findViewById<ImageView>(R.id.preview)
val Activity.preview_container: FrameLayout get() = findViewById<FrameLayout>(R.id.preview_container)
val Activity.preview_ok: View get() = findViewById<View>(R.id.preview_ok)
val Activity.preview_retake: View get() = findViewById<View>(R.id.preview_retake)
