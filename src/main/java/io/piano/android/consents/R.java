package io.piano.android.consents;

public final class R {
  private R() {}
}
