package com.evmemex.jesuslog.auth;

public final class R {
  private R() {}
}
