// Stand-in for Google Play services' Task (the authorization stand-in's answers): a task that has
// succeeded; its listeners run on the main looper, as the real ones do.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<T> internal constructor(private val result: T) {
  fun addOnSuccessListener(listener: (T) -> Unit) = apply { Handler(Looper.getMainLooper()).post { listener(result) } }

  fun addOnFailureListener(listener: (Exception) -> Unit) = this
}
