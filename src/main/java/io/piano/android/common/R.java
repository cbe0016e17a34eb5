package io.piano.android.common;

public final class R {
  private R() {}
}
