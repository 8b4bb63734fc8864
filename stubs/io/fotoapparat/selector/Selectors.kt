// Stand-in for Fotoapparat's selectors: each picks one of the values a camera offers.
package io.fotoapparat.selector

import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.LensPosition
import io.fotoapparat.parameter.Resolution

typealias LensPositionSelector = Iterable<LensPosition>.() -> LensPosition?
typealias FlashSelector = Iterable<Flash>.() -> Flash?
typealias FocusModeSelector = Iterable<FocusMode>.() -> FocusMode?
typealias ResolutionSelector = Iterable<Resolution>.() -> Resolution?
typealias FpsRangeSelector = Iterable<FpsRange>.() -> FpsRange?

fun front(): LensPositionSelector = { firstOrNull { it == LensPosition.Front } }

fun back(): LensPositionSelector = { firstOrNull { it == LensPosition.Back } }

fun off(): FlashSelector = { firstOrNull { it == Flash.Off } }

fun continuousFocusPicture(): FocusModeSelector = { firstOrNull { it == FocusMode.ContinuousFocusPicture } }

fun autoFocus(): FocusModeSelector = { firstOrNull { it == FocusMode.Auto } }

fun fixed(): FocusModeSelector = { firstOrNull { it == FocusMode.Fixed } }

fun highestResolution(): ResolutionSelector = { maxByOrNull { it.width * it.height } }

fun highestFps(): FpsRangeSelector = { maxByOrNull { it.max } }

fun <T> firstAvailable(vararg selectors: Iterable<T>.() -> T?): Iterable<T>.() -> T? =
    { selectors.asSequence().mapNotNull { it(this) }.firstOrNull() }
