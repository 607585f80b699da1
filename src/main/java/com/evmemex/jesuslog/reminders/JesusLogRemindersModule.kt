package com.evmemex.jesuslog.reminders

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import expo.modules.interfaces.permissions.PermissionsResponse
import expo.modules.interfaces.permissions.PermissionsResponseListener
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class JesusLogRemindersModule : Module() {
  private val context: Context
    get() = appContext.reactContext ?: throw IllegalStateException("unavailable")

  override fun definition() = ModuleDefinition {
    Name("JesusLogReminders")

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
      // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, or when already
      // granted, no prompt is shown and the current state is returned.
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
                // Re-reads the permission rather than trusting the response map, so the result
                // matches what the system now reports.
                promise.resolve(ReminderStore.permitted(context))
              }
            },
            Manifest.permission.POST_NOTIFICATIONS,
          )
        }
      }
    }.runOnQueue(Queues.MAIN)

    AsyncFunction("exactSettings") {
      if (Build.VERSION.SDK_INT >= 31) {
        // This settings action exists from API 31; older versions resolve without opening
        // anything. NEW_TASK lets the launch work from a non-Activity context.
        context.startActivity(
          Intent(
            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
            Uri.parse("package:${context.packageName}"),
          ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
      }
    }

    OnActivityEntersForeground {
      // Failures, including a missing React context, are swallowed so returning to the foreground
      // never throws.
      try {
        ReminderStore.reschedule(context)
      } catch (_: Exception) {
        Unit
      }
    }
  }
}

private const val CHANNEL = "jesuslog-reflection"
private const val ALARM = 6191
private const val NOTIFICATION = 6192
