package com.evmemex.jesuslog

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's example: starts the app as Android does, then plays the JavaScript's first calls. */
@RunWith(RobolectricTestRunner::class)
class Example {
  @Test
  fun start() {
    startApp()
    println("JesusLogReminders.read -> " + call("JesusLogReminders", "read"))
    println("JesusLogUpdates.read -> " + call("JesusLogUpdates", "read"))
  }
}
