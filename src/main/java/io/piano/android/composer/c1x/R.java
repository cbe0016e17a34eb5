package io.piano.android.composer.c1x;

public final class R {
  private R() {}
}
