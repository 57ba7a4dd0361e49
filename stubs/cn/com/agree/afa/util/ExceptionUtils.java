/* Stand-in for the transaction engine (a host program, not rebuilt): exception helpers. */
package cn.com.agree.afa.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {

	public static String toDetailString(Throwable throwable) {
		StringWriter trace = new StringWriter();
		throwable.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}
