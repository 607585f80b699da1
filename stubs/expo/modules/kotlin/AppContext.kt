// Stand-in for Expo's module runtime (Expo is served only as sources for a Gradle build).
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import com.facebook.react.ReactHost

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}

class CodedException(val code: String, message: String?, cause: Throwable?) : Exception(message, cause)

class AppContext internal constructor(private val host: ReactHost) {
  val reactContext: Context? get() = host.context
  val currentActivity: Activity? get() = host.currentActivity
  val throwingActivity: Activity get() = checkNotNull(currentActivity) { "There is no current activity." }
  /** The permission service asks through the current activity, so there is none without one. */
  val permissions get() = host.permissions.takeIf { currentActivity != null }
}
