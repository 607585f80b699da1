// Stand-in for Expo's permission service (Expo is served only as sources for a Gradle build): asks
// through the current activity and answers when its permission result arrives.
package expo.modules.interfaces.permissions

import android.app.Activity
import android.content.pm.PackageManager

class PermissionsResponse(val granted: Boolean)

interface PermissionsResponseListener {
  fun onResult(response: Map<String, PermissionsResponse>)
}

class Permissions internal constructor(private val activity: () -> Activity?) {
  private var listener: PermissionsResponseListener? = null

  fun askForPermissions(listener: PermissionsResponseListener, vararg permissions: String) {
    this.listener = listener
    checkNotNull(activity()).requestPermissions(arrayOf(*permissions), 0)
  }

  fun onResult(permissions: Array<String>, grantResults: IntArray) {
    val listener = listener ?: return
    this.listener = null
    listener.onResult(permissions.indices.associate { permissions[it] to PermissionsResponse(grantResults[it] == PackageManager.PERMISSION_GRANTED) })
  }
}
