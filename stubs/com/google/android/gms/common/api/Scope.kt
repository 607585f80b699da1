// Stand-in for Google Play services' Scope (see Identity.kt beside the authorization stand-in).
package com.google.android.gms.common.api

class Scope(val scopeUri: String)
