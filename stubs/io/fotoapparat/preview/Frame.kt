// Stand-in for Fotoapparat's preview frame: the image of one preview frame.
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

class Frame(val size: Resolution, val image: ByteArray)
