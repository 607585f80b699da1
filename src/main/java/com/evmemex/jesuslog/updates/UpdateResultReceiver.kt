/*
 * Handles PackageInstaller status broadcasts, recording the outcome in the "native-update" shared
 * preferences. A broadcast is acted on only when its token and session id match the stored ones. A
 * pending user action opens the system confirmation screen and keeps the session tracked, while
 * final statuses clear session and token and store a result string.
 */
package com.evmemex.jesuslog.updates

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build

class UpdateResultReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val preferences = context.getSharedPreferences("native-update", Context.MODE_PRIVATE)
    val token = intent.getStringExtra("token")
    val session = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
    // Only handle results for the session this app started and still tracks
    if (token != preferences.getString("token", null) || session != preferences.getInt("session", -2)) return
    val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
    if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
      @Suppress("DEPRECATION")
      val confirm = if (Build.VERSION.SDK_INT >= 33) {
        intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
      } else {
        intent.getParcelableExtra(Intent.EXTRA_INTENT)
      }
      try {
        requireNotNull(confirm)
        // Needed because a receiver context has no activity task to start into.
        context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
      } catch (_: Exception) {
        // Reached when the confirmation intent is missing or cannot start, so the session is given
        // up and marked failed while its token and id stay stored.
        try {
          context.packageManager.packageInstaller.abandonSession(preferences.getInt("session", -1))
        } catch (_: Exception) {
        }
        preferences.edit().putString("result", "failed").apply()
      }
      return
    }
    // For example, STATUS_FAILURE_ABORTED stores "cancelled", and any status other than success or
    // abort stores "failed".
    preferences.edit().remove("session").remove("token").putString(
      "result",
      when (status) {
        PackageInstaller.STATUS_SUCCESS -> "installed"
        PackageInstaller.STATUS_FAILURE_ABORTED -> "cancelled"
        else -> "failed"
      },
    ).apply()
  }
}
