// Stand-in for Expo's app glue (Expo is served only as sources for a Gradle build).
package expo.modules

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

/** No linked package listens to the application's lifecycle, so the dispatcher keeps what it was told. */
object ApplicationLifecycleDispatcher {
  var application: Application? = null
    private set
  var configuration: Configuration? = null
    private set

  fun onApplicationCreate(application: Application) {
    this.application = application
  }

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {
    configuration = newConfig
  }
}

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packages: List<ReactPackage>) = ReactHost(context, packages)
}

class ReactActivityDelegateWrapper(activity: Activity, isNewArchitectureEnabled: Boolean, delegate: ReactActivityDelegate) :
  ReactActivityDelegate(activity, delegate.mainComponentName)
