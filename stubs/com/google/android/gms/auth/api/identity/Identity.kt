// Stand-in for Google Play services' authorization client: the real one answers only through the
// Google Play services app, a sign-in service that no machine here has. Authorizing always needs the
// user's consent; the consent screen's result intent carries the server auth code, if any.
package com.google.android.gms.auth.api.identity

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task

object Identity {
  /** What the consent screen is started with, and what its result intent carries. */
  const val ACTION_CONSENT = "com.google.android.gms.auth.api.identity.CONSENT"
  const val EXTRA_SCOPES = "scopes"
  const val EXTRA_CLIENT_ID = "clientId"
  const val EXTRA_SERVER_AUTH_CODE = "serverAuthCode"

  fun getAuthorizationClient(activity: Activity) = AuthorizationClient(activity)
}

class AuthorizationClient internal constructor(private val activity: Activity) {
  fun authorize(request: AuthorizationRequest): Task<AuthorizationResult> {
    val consent = Intent(Identity.ACTION_CONSENT)
      .putStringArrayListExtra(Identity.EXTRA_SCOPES, ArrayList(request.scopes.map { it.scopeUri }))
      .putExtra(Identity.EXTRA_CLIENT_ID, request.serverClientId)
    return Task(AuthorizationResult(null, PendingIntent.getActivity(activity, 0, consent, PendingIntent.FLAG_IMMUTABLE)))
  }

  fun getAuthorizationResultFromIntent(data: Intent?) =
    AuthorizationResult(requireNotNull(data) { "No authorization result." }.getStringExtra(Identity.EXTRA_SERVER_AUTH_CODE), null)
}

class AuthorizationRequest private constructor(val scopes: List<Scope>, val serverClientId: String?) {
  class Builder {
    private var scopes = emptyList<Scope>()
    private var serverClientId: String? = null

    fun setRequestedScopes(scopes: List<Scope>) = apply { this.scopes = scopes }

    fun requestOfflineAccess(serverClientId: String) = apply { this.serverClientId = serverClientId }

    fun build() = AuthorizationRequest(scopes, serverClientId)
  }

  companion object {
    @JvmStatic
    fun builder() = Builder()
  }
}

class AuthorizationResult(val serverAuthCode: String?, val pendingIntent: PendingIntent?) {
  fun hasResolution() = pendingIntent != null
}
