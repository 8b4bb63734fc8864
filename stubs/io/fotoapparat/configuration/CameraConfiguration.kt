// Stand-in for Fotoapparat's CameraConfiguration: the selectors for flash, focus, preview
// resolution and frame rate, and a preview frame processor.
package io.fotoapparat.configuration

import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.FlashSelector
import io.fotoapparat.selector.FocusModeSelector
import io.fotoapparat.selector.FpsRangeSelector
import io.fotoapparat.selector.ResolutionSelector
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.off

data class CameraConfiguration(
    val flashMode: FlashSelector = off(),
    val focusMode: FocusModeSelector = firstAvailable(autoFocus()),
    val frameProcessor: ((Frame) -> Unit)? = null,
    val previewResolution: ResolutionSelector = highestResolution(),
    val previewFpsRange: FpsRangeSelector = highestFps()
)
