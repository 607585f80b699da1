// Stand-in for Expo's module functions (Expo is served only as sources for a Gradle build).
package expo.modules.kotlin.functions

import expo.modules.kotlin.Promise

enum class Queues { DEFAULT, MAIN }

/** A function body: the JavaScript's arguments and the Promise it settles. DEFAULT runs it on the caller's thread. */
class AsyncFunctionComponent(val body: (List<Any?>, Promise) -> Unit) {
  var queue = Queues.DEFAULT
    private set

  fun runOnQueue(queue: Queues) = apply { this.queue = queue }
}
