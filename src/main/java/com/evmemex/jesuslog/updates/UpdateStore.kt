/*
 * Runs an in-app self-update of the APK: it checks a signed manifest, downloads and verifies the
 * selected APK into the cache directory, and hands it to PackageInstaller. Live state sits in
 * volatile fields of this singleton: the phase, the progress, the chosen manifest entry, the open
 * connection and the cancel flag. The state of an install session is kept in the private
 * "native-update" preferences so that a later process can settle it. download requires an entry
 * found by checkUpdate, and install requires phase "ready". read reports the combined state, and
 * cancel interrupts whichever step is running.
 */
package com.evmemex.jesuslog.updates

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64
import expo.modules.kotlin.Promise
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONObject

internal object UpdateStore {
  /**
   * One worker thread, together with the busy flag, keeps jobs started through launch from
   * overlapping.
   */
  private val executor = Executors.newSingleThreadExecutor()
  /**
   * Random for each process. It is stored with a pending install so that recover can tell this
   * process's own pending install from one left by an earlier process.
   */
  private val processToken = UUID.randomUUID().toString()
  @Volatile private var busy = false
  /**
   * The android installer entry from the manifest. It is set only when that entry offers a higher
   * build than the installed one.
   */
  @Volatile private var item: JSONObject? = null
  /**
   * Takes the values idle, checking, available, current, error, downloading and ready.
   */
  @Volatile private var phase = "idle"
  @Volatile private var progress = 0
  /**
   * Kept so that cancel, on another thread, can disconnect a blocked read.
   */
  @Volatile private var connection: HttpURLConnection? = null
  @Volatile private var cancelled = false
  /**
   * begin() throws while a job is running, so only one job runs at a time. The finally block
   * clears busy even when work throws, and before the promise settles, so a caller that awaits it
   * can start the next job.
   */
  fun launch(promise: Promise, work: () -> Any?) { try { begin() } catch (error: Exception) { promise.reject("busy", "Update already in progress.", error); return }
    executor.execute { val result = try { Result.success(work()) } catch (error: Exception) { Result.failure(error) } finally { busy = false }
      // The value returned by work resolves the promise, and any exception becomes an
      // "unavailable" rejection.
      result.fold(promise::resolve) { promise.reject("unavailable", "Update unavailable.", it) } } }
  private fun installed(context: Context) = context.packageManager.getPackageInfo(context.packageName, 0)
  private fun build(context: Context) = if (Build.VERSION.SDK_INT >= 28) installed(context).longVersionCode else @Suppress("DEPRECATION") installed(context).versionCode.toLong()
  /**
   * mkdirs runs on every call, so the directory exists before files are opened inside it.
   */
  private fun dir(context: Context) = File(context.cacheDir, "native-update").also { it.mkdirs() }
  private fun file(context: Context) = File(dir(context), "update.apk")
  // Settles a pending install left by an earlier process (or by an explicit cancel): installed if the running build reached the target, otherwise cancelled.
  @Synchronized private fun recover(context: Context, abandonProcess: Boolean = false) {
    val preferences = context.getSharedPreferences("native-update", Context.MODE_PRIVATE)
    // This returns without change while a job runs, when nothing is pending, or when the pending
    // install belongs to this process, unless abandonProcess is set.
    if (busy || preferences.getString("result", "") != "pending" || !abandonProcess && preferences.getString("process", "") == processToken) return
    val session = preferences.getInt("session", -1)
    // A missing target defaults to Long.MAX_VALUE, so the result is cancelled. With target 10800,
    // a running build of 10800 gives installed and 10700 gives cancelled.
    val result = if (build(context) >= preferences.getLong("target", Long.MAX_VALUE)) "installed" else "cancelled"
    if (result != "installed" && context.packageManager.packageInstaller.mySessions.any { it.sessionId == session }) {
      // If abandoning fails, the entry stays pending so that a later call retries.
      try { context.packageManager.packageInstaller.abandonSession(session) } catch (_: Exception) { return } }
    preferences.edit().remove("session").remove("token").putString("result", result).commit()
  }
  /**
   * recover runs first, so a leftover pending install is settled before the state is reported. The
   * available and bytes keys appear only when an entry is selected.
   */
  fun read(context: Context): Map<String, Any> { recover(context); return buildMap { put("installed", installed(context).versionName ?: ""); put("phase", phase); put("progress", progress); put("installation", context.getSharedPreferences("native-update", Context.MODE_PRIVATE).getString("result", "idle") ?: "idle"); item?.let { put("available", it.getString("version")); put("bytes", it.getLong("bytes")) } } }
  /**
   * check throws IllegalStateException, and launch turns it into the "busy" rejection.
   */
  @Synchronized private fun begin() { check(!busy); busy = true; cancelled = false }
  /**
   * Disconnecting makes a blocked stream read in the worker throw. recover here still returns
   * early while busy is set.
   */
  @Synchronized fun cancel(context: Context) { cancelled = true; connection?.disconnect(); recover(context, true) }
  /**
   * Sharing the lock with cancel means a cancel either lands before this check, which then throws
   * IllegalArgumentException, or waits until the action finishes.
   */
  @Synchronized private fun commitIfCurrent(action: () -> Unit) { require(!cancelled); action() }
  /**
   * Redirects are not followed. Reading responseCode connects, and any status other than 200
   * throws.
   */
  private fun open(path: String) = (URL("$ORIGIN$path").openConnection() as HttpURLConnection).also { connection = it; it.instanceFollowRedirects = false; it.connectTimeout = 15_000; it.readTimeout = 20_000; it.setRequestProperty("Cache-Control", "no-cache"); it.setRequestProperty("Accept-Encoding", "identity"); require(it.responseCode == HttpURLConnection.HTTP_OK) }
  /**
   * item is cleared first, so a failed check leaves nothing to download.
   */
  fun checkUpdate(context: Context): Map<String, Any> { phase = "checking"; progress = 0; item = null
    try {
      require(context.packageName == APP_ID)
      // Manifest is read with a size cap and an overall time limit.
      val text = open("/native-updates.json").inputStream.use { stream ->
        val output = ByteArrayOutputStream(); val buffer = ByteArray(4096); val deadline = System.currentTimeMillis() + 15_000; var complete = false
        // The 32 KiB cap is checked before each write: with 30000 bytes held, a 4096-byte read
        // reaches 34096 and throws.
        while (System.currentTimeMillis() < deadline) { val read = stream.read(buffer); if (read < 0) { complete = true; break }; require(output.size() + read <= 32 * 1024); output.write(buffer, 0, read) }
        // complete is set only when end of stream arrives before the 15-second deadline.
        require(complete)
        String(output.toByteArray(), Charsets.UTF_8)
      }
      val envelope = JSONObject(text)
      val payloadBytes = Base64.decode(envelope.getString("payload"), Base64.NO_WRAP)
      val keyText = context.assets.open("jesuslog-update-key.txt").use { it.readBytes().toString(Charsets.UTF_8) }
      // The payload must carry a valid RSA signature from the bundled public key.
      require(Signature.getInstance("SHA256withRSA").run {
        initVerify(KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(keyText, Base64.NO_WRAP))))
        update(payloadBytes); verify(Base64.decode(envelope.getString("signature"), Base64.NO_WRAP)) })
      val payload = JSONObject(payloadBytes.toString(Charsets.UTF_8))
      require(payload.getInt("format") == 1 && payload.getString("applicationId") == APP_ID)
      val installers = payload.getJSONArray("installers"); require(installers.length() == 2)
      // single throws unless exactly one of the two entries names android.
      val selected = (0 until installers.length()).map { installers.getJSONObject(it) }.single { it.getString("platform") == "android" }
      val version = selected.getString("version")
      // Each of the three parts is 0 or one to three digits without a leading zero, so 1.7.0
      // passes and 01.7.0 fails.
      require(Regex("(?:0|[1-9]\\d{0,2})\\.(?:0|[1-9]\\d{0,2})\\.(?:0|[1-9]\\d{0,2})").matches(version)); require(selected.getString("filename") == "jesuslog-$version.apk")
      // The hash must be lowercase hex, and the size must be between 1 KiB and 256 MiB.
      require(Regex("[a-f0-9]{64}").matches(selected.getString("sha256"))); require(selected.getLong("bytes") in 1024..256 * 1024 * 1024)
      // A build equal to or lower than the installed one gives "current".
      val availableBuild = selected.getLong("build"); require(availableBuild in 10700..99999999); if (availableBuild > build(context)) { item = selected; phase = "available" } else phase = "current"
    } catch (_: Exception) { phase = "error" } finally { connection?.disconnect(); connection = null }
    return read(context)
  }
  // Checks size, hash, package identity, version, min SDK and the single signing certificate of the APK.
  private fun verifyFile(context: Context, target: File, expected: JSONObject) {
    require(target.isFile && target.length() == expected.getLong("bytes"))
    val digest = MessageDigest.getInstance("SHA-256"); target.inputStream().use { stream -> val buffer = ByteArray(64 * 1024); while (true) { val read = stream.read(buffer); if (read < 0) break; digest.update(buffer, 0, read) } }
    // Each byte is formatted as two lowercase hex digits so that the digest compares with the
    // manifest string.
    require(digest.digest().joinToString("") { "%02x".format(it) } == expected.getString("sha256"))
    val flags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
    val archive = context.packageManager.getPackageArchiveInfo(target.absolutePath, flags) ?: error("invalid")
    val code = if (Build.VERSION.SDK_INT >= 28) archive.longVersionCode else @Suppress("DEPRECATION") archive.versionCode.toLong()
    // A missing applicationInfo counts as min SDK Int.MAX_VALUE and so fails the check.
    require(archive.packageName == APP_ID && archive.versionName == expected.getString("version") && code == expected.getLong("build") && code > build(context) && (archive.applicationInfo?.minSdkVersion ?: Int.MAX_VALUE) <= Build.VERSION.SDK_INT)
    val signers = if (Build.VERSION.SDK_INT >= 28) archive.signingInfo?.apkContentsSigners else @Suppress("DEPRECATION") archive.signatures
    require(signers != null && signers.size == 1 && digest(signers[0].toByteArray()) == CERT)
  }
  /**
   * Bytes go to update.partial, and only after every check passes is the file renamed to
   * update.apk.
   */
  fun download(context: Context): Map<String, Any> { val selected = item; val partial = File(dir(context), "update.partial")
    try {
      // Phase "ready" is accepted as well, so a finished download can be fetched again.
      require(selected != null && phase in listOf("available", "ready")); phase = "downloading"; progress = 0; val source = open("/downloads/${selected.getString("filename")}")
      val total = selected.getLong("bytes"); var downloaded = 0L; val deadline = System.currentTimeMillis() + 20 * 60_000; var complete = false
      source.inputStream.use { input -> partial.outputStream().use { output -> val buffer = ByteArray(64 * 1024)
        // Progress is a percentage: 500000 of 2000000 bytes gives 25. The sync runs before the
        // download is marked complete. Bytes beyond the announced total throw.
        while (!cancelled && System.currentTimeMillis() < deadline) { val read = input.read(buffer); if (read < 0) { output.fd.sync(); complete = true; break }; downloaded += read; require(downloaded <= total); output.write(buffer, 0, read); progress = (downloaded * 100 / total).toInt() } }
      }; require(complete && !cancelled && downloaded == total); verifyFile(context, partial, selected)
      // A cancel returns the phase to "available" so the download can be retried, and other
      // failures set "error". The partial file is deleted in both cases.
      require(!cancelled); require(partial.renameTo(file(context))); phase = "ready" } catch (_: Exception) { phase = if (cancelled && selected != null) "available" else "error"; progress = 0; partial.delete() } finally { connection?.disconnect(); connection = null }
    return read(context)
  }
  @Suppress("DEPRECATION") fun install(context: Context): String {
    var session: Int? = null
    try {
      val preferences = context.getSharedPreferences("native-update", Context.MODE_PRIVATE); val activeSession = preferences.getInt("session", -1)
      // If the pending session still exists, no new session is created.
      if (preferences.getString("result", "") == "pending" && context.packageManager.packageInstaller.mySessions.any { it.sessionId == activeSession }) return "opened"
      val selected = item ?: error("invalid"); require(phase == "ready"); verifyFile(context, file(context), selected)
      // From API 26, without permission to install unknown apps, the settings screen opens and the
      // call reports "permission" instead of installing.
      if (Build.VERSION.SDK_INT >= 26 && !context.packageManager.canRequestPackageInstalls()) {
        context.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); return "permission"
      }
      val installer = context.packageManager.packageInstaller; val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
      params.setAppPackageName(APP_ID); params.setSize(selected.getLong("bytes")); if (Build.VERSION.SDK_INT >= 31) params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_REQUIRED)
      session = installer.createSession(params); val installToken = UUID.randomUUID().toString()
      // Persisted first so a later process can settle or abandon this session.
      require(preferences.edit().putInt("session", session).putString("token", installToken).putString("result", "pending").putString("process", processToken).putLong("target", selected.getLong("build")).commit())
      installer.openSession(session).use { writer -> writer.openWrite("base.apk", 0, selected.getLong("bytes")).use { output -> file(context).inputStream().use { input -> val buffer = ByteArray(64 * 1024); var complete = false
        // A cancel stops the copy early, and require(complete) then throws.
        while (!cancelled) { val read = input.read(buffer); if (read < 0) { complete = true; break }; output.write(buffer, 0, read) }; require(complete) }; writer.fsync(output) }
        // The token saved in preferences travels with the result broadcast.
        val intent = Intent(context, UpdateResultReceiver::class.java).putExtra("token", installToken)
        // From API 31 the PendingIntent must be mutable so that the system can add its status
        // extras.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
        // Using the session id as the request code keeps the pending intents of different sessions
        // apart.
        commitIfCurrent { writer.commit(PendingIntent.getBroadcast(context, session, intent, flags).intentSender) }
      }; return "opened"
    } catch (error: Exception) {
      // A session that was created is abandoned on any failure, and errors from abandoning are
      // ignored.
      if (session != null) try { context.packageManager.packageInstaller.abandonSession(session) } catch (_: Exception) {}
      context.getSharedPreferences("native-update", Context.MODE_PRIVATE).edit().putString("result", if (cancelled) "cancelled" else "failed").apply()
      // A cancel ends as a returned "cancelled", and other errors propagate to launch.
      if (cancelled) return "cancelled"; throw error
    }
  }
}
