// Stand-in for Fotoapparat's camera parameters.
package io.fotoapparat.parameter

/**
 * Only CenterCrop here; Fotoapparat also has CenterInside.
 */
enum class ScaleType { CenterCrop }

enum class LensPosition { Front, Back }

enum class Flash { Off }

enum class FocusMode { ContinuousFocusPicture, Auto, Fixed }

data class Resolution(val width: Int, val height: Int)

data class FpsRange(val min: Int, val max: Int)
