/* Stand-in for the transaction engine (a host program, not rebuilt): the last error of the current thread's transaction. */
package cn.com.agree.afa.jcomponent;

public final class GlobalErrorHolder {

	private static final ThreadLocal<String> GLOBAL_ERROR = new ThreadLocal<>();

	public static void setGlobalError(String type, String code, String msg) {
		GLOBAL_ERROR.set("[" + type + "] " + code + ": " + msg);
	}

	public static String getGlobalError() {
		return GLOBAL_ERROR.get();
	}
}
