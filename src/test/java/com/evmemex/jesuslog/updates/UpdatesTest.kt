/*
 * Checks the updates module against a local HTTPS file server. publish writes a signed manifest
 * and an APK into the server's folder, and the tests call check, download, read, cancel and
 * install through the host. Install state lives in the native-update shared preferences, which
 * pending() writes directly so a test can begin partway through an install. The server and signing
 * key sit in the companion object, so every test shares them, and each publish overwrites the
 * manifest the previous one left.
 */
package com.evmemex.jesuslog.updates

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import com.evmemex.jesuslog.call
import com.evmemex.jesuslog.host
import com.evmemex.jesuslog.idle
import com.evmemex.jesuslog.rejection
import com.evmemex.jesuslog.settle
import com.evmemex.jesuslog.startApp
import example.updates.UpdateServer
import java.io.File
import java.nio.file.Files
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.concurrent.CountDownLatch
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdatesTest {
  companion object {
    /**
     * Only one server is created per test class, since it binds port 443 and a second bind in the
     * same JVM would fail.
     */
    private val server = UpdateServer(Files.createTempDirectory("updates").toFile(), File("stubs/example/updates/server.p12"), "changeit")
    /**
     * This key signs valid manifests; a manifest signed by any other key must fail check.
     */
    private val releaseKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(File("stubs/example/updates/manifest-key.pk8").readBytes()))
  }

  /**
   * The app is taken from a started activity, so the host and its modules exist before the first
   * call.
   */
  private val app = startApp().get().application
  private val preferences = app.getSharedPreferences("native-update", Context.MODE_PRIVATE)
  private val installer = app.packageManager.packageInstaller

  private fun update(function: String) = call("JesusLogUpdates", function) as Map<*, *>

  /** Publishes a manifest offering an android build and the APK it names, as the release process does. */
  private fun publish(
    build: Long = 10701,
    version: String = "1.7.1",
    filename: String = "jesuslog-$version.apk",
    applicationId: String = "com.evmemex.jesuslog",
    signer: java.security.PrivateKey = releaseKey,
  ): File {
    // 2048 bytes of a fixed pattern; their SHA-256 and size go into the manifest entry that
    // download is checked against.
    val apk = ByteArray(2048) { it.toByte() }
    val android = JSONObject().put("platform", "android").put("version", version).put("build", build).put("filename", filename)
      .put("sha256", digest(apk)).put("bytes", apk.size)
    // The payload names the format and application id and lists one installer per platform, with
    // an iOS entry beside the Android one that check must pass over.
    val payload = JSONObject().put("format", 1).put("applicationId", applicationId)
      .put("installers", JSONArray().put(android).put(JSONObject().put("platform", "ios"))).toString().toByteArray()
    // The signature covers the exact payload bytes, and both are stored base64-encoded, so
    // verification sees exactly the bytes that were signed.
    val signature = Signature.getInstance("SHA256withRSA").run { initSign(signer); update(payload); sign() }
    val encoder = Base64.getEncoder()
    File(server.root, "native-updates.json").writeText(JSONObject().put("payload", encoder.encodeToString(payload)).put("signature", encoder.encodeToString(signature)).toString())
    // The APK file is returned so that a test can corrupt it after publishing.
    return File(server.root, "downloads/$filename").apply { parentFile.mkdirs(); writeBytes(apk) }
  }

  /**
   * commit() writes synchronously, so the module sees this state on its next call.
   */
  private fun pending(session: Int, target: Long) = preferences.edit().putString("result", "pending").putInt("session", session).putLong("target", target).commit()

  @Test
  fun checkOffersANewerSignedBuildAndNotTheInstalledOne() {
    publish()
    val found = update("check")
    assertEquals(listOf("available", "1.7.1", 2048L), listOf(found["phase"], found["available"], found["bytes"]))
    // Build 10700 is treated as the installed build, so republishing it must report current rather
    // than offer it.
    publish(build = 10700)
    assertEquals("current", update("check")["phase"])
  }

  @Test
  fun checkReportsAnErrorForAnyFaultInTheManifest() {
    // Each entry breaks one thing: the signer, the application id, the version string, the
    // filename, or the manifest's presence. check must report error for every one.
    val faults = listOf(
      { publish(signer = KeyPairGenerator.getInstance("RSA").genKeyPair().private) },
      { publish(applicationId = "com.evmemex.other") },
      { publish(version = "1.07.1") },
      { publish(filename = "jesuslog.apk") },
      { File(server.root, "native-updates.json").delete() },
    )
    for (fault in faults) {
      fault()
      assertEquals("error", update("check")["phase"])
    }
  }

  @Test
  fun readReportsTheInstalledBuildAndSettlesAStalePendingInstall() {
    // With nothing pending, installation reads idle.
    val read = update("read")
    assertEquals("1.7.0" to "idle", read["installed"] to read["installation"])
    // A pending record whose target is 10700, the installed build, must settle as installed. A
    // target of 10701, which the installed build never reached, must settle as cancelled.
    pending(99, 10700)
    assertEquals("installed", update("read")["installation"])
    pending(99, 10701)
    assertEquals("cancelled", update("read")["installation"])
  }

  @Test
  fun downloadRejectsAWrongSizeHashOrPackage() {
    // Three corruptions: one extra byte, which gives a wrong size; 2048 zero bytes, which keep the
    // size but give a wrong hash; and none. Even the untouched file must fail download, as the
    // test's name says, on its package.
    for (corrupt in listOf<(File) -> Unit>({ it.appendBytes(ByteArray(1)) }, { it.writeBytes(ByteArray(2048)) }, {})) {
      corrupt(publish())
      // check runs first each time, so download has an offer to fetch.
      assertEquals("available", update("check")["phase"])
      assertEquals("error", update("download")["phase"])
      // After a failed download, no APK may be left in the cache.
      assertFalse(File(app.cacheDir, "native-update/update.apk").exists())
    }
  }

  @Test
  fun cancelStopsADownloadAndAbandonsAnOpenInstall() {
    publish()
    update("check")
    // The server sends half of the APK, then stalls, as a slow network would.
    val stall = CountDownLatch(1)
    // This path is more specific than "/", so the server sends this handler the APK request
    // instead of the file handler.
    server.server.createContext("/downloads/jesuslog-1.7.1.apk") {
      // The response declares 2048 bytes but writes only 1024 before stalling, so progress stops
      // at 50.
      it.sendResponseHeaders(200, 2048)
      it.responseBody.apply { write(ByteArray(1024)); flush() }
      stall.await()
      it.close()
    }
    val download = host.call("JesusLogUpdates", "download")
    val deadline = System.currentTimeMillis() + 20_000
    // read is polled for up to 20 seconds until progress reaches 50, which shows the download is
    // partway through.
    while (update("read")["progress"] != 50 && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertEquals("downloading", update("read")["phase"])
    // A JVM's disconnect waits for the stalled read (Android's closes it at once), so the server
    // ends the response soon after cancel starts; without the cancel, that would be an error.
    Thread { Thread.sleep(500); stall.countDown() }.start()
    call("JesusLogUpdates", "cancel")
    // A cancelled download must resolve rather than reject, returning to available with the same
    // offer.
    assertEquals("available" to "1.7.1", (settle(download) as Map<*, *>).let { it["phase"] to it["available"] })
    // Removing the context lets the file handler serve this path again for later tests that share
    // the server.
    server.server.removeContext("/downloads/jesuslog-1.7.1.apk")

    // An installer session is opened and recorded as pending, so cancel has an open install to
    // abandon.
    val session = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
    pending(session, 10701)
    call("JesusLogUpdates", "cancel")
    // cancel must record cancelled and leave this app with no installer sessions.
    assertEquals("cancelled", preferences.getString("result", null))
    assertEquals(emptyList<Any>(), installer.mySessions)
  }

  @Test
  fun installFailsWhenNotReadyAndReusesAnOpenSession() {
    // With nothing downloaded, install must reject as unavailable and record failed.
    assertEquals("unavailable", rejection(host.call("JesusLogUpdates", "install")))
    assertEquals("failed", preferences.getString("result", null))

    val session = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
    pending(session, 10701)
    // With a pending session already open, install must report opened and reuse that session
    // rather than create another.
    assertEquals("opened", call("JesusLogUpdates", "install"))
    assertEquals(listOf(session), installer.mySessions.map { it.sessionId })
  }

  @Test
  fun theInstallerResultIsRecordedForThisAppsSessionOnly() {
    // Each delivery stores the token and pending session 7, then broadcasts an installer result
    // carrying the given token to UpdateResultReceiver.
    fun deliver(status: Int, token: String = "token", confirm: Intent? = null) {
      preferences.edit().putString("token", "token").apply()
      pending(7, 10701)
      app.sendBroadcast(
        Intent(app, UpdateResultReceiver::class.java).putExtra("token", token).putExtra(PackageInstaller.EXTRA_SESSION_ID, 7)
          .putExtra(PackageInstaller.EXTRA_STATUS, status).putExtra(Intent.EXTRA_INTENT, confirm),
      )
      idle()
    }
    // A pending-user-action result must start the confirmation intent it carries and keep the
    // result pending.
    deliver(PackageInstaller.STATUS_PENDING_USER_ACTION, confirm = Intent("confirm-install"))
    assertEquals("confirm-install", shadowOf(app).nextStartedActivity.action)
    assertEquals("pending", preferences.getString("result", null))
    val results = mapOf(PackageInstaller.STATUS_SUCCESS to "installed", PackageInstaller.STATUS_FAILURE_ABORTED to "cancelled", PackageInstaller.STATUS_FAILURE to "failed")
    // Each final status must map to its result and remove the stored session.
    for ((status, result) in results) {
      deliver(status)
      assertEquals(result to false, preferences.getString("result", null) to preferences.contains("session"))
    }
    // A broadcast whose token differs from the stored one must be ignored, so the result stays
    // pending.
    deliver(PackageInstaller.STATUS_SUCCESS, token = "foreign")
    assertEquals("pending", preferences.getString("result", null))
  }
}
