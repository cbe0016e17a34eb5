package io.piano.android.showform;

public final class R {
  private R() {}
}
