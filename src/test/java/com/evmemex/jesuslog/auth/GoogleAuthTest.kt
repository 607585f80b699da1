/*
 * Drives Google authorization from start to finish: authorize sends a consent request through
 * MainActivity, and consent() plays the consent screen by handing a result to onActivityResult,
 * which the host forwards to each module. The activity is built once per test instance, so once a
 * test destroys it, it stays destroyed for the rest of that test.
 */
package com.evmemex.jesuslog.auth

import android.app.Activity
import android.content.Intent
import com.evmemex.jesuslog.host
import com.evmemex.jesuslog.idle
import com.evmemex.jesuslog.rejection
import com.evmemex.jesuslog.settle
import com.evmemex.jesuslog.startApp
import com.google.android.gms.auth.api.identity.Identity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleAuthTest {
  private val activity = startApp()

  /**
   * idle runs the main looper, where the authorization task posts its listener, so the consent
   * request exists before the test inspects it.
   */
  private fun authorize() = host.call("JesusLogGoogleAuth", "authorize", "client-id").also { idle() }

  /** Plays the consent screen: its result comes back to MainActivity. */
  private fun consent(resultCode: Int, data: Intent?, requestCode: Int = 6172) = activity.get().onActivityResult(requestCode, resultCode, data)

  @Test
  fun authorizeResolvesTheServerAuthCodeOfTheConsentScreen() {
    val answer = authorize()
    // The consent screen is launched as an intent-sender request with code 6172, which consent()
    // uses by default so that its results match.
    val request = shadowOf(activity.get()).lastIntentSenderRequest
    assertEquals(6172, request.requestCode)
    // Sending the request starts the consent intent, which Robolectric records as the next started
    // activity.
    request.send()
    val screen = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(listOf("openid", "email", "https://www.googleapis.com/auth/drive.appdata"), screen.getStringArrayListExtra(Identity.EXTRA_SCOPES))
    assertEquals("client-id", screen.getStringExtra(Identity.EXTRA_CLIENT_ID))

    consent(Activity.RESULT_OK, Intent().putExtra(Identity.EXTRA_SERVER_AUTH_CODE, "server-code"))
    assertEquals("server-code", settle(answer))
  }

  @Test
  fun cancelledBusyEmptyForeignBrokenAndDestroyedConsentsSettleAsTheModuleSays() {
    var answer = authorize()
    // A second authorize while one is open must reject with AUTH_BUSY, and a cancelled consent
    // must resolve the first call with null.
    assertEquals("AUTH_BUSY", rejection(authorize()))
    consent(Activity.RESULT_CANCELED, null)
    assertNull(settle(answer))

    answer = authorize()
    // A result under another request code must be ignored, which leaves the open call pending.
    consent(Activity.RESULT_OK, Intent().putExtra(Identity.EXTRA_SERVER_AUTH_CODE, "server-code"), requestCode = 1)
    assertFalse(answer.isDone)
    // An empty auth code counts as missing.
    consent(Activity.RESULT_OK, Intent().putExtra(Identity.EXTRA_SERVER_AUTH_CODE, ""))
    assertEquals("AUTH_CODE_MISSING", rejection(answer))

    answer = authorize()
    // A null result intent must settle the call as AUTH_UNAVAILABLE.
    consent(Activity.RESULT_OK, null)
    assertEquals("AUTH_UNAVAILABLE", rejection(answer))

    answer = authorize()
    // Destroying the activity runs each module's destroy hook, and the open call must then settle
    // as AUTH_UNAVAILABLE.
    activity.pause().stop().destroy()
    assertEquals("AUTH_UNAVAILABLE", rejection(answer))
  }
}
