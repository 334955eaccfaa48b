/* Stand-in for the MM billing SDK's native library megjb, which GameApp loads
 * with System.loadLibrary("megjb"). The SDK is not available here; this empty
 * library only lets the app start. Built by gcc during the Maven build. */
