package com.evmemex.jesuslog

import android.os.Looper
import com.facebook.react.ReactHost
import expo.modules.kotlin.CodedException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app as Android does: MainApplication from the manifest, then MainActivity created and resumed. */
fun startApp() = Robolectric.buildActivity(MainActivity::class.java).setup()

val host: ReactHost get() = (RuntimeEnvironment.getApplication() as MainApplication).reactHost

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Waits for what the Promise of a module call settles with. */
fun settle(result: CompletableFuture<Any?>): Any? {
  idle()
  return result.get(30, TimeUnit.SECONDS)
}

/** Plays the app's JavaScript: calls a module function through the host. */
fun call(module: String, function: String, vararg args: Any?) = settle(host.call(module, function, *args))

/** The code that a module call's Promise is rejected with. */
fun rejection(result: CompletableFuture<Any?>) =
  try {
    settle(result)
    null
  } catch (error: ExecutionException) {
    (error.cause as CodedException).code
  }
