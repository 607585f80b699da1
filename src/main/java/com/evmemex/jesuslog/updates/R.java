package com.evmemex.jesuslog.updates;

public final class R {
  private R() {}
}
