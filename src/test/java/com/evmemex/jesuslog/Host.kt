package com.evmemex.jesuslog

import android.os.Looper
import com.facebook.react.ReactHost
import expo.modules.kotlin.CodedException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app as Android does: MainApplication from the manifest, then MainActivity created and resumed. */
fun startApp() = Robolectric.buildActivity(MainActivity::class.java).setup()

val host: ReactHost get() = (RuntimeEnvironment.getApplication() as MainApplication).reactHost

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Plays the app's JavaScript: calls a module function through the host and waits for its Promise. */
fun call(module: String, function: String, vararg args: Any?): Any? {
  val result = host.call(module, function, *args)
  idle()
  return result.get(30, TimeUnit.SECONDS)
}

/** The code that the Promise of such a call is rejected with. */
fun rejection(module: String, function: String, vararg args: Any?) =
  try {
    call(module, function, *args)
    null
  } catch (error: ExecutionException) {
    (error.cause as CodedException).code
  }
