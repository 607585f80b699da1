/*
 * Boots React Native with Expo modules. On create it sets the New Architecture release level,
 * loads React Native, and then hands app creation to Expo's lifecycle dispatcher. Configuration
 * changes are forwarded to the same dispatcher. The React host is built lazily, on first access,
 * from the autolinked package list.
 */
package com.evmemex.jesuslog

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  private val lazyReactHost: ReactHost by lazy {
    val packages = PackageList(this).packages
    return@lazy ExpoReactHostFactory.getDefaultReactHost(applicationContext, packages)
  }

  override val reactHost: ReactHost
    get() = lazyReactHost

  override fun onCreate() {
    super.onCreate()
    // valueOf throws IllegalArgumentException for a name it does not know, and the catch then
    // falls back to STABLE.
    DefaultNewArchitectureEntryPoint.releaseLevel = try {
      ReleaseLevel.valueOf("stable".uppercase())
    } catch (e: IllegalArgumentException) {
      ReleaseLevel.STABLE
    }
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
