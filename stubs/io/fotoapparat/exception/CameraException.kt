// Stand-in for Fotoapparat's camera error.
package io.fotoapparat.exception

class CameraException(message: String) : RuntimeException(message)
