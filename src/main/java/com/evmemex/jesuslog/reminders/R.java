package com.evmemex.jesuslog.reminders;

public final class R {
  private R() {}
}
