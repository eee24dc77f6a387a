package uni.UNI040C111;

public final class R {
	private R() {}

	public static final class drawable {
		private drawable() {}

		public static int icon = 2131230966;
	}

	public static final class string {
		private string() {}

		public static int app_name = 2131755042;
	}

	public static final class style {
		private style() {}

		public static int DCloudActivityTheme = 2131820709;
		public static int DCloudTranslucentTheme = 2131820712;
	}
}
