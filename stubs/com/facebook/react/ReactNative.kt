// Stand-in for React Native's host (react-android loads Android-only native libraries, which no JVM
// can): the host creates the linked modules, hands them the activity's lifecycle, and lets the
// absent JavaScript call them by module and function name.
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.interfaces.permissions.Permissions
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.CodedException
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.modules.OnActivityResultPayload
import java.util.concurrent.CompletableFuture

interface ReactApplication {
  val reactHost: ReactHost
}

/** A linked package: the native modules it registers. */
class ReactPackage(val modules: List<Class<out Module>>)

object ReactNativeApplicationEntryPoint {
  /** The release level React Native was loaded with; null until it is loaded. */
  var loadedReleaseLevel: ReleaseLevel? = null
    private set

  @JvmStatic
  fun loadReactNative(context: Context) {
    loadedReleaseLevel = DefaultNewArchitectureEntryPoint.releaseLevel
  }
}

open class ReactActivityDelegate(private val activity: Activity, val mainComponentName: String?) {
  private val host get() = (activity.application as ReactApplication).reactHost

  fun onCreate() = host.start(activity, mainComponentName)

  fun onResume() = host.onResume(activity)

  fun onDestroy() = host.onDestroy(activity)

  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
    host.onActivityResult(activity, OnActivityResultPayload(requestCode, resultCode, data))

  fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) =
    host.permissions.onResult(permissions, grantResults)
}

class ReactHost internal constructor(internal val context: Context, private val packages: List<ReactPackage>) {
  internal var currentActivity: Activity? = null
  internal val permissions = Permissions { currentActivity }
  private val appContext = AppContext(this)
  private var modules: Map<String, ModuleDefinitionBuilder>? = null

  /** The main component that the JavaScript runs. */
  var mainComponent: String? = null
    private set

  /** Loads the main component; the first load creates each registered module once. */
  internal fun start(activity: Activity, mainComponentName: String?) {
    checkNotNull(ReactNativeApplicationEntryPoint.loadedReleaseLevel) { "React Native is not loaded." }
    currentActivity = activity
    mainComponent = mainComponentName
    if (modules == null) {
      modules = packages.flatMap { it.modules }.associate { type ->
        val module = type.getDeclaredConstructor().newInstance().also { it.appContext = appContext }
        module.definition().let { it.name to it }
      }
    }
  }

  private fun each(action: (ModuleDefinitionBuilder) -> Unit) = modules?.values?.forEach(action)

  internal fun onResume(activity: Activity) {
    currentActivity = activity
    each { it.foreground?.invoke() }
  }

  internal fun onActivityResult(activity: Activity, payload: OnActivityResultPayload) =
    each { it.activityResult?.invoke(activity, payload) }

  internal fun onDestroy(activity: Activity) {
    each { it.destroy?.invoke() }
    if (currentActivity === activity) currentActivity = null
  }

  /** Calls a module function as the app's JavaScript does; the future settles as its Promise does. */
  fun call(module: String, function: String, vararg args: Any?): CompletableFuture<Any?> {
    val result = CompletableFuture<Any?>()
    val promise = object : Promise {
      override fun resolve(value: Any?) {
        result.complete(value)
      }

      override fun reject(code: String, message: String?, cause: Throwable?) {
        result.completeExceptionally(CodedException(code, message, cause))
      }
    }
    val target = checkNotNull(modules) { "The host is not started." }.getValue(module).functions.getValue(function)
    val run = Runnable {
      try {
        target.body(args.asList(), promise)
      } catch (error: Exception) {
        promise.reject("ERR_FUNCTION", error.message, error)
      }
    }
    if (target.queue == Queues.MAIN) Handler(Looper.getMainLooper()).post(run) else run.run()
    return result
  }
}
