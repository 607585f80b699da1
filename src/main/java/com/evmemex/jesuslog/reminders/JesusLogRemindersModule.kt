/*
 * Exposes a daily reminder to JavaScript through an Expo module. Settings arrive as a JSON string
 * and are kept in private shared preferences, which drive a single alarm that is rearmed each time
 * rather than set to repeat. ReminderStore holds the logic, and the module functions and
 * ReminderReceiver only call into it. Each read, save, reset, foreground entry and alarm firing
 * cancels the armed alarm and computes the next one from the stored hour and minute.
 */
package com.evmemex.jesuslog.reminders

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import expo.modules.interfaces.permissions.PermissionsResponse
import expo.modules.interfaces.permissions.PermissionsResponseListener
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.util.Calendar
import org.json.JSONObject

class JesusLogRemindersModule : Module() {
  /**
   * The context is read fresh on every access and throws when there is no React context, so every
   * function fails instead of acting on a stale one.
   */
  private val context: Context
    get() = appContext.reactContext ?: throw IllegalStateException("unavailable")

  override fun definition() = ModuleDefinition {
    Name("JesusLogReminders")

    // Rearming before reporting makes the returned "next" the time of the alarm that is armed now.
    AsyncFunction("read") {
      ReminderStore.reschedule(context)
      ReminderStore.status(context)
    }

    AsyncFunction("save") { payload: String -> ReminderStore.save(context, payload) }

    AsyncFunction("reset") { ReminderStore.reset(context) }

    AsyncFunction("test") { ReminderStore.notify(context) }

    // The permission prompt has to be launched from the main thread.
    AsyncFunction("requestPermission") { promise: Promise ->
      ReminderStore.channel(context)
      // Below API 33 there is no runtime prompt, so the result is whether notifications are
      // enabled. An existing grant also skips the prompt.
      if (Build.VERSION.SDK_INT < 33 || ReminderStore.permitted(context)) {
        promise.resolve(ReminderStore.permitted(context))
      } else {
        val permissions = appContext.permissions
        if (permissions == null) {
          promise.reject("unavailable", "Permission service is unavailable.", null)
        } else {
          permissions.askForPermissions(
            object : PermissionsResponseListener {
              override fun onResult(response: Map<String, PermissionsResponse>) {
                // The response map is ignored. Rechecking permitted reports false both for a
                // denial and for notifications turned off in settings.
                promise.resolve(ReminderStore.permitted(context))
              }
            },
            Manifest.permission.POST_NOTIFICATIONS,
          )
        }
      }
    }.runOnQueue(Queues.MAIN)

    // Below API 31 exact alarms need no grant and exact() is already true, so nothing is opened.
    AsyncFunction("exactSettings") {
      if (Build.VERSION.SDK_INT >= 31) {
        context.startActivity(
          Intent(
            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
            Uri.parse("package:${context.packageName}"),
          ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
      }
    }

    OnActivityEntersForeground {
      try {
        ReminderStore.reschedule(context)
      } catch (_: Exception) {
        Unit
      }
    }
  }
}

private const val CHANNEL = "jesuslog-reflection"
/**
 * This request code gives every alarm() call the same PendingIntent identity, which lets cancel
 * find the alarm armed earlier.
 */
private const val ALARM = 6191
private const val NOTIFICATION = 6192

/**
 * The saved reminder (enabled, hour, minute, title and body, as the payload carries them) and its
 * daily alarm.
 */
internal object ReminderStore {
  private fun preferences(context: Context) = context.getSharedPreferences("jesuslog-reminders", Context.MODE_PRIVATE)
  private fun alarms(context: Context) = checkNotNull(context.getSystemService(AlarmManager::class.java))
  private fun notifications(context: Context) = checkNotNull(context.getSystemService(NotificationManager::class.java))
  private fun exact(context: Context) = Build.VERSION.SDK_INT < 31 || alarms(context).canScheduleExactAlarms()
  private fun alarm(context: Context) =
    PendingIntent.getBroadcast(context, ALARM, Intent(context, ReminderReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

  fun save(context: Context, payload: String): Map<String, Any?> {
    // A payload that does not carry the settings throws before anything is stored.
    val settings = JSONObject(payload)
    // clear() first drops keys the payload lacks, such as "next". commit() writes synchronously,
    // so reschedule reads the new values.
    preferences(context).edit().clear().putBoolean("enabled", settings.getBoolean("enabled")).putInt("hour", settings.getInt("hour"))
      .putInt("minute", settings.getInt("minute")).putString("title", settings.optString("title")).putString("body", settings.optString("body")).commit()
    reschedule(context)
    return status(context)
  }

  /** Cancels the armed alarm and, when the saved reminder is on, arms it at the next occurrence of its time. */
  fun reschedule(context: Context) {
    val preferences = preferences(context)
    val alarms = alarms(context)
    val operation = alarm(context)
    alarms.cancel(operation)
    if (!preferences.getBoolean("enabled", false)) {
      preferences.edit().remove("next").commit()
      return
    }
    // For example, with hour 7 and minute 30 at 08:00, today's 07:30 is past and the alarm goes to
    // tomorrow's 07:30.
    val next = Calendar.getInstance().apply {
      set(Calendar.HOUR_OF_DAY, preferences.getInt("hour", 0)); set(Calendar.MINUTE, preferences.getInt("minute", 0)); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
      // A time that is now (the alarm firing) or already past today is armed for tomorrow.
      if (timeInMillis <= System.currentTimeMillis()) add(Calendar.DAY_OF_YEAR, 1)
    }.timeInMillis
    // Without the exact-alarm grant it falls back to an inexact alarm, which the system may
    // deliver later.
    if (exact(context)) alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, operation)
    else alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, operation)
    preferences.edit().putLong("next", next).commit()
  }

  /**
   * Every stored key is returned, with live "permitted" and "exact" flags added. On a clash the
   * live flags win because the right-hand map takes precedence.
   */
  fun status(context: Context): Map<String, Any?> = preferences(context).all + mapOf("permitted" to permitted(context), "exact" to exact(context))

  fun reset(context: Context) {
    // After clearing, "enabled" reads as false, so reschedule only cancels the alarm and removes
    // "next".
    preferences(context).edit().clear().commit()
    reschedule(context)
  }

  fun channel(context: Context) {
    if (Build.VERSION.SDK_INT >= 26) {
      // Calling again with an existing channel id does not create a second channel.
      notifications(context).createNotificationChannel(NotificationChannel(CHANNEL, "Reflection reminders", NotificationManager.IMPORTANCE_DEFAULT))
    }
  }

  fun notify(context: Context) {
    channel(context)
    val preferences = preferences(context)
    // Tapping the notification opens the app's launch activity.
    val launch = PendingIntent.getActivity(context, NOTIFICATION, context.packageManager.getLaunchIntentForPackage(context.packageName), PendingIntent.FLAG_IMMUTABLE)
    @Suppress("DEPRECATION")
    val builder = if (Build.VERSION.SDK_INT >= 26) Notification.Builder(context, CHANNEL) else Notification.Builder(context)
    // The fixed id replaces an earlier reminder instead of stacking a new one.
    notifications(context).notify(
      NOTIFICATION,
      builder.setSmallIcon(context.applicationInfo.icon).setContentTitle(preferences.getString("title", null))
        .setContentText(preferences.getString("body", null)).setContentIntent(launch).setAutoCancel(true).build(),
    )
  }

  /**
   * Both the app-wide notification switch and, from API 33, the runtime grant are required.
   */
  fun permitted(context: Context) = notifications(context).areNotificationsEnabled() &&
    (Build.VERSION.SDK_INT < 33 || context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
}

/** The daily alarm: posts the reminder and arms the next day's. */
class ReminderReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    ReminderStore.notify(context)
    // This runs after the alarm time has passed, so reschedule arms the same time tomorrow. A late
    // delivery also lands on tomorrow.
    ReminderStore.reschedule(context)
  }
}
