// In a real build React Native's autolinking writes this file: the packages that the app links.
package com.facebook.react

import android.app.Application
import com.evmemex.jesuslog.auth.JesusLogGoogleAuthModule
import com.evmemex.jesuslog.reminders.JesusLogRemindersModule
import com.evmemex.jesuslog.updates.JesusLogUpdatesModule

class PackageList(private val application: Application) {
  val packages = listOf(
    ReactPackage(listOf(JesusLogRemindersModule::class.java, JesusLogGoogleAuthModule::class.java, JesusLogUpdatesModule::class.java)),
  )
}
