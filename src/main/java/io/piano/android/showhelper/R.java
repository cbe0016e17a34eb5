package io.piano.android.showhelper;

public final class R {

	private R() {
	}

	public static final class id {

		private id() {
		}

		public static final int web_view = 0x7f0a0360;
	}

	public static final class layout {

		private layout() {
		}

		public static final int fragment_show = 0x7f0d0058;
	}
}
