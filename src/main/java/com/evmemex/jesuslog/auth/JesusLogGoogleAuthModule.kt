/*
 * Exposes an Expo function that runs Google authorization with offline access for openid, email
 * and the Drive app-data scope, and resolves with the server auth code. Only one promise is open
 * at a time, held in pending. The success, failure, activity-result and destroy paths each settle
 * it and clear the field. When consent is needed, a pending intent is launched and its answer
 * returns through OnActivityResult under AUTH_REQUEST.
 */
package com.evmemex.jesuslog.auth

import android.app.Activity

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope

import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class JesusLogGoogleAuthModule : Module() {
  /**
   * Promise of the authorization now open, or null when none is open.
   */
  private var pending: Promise? = null

  override fun definition() = ModuleDefinition {
    Name("JesusLogGoogleAuth")

    AsyncFunction("authorize") { clientId: String, promise: Promise ->
      if (pending != null) {
        promise.reject("AUTH_BUSY", "Google authorization is already open.", null)
        return@AsyncFunction
      }

      val activity = appContext.throwingActivity
      val authorizationClient = Identity.getAuthorizationClient(activity)
      val request = AuthorizationRequest.builder()
        .setRequestedScopes(
          listOf(
            Scope("openid"),
            Scope("email"),
            Scope("https://www.googleapis.com/auth/drive.appdata"),
          ),
        )
        .requestOfflineAccess(clientId)
        .build()

      pending = promise
      authorizationClient
        .authorize(request)
        .addOnSuccessListener { result ->
          if (pending !== promise) return@addOnSuccessListener
          // A resolution means the user must consent, and the promise stays open until
          // OnActivityResult.
          if (result.hasResolution()) {
            try {
              val pendingIntent = checkNotNull(result.pendingIntent)
              activity.startIntentSenderForResult(
                pendingIntent.intentSender,
                AUTH_REQUEST,
                null,
                0,
                0,
                0,
              )
            } catch (_: Exception) {
              fail()
            }
          } else {
            finish(result)
          }
        }
        .addOnFailureListener {
          if (pending === promise) fail()
        }
    }.runOnQueue(Queues.MAIN)

    OnActivityResult { sender, (requestCode, resultCode, data) ->
      if (requestCode != AUTH_REQUEST) return@OnActivityResult
      // Results that arrive when no call is open are ignored.
      val promise = pending ?: return@OnActivityResult
      // A cancelled consent screen resolves with null instead of failing.
      if (resultCode == Activity.RESULT_CANCELED) {
        promise.resolve(null)
        pending = null
        return@OnActivityResult
      }
      try {
        finish(Identity.getAuthorizationClient(sender).getAuthorizationResultFromIntent(data))
      } catch (_: Exception) {
        fail()
      }
    }

    OnDestroy {
      // Rejects any open call when the module is destroyed, and does nothing when none is open.
      fail()
    }
  }

  private fun finish(result: AuthorizationResult) {
    val promise = pending ?: return
    pending = null
    val serverAuthCode = result.serverAuthCode
    // An empty code rejects just as a null one does.
    if (serverAuthCode.isNullOrEmpty()) {
      promise.reject("AUTH_CODE_MISSING", "Google authorization did not complete.", null)
    } else {
      promise.resolve(serverAuthCode)
    }
  }

  private fun fail() {
    pending?.reject("AUTH_UNAVAILABLE", "Google authorization is unavailable.", null)
    pending = null
  }
}

/**
 * Request code shared by startIntentSenderForResult and the filter in OnActivityResult.
 */
private const val AUTH_REQUEST = 6172
