/*
 * Exposes five async functions to JavaScript through an Expo module, each forwarding to
 * UpdateStore with the React context. read and cancel return their result directly, while check,
 * download and install pass the promise and a block to UpdateStore.launch.
 */
package com.evmemex.jesuslog.updates

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.security.MessageDigest

internal const val ORIGIN = "https://updates.example"
internal const val APP_ID = "com.evmemex.jesuslog"
internal const val CERT = "94071515792143b832c06706343b99c7b93b3caf5e9034ffc0163a11efdae694"

class JesusLogUpdatesModule : Module() {
  /**
   * error() throws IllegalStateException when the React context is null, so a call made without
   * one fails before reaching UpdateStore.
   */
  private val context get() = appContext.reactContext ?: error("unavailable")

  override fun definition() = ModuleDefinition {
    Name("JesusLogUpdates")

    AsyncFunction("read") {
      UpdateStore.read(context)
    }

    AsyncFunction("check") { promise: Promise ->
      val ctx = context
      UpdateStore.launch(promise) { UpdateStore.checkUpdate(ctx) }
    }

    AsyncFunction("download") { promise: Promise ->
      val ctx = context
      UpdateStore.launch(promise) { UpdateStore.download(ctx) }
    }

    AsyncFunction("cancel") {
      UpdateStore.cancel(context)
    }

    AsyncFunction("install") { promise: Promise ->
      val ctx = context
      UpdateStore.launch(promise) { UpdateStore.install(ctx) }
    }
  }
}

/**
 * Hex form of the SHA-256 hash, two lowercase digits per byte: byte 0x0a becomes "0a", so any
 * input yields 64 characters.
 */
internal fun digest(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
