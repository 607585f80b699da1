// Stand-in for Expo's module definitions (Expo is served only as sources for a Gradle build).
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Intent
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.AsyncFunctionComponent

abstract class Module {
  lateinit var appContext: AppContext
    internal set

  abstract fun definition(): ModuleDefinitionBuilder
}

data class OnActivityResultPayload(val requestCode: Int, val resultCode: Int, val data: Intent?)

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)

class ModuleDefinitionBuilder {
  var name = ""
    private set
  val functions = mutableMapOf<String, AsyncFunctionComponent>()
  var foreground: (() -> Unit)? = null
    private set
  var activityResult: ((Activity, OnActivityResultPayload) -> Unit)? = null
    private set
  var destroy: (() -> Unit)? = null
    private set

  fun Name(name: String) {
    this.name = name
  }

  /**
   * Neither a body that throws nor a missing or mistyped argument rejects the Promise in this
   * stub, since the exception goes to the caller, whereas Expo turns such failures into a promise
   * rejection.
   */
  @PublishedApi
  internal fun function(name: String, body: (List<Any?>, Promise) -> Unit) = AsyncFunctionComponent(body).also { functions[name] = it }

  fun AsyncFunction(name: String, body: () -> Any?) = function(name) { _, promise -> promise.resolve(body()) }

  /** A body that takes the Promise settles it itself; one that takes an argument resolves with what it returns. */
  inline fun <reified P0> AsyncFunction(name: String, crossinline body: (P0) -> Any?) = function(name) { arguments, promise ->
    if (P0::class == Promise::class) body(promise as P0) else promise.resolve(body(arguments[0] as P0))
  }

  fun <P0> AsyncFunction(name: String, body: (P0, Promise) -> Unit) = function(name) { arguments, promise -> body(arguments[0] as P0, promise) }

  fun OnActivityEntersForeground(body: () -> Unit) {
    foreground = body
  }

  fun OnActivityResult(body: (Activity, OnActivityResultPayload) -> Unit) {
    activityResult = body
  }

  fun OnDestroy(body: () -> Unit) {
    destroy = body
  }
}
