/*
 * Checks start-up under Robolectric: startApp creates and resumes MainActivity, which starts the
 * host with the modules from PackageList, and call then reaches those modules by name. Each test
 * starts its own activity.
 */
package com.evmemex.jesuslog

import android.content.res.Configuration
import android.os.Build
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import expo.modules.ApplicationLifecycleDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {
  @Test
  fun startsFromTheManifestWithTheModulesReachableByName() {
    // get() returns the activity after setup, so the host is started and its modules exist before
    // any call below.
    val activity = startApp().get()
    assertSame(RuntimeEnvironment.getApplication(), ApplicationLifecycleDispatcher.application)
    assertEquals(ReleaseLevel.STABLE, ReactNativeApplicationEntryPoint.loadedReleaseLevel)
    // getThemeResId is called by name through reflection, and must return the theme resource the
    // activity was given.
    assertEquals(R.style.AppTheme, ReflectionHelpers.callInstanceMethod<Int>(activity, "getThemeResId"))
    assertEquals("main", host.mainComponent)
    // Nothing in this test grants the notification permission, so the reminders status must report
    // permitted as false.
    assertEquals(false, (call("JesusLogReminders", "read") as Map<*, *>)["permitted"])
    assertEquals("1.7.0", (call("JesusLogUpdates", "read") as Map<*, *>)["installed"])
  }

  @Test
  fun backFinishesOnApi31AndUpAndSendsARootTaskBackBelow() {
    val activity = startApp().get()
    // At this test's default API level, back must simply finish the activity.
    activity.onBackPressed()
    assertTrue(activity.isFinishing)

    // With SDK_INT lowered to 30, the two passes below expect opposite results: a task root is
    // moved to the back and keeps running, and any other activity finishes.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    for (isRoot in listOf(true, false)) {
      // Each pass starts a fresh activity, so the first pass's back press cannot affect the
      // second.
      val below = startApp().get()
      shadowOf(below).setIsTaskRoot(isRoot)
      below.onBackPressed()
      assertEquals(isRoot, shadowOf(below).isTaskMovedToBack)
      assertEquals(!isRoot, below.isFinishing)
    }
  }

  @Test
  fun configurationChangesReachTheLifecycleDispatcher() {
    val configuration = Configuration().apply { fontScale = 1.5f }
    RuntimeEnvironment.getApplication().onConfigurationChanged(configuration)
    // assertSame checks identity, so the dispatcher must hold the very Configuration object passed
    // to the application.
    assertSame(configuration, ApplicationLifecycleDispatcher.configuration)
  }
}
