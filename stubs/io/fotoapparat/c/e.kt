// Stand-in for Fotoapparat's loggers (obfuscated e): a(...) joins loggers, b() logs to logcat.
package io.fotoapparat.c

import android.util.Log

interface Logger {
    fun log(message: String)
}

object e {
    /** All the given loggers as one (loggers). */
    fun a(vararg loggers: Logger): Logger = object : Logger {
        override fun log(message: String) = loggers.forEach { it.log(message) }
    }

    /** Logs to logcat (logcat). */
    fun b(): Logger = object : Logger {
        override fun log(message: String) {
            Log.d("Fotoapparat", message)
        }
    }
}
