/*
 * Fixed build switches: each method returns a constant. This build reports itself as a release
 * build of the flyp flavor, and every other build-type or flavor check returns false.
 */
package flyp.android.config;

public class Build
	{

		public static boolean isDev() {
			return false;
		}

		public static boolean isQA() {
			return false;
		}

		public static boolean isRelease() {
			return true;
		}

		public static boolean isProd() {
			return false;
		}

		public static boolean isKddi() {
			return false;
		}

		public static boolean isIzzi() {
			return false;
		}

		public static boolean isFlex() {
			return false;
		}

		public static boolean isSolo() {
			return false;
		}

		public static boolean isFlyp() {
			return true;
		}

	}
