// Stand-in for Fotoapparat's loggers: loggers(...) joins loggers, logcat() logs to logcat.
package io.fotoapparat.log

import android.util.Log

interface Logger {
    fun log(message: String)
}

/** All the given loggers as one. */
fun loggers(vararg loggers: Logger): Logger = object : Logger {
    override fun log(message: String) = loggers.forEach { it.log(message) }
}

/** Logs to logcat. */
fun logcat(): Logger = object : Logger {
    override fun log(message: String) {
        Log.d("Fotoapparat", message)
    }
}
