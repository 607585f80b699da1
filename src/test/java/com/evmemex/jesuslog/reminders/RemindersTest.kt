/*
 * Calls the reminders module through the host as the JavaScript does. The results are then checked
 * in Robolectric's shadow alarm manager, notification manager and activity. save sends the
 * settings as a JSON string built from a Calendar's hour and minute, and assertArmedAt checks each
 * armed alarm against the next occurrence of that time of day. Each test gets its own started
 * activity, and steps such as pause, resume and destroy act on it.
 */
package com.evmemex.jesuslog.reminders

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.provider.Settings
import com.evmemex.jesuslog.call
import com.evmemex.jesuslog.host
import com.evmemex.jesuslog.idle
import com.evmemex.jesuslog.rejection
import com.evmemex.jesuslog.settle
import com.evmemex.jesuslog.startApp
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
  /**
   * These getters read the current application and a fresh shadow on each use.
   */
  private val app get() = RuntimeEnvironment.getApplication()
  private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
  private val activity = startApp()

  /**
   * The settings go as a JSON string, not a map; for 14:05 it holds "hour":14,"minute":5.
   */
  private fun save(enabled: Boolean, time: Calendar) = call(
    "JesusLogReminders", "save",
    """{"enabled":$enabled,"hour":${time[Calendar.HOUR_OF_DAY]},"minute":${time[Calendar.MINUTE]},"title":"Reflect","body":"Today's passage"}""",
  ) as Map<*, *>

  /** The armed alarm is due at the next occurrence of the saved time of day. */
  private fun assertArmedAt(time: Calendar) {
    // peek leaves the alarm armed; the !! fails the test when nothing is armed.
    val due = alarms.peekNextScheduledAlarm()!!.triggerAtMs
    val at = Calendar.getInstance().apply { timeInMillis = due }
    assertEquals(time[Calendar.HOUR_OF_DAY] to time[Calendar.MINUTE], at[Calendar.HOUR_OF_DAY] to at[Calendar.MINUTE])
    // The due time must be after now and at most one day ahead. So a time equal to the current
    // minute must be armed for tomorrow, since today's occurrence is already past.
    assertTrue(due > System.currentTimeMillis() && due <= System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1))
  }

  @Test
  fun saveArmsTheNextOccurrenceAndReadReturnsTheStatus() {
    // One hour ahead can wrap past midnight, which the one-day window in assertArmedAt still
    // accepts.
    val inAnHour = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
    val saved = save(true, inAnHour)
    assertArmedAt(inAnHour)
    // The save result's next field must equal the armed trigger time in milliseconds, and read
    // must return the same map that save returned.
    assertEquals(alarms.peekNextScheduledAlarm()!!.triggerAtMs, saved["next"])
    assertEquals(saved, call("JesusLogReminders", "read"))
    assertEquals("Reflect", saved["title"])

    // Saving the same time as disabled must leave no alarm armed.
    save(false, inAnHour)
    assertNull(alarms.peekNextScheduledAlarm())
  }

  @Test
  fun resetForgetsTheReminderAndCancelsTheAlarm() {
    // Saving the current minute arms an alarm for tomorrow, which gives reset an alarm to cancel.
    save(true, Calendar.getInstance())
    call("JesusLogReminders", "reset")
    assertNull(alarms.peekNextScheduledAlarm())
    // After reset the status has no enabled value at all, rather than false.
    assertNull((call("JesusLogReminders", "read") as Map<*, *>)["enabled"])
  }

  @Test
  fun testPostsTheReminderOnItsChannel() {
    save(true, Calendar.getInstance())
    call("JesusLogReminders", "test")
    // The notification is looked up by id 6192; its channel and text must come from the module and
    // the saved body.
    val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(6192)
    assertEquals("jesuslog-reflection", notification.channelId)
    assertEquals("Today's passage", notification.extras.getString(Notification.EXTRA_TEXT))
  }

  @Test
  fun requestPermissionAsksThroughTheActivityAndResolvesTheGrant() {
    // host.call returns at once; idle lets the function run on the main queue and ask through the
    // activity.
    val answer = host.call("JesusLogReminders", "requestPermission")
    idle()
    val request = shadowOf(activity.get()).lastRequestedPermission
    assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    // The shadow grants the permission before the callback is replayed, as the system would do.
    // ReactActivity passes the result on to the host's Permissions object.
    activity.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    assertEquals(true, settle(answer))

    // Once granted, a second request must resolve true without a new prompt, so the last requested
    // permission stays the first one.
    assertEquals(true, call("JesusLogReminders", "requestPermission"))
    assertEquals(request, shadowOf(activity.get()).lastRequestedPermission)
  }

  @Test
  fun exactSettingsOpensTheExactAlarmScreenForThePackage() {
    call("JesusLogReminders", "exactSettings")
    val opened = shadowOf(app).nextStartedActivity
    assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, opened.action)
    // The intent's data must be a package URI naming this app.
    assertEquals("package:com.evmemex.jesuslog", opened.dataString)
  }

  @Test
  fun comingToTheForegroundRearmsTheReminder() {
    val inAnHour = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
    save(true, inAnHour)
    // nextScheduledAlarm removes the armed alarm, so assertArmedAt can pass only if the module
    // arms it again when the activity resumes.
    alarms.nextScheduledAlarm
    activity.pause().resume()
    assertArmedAt(inAnHour)
  }

  @Test
  fun theFiringAlarmPostsTheReminderAndArmsTheNextDay() {
    val now = Calendar.getInstance()
    save(true, now)
    // fireAlarm delivers the alarm; idle lets what it starts run on the main looper before the
    // notification is read.
    alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
    idle()
    assertEquals("Reflect", shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(6192).extras.getString(Notification.EXTRA_TITLE))
    // The fired alarm was for the current minute, so the next one must fall a day later at the
    // same hour and minute.
    assertArmedAt(now)
  }

  @Test
  fun aBadPayloadOrAMissingPermissionServiceRejects() {
    val inAnHour = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
    val saved = save(true, inAnHour)
    // Malformed JSON throws inside the function body, which host.call turns into ERR_FUNCTION, and
    // the earlier settings must survive.
    assertEquals("ERR_FUNCTION", rejection(host.call("JesusLogReminders", "save", "{not json")))
    assertEquals(saved, call("JesusLogReminders", "read"))

    activity.pause().stop().destroy()
    // Destroying the activity clears the host's currentActivity, which its Permissions object
    // reads, and requestPermission must then reject as unavailable.
    assertEquals("unavailable", rejection(host.call("JesusLogReminders", "requestPermission")))
  }
}
